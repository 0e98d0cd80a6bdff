package app.common.core.ui;

import android.content.Context;

/**
 * A text that is turned into a string only when shown, with the resources of the given context.
 */
public interface LocalizableText {

    String resolve(Context context);
}
