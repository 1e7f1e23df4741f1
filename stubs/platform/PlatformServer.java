package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A plain stand-in for the online game platform's server (sign-in, user info, rank lists, saved
 * game data and billing), for local runs and tests. It answers POST /entry?msgType=NAME with the
 * XML that unnamed.GameServiceClient reads, from the requests it has got (kept in memory; with a
 * file, the saved data and the rank lists are also kept there, read at start and written after each change).
 * Billing answers unpaid: every balance is 0 and Recharge is refused; only setBalance (a test's
 * own call) gives a user a balance. Result codes: 0 ok, 1 no valid session, 2 bad request,
 * 3 balance too low, 4 recharge refused.
 * Run: java stubs/platform/PlatformServer.java 8090 [file]
 */
public final class PlatformServer {
    /** Prop prices by consumeid, the same as the game's shop shows. */
    static final Map<String, Integer> PRICES = new HashMap<>();
    static {
        int[] p = {200, 200, 300, 200, 300, 300, 400, 500};
        for (int i = 0; i < p.length; i++) PRICES.put(String.valueOf(53 + i), p[i]);
    }

    private final HttpServer http;
    private final Map<String, String> sessions = new HashMap<>();         // session id -> user
    private final Map<String, Integer> balances = new HashMap<>();        // user -> balance
    private final Map<String, Map<String, Integer>> ranks = new HashMap<>(); // rank id -> user -> best
    private final Map<String, String[]> saves = new HashMap<>();          // user/saveid -> desc, data
    private final File store;                                             // null: memory only

    private PlatformServer(int port, File store) throws Exception {
        this.store = store;
        if (store != null && store.exists()) load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/entry", this::handle);
        http.start();
    }

    public static PlatformServer start(int port) {
        return start(port, null);
    }

