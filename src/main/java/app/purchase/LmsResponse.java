/*
 * Parses an LMS XML reply in the constructor and rejects it if the result code counts as an error.
 * The steps run in order: log the start of the body, get a handler from the subclass's
 * createHandler, run a namespace-aware SAX parse, copy the result code and system error, then call
 * isError. Because isError and createHandler run inside this constructor, subclass overrides
 * execute before the subclass's own fields are set. Subclasses read their parsed values afterwards
 * through getHandler.
 */
package app.purchase;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import app.telemetry.Logger;

public abstract class LmsResponse {

    public static class BasicResponse extends LmsResponse {

        public BasicResponse(String xml) {
            super(xml);
        }

        @Override
        protected LmsHandler createHandler() {
            return new LmsHandler();
        }
    }

    private final LmsHandler handler;
    public final int resultCode;
    public final String systemError;

    protected LmsHandler getHandler() {
        return handler;
    }

    protected LmsResponse(String xml){
    	
        // Logs at most the first 150 characters of the body. A null body throws
        // NullPointerException here.
        Logger.debug("SP_ST_LmsResponseBase",xml.length()>150?xml.substring(0,150):xml);
        handler = createHandler();

        // Parse the input
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handlers match elements by localName, which only a namespace-aware parser fills in.
        spf.setNamespaceAware(true);
        SAXParser sp;
        // If parsing fails with a configuration or I/O error, these values stay -1 and null. The
        // base isError then rejects -1, giving LmsException(-1, null), whose message reads "LMS
        // error number: -1".
        int resultCode = -1;
        String systemError = null;
        try {
            sp = spf.newSAXParser();
            // getBytes() encodes with the platform's default charset before the parser reads the
            // bytes.
            sp.parse(new ByteArrayInputStream(xml.getBytes()), handler);
            resultCode = handler.getResultCode();
            systemError = handler.getSystemError();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            // Rethrows the original SAXException without wrapping it, even though this constructor
            // declares no checked exceptions.
            throw LmsResponse.<RuntimeException>sneakyThrow(e);
        }

        this.resultCode = resultCode;
        this.systemError = systemError;
        
        // Any rejected code throws LmsException through sneakyThrow, so callers must catch it even
        // where their own signatures do not declare it.
        if (this.isError(resultCode))
            throw LmsResponse.<RuntimeException>sneakyThrow(new LmsException(resultCode, this.systemError));
    }

    protected abstract LmsHandler createHandler();

    /**
     * Only 0 means success by default; subclasses widen the accepted set.
     */
    public boolean isError(int resultCode) {
        return resultCode != 0;
    }

    // Throws a checked exception from the constructor, which declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the checked exception passes
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(...)"
        // as a statement.
        throw (T) thrown;
    }

}
