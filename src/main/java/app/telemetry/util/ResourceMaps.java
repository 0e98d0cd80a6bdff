/*
 * Turns an XML resource into a string map in one pass over the parser's events, closing the parser
 * afterwards.
 */
package app.telemetry.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a string map from an XML resource of the form
 * {@code <map><entry key="k">value</entry>...</map>}.
 */
public class ResourceMaps {

    public static Map<String, String> getMap(Context context, int xmlResId) {
        Map<String, String> map = new HashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String key = null;
            // The key seen on an entry start tag waits for the next text event, which supplies its
            // value; the key is then cleared, so only the first text after each entry is taken.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    // Without a key attribute this returns null, so the text of that entry is
                    // skipped.
                    key = parser.getAttributeValue(null, "key");
                } else if (event == XmlPullParser.TEXT && key != null) {
                    // The value is trimmed, and a repeated key overwrites the earlier value.
                    map.put(key, parser.getText().trim());
                    key = null;
                }
            }
        } catch (Exception e) {
            // Any parse failure becomes an unchecked exception naming the resource id.
            throw new IllegalStateException("Bad map resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        return map;
    }
}
