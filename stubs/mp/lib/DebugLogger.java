// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by the SDK's own mp.MpService and mp.StatusUpdateService: the debug logger, which logs
// nothing in a release build.
package mp.lib;

public final class DebugLogger {
}
