/*
 * Robolectric tests for SendNewActivity, which turns a plain-text share into a new note. A chooser
 * dialog offers only capsas as target folders. After OK, text that is a web address brings a
 * second dialog asking whether to import the page, with a Readability checkbox, while other text
 * goes straight to NoteViewActivity as "capsanotecontent" for the viewer to write. The tests serve
 * a fixed page from a JDK HttpServer on loopback and run a ReadabilityParserServer, and point the
 * app at it through the capsa.readability.endpoint system property. stopServers undoes both after
 * each test.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;
import com.readability.ReadabilityParserServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: text shared from another app becomes a new note. */
@RunWith(RobolectricTestRunner.class)
public class SendNewTest {

    private static final String PAGE = "<html><head><title>Tide tables</title></head><body>"
            + "<nav><a href='/'>Home</a> menu entries</nav>"
            + "<article><h1>Tide tables</h1><img src='/wave.png'>"
            + "<p>High water comes twice a day.</p><p>See <a href='/moon'>the moon</a>.</p></article>"
            + "<footer>copyright line</footer></body></html>";

    /**
     * Set only by tests that need a page or parser; left null otherwise, hence the null checks
     * when stopping.
     */
    private HttpServer pages;
    private ReadabilityParserServer parser;

    @After
    public void stopServers() {
        // Cleared so that a later test does not reach a parser that has already been stopped.
        System.clearProperty("capsa.readability.endpoint");
        if (pages != null) pages.stop(0);
        if (parser != null) parser.stop();
    }

