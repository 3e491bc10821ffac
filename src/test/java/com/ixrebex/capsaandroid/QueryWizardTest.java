/*
 * A Robolectric test that builds a capsa of three priced notes, two tagged food and one home, and
 * opens its root note in NoteViewActivity. It enters edit mode and starts the query wizard for a
 * result from the last button of the format bar. The wizard then runs as its own activity while
 * the viewer is paused and stopped. A SUM over $price with a tag condition is built and returned
 * with RESULT_OK, and the result is delivered back through restart, receiveResult and resume. The
 * viewer must insert the query text at the cursor and, once saved, render its value computed over
 * the capsa's notes.
 */
package com.ixrebex.capsaandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryWizardTest {

    @Test
    public void wizardQueryIsInsertedAndShownComputedOverTheCapsa() {
        CapsaNote basket = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Basket\nthings", null);
        CapsaManager.getInstance().createNewCapsa(basket);
        CapsaPath sub = basket.getData().getCapsaSubPath();
        CapsaManager.getInstance().createNote(sub, "# Apples\n$price 2", new String[]{"food"});
        CapsaManager.getInstance().createNote(sub, "# Pears\n$price 3", new String[]{"food"});
        CapsaManager.getInstance().createNote(sub, "# Soap\n$price 7", new String[]{"home"});

        Intent intent = new Intent(AppCapsa.getInstance(), NoteViewActivity.class)
                .putExtra("hascapsa", true)
                .putExtra("capsanotefilename", "basket.md")
                .putExtra("currentsubpath", CapsaPath.ROOT.toString());
        ActivityController<NoteViewActivity> viewer = Robolectric.buildActivity(NoteViewActivity.class, intent).setup();
        NoteViewActivity a = viewer.get();
        // Waits until the capsa's variables have loaded before editing starts.
        AppRun.until(() -> a.getCapsaHolderController().getAvailableCapsaVars().length > 0);
        EditNoteTest.clickEdit(a);
        EditText text = (EditText) a.findViewById(R.id.editText);
        // The cursor goes to the end, so the inserted query follows "Total ".
        text.setSelection(text.length());
        EditNoteTest.type(text, "Total ");
        LinearLayout bar = (LinearLayout) a.findViewById(R.id.formatBar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WizardQueryActivity.class.getName(), started.intent.getComponent().getClassName());
        // Mimics leaving for another activity: the viewer is paused, stopped and has its state
        // saved before the wizard runs.
        viewer.pause().stop().saveInstanceState(new Bundle());

        WizardQueryActivity w = Robolectric.buildActivity(WizardQueryActivity.class, started.intent).setup().get();
        View select = w.getSupportFragmentManager().getFragments().get(0).getView();
        // Dialog item 1 adds a variable block and item 0 a function block, so both kinds exist
        // before one is closed.
        for (int kind = 1; kind >= 0; kind--) {                 // a variable block, then a function block
            select.findViewById(R.id.buttonNewValue).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        }
        ((TextView) select.findViewById(R.id.textViewFunctionValue)).setText("$price");
        // Closing the variable block leaves only the function block, whose value field is set
        // again below.
        select.findViewById(R.id.iconic_close).performClick();  // the variable block was a slip
        AppRun.settle();
        ((TextView) select.findViewById(R.id.textViewFunctionValue)).setText("$price");   // SUM is preselected
        // The Where tab is found by its label text, and the pager must then show page 1.
        EditNoteTest.find(w.getWindow().getDecorView(), w.getString(R.string.query_wizard_where_tab)).performClick();
        assertEquals(1, ((ViewPager) w.findViewById(R.id.pager)).getCurrentItem());
        View where = w.getSupportFragmentManager().getFragments().get(1).getView();
        where.findViewById(R.id.buttonNewCondition).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // a tag condition
        ((TextView) where.findViewById(R.id.textViewValue)).setText("food");
        AppRun.settle();
        w.findViewById(R.id.buttonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        // The viewer comes back in the order Android uses: restart, then the result, then resume.
        viewer.restart();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        viewer.resume();
        AppRun.settle();
        // The format bar must still hold its 17 buttons after the return.
        assertEquals(17, bar.getChildCount());
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("Total ${SELECT SUM($price) WHERE TAG = \"food\"}"));
        CreateNoteTest.menu(a, R.id.itemEditNoteDone);
        AppRun.until(() -> a.getSupportFragmentManager().findFragmentByTag("noteViewer") != null
                && a.findViewById(R.id.noteView) != null && shadowOf((WebView) a.findViewById(R.id.noteView)).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf((WebView) a.findViewById(R.id.noteView)).getLastLoadDataWithBaseURL().data;
        // Only the food notes count: 2 + 3 = 5, shown as 5.0; the home note's 7 is left out.
        assertTrue(html, html.contains("Total 5.0"));
    }
}
