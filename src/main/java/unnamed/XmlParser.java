/*
 * Wraps kxml2's pull parser so callers need no checked-exception handling. Each call that can fail
 * rethrows as a RuntimeException carrying only the original exception's text. setInput must come
 * first; callers then walk the events with getEventType and next, reading tag names and element
 * text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * kxml2 的拉取式解析器，不抛受检异常。事件类型同 kxml2：1 文档结束，2 开始标签，3 结束标签
 */
public final class XmlParser
{
    private KXmlParser parser = new KXmlParser();

    // 先读完整个回答：GameServiceClient 在 setInput 之后、解析之前就关闭了连接
    public void setInput(InputStream in, String encoding)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The loop stops when read returns -1 at end of stream. With a 1024-byte buffer, read
            // doesn't return 0.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            in.close();
            parser.setInput(new ByteArrayInputStream(out.toByteArray()), encoding);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public int getEventType()
    {
        try
        {
            return parser.getEventType();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public int next()
    {
        try
        {
            return parser.next();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public String getName()
    {
        return parser.getName();
    }

    public String nextText()
    {
        try
        {
            // As in XmlPullParser, nextText reads the text content of the current start tag and
            // leaves the parser on the matching end tag.
            return parser.nextText();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }
}
