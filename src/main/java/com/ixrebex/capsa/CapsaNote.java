/*
 * Holds a note's body text apart from its metadata object and keeps the two in step. The body is
 * stored without its leading header comment, and the header is rebuilt from the metadata whenever
 * the full text is needed. Loading, editing and saving all run text through the ANTLR declaration
 * parse, which clears and refills the variables and tags and adds default notedate and title
 * values. Output comes from walking the body with the value evaluator, and the HTML form passes
 * that through Markdown and Jsoup sanitising.
 */
package com.ixrebex.capsa;

import com.ixrebex.capsa.antlr4.CapsaLexer;
import com.ixrebex.capsa.antlr4.CapsaParser;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptDeclarationExtractor;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptDeclarationListener;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorListener;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorSELECT;
import com.ixrebex.capsa.io.CapsaFileSystem;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;
import com.ixrebex.capsa.utils.ISO8601DateParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;
import org.markdown4j.Markdown4jProcessor;

public class CapsaNote {

    // Representation
    private String noteContent = "";

    /**
     * Metadata such as variables, tags, title, file name, sub-path and modification time; each
     * declaration parse clears and refills its variables and tags.
     */
    private CapsaNoteData data;

    // Constructor
    public CapsaNote(CapsaPath subPath) {
        this.data = new CapsaNoteData(subPath);
    }

