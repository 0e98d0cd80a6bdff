/*
 * Flow exception whose message comes from a StageError constant. Each constant holds fixed text,
 * so the exception carries no stage id or other detail.
 */
package app.flow.exception;

public class StageNotFoundException extends FlowException {

  public StageNotFoundException(StageError error) {
    super(error.getMessage());
  }


  public enum StageError {

    STAGE_NOT_FOUND("A stage with the specified id could not be found.\n Please check the unit flow definitions xml file"),
    INITIAL_STAGE_NOT_FOUND("Could not find the first stage");

    private String message;

    StageError(String message) {
      this.message = message;
    }

    public String getMessage() {
      return message;
    }
  }
}
