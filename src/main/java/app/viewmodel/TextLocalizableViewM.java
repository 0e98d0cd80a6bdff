/*
 * Immutable holder pairing a localizable text with a visibility flag, with equality, hashing and
 * string form built from both fields. The flag also goes to VisibilityState, which stores nothing,
 * so isVisible reads this class's own copy.
 */
package app.viewmodel;

import app.common.core.ui.LocalizableText;
import kotlin.jvm.internal.Intrinsics;

public final class TextLocalizableViewM extends VisibilityState {
    private final LocalizableText text;
    private final boolean visible;

    public TextLocalizableViewM(LocalizableText localizableText, boolean visible) {
        super(visible, null);
        Intrinsics.checkNotNullParameter(localizableText, "text");
        this.text = localizableText;
        this.visible = visible;
    }

    public final LocalizableText getText() {
        return this.text;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TextLocalizableViewM) {
                TextLocalizableViewM other = (TextLocalizableViewM) obj;
                // Equal only when both texts match by Intrinsics.areEqual and both flags match;
                // same instance short-circuits to true.
                if (!Intrinsics.areEqual(this.text, other.text) || isVisible() != other.isVisible()) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        LocalizableText localizableText = this.text;
        // Result is text hash times 31 plus 1 when visible, 0 otherwise; text hash 2 and visible
        // gives 63.
        int hashCode = (localizableText != null ? localizableText.hashCode() : 0) * 31;
        boolean isVisible = isVisible();
        int visibleHash = isVisible ? 1 : 0;
        if (isVisible) {
            visibleHash = 1;
        }
        return hashCode + visibleHash;
    }

    public String toString() {
        return "TextLocalizableViewM(text=" + this.text + ", isVisible=" + isVisible() + ")";
    }
}
