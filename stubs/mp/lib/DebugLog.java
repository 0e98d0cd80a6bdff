// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService and mp.StatusUpdateService: holder of the debug logger.
package mp.lib;

public final class DebugLog {
    public static final DebugLogger LOGGER = new DebugLogger();

    private DebugLog() {
    }
}
