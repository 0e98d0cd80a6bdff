/*
 * Callback contract for an operation's outcome: success, failure with a code and message, or
 * cancellation.
 */
package app.listener;

public interface StatusListener
{
	public void onSuccess();

	public void onFailure(int errorCode, String message);

	public void onCancel();
}
