/*
 * Robolectric tests for note templates in MainActivity. start() creates one note, opens
 * MainActivity and looks up the main fragment and its filter fragment by tag. The template list
 * dialog opens from the filter panel's button row, and the wizard opens from that list. The first
 * test goes through the wizard's validation, saving and editing, then fills the template into a
 * new note through the floating button. The second writes two templates straight into the root
 * .capsaproperties, fills ten values and deletes one template. Toasts are read from SuperToast's
 * static queue by reflection and cleared after each read.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: templates from the filter panel, and new notes from them through the floating button. */
@RunWith(RobolectricTestRunner.class)
public class NoteTemplateTest {

    /**
     * Set by start(), which each test calls before it uses any of these three fields.
     */
    private MainActivity activity;
    private Fragment main;
    private Fragment filter;

    @Test
    public void makesEditsAndFillsATemplateIntoANewNote() {
        start();
        AlertDialog wizard = newTemplateWizard();
        // Saving with no text typed must be refused with the empty-text toast.
        wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(toasts().contains("The template text is empty"));

        type(wizard, R.id.editTextTemplateName, "bill");
        // The numbers $4, $7 and $9 leave gaps; the saved content is checked as $1, $2 and $3, so
        // the wizard renumbers the variables in order of appearance.
        type(wizard, R.id.editTextVariableTemplate, "# Bill $4\nTotal $7 on $9");
        // Builds one row per variable found in the text, three here, each with its name still
        // blank.
        wizard.findViewById(R.id.buttonSetTemplateVariables).performClick();
        AppRun.settle();
        wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(toasts().contains("A variable is incomplete"));
        // With blank names the template must not reach .capsaproperties.
        assertFalse(properties().contains("bill"));

        ViewGroup vars = wizard.findViewById(R.id.viewTemplateVariables);
        String[] names = {"who", "amount", "when"};
        // Row i gets names[i] and spinner position i; the saved JSON shows that position 2 is
        // DATE, for the variable named when.
        for (int i = 0; i < 3; i++) {
            ((EditText) vars.getChildAt(i).findViewById(R.id.textViewTemplateVarName)).setText(names[i]);
            ((Spinner) vars.getChildAt(i).findViewById(R.id.spinnerTemplateVarType)).setSelection(i);
        }
        AppRun.settle();
        wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Passing properties() as the message prints the whole file when the check fails.
        assertTrue(properties(), properties().contains("\"content\":\"# Bill $1\\nTotal $2 on $3\""));
        assertTrue(properties(), properties().contains("{\"name\":\"when\",\"type\":\"DATE\"}"));

        shadowOf(templateList()).performItemClick(0);
        AppRun.settle();
        // The template's option dialog has edit at item 0; the reopened wizard must show the saved
        // variable names.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // edit
        AppRun.settle();
        wizard = dialog(activity.getSupportFragmentManager(), "dialog");
        assertTrue(AppRun.text(wizard.getWindow().getDecorView()).contains("amount"));
        // Only the text changes; the three variables stay as saved.
        type(wizard, R.id.editTextVariableTemplate, "# Bill for $1\nTotal $2 on $3");
        wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        // With one template, the floating button opens the value dialog directly; the second test,
        // with two templates, gets a chooser first.
        main.getView().findViewById(R.id.fab).performClick();
        AppRun.settle();
        AlertDialog values = dialog(main.getChildFragmentManager(), "dialog");
        ViewGroup blocks = values.findViewById(R.id.templateVarList);
        ((EditText) blocks.getChildAt(0).findViewById(R.id.editTextVarValue)).setText("Ann");
        ((EditText) blocks.getChildAt(1).findViewById(R.id.editTextVarValue)).setText("12.5");
        // Clicking the date field opens a datePicker dialog on the activity; accepting its default
        // fills a date, checked only against the yyyy-MM-dd pattern because it is the day the test
        // runs.
        blocks.getChildAt(2).findViewById(R.id.editTextVarValue).performClick();
        AppRun.settle();
        dialog(activity.getSupportFragmentManager(), "datePicker").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        String date = ((EditText) blocks.getChildAt(2).findViewById(R.id.editTextVarValue)).getText().toString();
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d"));
        values.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        // The started intent carries the filled note; building NoteViewActivity from it stores the
        // note under a file name made from its title, lowercased with underscores.
        Robolectric.buildActivity(NoteViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        AppRun.until(() -> CapsaManager.getInstance().existNote(CapsaPath.ROOT, "bill_for_ann.md"));
        assertEquals("# Bill for Ann\nTotal 12.5 on " + date,
                CapsaManager.getInstance().getNote(CapsaPath.ROOT, "bill_for_ann.md").getOutput().trim());
    }

    @Test
    public void choosesAmongTemplatesPutsTenValuesInPlaceAndDeletes() {
        StringBuilder content = new StringBuilder();
        StringBuilder vars = new StringBuilder();
        // Builds the content " $1 $2 … $10" and ten NUMBER variables keyed 1 to 10 and named v1 to
        // v10.
        for (int i = 1; i <= 10; i++) {
            content.append(" $").append(i);
            vars.append(i > 1 ? "," : "").append("\"").append(i).append("\":{\"name\":\"v").append(i).append("\",\"type\":\"NUMBER\"}");
        }
        // Written before start(), so MainActivity finds both templates when it loads.
        CapsaManager.getInstance().getFileSystem().writeStringContent(new CapsaPath(CapsaPath.ROOT, ".capsaproperties"),
                "{\"capsa-title\":\"root\",\"capsa-views\":{},\"capsa-order\":[],\"capsa-templates\":{"
                        + "\"ten\":{\"name\":\"ten\",\"content\":\"# Ten" + content + "\",\"vars\":{" + vars + "}},"
                        + "\"memo\":{\"name\":\"memo\",\"content\":\"# Memo\",\"vars\":{}}}}");
        start();

        main.getView().findViewById(R.id.fab).performClick();
        AppRun.settle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = chooser.getListView();
        // The test does not fix the chooser's order of the two templates; ten holds the index of
        // "ten", and 1 - ten is memo.
        int ten = items.getAdapter().getItem(0).equals("ten") ? 0 : 1;
        shadowOf(chooser).clickOnItem(ten);
        AppRun.settle();
        AlertDialog values = dialog(main.getChildFragmentManager(), "dialog");
        ViewGroup blocks = values.findViewById(R.id.templateVarList);
        for (int i = 0; i < 10; i++) {
            // Each row's text is its variable name; substring(1) drops the leading v, so the row
            // for v10 gets the value 10.
            String name = AppRun.text(blocks.getChildAt(i)).trim();
            ((EditText) blocks.getChildAt(i).findViewById(R.id.editTextVarValue)).setText(name.substring(1));
        }
        values.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // The filled text reaches the new-note intent as the capsanotecontent extra.
        assertEquals("# Ten 1 2 3 4 5 6 7 8 9 10",
                shadowOf(activity).getNextStartedActivity().getStringExtra("capsanotecontent"));

        shadowOf(templateList()).performItemClick(1 - ten); // memo
        AppRun.settle();
        // Item 1 of the template's option dialog deletes it; only memo may leave .capsaproperties.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
        AppRun.settle();
        assertFalse(properties().contains("memo"));
        assertTrue(properties().contains("ten"));
    }

    private void start() {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> AppRun.text(activity.getWindow().getDecorView()).contains("Shopping"));
        main = activity.getSupportFragmentManager().findFragmentByTag("mainFragment");
        filter = main.getChildFragmentManager().findFragmentByTag("noteFilterFragment");
    }

