/*
 * Client for a game service reached over HTTP. Each public call builds an XML request from
 * settings loaded by init, POSTs it to one entry URL with a msgType query, and reads chosen fields
 * of the XML reply with a pull parser. init copies the MIDlet's application properties into the
 * static fields and then logs in; login stores the session id that every other public call checks
 * for and sends. sendHttpRequest does the transport for all calls and attaches the response stream
 * to the parser the caller created. All state is static, so one set of settings and one session
 * serve the whole program.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class GameServiceClient
{
  private static String serverAddress = "";
  private static String gameId = "";
  private static String cpId = "";
  private static String userId = "";
  private static String sender = "";
  private static String authCode = "";
  /**
   * Null until a Login reply carries a sessionid tag. checkSession rejects null and empty, so
   * every public method except init needs a successful login first. Nothing here clears it again.
   */
  private static String sessionId = null;
  /**
   * Sent as useridtype in the Login request only; init does not change it.
   */
  private static String userIdType = "3";
  /**
   * Set only by init; a non-null value always ends with '/'.
   */
  private static String resourceUrl = "";
  /**
   * Only the exact value "1" makes sendHttpRequest flush before closing the output stream; null or
   * any other text skips the flush.
   */
  private static String flushFlag = "";
  /**
   * Replaced with a new GameConfig on each init call, before login runs, and then filled with fee
   * and rank settings.
   */
  public static GameConfig config = null;

  /**
   * Always throws: the message is wrapped in an IOException and thrown through rethrowUnchecked,
   * so callers such as login need no throws clause. A message of 100 or more characters is cut to
   * its first 100 plus a newline, so a 130-character message becomes 101 characters.
   */
  private static void fail(String message)
  {
    if (message.length() < 100)
      throw GameServiceClient.<RuntimeException>rethrowUnchecked(new IOException(message));
    throw GameServiceClient.<RuntimeException>rethrowUnchecked(new IOException(new StringBuffer().append(message.substring(0, 100)).append("\n").toString()));
  }

  private static void checkSession()
  {
    // Runs first in each public request method, so an absent session throws before any connection
    // is opened.
    if ((sessionId == null) || (sessionId.equals("")))
      fail("SessionID is null,please login!");
  }

  /**
   * POSTs body to url. On HTTP 200 it attaches the response stream to parser as UTF-8 and returns
   * true. Any other status, or any exception (which is printed), returns false. Callers read
   * parser only after a true result.
   */
  private static boolean sendHttpRequest(XmlParser parser, String url, String body)
  {
    HttpConnection connection = null;
    try
    {
      System.gc();
      // Content-Length is the UTF-8 byte count, not the character count: a 10-character body
      // containing one 'é' sends 11.
      byte[] bytes = body.getBytes("UTF-8");
      int length = bytes.length;
      connection = (HttpConnection)Connector.open(url);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "ZTE IPTV");
      connection.setRequestProperty("Content-Type", "text/xml");
      connection.setRequestProperty("Content-Length", Integer.toString(length));
      DataOutputStream stream = connection.openDataOutputStream();
      stream.write(bytes);
      if ("1".equals(flushFlag)) {
        stream.flush();
      }
      stream.close();
      // Only status 200 counts as success; a 404 or 500 returns false without reading the reply.
      if (connection.getResponseCode() == 200)
      {
        // The caller parses after this method returns. Under the Generic Connection Framework, a
        // stream already opened stays readable after its connection is closed, and the connection
        // is held open until that stream is closed.
        parser.setInput(connection.openDataInputStream(), "UTF-8");
        stream.close();
        connection.close();
        return true;
      }
      System.out.println("sendHttpReq error1 ");
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("sendHttpReq error2 ");
    }
    finally
    {
      // Runs on every path, including the successful return, so the connection is closed a second
      // time there. Closing an already closed connection has no effect, and an IOException from
      // close is ignored.
      try
      {
        if (connection != null)
          connection.close();
      }
      catch (IOException e)
      {
      }
    }
    // Reached only after an exception has been caught and printed.
    return false;
  }

  /**
   * Checks five settings, sends Login, sets sessionId from a sessionid tag and returns the value
   * of the result tag. It returns 1 if the request fails or the reply has no result tag. An absent
   * setting throws through fail, which init turns into a return of 1. authCode is not checked; a
   * null value is appended by StringBuffer as the text "null".
   */
  private static int login()
  {
    if ((serverAddress == null) || (serverAddress.equals("")))
      fail("not set gSvrAddr");
    if ((gameId == null) || (gameId.equals("")))
      fail("not set GameID");
    if ((cpId == null) || (cpId.equals("")))
      fail("not set CPID");
    if ((userId == null) || (userId.equals("")))
      fail("not set UserID");
    if ((sender == null) || (sender.equals("")))
      fail("not set Sender");
    // All request methods build their URL the same way and differ only in msgType.
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=Login").toString();
    // The body is built by successive appends, in this order:
    // <request><msgtype>Login</msgtype><sender>…</sender><gameid>…</gameid><userlabel>…</userlabel><useridtype>3</useridtype><authcode>…</authcode></request>.
    // Values are inserted as given.
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>Login").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserLabel = new StringBuffer().append(withGameId).append("<userlabel>").append(userId).append("</userlabel>").toString();
    String withUserIdType = new StringBuffer().append(withUserLabel).append("<useridtype>").append(userIdType).append("</useridtype>").toString();
    String withAuthCode = new StringBuffer().append(withUserIdType).append("<authcode>").append(authCode).append("</authcode>").toString();
    String request = new StringBuffer().append(withAuthCode).append("</request>").toString();
    XmlParser parser = new XmlParser();
    // Returned unchanged when the request fails or no result tag arrives.
    int result = 1;
    if (sendHttpRequest(parser, url, request))
    {
      // event types: 1 end of document, 2 start tag, 3 end tag
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            // Non-numeric text throws NumberFormatException, which leaves login; init catches it.
            result = Integer.parseInt(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("sessionid")) {
            // The only place sessionId is assigned. A reply without this tag leaves any earlier
            // session in place.
            sessionId = parser.nextText();
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return result;
  }

  /**
   * Must run before the other public calls. It loads settings from the MIDlet's application
   * properties, fills config and then logs in. It returns login's result, or 1 if login threw. The
   * numeric checks on rechargeflag and feeratio run outside the try, so their
   * NumberFormatException reaches the caller and login is never attempted.
   */
  public static int init(MIDlet midlet)
  {
    serverAddress = midlet.getAppProperty("loginurl");
    gameId = midlet.getAppProperty("gameid");
    cpId = midlet.getAppProperty("spid");
    userId = midlet.getAppProperty("usrid");
    sender = midlet.getAppProperty("sender");
    authCode = midlet.getAppProperty("authcode");
    flushFlag = midlet.getAppProperty("flush");
    resourceUrl = midlet.getAppProperty("resurl");
    if ((resourceUrl != null) && (!resourceUrl.endsWith("/"))) {
      resourceUrl = new StringBuffer().append(resourceUrl).append("/").toString();
    }
    config = new GameConfig();
    String rechargeFlag = midlet.getAppProperty("rechargeflag");
    String feeRatio = midlet.getAppProperty("feeratio");
    // only checked for being numeric; the values are not kept
    if ((rechargeFlag != null) && (!rechargeFlag.equals(""))) {
      // A value such as "1a" throws NumberFormatException here.
      Integer.parseInt(midlet.getAppProperty("rechargeflag"));
    }
    if ((feeRatio != null) && (!feeRatio.equals(""))) {
      Integer.parseInt(midlet.getAppProperty("feeratio"));
    }
    config.fee100 = midlet.getAppProperty("fee100");
    config.fee200 = midlet.getAppProperty("fee200");
    config.fee500 = midlet.getAppProperty("fee500");
    config.fee1000 = midlet.getAppProperty("fee1000");
    String rankId = null;
    // config.rankId takes the rankid property, or gameId when that property is absent or empty.
    if (((rankId = midlet.getAppProperty("rankid")) != null) && (!rankId.equals(""))) {
      config.rankId = rankId;
    }
    else {
      config.rankId = gameId;
    }
    midlet.getAppProperty("rankid1");
    midlet.getAppProperty("rankid2");
    midlet.getAppProperty("rankid3");
    midlet.getAppProperty("rankid4");
    midlet.getAppProperty("coinunit");
    try
    {
      // Catches every exception from login, including fail's IOException for absent settings, and
      // maps it to 1.
      return login();
    }
    catch (Exception e)
    {
    }
    return 1;
  }

  /**
   * Returns null when the request fails. Otherwise it returns a UserInfo in which only the fields
   * whose tags appeared are set. Tag names match case-insensitively, so "Balance" also matches
   * "balance". Reading stops at the </userinfo> end tag, so later tags are skipped. Non-numeric
   * result, userlevel or Balance text throws NumberFormatException to the caller.
   */
  public static UserInfo getUserInfo()
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=GetUserInfo").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>GetUserInfo").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    // Unlike Login, which sends userlabel, this request carries the user as userid, followed by
    // the session id.
    String withUserId = new StringBuffer().append(withSender).append("<userid>").append(userId).append("</userid>").toString();
    String withGameId = new StringBuffer().append(withUserId).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withSession = new StringBuffer().append(withGameId).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    UserInfo userInfo = null;
    if (sendHttpRequest(parser, url, request))
    {
      userInfo = new UserInfo();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            userInfo.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("userid")) {
            userInfo.setUserId(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("username")) {
            userInfo.setUserName(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("usericon")) {
            userInfo.setUserIcon(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("userlevel")) {
            userInfo.setUserLevel(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("Balance")) {
            userInfo.setBalance(Integer.parseInt(parser.nextText()));
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("userinfo")))
          break;
      }
    }
    return userInfo;
  }

  /**
   * Sends score as decimal text (-5 becomes "-5") with the given rankId inserted as given. It
   * returns the reply's result value, or 1 if the request fails or no result tag arrives.
   */
  public static int reportScore(String rankId, int score)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=ReportScore").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>ReportScore").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withRankId = new StringBuffer().append(withUserId).append("<rankid>").append(rankId).append("</rankid>").toString();
    String withScore = new StringBuffer().append(withRankId).append("<score>").append(Integer.toString(score)).append("</score>").toString();
    String withSession = new StringBuffer().append(withScore).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    int result = 1;
    if (sendHttpRequest(parser, url, request))
    {
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            result = Integer.parseInt(parser.nextText());
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return result;
  }

  /**
   * Sends the rank query and returns null if the request fails. Otherwise it returns a RankList
   * with the summary fields and one RankItem per rankinfo block. Unlike the other readers, this
   * loop has no early break, so it reads to the end of the document. rankType, pageNum and
   * pageCount are sent as decimal text.
   */
  public static RankList getRankList(String rankId, int rankType, int pageNum, int pageCount)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=GetRankList").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>GetRankList").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withRankId = new StringBuffer().append(withUserId).append("<rankid>").append(rankId).append("</rankid>").toString();
    String withRankType = new StringBuffer().append(withRankId).append("<ranktype>").append(Integer.toString(rankType)).append("</ranktype>").toString();
    String withPageNum = new StringBuffer().append(withRankType).append("<pagenum>").append(Integer.toString(pageNum)).append("</pagenum>").toString();
    String withPageCount = new StringBuffer().append(withPageNum).append("<pagecount>").append(Integer.toString(pageCount)).append("</pagecount>").toString();
    String withSession = new StringBuffer().append(withPageCount).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    RankList rankList = null;
    RankItem rankItem = null;
    int index = 0;
    if (sendHttpRequest(parser, url, request))
    {
      rankList = new RankList();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            rankList.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("myrankno")) {
            rankList.setMyRankNo(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("myscore")) {
            rankList.setMyScore(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("rankid")) {
            // The values of rankid and gameid are read and discarded.
            parser.nextText();
          } else if (parser.getName().equalsIgnoreCase("gameid")) {
            parser.nextText();
          } else if (parser.getName().equalsIgnoreCase("totalnum")) {
            rankList.setTotalNum(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("pagenum")) {
            // pagenum is parsed and discarded, so non-numeric text still throws.
            Integer.parseInt(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("curnum")) {
            rankList.setCurNum(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("rankinfo")) {
            // Each <rankinfo> start tag begins a new item. The following userid, username, rankno
            // and score tags fill that item; myscore is a different tag name and goes to the list
            // instead.
            rankItem = new RankItem();
          } else if (parser.getName().equalsIgnoreCase("userid")) {
            rankItem.setUserId(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("username")) {
            rankItem.setUserName(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("rankno")) {
            rankItem.setRankNo(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("score")) {
            rankItem.setScore(Integer.parseInt(parser.nextText()));
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("rankinfo")))
        {
          // At each </rankinfo> the current item is stored at the next slot: the first block goes
          // to items[0], the second to items[1]. index counts stored blocks only and is separate
          // from the curnum value in the reply.
          rankList.items[(index++)] = rankItem;
        }
      }
    }

    return rankList;
  }

  /**
   * Returns null if the request fails. Otherwise it returns a BalanceResult with result and
   * balance set from the reply, stopping at </response>. This request adds cpid to the common
   * fields.
   */
  public static BalanceResult getBalance()
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=GetBalance").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>GetBalance").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withCpId = new StringBuffer().append(withUserId).append("<cpid>").append(cpId).append("</cpid>").toString();
    String withSession = new StringBuffer().append(withCpId).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    BalanceResult balanceResult = null;
    if (sendHttpRequest(parser, url, request))
    {
      balanceResult = new BalanceResult();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            balanceResult.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("balance")) {
            balanceResult.setBalance(Integer.parseInt(parser.nextText()));
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return balanceResult;
  }

  /**
   * Sends a recharge for feeCode with chargetype fixed at 0. reason and password are inserted as
   * given. It returns null if the request fails; otherwise it returns a BalanceResult that also
   * carries the desc text.
   */
  public static BalanceResult recharge(String feeCode, String reason, String password)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=Recharge").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>Recharge").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withCpId = new StringBuffer().append(withUserId).append("<cpid>").append(cpId).append("</cpid>").toString();
    String withFeeCode = new StringBuffer().append(withCpId).append("<feecode>").append(feeCode).append("</feecode>").toString();
    String withChargeType = new StringBuffer().append(withFeeCode).append("<chargetype>0</chargetype>").toString();
    String withReason = new StringBuffer().append(withChargeType).append("<reason>").append(reason).append("</reason>").toString();
    String withPassword = new StringBuffer().append(withReason).append("<password>").append(password).append("</password>").toString();
    String withSession = new StringBuffer().append(withPassword).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    BalanceResult balanceResult = null;
    if (sendHttpRequest(parser, url, request))
    {
      balanceResult = new BalanceResult();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            balanceResult.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("desc")) {
            balanceResult.setDesc(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("balance")) {
            balanceResult.setBalance(Integer.parseInt(parser.nextText()));
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return balanceResult;
  }

  /**
   * Orders the item named by consumeId. It returns null if the request fails; otherwise it returns
   * a BalanceResult with result and balance read up to </response>.
   */
  public static BalanceResult orderTool(String consumeId, String reason)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=OrderTool").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>OrderTool").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withCpId = new StringBuffer().append(withUserId).append("<cpid>").append(cpId).append("</cpid>").toString();
    String withConsumeId = new StringBuffer().append(withCpId).append("<consumeid>").append(consumeId).append("</consumeid>").toString();
    String withReason = new StringBuffer().append(withConsumeId).append("<reason>").append(reason).append("</reason>").toString();
    String withSession = new StringBuffer().append(withReason).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    BalanceResult balanceResult = null;
    if (sendHttpRequest(parser, url, request))
    {
      balanceResult = new BalanceResult();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            balanceResult.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("balance")) {
            balanceResult.setBalance(Integer.parseInt(parser.nextText()));
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return balanceResult;
  }

  /**
   * Stores a save slot. saveId, saveDesc and dataValue pass through escape, so markup characters
   * in them cannot break the request. It returns the result value, or 1 if the request fails or no
   * result tag arrives.
   */
  public static int saveGameData(String saveId, String saveDesc, String dataValue)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=SaveGameData").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>SaveGameData").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withCpId = new StringBuffer().append(withUserId).append("<cpid>").append(cpId).append("</cpid>").toString();
    // For example, a dataValue of "a<b&c" is sent as "a&lt;b&amp;c".
    String withSaveId = new StringBuffer().append(withCpId).append("<saveid>").append(escape(saveId)).append("</saveid>").toString();
    String withSaveDesc = new StringBuffer().append(withSaveId).append("<savedesc>").append(escape(saveDesc)).append("</savedesc>").toString();
    String withDataValue = new StringBuffer().append(withSaveDesc).append("<datavalue>").append(escape(dataValue)).append("</datavalue>").toString();
    String withSession = new StringBuffer().append(withDataValue).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    int result = 1;
    if (sendHttpRequest(parser, url, request))
    {
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            result = Integer.parseInt(parser.nextText());
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return result;
  }

  /**
   * Fetches the slot named by saveId, which is sent without escape here. It returns null if the
   * request fails; otherwise it returns a SaveData with result, saveid and datavalue where
   * present.
   */
  public static SaveData loadGameData(String saveId)
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=LoadGameData").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>LoadGameData").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withCpId = new StringBuffer().append(withUserId).append("<cpid>").append(cpId).append("</cpid>").toString();
    String withSaveId = new StringBuffer().append(withCpId).append("<saveid>").append(saveId).append("</saveid>").toString();
    String withSession = new StringBuffer().append(withSaveId).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    SaveData saveData = null;
    if (sendHttpRequest(parser, url, request))
    {
      saveData = new SaveData();
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result")) {
            saveData.setResult(Integer.parseInt(parser.nextText()));
          } else if (parser.getName().equalsIgnoreCase("saveid")) {
            saveData.setSaveId(parser.nextText());
          } else if (parser.getName().equalsIgnoreCase("datavalue")) {
            saveData.setDataValue(parser.nextText());
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return saveData;
  }

  /**
   * Returns the datetime text of the reply. It returns "" when the request fails or no datetime
   * tag arrives. A result other than "0" is only printed, and any datetime that follows it is
   * still returned.
   */
  public static String getServiceDate()
  {
    checkSession();
    String url = new StringBuffer().append("http://").append(serverAddress).append("/entry?msgType=GetServiceDate").toString();
    String head = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>").toString();
    String withType = new StringBuffer().append(head).append("<msgtype>GetServiceDate").append("</msgtype>").toString();
    String withSender = new StringBuffer().append(withType).append("<sender>").append(sender).append("</sender>").toString();
    String withGameId = new StringBuffer().append(withSender).append("<gameid>").append(gameId).append("</gameid>").toString();
    String withUserId = new StringBuffer().append(withGameId).append("<userid>").append(userId).append("</userid>").toString();
    String withSession = new StringBuffer().append(withUserId).append("<sessionid>").append(sessionId).append("</sessionid>").toString();
    String request = new StringBuffer().append(withSession).append("</request>").toString();
    XmlParser parser = new XmlParser();
    String dateTime = "";
    if (sendHttpRequest(parser, url, request))
    {
      for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
      {
        if (eventType == 2)
        {
          if (parser.getName().equalsIgnoreCase("result"))
          {
            String result = parser.nextText();
            if (!"0".equals(result))
              System.out.println(new StringBuffer().append("GetServiceDate: result=").append(result).toString());
          }
          else if (parser.getName().equalsIgnoreCase("datetime")) {
            dateTime = parser.nextText();
          }
        }
        else if ((eventType == 3) && (parser.getName().equalsIgnoreCase("response")))
          break;
      }
    }
    return dateTime;
  }

  // Escapes the XML markup characters of a value spliced into a request.
  private static String escape(String value)
  {
    StringBuffer out = new StringBuffer();
    // Replaces &, < and > and copies every other character unchanged, quotes included, which is
    // enough inside element text. "x&y" becomes "x&amp;y". A null value throws
    // NullPointerException at value.length().
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
    }
    return out.toString();
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // At each call site T is inferred as RuntimeException, and the cast is erased at run time, so
    // the checked exception passes out unchanged without a throws clause. The declared
    // RuntimeException return type lets callers write "throw", so the compiler treats the call as
    // ending the method.
    throw (T) thrown;
  }
}