    public static PlatformServer start(int port, File store) {
        try {
            return new PlatformServer(port, store);
        } catch (Exception e) {
            throw new IllegalStateException("platform stand-in cannot start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized void setBalance(String userId, int amount) { balances.put(userId, amount); }

    /** The description a user's save was stored with (null without one), for tests to read. */
    public synchronized String savedDesc(String userId, String saveId) {
        String[] save = saves.get(userId + "/" + saveId);
        return save == null ? null : save[0];
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String answer;
        try {
            String query = ex.getRequestURI().getQuery();
            String type = query != null && query.startsWith("msgType=") ? query.substring(8) : "";
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(ex.getRequestBody()).getDocumentElement();
            synchronized (this) {
                answer = answer(type, req);
            }
        } catch (Exception e) {
            answer = fail(2, "bad request: " + e);
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + answer + "</response>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String type, Element req) {
        if (type.equals("Login")) {
            String user = text(req, "userlabel");
            if (user.isEmpty() || text(req, "gameid").isEmpty()) return fail(2, "no user or game");
            String session = UUID.randomUUID().toString();
            sessions.put(session, user);
            return tag("result", "0") + tag("sessionid", session);
        }
        String user = sessions.get(text(req, "sessionid"));
        if (user == null) return fail(1, "no valid session, please login");
        int balance = balances.getOrDefault(user, 0);
        switch (type) {
        case "GetUserInfo":
            return tag("result", "0") + "<userinfo>" + tag("userid", user) + tag("username", user)
                    + tag("usericon", "") + tag("userlevel", "1") + tag("balance", "" + balance) + "</userinfo>";
        case "ReportScore": {
            Map<String, Integer> rank = ranks.computeIfAbsent(text(req, "rankid"), k -> new HashMap<>());
            rank.merge(user, Integer.parseInt(text(req, "score")), Math::max);
            persist();
            return tag("result", "0");
        }
        case "GetRankList":
            return rankList(user, req);
        case "GetBalance":
            return tag("result", "0") + tag("balance", "" + balance);
        case "Recharge":
            return fail(4, "暂不支持充值") + tag("balance", "" + balance);
        case "OrderTool": {
            Integer price = PRICES.get(text(req, "consumeid"));
            if (price == null) return fail(2, "unknown consumeid") + tag("balance", "" + balance);
            if (balance < price) return fail(3, "balance too low") + tag("balance", "" + balance);
            balances.put(user, balance - price);
            return tag("result", "0") + tag("balance", "" + (balance - price));
        }
        case "SaveGameData":
            saves.put(user + "/" + text(req, "saveid"), new String[] {text(req, "savedesc"), text(req, "datavalue")});
            persist();
            return tag("result", "0");
        case "LoadGameData": {
            String[] save = saves.get(user + "/" + text(req, "saveid"));
            if (save == null) return fail(2, "no saved data");
            return tag("result", "0") + tag("saveid", text(req, "saveid")) + tag("datavalue", save[1]);
        }
        case "GetServiceDate":
            return tag("result", "0") + tag("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        default:
            return fail(2, "unknown msgType " + type);
        }
    }

    /** Reads the kept saves ("desc|data TAB user/saveid") and rank lists ("rank TAB rankid TAB user"). */
    private void load() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(store.toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String key : p.stringPropertyNames()) {
            String[] part = key.split("\t", 3);
            if (part[0].equals("rank")) {
                ranks.computeIfAbsent(part[1], k -> new HashMap<>()).put(part[2], Integer.parseInt(p.getProperty(key)));
            } else if (part[0].equals("data")) {
                saves.put(part[1], new String[] {p.getProperty("desc\t" + part[1], ""), p.getProperty(key)});
            }
        }
    }

    private void persist() {
        if (store == null) return;
        Properties p = new Properties();
        ranks.forEach((id, rank) -> rank.forEach((u, score) -> p.setProperty("rank\t" + id + "\t" + u, "" + score)));
        saves.forEach((key, save) -> {
            p.setProperty("desc\t" + key, save[0]);
            p.setProperty("data\t" + key, save[1]);
        });
        try (Writer w = Files.newBufferedWriter(store.toPath(), StandardCharsets.UTF_8)) {
            p.store(w, "platform stand-in: saved data and rank lists");
        } catch (IOException e) {
            System.out.println("cannot write " + store + ": " + e);
        }
    }

    /** Users ranked by best score (ties by name); the page asked for; the caller's own rank. */
    private String rankList(String user, Element req) {
        String rankId = text(req, "rankid");
        List<Map.Entry<String, Integer>> all = new ArrayList<>(ranks.getOrDefault(rankId, new HashMap<>()).entrySet());
        all.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        int count = Math.max(1, Integer.parseInt(text(req, "pagecount")));
        int page = Math.max(1, Integer.parseInt(text(req, "pagenum")));
        int from = Math.min(all.size(), (page - 1) * count), to = Math.min(all.size(), from + count);
        int myNo = 0, myScore = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getKey().equals(user)) {
                myNo = i + 1;
                myScore = all.get(i).getValue();
            }
        }
        StringBuilder sb = new StringBuilder(tag("result", "0") + tag("rankid", rankId) + tag("totalnum", "" + all.size())
                + tag("pagenum", "" + page) + tag("curnum", "" + (to - from)) + tag("myrankno", "" + myNo)
                + tag("myscore", "" + myScore));
        for (int i = from; i < to; i++) {
            sb.append("<rankinfo>").append(tag("userid", all.get(i).getKey())).append(tag("username", all.get(i).getKey()))
                    .append(tag("rankno", "" + (i + 1))).append(tag("score", "" + all.get(i).getValue())).append("</rankinfo>");
        }
        return sb.toString();
    }

    private static String fail(int result, String desc) {
        return tag("result", "" + result) + tag("desc", desc);
    }

    private static String text(Element req, String name) {
        Node n = req.getElementsByTagName(name).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    private static String tag(String name, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    public static void main(String[] args) {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? new File(args[1]) : null);
        System.out.println("platform stand-in on http://127.0.0.1:" + s.port() + "/entry" + (s.store == null ? "" : ", data in " + s.store));
    }
}
