/*
 * Builds an ActionDialog on a plain Robolectric activity through its chained setters and checks
 * the layout it shows. The title and message land in their text views, and only buttons that were
 * given text are visible. The positive click listener fires, a null title hides the top panel, and
 * dismissing hides the buttons.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionDialogTest {

    @Test
    public void showsTheGivenTextsAndOnlyTheButtonsThatWereSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag the test can read afterwards, because a
        // captured local must be effectively final.
        final boolean[] clicked = {false};
        ActionDialog dialog = ActionDialog.getInstance(activity)
                .setDialogTitle("Title")
                .setMessage("Message")
                .setPositiveText("OK")
                .setPositiveButton(v -> clicked[0] = true);
        dialog.show();

        assertEquals("Title", ((TextView) dialog.findViewById(DialogIds.alertTitle)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(DialogIds.message)).getText().toString());
        // Only positive text was set, so button1 shows while button2 and button3 stay gone.
        assertEquals(View.VISIBLE, dialog.findViewById(DialogIds.button1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(DialogIds.button2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(DialogIds.button3).getVisibility());

        dialog.findViewById(DialogIds.button1).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void aNullTitleHidesTheTopPanelAndDismissHidesTheButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionDialog dialog = ActionDialog.getInstance(activity).setDialogTitle(null).setNegativeText("No");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(DialogIds.topPanel).getVisibility());

        // Button2, the one given the negative text, is checked again once the dialog is dismissed.
        dialog.dismiss();
        assertEquals(View.GONE, dialog.findViewById(DialogIds.button2).getVisibility());
    }
}