    public boolean equals(Object obj) {
        if (obj instanceof CapsaNote) {
            CapsaNote other = (CapsaNote) obj;

            if (!other.noteContent.equals(this.noteContent)) {
                return false;
            }

            if (!other.data.equals(this.data)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so notes with equal content and equal
        // data hash alike as long as the data's own hashCode agrees with its equals.
        return 31 * noteContent.hashCode() + data.hashCode();
    }

    // Load the content of the note and all the data from the note file
    public static CapsaNote loadCapsaNote(CapsaPath subPath, String capsaFileName, CapsaFileSystem capsaFileSystem) {
        CapsaNote capsaNote = new CapsaNote(subPath);

        // A null or empty file name, or a path that is missing or is not a regular file, yields a
        // note with a blank body and fresh metadata rather than an error.
        if (capsaFileName == null || capsaFileName.length() == 0) {
            // Create an empty CapsaNoteData structure
            capsaNote.noteContent = "";
            capsaNote.data = new CapsaNoteData(subPath);
        } else if (capsaFileSystem.exists(new CapsaPath(subPath, capsaFileName))
                && capsaFileSystem.isFile(new CapsaPath(subPath, capsaFileName))) {
            // Open the file
            String text = capsaFileSystem.readStringContent(new CapsaPath(subPath, capsaFileName));

            capsaNote.initNote(subPath, capsaFileName, text, capsaFileSystem);
        } else {
            // File does not exist, create empty capsa
            capsaNote.noteContent = "";
            capsaNote.data = new CapsaNoteData(subPath);
        }
        return capsaNote;
    }

    private void initNote(CapsaPath subPath, String capsaFileName, String fileContent, CapsaFileSystem capsaFileSystem) {
        data = new CapsaNoteData(subPath);
        data.setNoteFileName(capsaFileName);
        data.setSubPath(subPath);
        data.setLastModified(capsaFileSystem.getLastModified(new CapsaPath(subPath, capsaFileName)));

        // Check if the note has an attached capsa folder
        CapsaPath capsaSubPath = subPath.getNotesCapsaSubPath(capsaFileName);
        // The capsa flag is set only when the path from getNotesCapsaSubPath exists and is a
        // folder.
        if (capsaFileSystem.exists(capsaSubPath) && capsaFileSystem.isFolder(capsaSubPath)) {
            data.setCapsaAttached(true);
        }

        // Strip the header and get just the content of the file
        noteContent = stripHeader(fileContent);

        // Parses the unstripped file text, so declarations inside the header are read even though
        // noteContent no longer holds them.
        processNoteDeclarations(fileContent);
    }

    // Creates a new note with a copy of this note's data and content
    public CapsaNote copy() {
        CapsaNote copyOfCapsaNote = new CapsaNote(this.getData().getSubPath());

        copyOfCapsaNote.data = this.getData().copy();
        copyOfCapsaNote.noteContent = this.noteContent;
        return copyOfCapsaNote;
    }

    public String getOutput() {
        return processContent();
    }

    public String getOutputHTML(String css) {
        String noteContent;

        try {
            // Only markup allowed by Jsoup's relaxed whitelist survives, with strikethrough (<s>),
            // relative attachment sources and capsa: note links kept. An IOException from the Markdown step shows a
            // placeholder instead of failing.
            noteContent = Jsoup.clean(new Markdown4jProcessor().process(this.processContent()), "http://localhost/",
                    Whitelist.relaxed().addTags("s").preserveRelativeLinks(true).addProtocols("a", "href", "capsa"));
        } catch (IOException e) {
            e.printStackTrace();
            noteContent = "<strong>Parsing error</strong>";
        }

        String cssString = "";
        if (css != null) {
            cssString = "\n" + css + "\n";
        }

        // Only the title needs escaping here, since the body has already passed through
        // Jsoup.clean; a title such as 'A < B & C' becomes 'A &lt; B &amp; C'.
        String html = "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head>\n"
                + "<title>" + escapeHtmlText(this.getData().getNoteTitle()) + "</title>\n"
                + "<style type=\"text/css\">" + cssString + "</style>" + "\n"
                + "<meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "\n</head>\n"
                + "<body>" + noteContent + "</body></html>";

        return html;
    }

    /**
     * The & must be replaced first, or the & in the &lt; and &gt; it produces would be escaped
     * again.
     */
    private static String escapeHtmlText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void prepareContentForFile() {
        // Rebuilds the header from the current metadata and evaluates static values over header
        // plus body; the result is made only of what the evaluator emits through onExtractValues.
        String fullContent = processStaticContent(this.data.createStringHeader() + this.noteContent);

        // Declarations must be read from the evaluated text before the header is stripped, because
        // processNoteDeclarations first clears the variables and header-only ones would otherwise
        // be lost.
        processNoteDeclarations(fullContent);

        this.noteContent = stripHeader(fullContent);
    }

    //////////////////
    // Getters and setters
    //////////////////
    public String getNoteContentFull() {
        // The header comes from the current metadata on every call, so it reflects edits to data
        // rather than the header the file was read with.
        return this.data.createStringHeader() + this.noteContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        if (noteContent != null) {
            // The copy has to be taken before parsing, because processNoteDeclarations clears the
            // live variables and tags; mergeHeaderData then receives the state from before the
            // call.
            CapsaNoteData oldData = this.getData().copy();

            processNoteDeclarations(noteContent);

            this.data.mergeHeaderData(oldData);

            this.noteContent = stripHeader(noteContent);
        }
    }

    ////////////
    // Static methods
    ///////////

    public static String stripHeader(String content) {
        if (content == null) {
            content = "";
        } else {
            // Matches only at the very start of the input: optional whitespace, '<!---', optional
            // whitespace, 'HEADER', then lazily any characters up to the first '-->', plus
            // trailing whitespace. For '  <!--- HEADER a -->\n# Hi' the result is '# Hi'; text
            // without such a header is returned unchanged.
            Pattern p = Pattern.compile("^[ \\t\\r\\n]*<!---[ \\t\\r\\n]*HEADER(?:[ \\t\\r\\n]|.)*?-->[ \\t\\r\\n]*");
            Matcher m = p.matcher(content);
            if (m.find()) {
                content = content.substring(m.end());
            }
        }
        return content;
    }

    public CapsaNoteData getData() {
        return data;
    }

    private void processNoteDeclarations(String content) {
        // Clear variables
        data.clearNoteVars();
        // Variables and tags are cleared first, so after each parse they hold only what the given
        // text declares plus the defaults added below.
        data.getNoteTags().clear();
        if (content == null) {
            content = "";
        }

        // Create lexer
        CharStream cs = new ANTLRInputStream(content);
        CapsaLexer cl = new CapsaLexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(cl);
        // Create the parser
        CapsaParser cparser = new CapsaParser(tokens);
        // Parse with the declarations rule
        ParseTree tree = cparser.extract_declarations();
        // Create walker
        ParseTreeWalker walker = new ParseTreeWalker();
        // Create listener
        CapsaScriptDeclarationExtractor declarProp = new CapsaScriptDeclarationExtractor(tokens, new CapsaScriptDeclarationListener() {
            @Override
            public void onFindVar(String varName, CapsaVariable varValue, boolean inHeader) {
                data.addNoteVar(varName, varValue, inHeader);
            }

            @Override
            public void onFindTag(String tagName, boolean inHeader) {
                // A tag declared more than once is added only once.
                if (!data.getNoteTags().contains(tagName)) {
                    data.addTag(tagName);
                }
            }
        });
        // Walk the tree
        walker.walk(declarProp, tree);

        // Add default values
        if (!data.getNoteVars().containsKey("notedate")) {
            // Without a declared notedate the note is stamped with the current date and time,
            // formatted by ISO8601DateParser and marked as a header variable, so each parse that
            // lacks one takes a fresh time.
            Calendar today = Calendar.getInstance();
            String stringDate = ISO8601DateParser.format(today);
            CapsaVariableValue cvd = CapsaVariableValue.create(stringDate);
            data.addNoteVar("notedate", cvd, true);
        }
        if (!data.getNoteVars().containsKey("title")) {
            // Without a declared title one is derived from the text and marked as outside the
            // header; either way a title variable has been added before the title is read below.
            data.addNoteVar("title", CapsaVariableValue.create(generateNoteTitle(content)), false);
        }

        // Set title
        data.setNoteTitle(data.getNoteVars().get("title").getValueText());
    }

    private String processStaticContent(String content) {
        // Final so the anonymous listener can append to it; it collects values in the order the
        // evaluator reports them, and onEval results are ignored.
        final StringBuilder queryResult = new StringBuilder();
        CharStream cs = new ANTLRInputStream(content);
        // Create lexer
        CapsaLexer cl = new CapsaLexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(cl);
        // Create the parser
        CapsaParser cparser = new CapsaParser(tokens);
        // Parse with the static values rule
        ParseTree tree = cparser.extract_static_values();
        // Create walker
        ParseTreeWalker walker = new ParseTreeWalker();
        CapsaScriptEvaluatorSELECT evalProp = new CapsaScriptEvaluatorSELECT(tokens, this.getData(), new CapsaScriptEvaluatorListener() {
            @Override
            public void onExtractValues(String result) {
                queryResult.append(result);
            }

            @Override
            public void onEval(String result) {
                // Nothing to do
            }
        });
        walker.walk(evalProp, tree);
        return queryResult.toString();
    }

    /**
     * Same pipeline as processStaticContent, but it runs over the stored body without its header
     * and uses the extract_values rule.
     */
    private String processContent() {
        final StringBuilder queryResult = new StringBuilder();
        CharStream cs = new ANTLRInputStream(noteContent);
        // Create lexer
        CapsaLexer cl = new CapsaLexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(cl);
        // Create the parser
        CapsaParser cparser = new CapsaParser(tokens);
        // Parse with the values rule
        ParseTree tree = cparser.extract_values();
        // Create walker
        ParseTreeWalker walker = new ParseTreeWalker();
        CapsaScriptEvaluatorSELECT evalProp = new CapsaScriptEvaluatorSELECT(tokens, this.getData(), new CapsaScriptEvaluatorListener() {
            @Override
            public void onExtractValues(String result) {
                queryResult.append(result);
            }

            @Override
            public void onEval(String result) {
                // Nothing to do
            }
        });
        walker.walk(evalProp, tree);
        return queryResult.toString();
    }

    public static String generateNoteTitle(String content) {
        // Strip the header
        String trimmedContent = stripHeader(content).trim();

        // Blank text after header removal gives '(Empty)', while text that Markdown conversion
        // fails on gives '(Untitled)'.
        if (!trimmedContent.equals("")) {
            Document doc;
            String noteContent;

            // Convert to html
            try {
                noteContent = new Markdown4jProcessor().process(trimmedContent);
            } catch (IOException e) {
                e.printStackTrace();
                return "(Untitled)";
            }

            doc = Jsoup.parse(noteContent);

            String title = "";
            // The selection begins with body itself and then its descendants in document order, so
            // the first element owning non-blank text wins and its full text, children included,
            // becomes the title. For '# Hello *world*' the h1 owns 'Hello', so the title is 'Hello
            // world'.
            Elements bodyElems = doc.body().select("*");
            for (Element element : bodyElems) {
                if (!element.ownText().trim().equals("")) {
                    title = element.text().trim();
                    break;
                }
            }

            // If nothing was found, set the content to (Untitled),
            // this happens if there's markdown but no text content
            if (title.equals("")) {
                title = "(Untitled)";
            }

            return title;
        } else {
            return "(Empty)";
        }
    }
}
