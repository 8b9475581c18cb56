/*
 * Reads back the language tags that appcompat saved, by pull-parsing its record file and stopping
 * at the first locales element.
 */
package storage;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The app locales that appcompat stored in the app's files: <locales application_locales="tags"/>. */
public final class LocaleStorage {
    public static final String FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    /** The stored language tags, "" when none are stored. */
    public static String readLocales(Context context) {
        // try-with-resources closes the stream on every exit, including the return from inside the
        // loop.
        try (FileInputStream in = context.openFileInput(FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    // Only the first locales element counts; a missing attribute reads as empty.
                    return tags == null ? "" : tags;
                }
            }
        } catch (IOException e) {
            // nothing stored: no locales
        } catch (XmlPullParserException e) {
            // unreadable: no locales
        }
        // Reached when the file is missing (FileNotFoundException is an IOException), when the XML
        // is malformed, or when the document ends without a locales element.
        return "";
    }
}
