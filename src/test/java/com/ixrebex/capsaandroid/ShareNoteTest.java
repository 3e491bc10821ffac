/*
 * Tests that each of the note view's three share choices yields an ACTION_SEND wrapped in a
 * chooser, and that the content provider under PROVIDER serves note pages, Markdown, attachments
 * and thumbnails while refusing folders, missing notes and paths that leave the notes folder.
 * Notes and attachments are created through the CapsaManager singleton before any activity starts,
 * so the activity and provider read them from storage. share() drives the menu, the choice dialog
 * and the chooser in that order. read() opens a stream the way a receiving app would and drains it
 * once the provider's writer threads have ended.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.ViewSwitcher;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 18: a note is shared as an HTML file, a Markdown file or text, read back through the provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteTest {

    /**
     * Base of every URI the tests build; the first path segment picks what is served (notes/,
     * attachments/ or thumb/), and any other segment makes getType throw IllegalArgumentException.
     */
    private static final String PROVIDER = "content://com.ixrebex.capsaandroid.lite.provider/";

    /**
     * One resolver from the Robolectric application serves every read and stream-type query in
     * these tests.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void eachShareChoiceSendsWhatAReceivingAppCanRead() throws Exception {
        // The note defines $price as 3 and uses it as ${&price}, so the rendered HTML and the
        // Markdown output both read "Total 3"; the image reference names the attachment added
        // next.
        CapsaNote shopping = CapsaManager.getInstance().createNote(CapsaPath.ROOT,
                "# Shopping\n$price 3\nTotal ${&price}\n\n![pic](shopping.png)", null);
        // Attaching with the extension "png" stores the image under the note's base name, here
        // shopping.png, which is the name the provider serves later.
        CapsaManager.getInstance().attachFile(shopping, new ByteArrayInputStream(png()), "png");
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);
        // The activity is started with the same two extras a tapped card sends: the note's file
        // name and its folder.
        NoteViewActivity note = Robolectric.buildActivity(NoteViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteViewActivity.class)
                        .putExtra("capsanotefilename", "shopping.md").putExtra("currentsubpath", "/")).setup().get();
        ViewSwitcher content = (ViewSwitcher) note.findViewById(R.id.noteSwitcher);
        // Nothing is shared until the switcher shows its second child, the state the note tests
        // wait for before acting.
        AppRun.until(() -> content.getDisplayedChild() == 1);

        // Choice 0 is "As HTML file" in the dialog order that share() checks.
        Intent html = share(note, 0);
        assertEquals("text/html", html.getType());
        Uri htmlUri = html.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + "notes/shopping.html", htmlUri.toString());
        assertArrayEquals(new String[]{"text/html"}, resolver.getStreamTypes(htmlUri, "*/*"));
        String page = new String(read(htmlUri), StandardCharsets.UTF_8);
        // The image arrives as a base64 data: URI inside the page, so the receiver needs no second
        // request for the attachment.
        assertTrue(page, page.contains("<h1>Shopping</h1>") && page.contains("Total 3")
                && page.contains("<img src=\"data:image/png;base64,"));

        // Choice 1 sends a file stream again, typed text/plain.
        Intent markdown = share(note, 1);
        assertEquals("text/plain", markdown.getType());
        Uri markdownUri = markdown.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new String[]{"text/plain"}, resolver.getStreamTypes(markdownUri, "*/*"));
        // getOutput keeps the definition line "$price 3" and replaces the reference, giving "Total
        // 3" on the third line.
        String text = note.getCapsaNote().getOutput();
        assertTrue(text, text.startsWith("# Shopping\n$price 3\nTotal 3"));
        // The streamed Markdown file must equal getOutput byte for byte in UTF-8.
        assertEquals(text, new String(read(markdownUri), StandardCharsets.UTF_8));

        // Choice 2 sends no stream; the same output text goes inline as EXTRA_TEXT.
        Intent plain = share(note, 2);
        assertEquals("text/plain", plain.getType());
        assertEquals(text, plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theProviderServesAttachmentsAndThumbnailsAndRefusesWhatIsNotANoteFile() throws Exception {
        CapsaNote shopping = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaManager.getInstance().attachFile(shopping, new ByteArrayInputStream(png()), "png");
        // Making projects a capsa gives it a folder named projects, which the provider must refuse
        // to open as a note.
        CapsaNote projects = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Projects\nall", null);
        CapsaManager.getInstance().createNewCapsa(projects);

        Uri attachment = Uri.parse(PROVIDER + "attachments/shopping.png");
        // An attachment offers PNG and JPEG, in that order.
        assertArrayEquals(new String[]{"image/png", "image/jpeg"}, resolver.getStreamTypes(attachment, "*/*"));
        assertArrayEquals(png(), read(attachment));
        // The thumbnail of a note with an image is that image's bytes unchanged.
        assertArrayEquals(png(), read(Uri.parse(PROVIDER + "thumb/shopping.md")));
        byte[] empty = read(Uri.parse(PROVIDER + "thumb/projects.md")); // a note without images
        // Bytes 1 to 3 of a PNG signature spell "PNG", so a note with no image still gets a PNG
        // thumbnail.
        assertEquals("PNG", new String(empty, 1, 3, StandardCharsets.US_ASCII));

        // A folder, a missing note and a path climbing out with ".." must each throw
        // FileNotFoundException; fail(refused) names the URI that was served by mistake.
        for (String refused : new String[]{"notes/projects", "notes/missing.md", "notes/../shopping.md"}) {
            try {
                read(Uri.parse(PROVIDER + refused));
                fail(refused);
            } catch (FileNotFoundException expected) {
            }
        }
        try {
            resolver.getType(Uri.parse(PROVIDER + "other/shopping.md"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aFolderOrAnAttachmentListOffersNoStreamType() {
        CapsaNote projects = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Projects\nall", null);
        CapsaManager.getInstance().createNewCapsa(projects);

        // Both a folder and an attachments/ path that names a note (.md) give null, not an empty
        // array.
        assertNull(resolver.getStreamTypes(Uri.parse(PROVIDER + "notes/projects"), "*/*"));
        assertNull(resolver.getStreamTypes(Uri.parse(PROVIDER + "attachments/projects.md"), "*/*"));
    }

    /** Picks a share choice in the note menu's dialog and returns the ACTION_SEND in the chooser. */
    private static Intent share(NoteViewActivity note, int choice) {
        // onMenuItemSelected must report the share item as handled.
        assertTrue(note.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(note).getOptionsMenu().findItem(R.id.itemShareNote)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The captions' order fixes the choice indexes 0, 1 and 2 that the test passes in.
        assertEquals(Arrays.asList("As HTML file", "As Markdown file", "As Markdown text"),
                Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(choice);
        // getNextStartedActivity consumes the started intent, so each call to share() sees only
        // its own chooser.
        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Reads as a receiving app does. Robolectric's pipe is a plain file that does not block, so the
     * provider's writer thread is waited for before reading.
     */
    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            // Threads are matched by class name, so every such thread still in the JVM is joined;
            // one that has already ended returns from join at once.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().endsWith("CapsaContentProvider$TransferThread")) {
                    thread.join();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /**
     * Each call encodes a fresh 40 by 30 black RGB image; the byte comparisons with attachments
     * and thumbnails rely on ImageIO giving the same bytes on every call.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }
}
