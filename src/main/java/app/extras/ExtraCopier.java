package app.extras;

import android.content.Intent;

/**
 * Strategy for moving one value between intents.
 */
public interface ExtraCopier {
    /**
     * Copies a value from source's extras to target's extras
     */
    void copyExtra(Intent source, Intent target);
}
