// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService: the mobile network's country and network codes.
package mp.lib;

public class OperatorInfo {
    private final String mcc;
    private final String mnc;

    public OperatorInfo(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
