package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.github.johnpersano.supertoasts.SuperToast;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17: a capsa: link, tapped in a note or sent by another app, opens the note it names. */
@RunWith(RobolectricTestRunner.class)
public class NoteLinkTest {

    @Test
    public void aCapsaLinkTappedInANoteOpensTheNoteInsideTheCapsa() {
        CapsaManager manager = CapsaManager.getInstance();
        manager.createNote(CapsaPath.ROOT, "# Shopping\nsee [the roadmap](capsa://projects/roadmap)", null);
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        manager.createNewCapsa(projects);
        manager.createNote(projects.getData().getCapsaSubPath(), "# Roadmap\nfirst step", null);

        NoteViewActivity shopping = show(new Intent(RuntimeEnvironment.getApplication(), NoteViewActivity.class)
                .putExtra("capsanotefilename", "shopping.md").putExtra("currentsubpath", "/"));
        WebView web = (WebView) shopping.findViewById(R.id.noteView);
        assertTrue(html(shopping).contains("<a href=\"capsa://projects/roadmap\">the roadmap</a>"));
        // A true result means the WebView does not load the URL itself; the intent started in its
        // place is picked up next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "capsa://projects/roadmap"));
        Intent link = shadowOf(shopping).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest's intent filter accepts
        // the link, not just the class set on the intent.
        assertEquals(NoteActivityLauncher.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        NoteActivityLauncher launcher = Robolectric.buildActivity(NoteActivityLauncher.class, link).create().get();
        assertTrue(launcher.isFinishing());
        NoteViewActivity roadmap = show(shadowOf(launcher).getNextStartedActivity());
        // The launcher maps the link path projects/roadmap to the sub path /projects and the note
        // roadmap.
        assertEquals(new CapsaPath("/projects"), roadmap.getCurrentSubPath());
        assertTrue(html(roadmap).contains("first step"));
    }

    @Test
    public void aLinkWithOnlyAHostNamesARootNoteAndBadOrMissingNotesGetTheirError() {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);

        Intent shown = shadowOf(launch("capsa://shopping")).getNextStartedActivity();
        assertEquals("shopping.md", shown.getStringExtra("capsanotefilename"));
        assertEquals("/", shown.getStringExtra("currentsubpath"));

        // A name with a dot is expected to fail path validation, so no activity starts and the
        // validation error is toasted.
        NoteActivityLauncher bad = launch("capsa://projects/road.map");
        assertNull(shadowOf(bad).getNextStartedActivity());
        assertEquals(bad.getString(R.string.error_path_validation) + "\n", toast());

        NoteActivityLauncher missing = launch("capsa://projects/budget");
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals(missing.getString(R.string.error_note_exist) + "\n", toast());
        // The launcher finishes even when it only shows an error.
        assertTrue(missing.isFinishing());
    }

    private static NoteActivityLauncher launch(String uri) {
        // Only create() runs; the tests expect the launcher to do its work and finish during
        // create.
        return Robolectric.buildActivity(NoteActivityLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                .create().get();
    }

    private static NoteViewActivity show(Intent intent) {
        NoteViewActivity note = Robolectric.buildActivity(NoteViewActivity.class, intent).setup().get();
        ViewSwitcher content = (ViewSwitcher) note.findViewById(R.id.noteSwitcher);
        // Child 1 of the switcher is the loaded note, so callers can read the rendered HTML right
        // away.
        AppRun.until(() -> content.getDisplayedChild() == 1);
        return note;
    }

    private static String html(NoteViewActivity note) {
        // The last data passed to loadDataWithBaseURL, which is the note rendered to HTML.
        return shadowOf((WebView) note.findViewById(R.id.noteView)).getLastLoadDataWithBaseURL().data;
    }

    private static String toast() {
        // Settles first so queued toasts are shown, then cancels every SuperToast so the next call
        // sees only new ones.
        AppRun.settle();
        String text = AppRun.toasts();
        SuperToast.cancelAllSuperToasts();
        return text;
    }
}
