/*
 * Checked exception for an LMS result code that a response type rejects. It carries the code, an
 * optional subcode, and a message that is never null.
 */
package app.purchase;

public class LmsException extends Exception {
    private final int errorCode;
    public final int errorSubcode;
    private String message;

    public LmsException(int errorCode, String message) {
        this(errorCode, message, 0);
    }

    public LmsException(int errorCode, String message, int errorSubcode) {
        this.errorCode = errorCode;
        this.errorSubcode = errorSubcode;
        // A null message is replaced by text built from the code. For example, code 5 gives "LMS
        // error number: 5".
        this.message = (message == null) ? "LMS error number: "
                + this.errorCode : message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