    /** The Templates button of the filter panel, then the list's "Create new template". */
    private AlertDialog newTemplateWizard() {
        ((View) templateList().getParent()).findViewById(R.id.textView_create_new_template).performClick();
        AppRun.settle();
        return dialog(activity.getSupportFragmentManager(), "dialog");
    }

    private ListView templateList() {
        ((ViewGroup) filter.getView().findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
        AppRun.settle();
        return dialog(filter.getChildFragmentManager(), "dialog").findViewById(R.id.listTemplates);
    }

    private static AlertDialog dialog(FragmentManager manager, String tag) {
        return (AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String properties() {
        return CapsaManager.getInstance().getFileSystem().readStringContent(new CapsaPath(CapsaPath.ROOT, ".capsaproperties"));
    }

    /** The texts of the toasts shown or queued (SuperToast keeps them in a static queue), which it then drops. */
    private static String toasts() {
        AppRun.settle();
        StringBuilder text = new StringBuilder();
        // Reads the private mQueue field of the ManagerSuperToast singleton, so toasts still
        // waiting to be shown are counted too.
        Queue<SuperToast> queue = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(ManagerSuperToast.class, "getInstance"), "mQueue");
        for (SuperToast toast : queue) {
            text.append(toast.getText()).append('\n');
        }
        // Clears the queue so the next call sees only toasts raised after this one.
        SuperToast.cancelAllSuperToasts();
        return text.toString();
    }
}
