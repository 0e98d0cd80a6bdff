/*
 * Turns a downloaded strings XML file into numbered text entries. setData stores the raw text,
 * runs a SAX parse whose handler collects each String element's text by its id attribute, and
 * appends the parsed entries to this item's list. An unparsable id stops capture for that element
 * and sends a feedback report in the background.
 */
package com.velbetec.speechtrainer.unit.builders;

import android.os.AsyncTask;

import app.telemetry.Logger;
import app.purchase.FeedbackRequests;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringsDownloadItem extends TextItem {

    private final List<Entry> entries = new ArrayList<>();

    /**
     * For example, iso fr gives Strings-fr.xml, and a null or empty iso gives Strings.xml.
     */
    protected static String fileNameFor(String iso) {
        if (iso == null || iso.length() == 0) {
            return "Strings.xml";
        } else {
            return "Strings-" + iso + ".xml";
        }
    }

    /**
     * The second argument becomes the item's name, which is its download location; the iso code is
     * not kept.
     */
    public StringsDownloadItem(String iso, String unitLang) {
        super(unitLang);
    }

    @Override
    public void setData(final String data) {
        super.setData(data);
        // The data length caps accepted ids: with 500 characters of data, a String with id 501 is
        // skipped.
        final StringsXmlHandler handler = new StringsXmlHandler(name, data.length());
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            final SAXParser parser = factory.newSAXParser();
            // Entries are appended only after a full parse; on any parse error the stack trace is
            // printed and the list is left unchanged.
            parser.parse(new ByteArrayInputStream(data.getBytes()), handler);
            entries.addAll(handler.entries);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Slot id minus one holds the entry for that id: a String start sets the current id, text
     * callbacks append to its slot, and any end tag clears it.
     */
    public static class StringsXmlHandler extends DefaultHandler {

        private final String unitName;
        private final int maxId;
        private boolean inString = false;
        private int currentId = 0;
        public final ArrayList<TextItem.Entry> entries = new ArrayList<TextItem.Entry>();

        public StringsXmlHandler(String unitName) {
            this(unitName, Integer.MAX_VALUE);
        }

        public StringsXmlHandler(String unitName, int maxId) {
            super();
            this.unitName = unitName;
            this.maxId = maxId;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
            // external entities are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if (inString) {
                final String caption = new String(ch, start, length);
                final int idx = currentId - 1;
                // Gaps get placeholder entries with id 0 and empty text, so a first String with id
                // 3 yields two placeholders and then the id 3 entry; text split across several
                // callbacks is concatenated.
                while (entries.size() <= idx) {
                    entries.add(new Entry(0, ""));
                }
                entries.set(idx, new Entry(currentId, entries.get(idx).text + caption));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Cleared on every end tag, so text after a nested element inside a String is not
            // captured.
            inString = false;
            currentId = 0;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (qName.equals("String")) {
                try {
                    // A missing id also reaches the catch, because parsing null throws
                    // NumberFormatException.
                    currentId = Integer.parseInt(attributes.getValue("id"));
                    inString = currentId > 0 && currentId <= maxId;
                } catch (NumberFormatException e) {
                    inString = false;

                    // The report is sent off the parsing thread with the account locale and unit
                    // name, and a failed send is only logged.
                    new AsyncTask<Void,Void,Void>(){

                        @Override
                        protected Void doInBackground(Void... params) {

                            final  String unitDetails=TrainerApplication.getTrainingSession().getAccount().getLocale();

                            final  String message= String.format("Error parsing strings.xml of %s",unitName);

                            try {

                                FeedbackRequests.sendFeedback(unitDetails, "support@feedback.example", "Number format exception while parsing Strings xml", message);
                            } catch (Exception e1) {
                                Logger.errorWithThrowable("StringsDownloadItem", e1.getMessage(), e1);
                            }


                            return null;
                        }
                    }.execute();

                }
            }
        }
    }
}
