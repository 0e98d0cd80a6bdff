/*
 * Builds tag strings of the form ".sp_feature.<name>.<suffix>", using an empty suffix for general
 * tags and "UI" for UI tags.
 */
package app.log.tags;

import kotlin.jvm.internal.Intrinsics;

public final class LogTagsKt {
    private static final String buildTag(String $this$buildTag, String suffix) {
        return ".sp_feature." + $this$buildTag + "." + suffix;
    }

    // Bit 1 of the mask selects the default (empty) suffix.
    static String buildTag$default(String $this$buildTag, String suffix, int mask, Object marker) {
        // With bit 1 set, the suffix argument is ignored, so callers may pass null. With the bit
        // clear, a null suffix would be concatenated as "null".
        return buildTag($this$buildTag, (mask & 1) != 0 ? "" : suffix);
    }

    public static final String asLogTagGeneral(String $this$asLogTagGeneral) {
        Intrinsics.checkParameterIsNotNull($this$asLogTagGeneral, "$this$asLogTagGeneral");
        return buildTag$default($this$asLogTagGeneral, null, 1, null);
    }

    public static final String asLogTagUI(String $this$asLogTagUI) {
        Intrinsics.checkParameterIsNotNull($this$asLogTagUI, "$this$asLogTagUI");
        return buildTag($this$asLogTagUI, "UI");
    }
}
