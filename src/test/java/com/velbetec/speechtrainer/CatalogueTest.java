/*
 * Each test starts from a fresh account, signed in through AppRun against the local LMS and
 * recogniser servers, and the run is stopped afterwards. Screens are driven through their laid-out
 * ListView children, where a row is matched by any text view under it showing the name. Units are
 * acted on with synthetic taps: one finger downloads or opens a unit, and three fingers ask for
 * deletion. Download progress is watched through a static DownloaderService listener.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog.DialogIds;

import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.sp_new_client.ui.SpCategoryCatalogUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUnitPreviewUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.SpUnitMenuUiActivity;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu, a category's units, a free unit's download, unit menu and preview, a locked unit,
 * deleting a unit and the mandatory permissions, as a new user meets them from the app's start (both stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Set in signIn before each test and stopped in stop after it.
     */
    private AppRun user;

    @Before
    public void signIn() throws Exception {
        // The host's media decoder: every clip plays for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // nanoTime gives each test an address no earlier test used.
        user = AppRun.newUser("learner" + System.nanoTime() + "@example.com", "secret123");
    }

    @After
    public void stop() {
        // Frees ports 8089 and 8060 and resets the statics AppRun clears, so the next test can
        // start its own servers.
        user.stop();
    }

    @Test
    public void aFreeUnitDownloadsWithProgressThenOpensItsMenuAndPlaysItsPreview() throws Exception {
        // texts reads only the list's current child views, so only rows already laid out on the
        // screen are compared.
        assertEquals(List.of("Everyday English", "Travel"), texts(R.id.category_list, R.id.dashboard_category_name));
        ListView units = openCategory("Travel");
        assertEquals(List.of("At the airport", "At the hotel"), texts(R.id.unit_list, R.id.unit_name));

        List<String> progress = new ArrayList<>();
        DownloaderService.addListener(new ReportListener() {
            public void onStarted(long unitId) { }
            public void onProgress(long unitId, int percent) {
                // Each callback builds a fresh view for adapter position 1, capturing the
                // indicator text as the adapter would render it at that moment.
                progress.add(((TextView) units.getAdapter().getView(1, null, units).findViewById(R.id.unit_download_indicator)).getText().toString());
            }
            public void onError(long unitId, Exception error) { }
        });
        // A one-finger tap on a unit without content starts its download rather than opening it.
        tap(row(units, "At the airport"), 1);
        // Waits up to 100 rounds of 100 ms for unit 21 to have content, then 300 ms more so the
        // last progress callbacks are captured.
        for (int i = 0; i < 100 && !UnitProvider.getInstance().getUnit(21).hasContent(); i++) user.run(100);
        user.run(300);
        assertFalse(progress.isEmpty());
        // The last text must be digits, a percent sign, a space and the downloading string, such
        // as "100% " followed by that string.
        assertTrue(progress.toString(), progress.get(progress.size() - 1).matches("\\d+% " + user.app.getString(R.string.downloading)));

        // Now that the unit has content, the same tap opens its menu.
        tap(row(units, "At the airport"), 1);
        user.next(SpUnitMenuUiActivity.class);
        assertEquals("At the airport", user.text(R.id.unit_name));
        ((ViewGroup) user.screen.findViewById(R.id.unit_tiles)).findViewWithTag("0").performClick();
        user.next(SpUnitPreviewUiActivity.class);
        user.controller.windowFocusChanged(true); // Android gives the shown window focus: playing starts
        List<String> subtitles = new ArrayList<>();
        // Samples the subtitle view every 100 ms for 4 s, keeping each distinct non-empty line
        // once, in the order it first appeared; text() returns null while the view is hidden.
        for (int i = 0; i < 40; i++) {
            String line = user.text(R.id.server_sentence);
            if (line != null && !line.isEmpty() && !subtitles.contains(line)) subtitles.add(line);
            user.run(100);
        }
        assertEquals(List.of("Your passport, please.", "Here is my passport.;Here you are.", "Thank you. Have a nice trip."), subtitles);
        user.next(SpUnitMenuUiActivity.class); // played to its end, the preview leads back to the unit menu
    }

    @Test
    public void aLockedUnitDoesNotOpen() throws Exception {
        ListView units = openCategory("Everyday English");
        units.setSelection(units.getCount() - 1); // the user scrolls down to the category's last unit
        user.run(200);
        while (shadowOf(user.app).getNextStartedActivity() != null) { } // the screens so far
        tap(row(units, "Ordering coffee"), 1);
        // Half a second passes with no new activity requested, so the locked unit stayed closed.
        user.run(500);
        assertNull(shadowOf(user.app).getNextStartedActivity());
        // The locked row's indicator shows the complete_prev_level text instead of a download
        // state.
        assertEquals(user.app.getString(R.string.complete_prev_level),
                ((TextView) row(units, "Ordering coffee").findViewById(R.id.unit_download_indicator)).getText().toString());
    }

    @Test
    public void aDownloadedUnitCanBeDeleted() throws Exception {
        ListView units = openCategory("Everyday English");
        assertTrue(UnitProvider.getInstance().getUnit(11).hasContent()); // bundled with the app
        // Three fingers on a unit with content bring up the delete confirmation dialog.
        tap(row(units, "Greetings"), 3);
        assertEquals(user.app.getString(R.string.delete_unit_confirmation_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(DialogIds.alertTitle)).getText().toString());
        // Pressing button1 and then running the loop removes unit 11's content, as the assertion
        // below checks.
        ShadowDialog.getLatestDialog().findViewById(DialogIds.button1).performClick();
        user.run(300);
        assertFalse(UnitProvider.getInstance().getUnit(11).hasContent());
    }

    @Test
    public void mandatoryPermissionsDeniedTwiceCloseTheMainMenu() throws Exception {
        String[] asked = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
        int[] denied = {-1, -1};
        // Request code 42 with both permissions denied; -1 is PackageManager.PERMISSION_DENIED.
        user.screen.onRequestPermissionsResult(42, asked, denied);
        user.run(200);
        // dialog() joins title and message with ": ", so both parts are checked in one string.
        assertEquals(user.app.getString(R.string.mandatory_permissions) + ": " + user.app.getString(R.string.mandatory_permissions_justification), user.dialog());
        ShadowDialog.getLatestDialog().findViewById(DialogIds.button2).performClick(); // grant access: asked again
        user.run(200);
        assertFalse(user.screen.isFinishing());
        user.screen.onRequestPermissionsResult(42, asked, denied);
        // The second denial finishes the activity at once, before the looper runs.
        assertTrue(user.screen.isFinishing());
    }

    /**
     * Clicks the category row in the main menu, waits for the catalogue activity, and returns its
     * unit list.
     */
    private ListView openCategory(String name) throws Exception {
        row(user.screen.findViewById(R.id.category_list), name).performClick();
        user.next(SpCategoryCatalogUiActivity.class);
        return user.screen.findViewById(R.id.unit_list);
    }

    /**
     * Rows without the text view are skipped, so the result may be shorter than the child count.
     */
    private List<String> texts(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        ListView list = user.screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Searches laid-out children only; a row scrolled out of view is not found and ends the test
     * with an AssertionError.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (contains(row, name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first over the subtree, the view itself included; it compares text exactly.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A tap on the row with the given number of fingers. */
    private void tap(View row, int fingers) throws InterruptedException {
        // Each pointer gets its index as its id, and all coordinates stay at (0, 0), inside the
        // row's bounds.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        // The down event carries all the fingers at once, so the row sees the full count from the
        // start of the gesture; the remaining arguments are zero times, meta and button state,
        // precision 1, and zero device, edge flags, source and flags.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fingers, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The up event has a single pointer and ends the gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        user.run(200);
    }
}
