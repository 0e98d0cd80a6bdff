// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: the user's answer to an InputRequest.
package mp.lib.model;

public class InputResponse {
    public final String value;

    public InputResponse(String value) {
        this.value = value;
    }
}
