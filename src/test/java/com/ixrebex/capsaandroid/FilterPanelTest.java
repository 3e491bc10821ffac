/*
 * Checks the home screen's filter panel: its tag list, its saved filters, and the
 * FilteredListActivity screens they start. Three tagged notes are seeded, and the panel is opened
 * through the sticky view. Tapping a tag or a saved filter yields an intent that open() builds
 * into a list while home is stopped; back() destroys the list and resumes home. Saved filters are
 * checked in the .capsaproperties file at the store root. Two final Back presses first close the
 * panel and then finish home. The home field is the single MainActivity controller that the
 * helpers share.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.views.ToggleableFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the filter panel of the home screen, its tags and its saved views. */
@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {

    private ActivityController<MainActivity> home;

    @Test
    public void tagsOpenTheirNotesAndAFilterIsSavedShownAndDeleted() {
        // The tags are chosen so that food matches two notes, work matches one, and italian
        // matches only Pasta.
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Groceries\nmilk", new String[]{"food"});
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Pasta\nboil", new String[]{"food", "italian"});
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Plan\nmeet", new String[]{"work"});
        home = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.until(() -> screen(home.get()).contains("Groceries"));

        String panel = openPanel();
        assertTrue(panel, panel.contains("No saved filters") && panel.contains("italian") && panel.contains("work"));
        Intent tag = tapInPanel("food");
        assertEquals(FilteredListActivity.ACTION_STATIC_FILTER, tag.getAction());
        // A tag tap builds this query, with the tag name in double quotes.
        assertEquals("SELECT FILENAME WHERE TAG == \"food\"", tag.getStringExtra("query"));
        ActivityController<FilteredListActivity> list = open(tag);
        AppRun.until(() -> screen(list.get()).contains("Pasta"));
        assertTrue(screen(list.get()).contains("Groceries"));
        assertFalse(screen(list.get()).contains("Plan"));
        back(list);

        // A temporary filter, as the condition wizard starts it; an empty name saves nothing.
        Intent temp = new Intent(FilteredListActivity.ACTION_TEMP_FILTER, null, home.get(), FilteredListActivity.class);
        // The subpath "/" limits the query to the root folder.
        temp.putExtra("query", "SELECT FILENAME WHERE TAG == \"work\"");
        temp.putExtra("subpath", "/");
        ActivityController<FilteredListActivity> tempList = open(temp);
        AppRun.until(() -> screen(tempList.get()).contains("Plan"));
        // An empty name leaves the properties file without any query in it.
        saveFilterAs(tempList.get(), "");
        assertFalse(properties().contains("SELECT"));
        saveFilterAs(tempList.get(), "jobs");
        // The filter is saved as the name mapped to its query, with the inner quotes escaped.
        assertTrue(properties(), properties().contains("\"jobs\":\"SELECT FILENAME WHERE TAG == \\\"work\\\"\""));
        // Once saved, the screen takes the name jobs as its title and gains a delete item.
        assertEquals("jobs", tempList.get().getTitle().toString());
        assertTrue(menu(tempList.get()).findItem(R.id.menu_item_delete_filter) != null);
        back(tempList);

        Intent saved = tapInPanel("jobs");
        assertEquals(FilteredListActivity.ACTION_SAVED_FILTER, saved.getAction());
        ActivityController<FilteredListActivity> savedList = open(saved);
        AppRun.until(() -> screen(savedList.get()).contains("Plan"));
        // Deleting asks for confirmation. Yes removes the entry and finishes the list screen.
        menu(savedList.get()).performIdentifierAction(R.id.menu_item_delete_filter, 0);
        AppRun.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(savedList.get().isFinishing());
        assertFalse(properties().contains("jobs"));
        back(savedList);
        assertTrue(openPanel().contains("No saved filters"));

        // The panel is open from openPanel above, so the first Back only hides it once its
        // one-second slide has run. The second Back finishes home.
        home.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, home.get().findViewById(R.id.filterFragment).getVisibility());
        assertFalse(home.get().isFinishing());
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
    }

    private String openPanel() {
        // The visibility check stops repeated calls from clicking sticky on a panel that is
        // already open.
        if (!((ToggleableFrameLayout) home.get().findViewById(R.id.filterFragment)).isVisible()) {
            home.get().findViewById(R.id.sticky).performClick();
        }
        AppRun.settle();
        return AppRun.text(home.get().findViewById(R.id.filterFragment));
    }

    /** Taps the panel's item (the panel opened if need be), lets the panel slide up, and returns what it started. */
    private Intent tapInPanel(String item) {
        openPanel();
        find(home.get().findViewById(R.id.filterFragment), item).performClick();
        // idleFor runs the main looper one second ahead on Robolectric's clock, so the panel's
        // delayed work finishes before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private ActivityController<FilteredListActivity> open(Intent intent) {
        // Home is stopped while the list covers it, and back() later restarts it.
        home.pause().stop();
        return Robolectric.buildActivity(FilteredListActivity.class, intent).setup();
    }

    private void back(ActivityController<FilteredListActivity> list) {
        // The list is fully destroyed, and home is restarted and resumed, before the next step.
        list.pause().stop().destroy();
        home.restart().resume();
        AppRun.settle();
    }

    private static void saveFilterAs(FilteredListActivity activity, String name) {
        menu(activity).performIdentifierAction(R.id.menu_item_save_filter, 0);
        AppRun.settle();
        // The first view with empty text in the prompt is taken as its name field.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(prompt.getWindow().getDecorView(), "")).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    private static android.view.Menu menu(FilteredListActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String screen(android.app.Activity activity) {
        return AppRun.text(activity.getWindow().getDecorView());
    }

    private static String properties() {
        // The saved filters live in .capsaproperties at the store root and are read back here as a
        // string.
        return CapsaManager.getInstance().getFileSystem().readStringContent(new CapsaPath(CapsaPath.ROOT, ".capsaproperties"));
    }

    /** The first text view showing exactly this text. */
    private static View find(View view, String text) {
        // Text is compared through toString(), so styled text matches on its characters alone.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
