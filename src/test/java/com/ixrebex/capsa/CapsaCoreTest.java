/*
 * Exercises CapsaManager end to end over a real local folder, with a fresh temporary directory for
 * each test. setUp hands the manager a data manager over that folder, and each test then works
 * through the manager: creating, appending, renaming, moving and deleting notes and attachments,
 * building capsas under a note, searching, evaluating views, rendering HTML, expanding static
 * blocks and filling templates. Most tests check what the manager returns and also read raw files
 * under root to see what was written. The helpers build a parent note with priced, tagged children
 * and compare header lists by sorted file name, so listing order never matters.
 */
package com.ixrebex.capsa;

import com.ixrebex.capsa.io.CapsaDataManager;
import com.ixrebex.capsa.io.CapsaFileSystem;
import com.ixrebex.capsa.io.CapsaFileSystemLocal;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.template.CapsaTemplate;
import com.ixrebex.capsa.template.CapsaTemplateVar;
import com.ixrebex.capsa.template.TEMPLATEVARTYPE;
import com.ixrebex.capsa.utils.ISO8601DateParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The core jobs, through CapsaManager on a local folder.
 */
public class CapsaCoreTest {

    /**
     * JUnit creates an empty directory for each test and removes it afterwards, so no test sees
     * another's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CapsaManager manager;
    private File root;

    /**
     * initialize runs before getInstance in every test, with a data manager over this test's own
     * folder.
     */
    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("notes");
        CapsaManager.initialize(new CapsaDataManager(new CapsaFileSystemLocal(root.getAbsolutePath())));
        manager = CapsaManager.getInstance();
    }

    /**
     * Reads a stored file as UTF-8 text, so tests can check exactly what reached disk rather than
     * what the parser gives back.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Null headers are skipped, and the names are sorted so results from different listings can be
     * compared with equals.
     */
    private List<String> names(List<CapsaNoteData> headers) {
        List<String> names = new ArrayList<>();
        for (CapsaNoteData header : headers) {
            if (header != null) names.add(header.getNoteFileName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns false for every header and does nothing on finish. The search test checks that it
     * gives the same result as passing no callback at all.
     */
    private static final CapsaNoteHeaderIteratorCallback KEEP_GOING = new CapsaNoteHeaderIteratorCallback() {
        public boolean onCapsaNoteHeader(CapsaNoteData note) { return false; }
        public void onFinish() { }
    };

    /**
     * Creates "# Basket" at the root, makes a capsa under it, and adds one child per price, each
     * with the line "$price <p> ". Children at even indexes are tagged "even" and the rest "odd".
     * For example, ("5", "20", "7") gives item_0.md (5, even), item_1.md (20, odd) and item_2.md
     * (7, even).
     */
    private CapsaNote parentWithChildren(String... prices) {
        CapsaNote parent = manager.createNote(CapsaPath.ROOT, "# Basket\n", null);
        manager.createNewCapsa(parent);
        CapsaPath sub = parent.getData().getCapsaSubPath();
        for (int i = 0; i < prices.length; i++) {
            manager.createNote(sub, "# Item " + i + "\n$price " + prices[i] + " \n", new String[]{i % 2 == 0 ? "even" : "odd"});
        }
        // The parent is returned as it is read back from storage, not as the instance createNote
        // gave.
        return manager.getNote(CapsaPath.ROOT, parent.getData().getNoteFileName());
    }

    /**
     * Saves new text and then reloads the note, so getOutput reflects the stored content, with its
     * queries evaluated.
     */
    private String shown(CapsaNote note, String text) {
        note.setNoteContent(text);
        manager.saveNote(note);
        return manager.getNote(note.getData().getSubPath(), note.getData().getNoteFileName()).getOutput();
    }

    @Test
    public void createsANoteWithTagsAndVariablesAndReadsItBack() throws Exception {
        // The quoted value shows that a variable value may contain a space.
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Apple pie\n$price 3 $kind \"sweet dish\" \nText", new String[]{"food", "red"});
        String fileName = note.getData().getNoteFileName();
        assertTrue(fileName.endsWith(".md"));
        // Tags are written into the file as a colon-delimited run.
        assertTrue(read(fileName).contains(":food:red:"));

        CapsaNote loaded = manager.getNote(CapsaPath.ROOT, fileName);
        assertEquals("Apple pie", loaded.getData().getNoteTitle());
        assertEquals(2, loaded.getData().getNoteTags().size());
        assertEquals("3", loaded.getData().evalQuery("${&price}").getValueText());
        assertEquals("sweet dish", loaded.getData().evalQuery("${&kind}").getValueText());
        assertTrue(loaded.getNoteContent().startsWith("# Apple pie"));
        assertEquals(loaded, manager.getNote(CapsaPath.ROOT, fileName));
        // The root's .capsaproperties lists the new note in capsa-order.
        assertTrue(read(".capsaproperties").contains("\"capsa-order\":[\"" + fileName + "\"]"));
        assertEquals(Collections.singletonList(fileName), names(manager.getNotesHeadersSafe(CapsaPath.ROOT, true)));
    }

    @Test
    public void appendsText() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# List\nmilk", null);
        assertTrue(manager.appendToNote(note, "eggs"));
        assertTrue(read(note.getData().getNoteFileName()).contains("milk\neggs"));
    }

    @Test
    public void renamesAndMovesANoteWithItsAttachment() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Trip\n![image](trip.png)", null);
        CapsaNote box = manager.createNote(CapsaPath.ROOT, "# Box", null);
        manager.createNewCapsa(box);
        // The attachment is named after the note's file, "trip.png". The rename then carries it
        // along to "journey.png".
        String attachment = manager.attachFile(note, new ByteArrayInputStream(new byte[]{1, 2, 3}), "png");

        assertTrue(manager.renameNoteFile(CapsaPath.ROOT, note, "journey.md"));
        assertTrue(manager.existNote(CapsaPath.ROOT, "journey.md"));
        assertFalse(new File(root, "trip.md").exists());
        assertTrue(new File(root, "journey.png").exists());

        CapsaPath boxPath = box.getData().getCapsaSubPath();
        CapsaNote renamed = manager.getNote(CapsaPath.ROOT, "journey.md");
        assertTrue(manager.moveNote(renamed, boxPath, "journey.md"));
        assertTrue(manager.existNote(boxPath, "journey.md"));
        assertFalse(manager.existNote(CapsaPath.ROOT, "journey.md"));
        assertEquals(Collections.singletonList("journey.png"), manager.getAttachments(boxPath, "journey.md"));
        assertEquals("trip.png", attachment);
    }

    @Test
    public void deletesANote() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Gone", null);
        manager.attachFile(note, new ByteArrayInputStream(new byte[]{1}), "jpg");
        assertTrue(manager.deleteNote(CapsaPath.ROOT, note));
        assertFalse(manager.existNote(CapsaPath.ROOT, note.getData().getNoteFileName()));
        assertTrue(manager.getAttachments(note).isEmpty());
        assertTrue(manager.getNotesHeadersSafe(CapsaPath.ROOT, true).isEmpty());
    }

    @Test
    public void createsListsAndDeletesACapsa() {
        CapsaNote parent = parentWithChildren("1", "2");
        CapsaPath sub = parent.getData().getCapsaSubPath();
        assertTrue(manager.hasCapsa(CapsaPath.ROOT, parent.getData().getNoteFileName()));
        assertEquals(2, manager.getNotesHeadersSafe(sub, true).size());

        assertTrue(manager.deleteCapsa(parent));
        assertFalse(manager.hasCapsa(CapsaPath.ROOT, parent.getData().getNoteFileName()));
        assertFalse(manager.getFileSystem().exists(sub));
    }

    @Test
    public void attachesListsAndDeletesAttachments() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Photos", null);
        String first = manager.attachFile(note, new ByteArrayInputStream(new byte[]{1}), "png");
        String second = manager.attachFile(note, new ByteArrayInputStream(new byte[]{2}), "jpg");
        assertEquals("photos.png", first);
        // A second attachment for the same note gets ".1" before its extension, so it does not
        // clash with the first.
        assertEquals("photos.1.jpg", second);
        assertEquals(2, manager.getAttachments(note).size());

        assertTrue(manager.deleteAttachment(note, first));
        assertEquals(Collections.singletonList(second), manager.getAttachments(note));
    }

    @Test
    public void rendersANoteToHtmlWithInlinedImages() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Title\n**bold** $n 4 \n\nvalue ${&n}\n\n![image](title.png)", null);
        manager.attachFile(note, new ByteArrayInputStream(new byte[]{9, 9}), "png");
        List<InputStream> opened = new ArrayList<>();
        String html = manager.renderNote(manager.getNote(CapsaPath.ROOT, note.getData().getNoteFileName()),
                (is, extension) -> { opened.add(is); return new byte[]{1, 2, 3}; });
        assertTrue(html, html.contains("<strong>bold</strong>"));
        assertTrue(html, html.contains("value 4"));
        assertTrue(html, html.contains("data:image/png;base64,AQID"));
        // Reading a stream after renderNote returns must throw, which shows renderNote closed it.
        try {
            opened.get(0).read();
            fail("the image stream is left open");
        } catch (IOException closed) {
        }
    }

    @Test
    public void searchesWordsWithAWildcardIntoCapsas() {
        CapsaNote parent = parentWithChildren("1");
        manager.createNote(parent.getData().getCapsaSubPath(), "# Deep\nA green Apple inside", null);
        manager.createNote(CapsaPath.ROOT, "# Top\ngreen apples", null);
        manager.createNote(CapsaPath.ROOT, "# Other\ngreen pears", null);

        // "GR??N" matches "green" regardless of case, and a note counts only if it holds both
        // words. Deep, inside the capsa, and Top, whose "apples" contains "apple", match. Other
        // has no apple.
        List<String> found = names(manager.searchByWord(CapsaPath.ROOT, new String[]{"GR??N", "apple"}, KEEP_GOING));
        assertEquals(2, found.size());
        assertTrue(found.contains("deep.md"));
        assertEquals(found, names(manager.searchByWord(CapsaPath.ROOT, new String[]{"GR??N", "apple"}, null)));
        assertTrue(manager.searchByWord(CapsaPath.ROOT, new String[]{"green", "plum"}, KEEP_GOING).isEmpty());
    }

    @Test
    public void evaluatesAFolderViewOnVariablesAndTags() {
        CapsaNote parent = parentWithChildren("5", "20", "7");
        CapsaPath sub = parent.getData().getCapsaSubPath();
        // The children's prices are 5, 20 and 7, tagged even, odd and even. "< 10" keeps items 0
        // and 2. "> 6 AND even" keeps only item 2, because item 1 is odd. "odd OR = 7" keeps items
        // 1 and 2. "NOT IS NULL" keeps all three.
        assertEquals(2, names(manager.evalView(sub, "SELECT FILENAME WHERE $price < 10")).size());
        assertEquals(1, names(manager.evalView(sub, "SELECT FILENAME WHERE $price > 6 AND TAG == \"even\"")).size());
        assertEquals(2, names(manager.evalView(sub, "SELECT FILENAME WHERE TAG == \"odd\" OR $price = 7")).size());
        assertEquals(3, names(manager.evalView(sub, "SELECT FILENAME WHERE NOT ($price IS NULL)")).size());
        // A price set to the empty string is matched by = "" and by no other child.
        manager.createNote(sub, "# Free\n$price \"\" \n", null);
        assertEquals(Collections.singletonList("free.md"), names(manager.evalView(sub, "SELECT FILENAME WHERE $price = \"\"")));
    }

    @Test
    public void aViewReadsPastAnIndexEntryItCannotBind() throws Exception {
        CapsaPath sub = parentWithChildren("5", "20", "7").getData().getCapsaSubPath();
        File index = new File(root, sub + "/.capsa");
        // Adds an unknown field "x" to item_0's entry in the sub-folder's .capsa index. The view
        // must still return the other two children, whose prices 20 and 7 are above 6.
        String entries = read(sub + "/.capsa").replace("\"f\":\"item_0.md\"", "\"f\":\"item_0.md\",\"x\":1");
        Files.write(index.toPath(), entries.getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("item_1.md", "item_2.md"), names(manager.evalView(sub, "SELECT FILENAME WHERE $price > 6")));
    }

    @Test
    public void copiesATreeToAnotherStorage() throws Exception {
        CapsaPath child = new CapsaPath(parentWithChildren("1").getData().getCapsaSubPath(), "item_0.md");
        File other = folder.newFolder("other");
        // The returned list of copied paths includes the child note inside the capsa, and that
        // note's file is checked to exist in the target folder.
        List<CapsaPath> copied = CapsaFileSystem.copyBetweenFileSystems(manager.getFileSystem(), new CapsaFileSystemLocal(other.getAbsolutePath()), CapsaPath.ROOT);
        assertTrue(copied.contains(child));
        assertTrue(new File(other, child.toString()).isFile());
    }

    @Test
    public void showsQueryValuesOverTheChildNotes() {
        CapsaNote parent = parentWithChildren("2", "3", "7");
        // With prices 2, 3 and 7, SUM is shown as "12.0", while MAX and MIN show as "7" and "2".
        // &limit reads the parent's own $limit of 5, so only item_2 passes. FORMAT wraps the three
        // values in "<" and ">" and separates them with "|".
        assertTrue(shown(parent, "# Basket\nTotal ${SELECT SUM($price)}\n").contains("Total 12.0"));
        assertTrue(shown(parent, "# Basket\n${SELECT MAX($price)} ${SELECT MIN($price)}\n").contains("7 2"));
        assertTrue(shown(parent, "# Basket\n$limit 5 \n${SELECT FILENAME WHERE $price > &limit}\n").contains("item_2.md"));
        String list = shown(parent, "# Basket\n${SELECT $price FORMAT \"<\" \"|\" \">\"}\n");
        assertTrue(list, list.matches("(?s).*<\\d\\|\\d\\|\\d>.*"));
    }

    @Test
    public void replacesStaticBlocksOnSave() throws Exception {
        CapsaNote note = manager.createNote(CapsaPath.ROOT, "# Log\nCreated !{DATE}", null);
        // !{DATE} is replaced at save time with today's date as ISO8601DateParser formats it, and
        // the check reads the raw file.
        String today = ISO8601DateParser.formatDate(Calendar.getInstance());
        assertTrue(read(note.getData().getNoteFileName()).contains("Created " + today));
    }

    @Test
    public void createsANoteFromATemplate() {
        CapsaTemplate template = new CapsaTemplate("invoice");
        StringBuilder content = new StringBuilder("# Invoice $4\n$amount $7 \nDue $9");
        // cleanTemplate finds three placeholders, $4, $7 and $9. The expected output shows them
        // filled, in that order, by the values for vars 1, 2 and 3.
        assertEquals(3, CapsaTemplate.cleanTemplate(content).size());
        template.setContent(content.toString());
        template.addVar("1", new CapsaTemplateVar("client", TEMPLATEVARTYPE.TEXT));
        template.addVar("2", new CapsaTemplateVar("amount", TEMPLATEVARTYPE.NUMBER));
        template.addVar("3", new CapsaTemplateVar("due", TEMPLATEVARTYPE.DATE));

        assertEquals("# Invoice ACME\n$amount 12.5 \nDue 2026-01-31", template.createNote(new String[]{"ACME", "12.5", "2026-01-31"}));
        // "many" is not a number and "soon" is not a date, so both come out empty, while the text
        // value passes through.
        assertEquals("# Invoice ACME\n$amount  \nDue ", template.createNote(new String[]{"ACME", "many", "soon"}));
    }
}
