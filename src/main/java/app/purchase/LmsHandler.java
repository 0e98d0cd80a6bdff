/*
 * Base SAX handler shared by every LMS response. It records the ResultCode and SystemError
 * elements that all replies may carry. Subclasses handle their own elements first and call these
 * methods for the rest, so these two values are collected for every response type.
 */
package app.purchase;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LmsHandler extends DefaultHandler {

    private boolean readingResultCode = false;
    /**
     * Stays 0 when the reply has no ResultCode element, and the base isError treats 0 as success.
     */
    private int resultCode;

    private boolean readingSystemError = false;
    private String systemError;

    public LmsHandler() {
        super();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSystemError() {
        return systemError;
    }

    // External entities in server responses are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        if (readingResultCode) {
            String value = new String(ch, start, length);
            // Integer.parseInt throws NumberFormatException for non-numeric text, and that
            // exception escapes the parse as an unchecked exception.
            resultCode = Integer.parseInt(value);
        }
        else if (readingSystemError) {
            // systemError starts as null, so the first chunk is assigned and later chunks are
            // appended. It stays null when there is no SystemError text.
            if (systemError == null)
                systemError = new String(ch, start, length);
            else
                systemError += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("ResultCode"))
            readingResultCode = false;
        else if (localName.equals("SystemError"))
            readingSystemError = false;
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
        // The superclass call comes first. Its DefaultHandler implementation does nothing, so the
        // order does not change what is recorded.
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals("ResultCode"))
            readingResultCode = true;
        else if (localName.equals("SystemError"))
            readingSystemError = true;
    }

}
