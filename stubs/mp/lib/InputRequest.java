// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService: a question a payment processor asks the user (e.g. a PIN).
package mp.lib;

public class InputRequest {
    public final String name;

    public InputRequest(String name) {
        this.name = name;
    }
}
