/*
 * Robolectric tests for AnimatedView and UploadHandler in this package. Each test builds a plain
 * activity and an AnimatedView with five action callbacks keyed 10 to 14. Each callback appends
 * its key, plus a first argument when one is passed, to the shared calls list. The assertions then
 * compare that list with the actions that should have run after real clicks on dialogs, list rows
 * and views.
 */
package com.localytics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalyticsTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private AnimatedView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<Integer, ActionCallback> callbacks = new HashMap<>();
        for (int key = 10; key <= 14; key++) {
            final int id = key;
            // A call with null args records "12", and one whose first argument is "second" records
            // "11 second"; a non-null but empty args array would throw on args[0].
            callbacks.put(id, args -> calls.add(id + (args == null ? "" : " " + args[0])));
        }
        view = new AnimatedView(activity, callbacks);
        // Enabled here so the first test can show that one of the dialog rows turned it off.
        BackgroundReceiver.setEnabled(true);
    }

    @Test
    public void optionRowsRunTheirActionsAndDismiss() {
        for (int row = 0; row < 5; row++) {
            AnimatedView.OptionsDialog dialog = view.new OptionsDialog(activity, android.R.style.Theme_Dialog);
            dialog.show();
            // The dialog's content view holds the row list as its first child; the click passes
            // the row index as both position and id.
            ListView rows = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            rows.performItemClick(null, row, row);
            assertFalse(dialog.isShowing());
        }
        assertFalse(BackgroundReceiver.enabled);
        assertEquals(View.GONE, view.getVisibility());
        // Rows 0 and 1 add nothing to calls, rows 2 to 4 run callbacks 12 to 14 with no argument,
        // and every row dismisses its own dialog.
        assertEquals(List.of("12", "13", "14"), calls);
    }

    @Test
    public void itemTapsAnimateShowOptionsAndSelect() {
        View item = new View(activity);
        View options = new View(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"first", "second"}));
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        view.new AnimatedItemHolder(item, animation, options, list);

        item.performClick();
        assertSame(animation, item.getAnimation());
        options.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnimatedView.OptionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(null, 1, 1);
        // Callback 10 ran with no argument and callback 11 with the tapped row's text, "second" at
        // position 1.
        assertEquals(List.of("10", "11 second"), calls);
    }

    @Test
    public void uploadRunnablesDescribeThenProcessThePendingEntries() {
        UploadHandler handler = new UploadHandler(Looper.getMainLooper());
        handler.state.add("session 1");
        handler.state.add("event open");
        StringBuilder described = new StringBuilder();
        handler.describe(described);
        handler.upload();
        // Idles the main looper so any work the handler posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Each pending entry is written on its own line in the order added; upload empties state
        // and logs two lines under the handler's tag for these two entries.
        assertEquals("session 1\nevent open\n", described.toString());
        assertTrue(handler.state.isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("UploadHandler").size());
    }
}
