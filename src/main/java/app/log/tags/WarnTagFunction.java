/*
 * Singleton function reference that warnTagged supplies to LogKt.logWithTag$default. Invocation
 * sends its two strings, tag first, to AppLogKt.warnAdapter for a warning-level entry.
 */
package app.log.tags;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class WarnTagFunction extends FunctionReference implements Function2 {
    public static final WarnTagFunction INSTANCE = new WarnTagFunction();

    WarnTagFunction() {
        super(2);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        // Owner, name and signature describe the reference for Kotlin reflection and are not used
        // by invokeLog.
        return Reflection.getOrCreateKotlinPackage(AppLogKt.class, "velbeTecCommon_release");
    }

    @Override
    public final String getName() {
        return "warnSPAdapter";
    }

    @Override
    public final String getSignature() {
        return "warnSPAdapter(Ljava/lang/String;Ljava/lang/String;)I";
    }

    @Override
    public Object invoke(Object first, Object second) {
        // The casts are unchecked, so a non-String argument throws ClassCastException before any
        // logging.
        return invokeLog((String) first, (String) second);
    }

    public final int invokeLog(String p1, String p2) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        return AppLogKt.warnAdapter(p1, p2);
    }
}
