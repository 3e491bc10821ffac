/*
 * Drives the condition wizard from MainActivity's filter panel to a filtered list. Four root notes
 * with $price, $budget, sometimes $bought and one tag each are loaded. The first button in the
 * filter fragment's buttonLayout starts WizardFilterActivity with the variables found in those
 * notes. The helpers add, select and insert press wizard buttons and pick dialog items, each
 * followed by AppRun.settle so dialogs and listeners get run. OK must then produce one query
 * string, and FilteredListActivity built from that intent shows Milk, Lamp and Bread but not Soap.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the Filter button of the filter panel, the condition wizard, and the filtered list. */
@RunWith(RobolectricTestRunner.class)
public class ConditionWizardTest {

    /**
     * Item positions in the kind dialog that add picks from.
     */
    private static final int COMPARISON = 0, PROPERTY = 1, TAG = 2;

    /**
     * add reads it, so it must be set before add is first called.
     */
    private WizardFilterActivity wizard;

    @Test
    public void buildsConditionsAndListsTheMatchingNotes() {
        note("# Milk\n$price 3\n$budget 5\n$bought 2024-01-05\n", "food");
        note("# Lamp\n$price 20\n$budget 10\n", "home");
        note("# Bread\n$price 1\n$budget 2\n", "bakery");
        note("# Soap\n$price 2\n$budget 4\n$bought later\n", "home");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> AppRun.text(home.getWindow().getDecorView()).contains("Soap"));
        Fragment filter = home.getSupportFragmentManager().findFragmentByTag("mainFragment")
                .getChildFragmentManager().findFragmentByTag("noteFilterFragment");
        ((ViewGroup) filter.getView().findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        // All three $ names used in the notes must be offered, even bought, which only two notes
        // have.
        assertTrue(Arrays.asList(start.getStringArrayExtra("availablevars")).containsAll(Arrays.asList("price", "budget", "bought")));
        wizard = Robolectric.buildActivity(WizardFilterActivity.class, start).setup().get();

        // This first block is removed again just before OK, so the query must not contain it.
        View mistake = add(R.id.buttonNewCondition, COMPARISON);
        // The OR and AND buttons add blocks, and the expected query shows them joined in this
        // order: price OR bought IS DATE AND bought before OR tag.
        View price = add(R.id.buttonNewORBlock, COMPARISON);
        select(price, R.id.spinnerVariable, "$price");
        select(price, R.id.spinnerComparator, ">");
        insert(price, 0);
        // Picks from the variable list that insert opened; this becomes the right side of the
        // price comparison.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // $budget
        View isDate = add(R.id.buttonNewORBlock, PROPERTY);
        select(isDate, R.id.spinnerVariable, "$bought");
        select(isDate, R.id.spinnerProperty, "DATE");
        View before = add(R.id.buttonNewANDBlock, COMPARISON);
        select(before, R.id.spinnerVariable, "$bought");
        select(before, R.id.spinnerComparator, "<");
        // Item 1 inserts a date through the datePicker dialog; its accepted value is read back
        // into today so the expected query does not depend on the run date.
        insert(before, 1);
        ((AlertDialog) ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        String today = ((EditText) before.findViewById(R.id.textViewValue)).getText().toString();
        View tag = add(R.id.buttonNewORBlock, TAG);
        select(tag, R.id.spinnerComparator, "==");
        ((EditText) tag.findViewById(R.id.textViewValue)).setText("bakery");
        // With the empty first block removed, the price condition leads and the query starts right
        // after WHERE.
        mistake.findViewById(R.id.iconic_close).performClick();

        wizard.findViewById(R.id.buttonOK).performClick();
        Intent list = shadowOf(wizard).getNextStartedActivity();
        assertEquals(FilteredListActivity.ACTION_TEMP_FILTER, list.getAction());
        assertEquals("SELECT FILENAME WHERE $price > $budget OR $bought IS DATE AND $bought < " + today
                + " OR TAG == \"bakery\"", list.getStringExtra("query"));
        FilteredListActivity filtered = Robolectric.buildActivity(FilteredListActivity.class, list).setup().get();
        // Milk matches by its bought date before today, Lamp by 20 > 10, and Bread by its bakery
        // tag; Soap fails each: 2 is not above 4, later is no date, and its tag is home.
        AppRun.until(() -> AppRun.text(filtered.getWindow().getDecorView()).contains("Bread"));
        String shown = AppRun.text(filtered.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Milk") && shown.contains("Lamp"));
        assertFalse(shown, shown.contains("Soap"));
    }

    private static void note(String text, String tag) {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, text, new String[]{tag});
    }

    /** Presses a new-condition button and picks the kind; returns the new block. */
    private View add(int button, int kind) {
        wizard.findViewById(button).performClick();
        AppRun.settle();
        // kind is the item's position in the dialog the button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        AppRun.settle();
        ViewGroup conditions = (ViewGroup) wizard.findViewById(R.id.viewConditions);
        // The new block is taken as the last child of viewConditions, which holds only if new
        // blocks are appended at the end.
        return conditions.getChildAt(conditions.getChildCount() - 1);
    }

    /** The block's insert menu: 0 a variable, 1 a date. */
    private static void insert(View block, int item) {
        block.findViewById(R.id.buttonOptions).performClick();
        AppRun.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRun.settle();
    }

    private static void select(View block, int spinnerId, String item) {
        Spinner spinner = (Spinner) block.findViewById(spinnerId);
        // Labels are matched by toString, so they must be exact, like $price with its dollar sign;
        // a label that is not found leaves the selection unchanged without failing.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        // Runs the spinner's selection callbacks before the next step reads or changes the block.
        AppRun.settle();
    }
}
