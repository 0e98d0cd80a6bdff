package app.common.core.ui;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A string resource with its format arguments (none when args is null).
 */
public final class ResourceString implements LocalizableText {

    private final int resId;
    private final String[] args;

    public ResourceString(int resId, String[] args) {
        this.resId = resId;
        this.args = args;
    }

    /** Bit 2 of the mask leaves out the arguments. */
    public ResourceString(int resId, String[] args, int mask, DefaultConstructorMarker marker) {
        this(resId, (mask & 2) != 0 ? null : args);
    }

    @Override
    public String resolve(Context context) {
        return args == null ? context.getString(resId) : context.getString(resId, (Object[]) args);
    }
}