    /** Serves PAGE at /tides on 127.0.0.1 and returns the page address. */
    private String servePage() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/tides", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The exact body length is announced, so the client reads the whole page and knows
            // where it ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        // The real port is only known after binding, so it is read back from the server address.
        return "http://127.0.0.1:" + pages.getAddress().getPort() + "/tides";
    }

    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Starts the share, keeps the root folder offered by the chooser and returns the activity. */
    private static SendNewActivity shareIntoRoot(Intent intent) {
        // setup() leaves the chooser open at the root folder.
        SendNewActivity activity = Robolectric.buildActivity(SendNewActivity.class, intent).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // OK without opening any capsa keeps the root folder as the target.
        chooser.getButton(BUTTON_POSITIVE).performClick();
        AppRun.until(() -> !chooser.isShowing());
        return activity;
    }

    private static String read(String subPath, String fileName) throws Exception {
        File note = new File(new AppPreferences(RuntimeEnvironment.getApplication()).getFullStorePath(),
                subPath + "/" + fileName);
        return new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sharedWebAddressIsImportedThroughReadabilityIntoTheChosenCapsa() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        manager.createNewCapsa(projects);
        manager.createNote(CapsaPath.ROOT, "# Ideas\nmore", null);
        String page = servePage();
        // Started on port 0 as well; getEndpoint supplies the address the app must call.
        parser = ReadabilityParserServer.start(0);
        System.setProperty("capsa.readability.endpoint", parser.getEndpoint());

        SendNewActivity activity = Robolectric.buildActivity(SendNewActivity.class, send(page)).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView capsas = chooser.findViewById(R.id.listViewCapsas);
        // Only the capsa is offered as a folder, not the plain note.
        AppRun.until(() -> AppRun.text(capsas).equals("Projects\n"));
        // Clicking a capsa opens it, and the dialog then shows its path, which the next line waits
        // for.
        shadowOf(capsas).performItemClick(0);
        AppRun.until(() -> AppRun.text(chooser.getWindow().getDecorView()).contains("/projects"));
        chooser.getButton(BUTTON_POSITIVE).performClick();
        // A new latest dialog means the chooser has been replaced by the import question.
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ask.findViewById(R.id.checkBoxReadability)).performClick();
        // OK answers "Yes" with Readability ticked, so the page goes through the parser.
        ask.getButton(BUTTON_POSITIVE).performClick();
        AppRun.until(activity::isFinishing);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), opened.getComponent().getClassName());
        // The note is written into the chosen capsa, not the root.
        assertEquals("/projects", opened.getStringExtra("currentsubpath"));
        String note = read("/projects", opened.getStringExtra("capsanotefilename"));
        // Markdown output: the heading, then the image with an absolute address on the local
        // server.
        assertTrue(note, note.contains("# Tide tables\n\n![](http://127.0.0.1:"));
        // Paragraphs are separated by a blank line, and the relative link is made absolute.
        assertTrue(note, note.contains("High water comes twice a day.\n\nSee [the moon](http://127.0.0.1:"));
        assertFalse(note, note.contains("menu entries") || note.contains("copyright line"));
        // The note ends with a link back to the shared address.
        assertTrue(note, note.trim().endsWith("[" + page + "](" + page + ")"));
    }

    @Test
    public void aFailedImportShowsAnErrorAndLeaves() {
        System.setProperty("capsa.readability.endpoint", "http://127.0.0.1:1/api"); // nothing answers there
        // The page address is also unreachable, so the import fails whichever way it goes.
        SendNewActivity activity = shareIntoRoot(send("http://127.0.0.1:1/tides"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ask.findViewById(R.id.checkBoxReadability)).performClick();
        ask.getButton(BUTTON_POSITIVE).performClick();
        AppRun.until(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        // The error appears as a toast, and no viewer is started.
        AppRun.until(() -> AppRun.toasts().contains("Could not save the note"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingTextPlainTextAnsweredNoAndRawPage() throws Exception {
        // A share without text shows an error and writes nothing.
        SendNewActivity empty = shareIntoRoot(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        // A share without EXTRA_TEXT shows the error message in a window.
        AppRun.until(() -> AppRun.windows().contains("Could not save the note"));
        assertNull(shadowOf(empty).getNextStartedActivity());
        // Nothing may be written to the root folder.
        assertTrue(CapsaManager.getInstance().getNotesHeaders(CapsaPath.ROOT, false).isEmpty());

        // Text that is no web address goes straight to the viewer, which writes the note.
        SendNewActivity activity = shareIntoRoot(send("Buy milk and eggs"));
        // The viewer receives the text itself, not a file name.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Buy milk and eggs", opened.getStringExtra("capsanotecontent"));
        Robolectric.buildActivity(NoteViewActivity.class, opened).setup();
        // Only once the viewer runs does the file exist, named from the text: "Buy milk and eggs"
        // becomes buy_milk_and_eggs.md.
        AppRun.until(() -> CapsaManager.getInstance().existNote(CapsaPath.ROOT, "buy_milk_and_eggs.md"));

        // A web address answered "No" becomes a note of the text itself.
        String page = servePage();
        SendNewActivity answeredNo = shareIntoRoot(send(page));
        // Answering No sends the address itself on as plain note text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        AppRun.until(() -> shadowOf(answeredNo).peekNextStartedActivity() != null);
        assertEquals(page, shadowOf(answeredNo).getNextStartedActivity().getStringExtra("capsanotecontent"));

        // "Yes" without Readability converts the whole page.
        SendNewActivity importing = shareIntoRoot(send(page));
        // Yes with the Readability box left unticked converts the whole page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        AppRun.until(importing::isFinishing);
        String note = read("", shadowOf(importing).getNextStartedActivity().getStringExtra("capsanotefilename"));
        // Both the boilerplate and the article text appear, so nothing was stripped.
        assertTrue(note, note.contains("menu entries") && note.contains("High water comes twice a day."));
    }

    @Test
    public void goingUpBeforeAnOpenedCapsaHasLoadedListsOnlyTheCapsasAbove() {
        CapsaManager manager = CapsaManager.getInstance();
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        manager.createNewCapsa(projects);
        // Alpha and Beta are capsas inside Projects, so a late listing of /projects would show two
        // rows.
        manager.createNewCapsa(manager.createNote(projects.getData().getCapsaSubPath(), "# Alpha\na", null));
        manager.createNewCapsa(manager.createNote(projects.getData().getCapsaSubPath(), "# Beta\nb", null));

        Robolectric.buildActivity(SendNewActivity.class, send("Buy milk")).setup();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView capsas = chooser.findViewById(R.id.listViewCapsas);
        AppRun.until(() -> AppRun.text(capsas).equals("Projects\n"));
        shadowOf(capsas).performItemClick(0);
        // Up comes before /projects has been listed; the root listing must win.
        chooser.findViewById(R.id.buttonUpCapsa).performClick();   // while /projects still loads
        AppRun.settle();
        // One row, Projects, means the late listing of Alpha and Beta was discarded.
        assertEquals(1, capsas.getCount());
        assertEquals("Projects\n", AppRun.text(capsas));
    }
}
