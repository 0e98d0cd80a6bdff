/*
 * Parses a subtitle XML string with a SAX handler and keeps the result as an array of Subtitle
 * entries plus a MediaSource. The handler collects one Subtitle per Subtitle element in document
 * order and records the media attributes of the Listen element. Once parsing returns, the
 * constructor copies those into its final fields. Read and parse errors propagate to the caller.
 */
package com.velbetec.speechtrainer.unit;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.velbetec.speechtrainer.dialog.MediaSource;

public class SubtitleParser {

    public final Subtitle[] subtitles;

    public final MediaSource media;

    public SubtitleParser(String folderName, String xmlString) throws IOException, ParserConfigurationException, SAXException {
        SubtitleHandler parser = new SubtitleHandler();
        SAXParser parser2 = SAXParserFactory.newInstance().newSAXParser();
        // SAX parsing runs to completion inside this call, so the handler's fields are filled in
        // when the next lines read them.
        parser2.parse(new ByteArrayInputStream(xmlString.getBytes()), parser);

        subtitles = parser.subtitles.toArray(new Subtitle[0]);

        this.media = MediaSource.fromFileNames(folderName, parser.video, parser.startSnapshot, parser.endSnapshot,
                parser.image, parser.audio);
    }

    /**
     * Its fields are written during parse callbacks and read once by the enclosing constructor,
     * which creates a fresh handler for each parse.
     */
    private static class SubtitleHandler extends DefaultHandler {

        public String video;

        public String startSnapshot;

        public String endSnapshot;

        public String image;

        public String audio;

        public int branch;

        public final ArrayList<Subtitle> subtitles = new ArrayList<Subtitle>();

        // External entities are never loaded.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri,String localName, String qName, Attributes attrs) throws SAXException {
            super.startElement(uri, localName, qName, attrs);

            // All three Subtitle attributes must be present integers; a missing one passes null to
            // Integer.parseInt, whose NumberFormatException ends the parse.
            if (qName.equals("Subtitle")) {
                int speakerIndex = Integer.parseInt(attrs.getValue("speakerIndex"));
                int speakerOffset = Integer.parseInt(attrs.getValue("subtitleMilisecondsOffset"));
                int subtitleStringId = Integer.parseInt(attrs.getValue("subtitleStringId"));

                Subtitle sub = new Subtitle(subtitleStringId, speakerIndex, speakerOffset);
                subtitles.add(sub);

            } else if (qName.equals("Listen")) {
                video = attrs.getValue("video");
                if (video == null) {
                    // dialogVideo serves as a fallback name when video is absent.
                    video = attrs.getValue("dialogVideo");
                }
                startSnapshot = attrs.getValue("videoStartSnapshot");
                endSnapshot = attrs.getValue("videoEndSnapshot");
                image = attrs.getValue("image");
                audio = attrs.getValue("audio");

                String branchRaw = attrs.getValue("branch");
                // An absent or empty branch attribute gives 0, and any other value must parse as
                // an int.
                branch = TextUtils.isEmpty(branchRaw) ? 0 : Integer.parseInt(branchRaw);
            }
        }
    }
}
