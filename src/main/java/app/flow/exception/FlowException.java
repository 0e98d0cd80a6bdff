/*
 * Unchecked exception carrying a message and an optional cause; TypedExtraCopier throws it for
 * unsupported types.
 */
package app.flow.exception;

public class FlowException extends RuntimeException {

  public FlowException(String message) {
    super(message);
  }

  public FlowException(String message ,Throwable cause) {
    super(message,cause);
  }
}
