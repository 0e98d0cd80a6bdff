package app.flow;

/**
 * Represents a listener which gets notifications after
 * a <code>Flow</code> has been started or a
 * <code>Stage</code> has been entered.
 */
public abstract class FlowListener {
  private boolean active;
  private boolean persistent;

  /**
   * Non-persistent: the listener is removed after its first stage notification.
   */
  public FlowListener() {
    this(false);
    active = true;
  }

  /**
   * Creates a <code>FlowListener</code>.
   *
   * @param isPersistent If <code>false</code>,
   *                     the listener will be removed after
   *                     it is notified.
   */
  public FlowListener(boolean isPersistent) {
    persistent = isPersistent;
    active = true;
  }

  /**
   * Always true in this class; both constructors set it and nothing clears it.
   */
  public boolean isActive() {
    return active;
  }

  boolean isPersistent() {
    return persistent;
  }

  public abstract void onFlowStarted(String flowId, String initialStageId, String initializerId);

  public abstract void onStageEntered(String stageId, String initializerId);
}
