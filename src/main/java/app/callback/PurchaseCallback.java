/*
 * Receives the outcome of a purchase flow: completion, failure with a message, or user
 * cancellation.
 */
package app.callback;

public interface PurchaseCallback {

	void success();

	void error(String message);

	void cancel();

}
