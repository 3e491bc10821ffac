/*
 * Manages a folder tree of Markdown notes on a pluggable file system, keeping a per-folder
 * database cache of note headers and a `.capsaproperties` JSON file per folder with the display
 * order. A note named `x.md` can own a sub-folder (its capsa) and attachment files whose names
 * start with `x.`. Note writes, moves, renames and deletes update three things together: the file
 * system, the database entries keyed by folder and file name, and the order in the properties
 * file. `initialize` must run before `getInstance`. Header listing reconciles the cache with file
 * modification times. `evalView` runs query scripts through an ANTLR parser.
 */
package com.ixrebex.capsa;

import com.caldazo.stringsearch.BNDMWildcardsCI;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ixrebex.capsa.antlr4.CapsaLexer;
import com.ixrebex.capsa.antlr4.CapsaParser;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorListener;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorSELECT;
import com.ixrebex.capsa.io.CapsaDB;
import com.ixrebex.capsa.io.CapsaDataManager;
import com.ixrebex.capsa.io.CapsaFileSystem;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.io.ImageResizeEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Process-wide singleton holding the active data manager and a JSON mapper; every file and
 * database call goes through `dataManager`, so swapping it in `switchCapsaFileSystem` retargets
 * all later calls.
 */
public class CapsaManager {
    /**
     * Supplies both the file system and the header database; it is null until `initialize` runs.
     */
    private CapsaDataManager dataManager;
    /**
     * Configured in `prepareVariables` and used only for `.capsaproperties` serialization; it
     * leaves null fields out when writing and accepts unquoted field names when reading.
     */
    private ObjectMapper mapper;



    /**
     * Guards `getInstance`, so callers cannot use the instance before the data manager and mapper
     * exist.
     */
    private boolean initialized = false;

    private CapsaManager() {}

    /**
     * Throws `IllegalStateException` until `initialize` has completed, instead of returning an
     * instance whose data manager is still null.
     */
    public static CapsaManager getInstance() {
        if (!SingletonHolder.INSTANCE.initialized) {
            throw new IllegalStateException("Capsa manager must be initialized first");
        }
        return SingletonHolder.INSTANCE;

    }

    /**
     * The data manager must be assigned before `prepareVariables`, because that method reaches the
     * file system through `getFileSystem()`. Calling it again replaces the data manager and reruns
     * the root folder check.
     */
    public static void initialize(CapsaDataManager capsaDataManager) {
        SingletonHolder.INSTANCE.dataManager = capsaDataManager;
        SingletonHolder.INSTANCE.prepareVariables();
        SingletonHolder.INSTANCE.initialized = true;
    }

    /**
     * Lets callers test readiness without triggering the exception thrown by `getInstance`.
     */
    public static boolean isInitialized() { return SingletonHolder.INSTANCE.initialized; }

    public CapsaFileSystem getFileSystem() { return dataManager.getFileSystem(); }

    /**
     * Builds the JSON mapper and makes sure `ROOT` exists as a folder. If a plain file sits at the
     * root path, it is deleted and replaced by a folder, because every later path is built under
     * it.
     */
    private void prepareVariables() {
        mapper = new ObjectMapper();
        // Without this setting, serializing a properties object with no visible fields would throw
        // instead of writing `{}`.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        if(!getFileSystem().exists(CapsaPath.ROOT)) {
            getFileSystem().createFolder(CapsaPath.ROOT);
        } else if(!getFileSystem().isFolder(CapsaPath.ROOT)){
            getFileSystem().delete(CapsaPath.ROOT);
            getFileSystem().createFolder(CapsaPath.ROOT);
        }
    }


    /**
     * Does nothing when the new file system equals the current one. Otherwise it builds a data
     * manager over the new file system and database, optionally copies the whole tree from `ROOT`,
     * switches over, and resynchronizes the cache recursively from the root.
     */
    public void switchCapsaFileSystem(CapsaFileSystem newFileSystem, CapsaDB db, boolean copyContents) {
        if(!newFileSystem.equals(getFileSystem())) {
            CapsaDataManager newDataManager = new CapsaDataManager(newFileSystem, db);
            // Spins on the CPU until the new file system reports ready; the copy and sync below
            // need it usable, and there is no timeout.
            while(!newDataManager.getFileSystem().ready()) {}
            if(copyContents) {
                // The copy runs while `dataManager` still points at the old file system, which
                // serves as the source.
                CapsaFileSystem.copyBetweenFileSystems(dataManager.getFileSystem(), newDataManager.getFileSystem(), CapsaPath.ROOT);
            }
            dataManager = newDataManager;

            // After the switch, the cache in the new database is reconciled with the files now
            // present, walking every capsa folder below the root.
            syncCapsaNotes(CapsaPath.ROOT);


        }
    }

    /**
     * Makes sure the note's capsa folder exists and has properties, marks the note as having a
     * capsa, and saves the note so the flag reaches both the file and the database. Returns the
     * folder's properties.
     */
    public CapsaProperties createNewCapsa(CapsaNote capsaNote) {
        CapsaPath capsaPath = capsaNote.getData().getCapsaSubPath();
        //First check if exists folder with the capsa name.
        if(!getFileSystem().exists(capsaPath) || !getFileSystem().isFolder(capsaPath)) {
            getFileSystem().createFolder(capsaPath);
        }

        // `readCapsaPropertiesFile` itself writes fresh properties when none can be read, so a new
        // capsa folder leaves here with a `.capsaproperties` file.
        CapsaProperties cp = readCapsaPropertiesFile(capsaPath);
        if(cp == null) {
            cp = initializeCapsaProperties(capsaPath);
        }


        capsaNote.getData().setCapsaAttached(cp!=null);

        saveNote(capsaNote);

        return cp;


    }

    /**
     * Returns false for a note without a file name, because its capsa path cannot be derived from
     * an unsaved note. Otherwise it drops the capsa's cache entries and deletes the folder.
     */
    public boolean deleteCapsa(CapsaNote capsaNote) {
        //Check if note exists; that will mean the note was saved in the file system. Then we are good to delete the capsa


        String noteFileName = capsaNote.getData().getNoteFileName();
        // Uses `trim()`, so a name made only of whitespace is treated as missing too.
        if(noteFileName.trim().equals("")) {
            return false;
        }
        // Stays true when there is no capsa folder on disk, so detaching still happens for a note
        // whose folder is already gone.
        boolean result = true;
        CapsaPath capsaPath = capsaNote.getData().getCapsaSubPath();

        //Delete from Database
        dataManager.getDB().delete(capsaPath);

        //Delete the folder contents

        if(getFileSystem().exists(capsaPath) && getFileSystem().isFolder(capsaPath)) {
            result = getFileSystem().delete(capsaPath);

        }

        // The note is marked detached and resaved only when the folder deletion succeeded; after a
        // failed deletion, the flag keeps matching the disk.
        if(result) {

            capsaNote.getData().setCapsaAttached(false);
            saveNote(capsaNote);
        }

        return result;
    }

    /**
     * Throws away the folder's cached headers, writes default properties and rescans the folder
     * and its capsa sub-folders from disk, so the cache is rebuilt from the files.
     */
    private CapsaProperties rebuildCapsa(CapsaPath subPath) {
        dataManager.getDB().delete(subPath);
        CapsaProperties cp = initializeCapsaProperties(subPath);
        syncCapsaNotes(subPath);
        return cp;
    }
    /**
     * The default properties have the title "root" and are written to disk immediately. Callers
     * can therefore rely on a `.capsaproperties` file existing afterwards.
     */
    private CapsaProperties initializeCapsaProperties(CapsaPath subPath) {
        CapsaProperties cp = new CapsaProperties(subPath);
        cp.setTitle("root");
        saveCapsaPropertiesFile(cp);
        return cp;
    }




    /**
     * A folder's parent note is the `.md` file in the parent folder named after the folder. For
     * example, for `a/b` it is the cached entry `b.md` under `a`. Returns null for `ROOT`, or when
     * the cache has no such entry.
     */
    public CapsaNoteData getParentData(CapsaPath subPath) {
        CapsaNoteData data;
        if(subPath.equals(CapsaPath.ROOT)) {
            data = null;
        } else {
            String parentNoteFileName = subPath.getName() + ".md";
            data = dataManager.getDB().getValue(subPath.getParent(), parentNoteFileName);
        }
        return data;
    }
    /**
     * With `createIfEmpty` false, returns null when the path is missing or is not a folder; many
     * callers use that null to mean "not a capsa". With true, a file at the path is replaced by a
     * new folder first.
     */
    public CapsaProperties getCapsaProperties(CapsaPath subPath, boolean createIfEmpty) {
        //Try reading the file .capsaproperties

        if(!getFileSystem().exists(subPath) || !getFileSystem().isFolder(subPath)) {
            if(!createIfEmpty) return null;
            if(getFileSystem().exists(subPath)) {
                getFileSystem().delete(subPath);
            }
            getFileSystem().createFolder(subPath);
        }

        // The read falls back to freshly written defaults when the file is missing or cannot be
        // parsed.
        CapsaProperties capsaProperties = readCapsaPropertiesFile(subPath);
        if(capsaProperties == null) {
            // Removes the properties file before defaults are written again and the folder is
            // rebuilt through `rebuildCapsa`.
            getFileSystem().delete(new CapsaPath(subPath, ".capsaproperties"));
            //Reset the properties
            initializeCapsaProperties(subPath);
            capsaProperties = rebuildCapsa(subPath);

        }

        return capsaProperties;
    }

    /**
     * Always yields a properties object: a missing file, a null read or a JSON error each produce
     * newly written defaults, with the error printed. Note that a parse error thus overwrites the
     * bad file on disk.
     */
    private CapsaProperties readCapsaPropertiesFile(CapsaPath subPath) {
        CapsaPath capsaPropertiesPath = new CapsaPath(subPath, ".capsaproperties");
        CapsaProperties properties;
        if(!getFileSystem().exists(capsaPropertiesPath)) {
            properties = initializeCapsaProperties(subPath);
        } else {
            String capsaPropertiesString = getFileSystem().readStringContent(capsaPropertiesPath);
            if(capsaPropertiesString == null) {
                properties = initializeCapsaProperties(subPath);
            } else {
                try {
                    properties = mapper.readValue(capsaPropertiesString, CapsaProperties.class);
                    // The sub path is taken from the folder the file was read from, not from the
                    // JSON contents, so later saves go back to the same location.
                    properties.setSubPath(subPath);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    properties = initializeCapsaProperties(subPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    properties = initializeCapsaProperties(subPath);
                }
            }
        }

        return properties;
    }

    /**
     * Does nothing for a path that is not an existing folder. Otherwise the order is taken from
     * the given list and persisted.
     */
    public void setCapsaOrderFromData(CapsaPath subPath, List<CapsaNoteData> items) {
        CapsaProperties cProperties = getCapsaProperties(subPath, false);
        if(cProperties == null) {
            return;
        }
        cProperties.setOrderFromData(items);
        saveCapsaPropertiesFile(cProperties);
    }

    /**
     * The target file is derived from the properties' own sub path, so that path must be set. A
     * serialization failure is only printed and leaves the existing file unchanged.
     */
    public void saveCapsaPropertiesFile(CapsaProperties capsaProperties) {
        try {
            String capsaPropertiesString = mapper.writeValueAsString(capsaProperties);
            CapsaPath filePath = new CapsaPath(capsaProperties.getSubPath(), ".capsaproperties");
            if(!getFileSystem().exists(filePath)) {
                getFileSystem().createFile(filePath);
            }
            getFileSystem().writeStringContent(filePath, capsaPropertiesString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }




    /**
     * Reads the note straight from the file system, not from the header cache.
     */
    public CapsaNote getNote(CapsaPath subPath, String noteFileName) {
        return CapsaNote.loadCapsaNote(subPath, noteFileName, getFileSystem());
    }

    /**
     * Produces the note's HTML, normalized through Jsoup. When an encoder is given, each `img`
     * whose `src` is a valid attachment name is read from the note's folder, passed through the
     * encoder, and inlined as a base64 `data:image/...` URI, so the page needs no file access to
     * show images.
     */
    public String renderNote(CapsaNote capsaNote, ImageResizeEncoder enc, String css) {

        String html = capsaNote.getOutputHTML(css);


        Document doc = Jsoup.parse(html);



        // Without an encoder, images keep their relative `src` values.
        if(enc == null) {
            return doc.outerHtml();
        }

        Elements elements = doc.select("img");

        for(Element element : elements) {
            String src = element.attr("src");
            if(CapsaPath.isValidAttachmentName(src)) {
                CapsaPath imgPath = new CapsaPath(capsaNote.getData().getSubPath(), src);
                String extension = CapsaPath.getFileExtension(src);

                // Attachments are resolved against the note's own folder, where `attachFile`
                // stores them.
                InputStream originIS = getFileSystem().getFileInputStream(imgPath);
                if(originIS != null) {
                    try {
                        byte[] imageData = enc.getEncodedImage(originIS, extension);
                        if(imageData != null) {
                            ByteString byteString = ByteString.of(imageData);
                            String encodedImage = byteString.base64();
                            if(encodedImage != null) {
                                // The MIME subtype is built directly from the file extension
                                // returned by `CapsaPath.getFileExtension`.
                                String newSrc = "data:image/" + extension + ";base64,"+encodedImage;

                                element.attr("src", newSrc);
                            }
                        }

                    }catch(IOException ignored) {

                    }finally {
                        // The stream is closed for every image that was opened, whether encoding
                        // succeeded or not.
                        try {
                            originIS.close();
                        }catch(IOException ignored) {

                        }
                    }
                }
            }
        }

        return doc.outerHtml();
    }

    public String renderNote(CapsaNote capsaNote, ImageResizeEncoder enc) {
        return renderNote(capsaNote, enc, null);
    }


    public List<String> getAttachments(CapsaNote capsaNote) {
        return getAttachments(capsaNote.getData().getSubPath(), capsaNote.getData().getNoteFileName());
    }

    public List<String> getAttachments(CapsaPath capsaPath, String noteFileName) {
        List<String> results = new ArrayList<>();
        if(noteFileName.contains(".")) {
            String noteFileNameNoExt = noteFileName.substring(0, noteFileName.lastIndexOf('.'));

            List<CapsaPath> files = getFileSystem().listFolder(capsaPath);
            for(CapsaPath file : files) {
                String fileName = file.getName();
                if(CapsaPath.isValidAttachmentName(fileName)) {
                    // Requiring `dotPos > 0` skips names that start with a dot, such as
                    // `.capsaproperties`.
                    int dotPos = fileName.indexOf('.');
                    if(dotPos > 0) {
                        String name = fileName.substring(0, dotPos);
                        if(name.equals(noteFileNameNoExt)) {
                            results.add(fileName);
                        }
                    }
                }
            }
        }
        return results;


    }
    /**
     * A null folder or name answers false without touching the file system.
     */
    public boolean existNote(CapsaPath subPath, String fileName) {
        if(subPath == null || fileName == null) return false;
        return existNote(new CapsaPath(subPath, fileName));

    }

    /**
     * All three conditions must hold: a valid note name, an existing path, and a regular file
     * rather than a folder.
     */
    public boolean existNote(CapsaPath fullNotePath) {

        return CapsaPath.isValidNoteFileName(fullNotePath.getName()) && getFileSystem().exists(fullNotePath) && getFileSystem().isFile(fullNotePath);
    }

    public CapsaNote createNote(CapsaPath subPath, String text, String[] tags) {
        return createNote(subPath, text, tags, true);
    }

    /**
     * Builds an in-memory note in `subPath` with the given text and tags. With `saveNote` true it
     * is written and cached at once; null is returned if that save reports failure.
     */
    public CapsaNote createNote(CapsaPath subPath, String text, String[] tags, boolean saveNote) {
        CapsaNote capsaNote = new CapsaNote(subPath);

        capsaNote.setNoteContent(text);
        if(tags != null) {
            // add the tags to the capsa note
            for (String tag : tags) {
                capsaNote.getData().addTag(tag);
            }

        }
        if(saveNote && !saveNote(capsaNote)) {
            capsaNote = null;
        }
        return capsaNote;
    }

    /**
     * A null text is a no-op that reports success. Otherwise the text is joined to the current
     * content with a newline, and the whole note is saved again.
     */
    public boolean appendToNote(CapsaNote capsaNote, String text) {
        if(text == null) return true;
        String currentContent = capsaNote.getNoteContent();
        capsaNote.setNoteContent(currentContent + "\n" + text);
        return saveNote(capsaNote);
    }

    /**
     * Uses the note's current file name; an empty one makes `saveNote` generate a unique name.
     */
    public boolean saveNote(CapsaNote capsaNote) {
        return saveNote(capsaNote.getData().getNoteFileName(), capsaNote);
    }



    /**
     * Writes the note file and refreshes the cache entry and the folder order. An empty `fileName`
     * is replaced by a unique name derived from the note title, or from a title generated from the
     * content when the note has none.
     */
    public boolean saveNote(String fileName, CapsaNote capsaNote) {
        capsaNote.prepareContentForFile();
        if(fileName.equals("")) {
            String noteTitle = capsaNote.getData().getNoteTitle();
            if(noteTitle.equals("")) {
                noteTitle = CapsaNote.generateNoteTitle(capsaNote.getNoteContent());
            }

            fileName = createNoteFileName(capsaNote.getData().getSubPath(), noteTitle);
        }


        CapsaPath subPath = capsaNote.getData().getSubPath();


        // The cached header for this name decides whether the database must be rewritten; a
        // missing or different entry forces the write.
        CapsaNoteData oldData = dataManager.getDB().getValue(subPath, fileName);

        boolean mustSaveHeader = false;
        // The name is stored on the note before the comparison and the path built below, so a
        // generated name also ends up on the caller's note object.
        capsaNote.getData().setNoteFileName(fileName);
        if(oldData == null) {
            mustSaveHeader = true;
        } else {
            if(!capsaNote.getData().equals(oldData)) {
                mustSaveHeader = true;
            }
        }






        // The path is rebuilt from the note's data, which now holds the resolved file name.
        CapsaPath filePath = new CapsaPath(subPath, capsaNote.getData().getNoteFileName());
        if(!getFileSystem().exists(filePath)) {
            getFileSystem().createFile(filePath);
        }

        getFileSystem().writeStringContent(filePath, capsaNote.getNoteContentFull());

        //Read the last modified time of the saved file
        capsaNote.getData().setLastModified(getFileSystem().getLastModified(new CapsaPath(subPath, capsaNote.getData().getNoteFileName())));

        if(mustSaveHeader) {
            processHeaderData(subPath, capsaNote);
        }



        // `createIfEmpty` is true, so the folder and its properties are created if needed before
        // the name is added to the order.
        CapsaProperties cProperties = getCapsaProperties(subPath, true);
        cProperties.addNameInOrder(capsaNote.getData().getNoteFileName());
        saveCapsaPropertiesFile(cProperties);
        return true;


    }


    /**
     * Moves a note and everything tied to it to `destSubPath`, optionally under a new name: the
     * note file, its capsa folder, its attachments, the cache entry and the order. A null
     * `newNoteFileName` keeps the current name. Returns false when the destination is not a folder
     * or the resolved name is not a valid note name.
     */
    public  boolean moveNote(CapsaNote capsaNote, CapsaPath destSubPath, String newNoteFileName) {
        boolean result = true;

        if(newNoteFileName == null) {
            newNoteFileName = capsaNote.getData().getNoteFileName();
        }

        CapsaPath currentSupPath = capsaNote.getData().getSubPath();




        //All attachments
        List<String> attachments = getAttachments(capsaNote);



        //Remove the note from the order of its current capsa
        if(!destSubPath.equals(currentSupPath)) {
            // Leaving the folder removes the name from the source order. Within the same folder
            // the order is left for `renameNoteFile` to update.
            CapsaProperties cProperties = getCapsaProperties(currentSupPath, false);
            if(cProperties!=null) {
                cProperties.deleteNameInOrder(capsaNote.getData().getNoteFileName());
                saveCapsaPropertiesFile(cProperties);
            }
        } else if(newNoteFileName.equals(capsaNote.getData().getNoteFileName())){
            // Same folder and same name means nothing to move.
            return true;
        }


        String destNoteFileName;
        if(newNoteFileName == null) {
            destNoteFileName = capsaNote.getData().getNoteFileName();
        } else {
            // The destination name is made unique in the target folder. For example, `a.md`
            // becomes `a0.md` if `a.md` already exists there.
            destNoteFileName = validateNoteFileName(destSubPath, newNoteFileName);
        }


        //Validate move
        if (!getFileSystem().exists(destSubPath) || !getFileSystem().isFolder(destSubPath)) {
            return false;
        }
        if (!CapsaPath.isValidNoteFileName(destNoteFileName)) {
            return false;
        }

        // The capsa folder is renamed to match the new note name, so the note and its folder stay
        // paired.
        String destCapsaFileName = CapsaPath.getNotesCapsaPathName(destNoteFileName);

        CapsaPath currFilePath = new CapsaPath(currentSupPath, capsaNote.getData().getNoteFileName());
        if(getFileSystem().exists(currFilePath)) {
            CapsaPath destFilePath = new CapsaPath(destSubPath, destNoteFileName);
            result = getFileSystem().move(currFilePath, destFilePath);

        }

        if(getFileSystem().exists(capsaNote.getData().getCapsaSubPath())) {
            CapsaPath destCapsaPath = new CapsaPath(destSubPath, destCapsaFileName);
            // `&&` skips the folder move when the file move already failed.
            result = result && getFileSystem().move(capsaNote.getData().getCapsaSubPath(), destCapsaPath);

        }

        //We first have to update the database

        CapsaNoteData cnd = capsaNote.getData();

        // The old name is still needed as the key of the existing cache entry.
        String originalFileName = cnd.getNoteFileName();

        //Set the new changes
        cnd.setNoteFileName(destNoteFileName);

        if(currentSupPath.equals(destSubPath)) {
            //Just deletes the note and inserts it using another filename.
            dataManager.getDB().replaceValue(destSubPath, originalFileName, capsaNote.getData());
        } else {
            //Change the path of the CapsaNoteData so it has the correct subpath. This change must be assigned to the client
            cnd.setSubPath(destSubPath);
            //Remove from the origin and put in the destination
            dataManager.getDB().deleteValue(currentSupPath, originalFileName);
            // Across folders the entry is deleted under the old key and inserted under the new
            // one, with the note's sub path already changed to the destination.
            dataManager.getDB().putValue(destSubPath, destNoteFileName, cnd);
        }



        if(destNoteFileName.contains(".")) {
            //Rename all attachments

            String fileNameNoExtension = destNoteFileName.substring(0, destNoteFileName.lastIndexOf('.'));
            //Update the content?
            boolean contentChanged = false;
            String currentContent = capsaNote.getNoteContent();

            for(String attachmentName : attachments) {
                int dotIndex = attachmentName.indexOf('.');
                if(dotIndex != -1) {
                    // The suffix is taken from the first dot, so numbered attachments keep their
                    // number. For example, `old.1.png` becomes `new.1.png` when the note is
                    // renamed to `new.md`.
                    String extension = attachmentName.substring(dotIndex);


                    String newAttachmentName = fileNameNoExtension + extension;

                    if(!attachmentName.equals(newAttachmentName)) {

                        //Update content
                        contentChanged = true;
                        // References in the note text are rewritten with a plain string
                        // replacement of the old attachment name.
                        currentContent = currentContent.replace(attachmentName, newAttachmentName);
                    }

                    //Move the attachment
                    getFileSystem().move(new CapsaPath(currentSupPath, attachmentName), new CapsaPath(destSubPath, newAttachmentName));

                }
            }

            // Rewritten references are persisted by saving the note again at its new location,
            // which also adds it to the destination order.
            if(contentChanged) {
                capsaNote.setNoteContent(currentContent);
                saveNote(capsaNote);
            }
        }

        return result;
    }

    /**
     * Renames within `subPath` through `moveNote`, then replaces the old name with the new one in
     * that folder's order, since `moveNote` leaves the order alone for same-folder moves.
     */
    public boolean renameNoteFile(CapsaPath subPath, CapsaNote capsaNote, String newNoteFileName) {


        String originalFileName = capsaNote.getData().getNoteFileName();
        boolean result;

        //We then update the File
        result = moveNote(capsaNote, subPath, newNoteFileName);

        // Read back from the note because `moveNote` may have made the name unique.
        String newFileName = capsaNote.getData().getNoteFileName();

        //Rename in order

        CapsaProperties cProperties = getCapsaProperties(subPath, false);
        if(cProperties != null) {
            cProperties.setNewNameInOrder(originalFileName, newFileName);
            saveCapsaPropertiesFile(cProperties);
        }


        return result;
    }

    /**
     * Copies the stream into a new attachment next to the note and returns the new file name.
     * Returns null when the stream or extension is null, the extension is not allowed, or the file
     * cannot be opened. The extension is accepted with or without a leading dot.
     */
    public String attachFile(CapsaNote capsaNote, InputStream is, String extension) throws IOException {
        if(extension == null || is == null) {
            return null;
        }
        if(!extension.startsWith(".")) {
            extension = "." + extension;
        }

        if(!CapsaPath.isValidAttachmentExtension(extension)) {
            return null;
        }

        //Then if the note has no name it needs to be given a name and saved

        if(capsaNote.getData().getNoteFileName().equals("")) {
            String fileName = createNoteFileName(capsaNote.getData().getSubPath(), "File");
            capsaNote.getData().setNoteFileName(fileName);
            if(!saveNote(capsaNote)) {
                return null;
            }
        }

        List<String> attachments = getAttachments(capsaNote);
        String fileName;
        if(attachments.size() == 0) {
            // The first attachment gets the capsa name plus the extension.
            fileName = CapsaPath.getNotesCapsaPathName(capsaNote.getData().getNoteFileName()) + extension;
        } else {
            int maxNumber = -1;
            for(String attachment : attachments) {
                int num = CapsaPath.getFileNumerator(attachment);
                if(num > maxNumber) {
                    maxNumber = num;
                }
            }


            // Later attachments take the next number after the largest numerator found. For
            // example, existing numerators 0 and 2 give `.3` before the extension.
            fileName = CapsaPath.getNotesCapsaPathName(capsaNote.getData().getNoteFileName()) + "." + String.valueOf(maxNumber+1) + extension;
        }

        CapsaPath filePath = new CapsaPath(capsaNote.getData().getSubPath(), fileName);
        // `createFile` runs unconditionally, and the output stream is opened on the path
        // afterwards.
        getFileSystem().createFile(filePath);


        OutputStream out = getFileSystem().getFileOutputStream(filePath);
        Buffer buffer = new Buffer();
        // When no output stream is available, the input stream is still closed before returning
        // null.
        if(out == null) {
            is.close();
            if(out!=null) out.close();
            return null;
        }
        try {
            // The whole input is read into the in-memory buffer before anything is written out.
            buffer.readFrom(is);

            buffer.copyTo(out);
        } finally {
            // Both streams are closed even if the read or the copy throws; the exception still
            // propagates to the caller.
            is.close();
            if(out!=null) out.close();

        }


        return fileName;

    }


    /**
     * Returns false for an unnamed note. Otherwise it removes the attachments, capsa folder, note
     * file, cache entry and order entry, even when the file is already missing from disk.
     */
    public boolean deleteNote(CapsaPath subPath, CapsaNote capsaNote) {

        String noteFileName = capsaNote.getData().getNoteFileName();

        if(noteFileName.trim().equals("")) {
            return false;
        }

        boolean result = true;


        // Attachments are found from the note's own sub path but deleted under `subPath`, so the
        // two are expected to match.
        List<String> attachments = getAttachments(capsaNote);

        for(String attachment : attachments) {
            getFileSystem().delete(new CapsaPath(subPath, attachment));
        }


        CapsaPath filePath = new CapsaPath(subPath, noteFileName);


        //If it exists in the file system...

        if(getFileSystem().exists(filePath)) {

            boolean capsaDeleted = deleteCapsa(capsaNote);

            boolean fileDeleted = getFileSystem().delete(filePath);

            // The non-short-circuit `&` combines both outcomes, so a failure of either deletion
            // makes the result false.
            result = result & fileDeleted & capsaDeleted;

        }

        //Delete note from db
        dataManager.getDB().deleteValue(subPath, noteFileName);

        CapsaProperties cProperties = getCapsaProperties(subPath, false);
        if(cProperties != null) {
            cProperties.deleteNameInOrder(noteFileName);
            saveCapsaPropertiesFile(cProperties);
        }



        return result;

    }


    /**
     * Succeeds only for an existing regular file in the note's folder. `&&` stops before `delete`
     * when either check fails.
     */
    public boolean deleteAttachment(CapsaNote capsaNote, String fileName) {
        CapsaPath noteSubPath = capsaNote.getData().getSubPath();
        CapsaPath fileSubPath = new CapsaPath(noteSubPath, fileName);

        return getFileSystem().exists(fileSubPath) && getFileSystem().isFile(fileSubPath) && getFileSystem().delete(fileSubPath);
    }

    /**
     * True when a folder named after the file name without its extension exists beside the file.
     */
    public boolean hasCapsa(CapsaPath path, String fileName) {
        String capsaFolderName = CapsaPath.getFileNameNoExtension(fileName);
        CapsaPath capsaPath = new CapsaPath(path, capsaFolderName);
        return getFileSystem().exists(capsaPath) && getFileSystem().isFolder(capsaPath);
    }

    /**
     * Recursive reconciliation with no callback and no ordering; the returned list is discarded.
     */
    public void syncCapsaNotes(CapsaPath subPath) {
        getNotesHeadersSafe(subPath, null, true, false);
    }

    public List<CapsaNoteData> getNotesHeaders(CapsaPath subPath, boolean ordered) {
        return getNotesHeaders(subPath, null, ordered);
    }

    /**
     * Fast listing from the cache. Returns an empty list for a missing folder. A folder the
     * database has never seen falls back to the disk scan in `getNotesHeadersSafe`. A callback
     * returning true stops the iteration; headers gathered so far are still returned.
     */
    public List<CapsaNoteData> getNotesHeaders(final CapsaPath subPath, final CapsaNoteHeaderIteratorCallback callBack, boolean ordered) {
        final List<CapsaNoteData> headers = new ArrayList<>();
        List<CapsaNoteData> list = headers;
        if(!getFileSystem().exists(subPath) || !getFileSystem().isFolder(subPath)) {
            return list;
        }
        if(!dataManager.getDB().exists(subPath)) {
            list = getNotesHeadersSafe(subPath, callBack, false, ordered);
        } else {

            dataManager.getDB().iterate(subPath, new CapsaNoteHeaderIteratorCallback() {
                @Override
                public boolean onCapsaNoteHeader(CapsaNoteData cnh) {

                    if(cnh == null) {
                        return false;
                    }

                    //Include the parent subPath
                    cnh.setSubPath(subPath);


                    headers.add(cnh);
                    if(callBack!=null) {
                        boolean shouldBreak = callBack.onCapsaNoteHeader(cnh);
                        if(shouldBreak) {
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void onFinish() {

                }
            });


            // Ordering is applied here only on the cache path; the disk-scan path applies it
            // itself.
            if(ordered) {
                CapsaProperties cProperties = getCapsaProperties(subPath, false);
                if(cProperties != null) {
                    list = cProperties.returnOrderded(list);
                }
            }
        }



        return list;
    }

    /**
     * Scans notes on disk in `subPath` and its capsa sub-folders, and keeps a note only if every
     * search word occurs in its content. The search is case-insensitive and `?` acts as a
     * wildcard. An empty word array matches every note. A callback returning true ends this
     * folder's scan with the matches collected so far.
     */
    public List<CapsaNoteData> searchByWord(final CapsaPath subPath, String[] searchWords, final CapsaNoteHeaderIteratorCallback callBack) {
        List<CapsaNoteData> headers = new ArrayList<>();
        // A missing folder yields an empty result.
        CapsaProperties cProperties = getCapsaProperties(subPath, false);
        if(cProperties == null) {
            return headers;
        }
        List<String> folders = new ArrayList<>();
        List<String> notesInFolder = new ArrayList<>();

        List<CapsaPath> noteFiles = getFileSystem().listFolder(subPath);
        for(CapsaPath current : noteFiles) {
            String fileName = current.getName();

            if(getFileSystem().isFolder(current)) {
                //Folder that is capsa
                if(CapsaPath.isValidCapsaName(fileName)) {
                    folders.add(current.getName());
                }
            } else {
                if(CapsaPath.isValidNoteFileName(fileName)) {
                    notesInFolder.add(current.getName());

                }
            }
        }




        for(String noteFileName : notesInFolder) {
            // Each note is loaded from the file system, so the search sees the current text rather
            // than cached headers.
            CapsaNote cn = CapsaNote.loadCapsaNote(subPath, noteFileName, getFileSystem());
            CapsaNoteData cnh = cn.getData();

            // `?` is passed to the matcher as its wildcard character.
            BNDMWildcardsCI bndm = new BNDMWildcardsCI('?');
            boolean found = true;
            for(String pattern : searchWords) {
                int match = bndm.searchChars(cn.getNoteContent().toCharArray(), pattern.toCharArray());

                // A single missing word rejects the note.
                if(match == -1) {
                    found = false;
                    break;
                }
            }
            if(found) {
                if (callBack != null && callBack.onCapsaNoteHeader(cnh)) {
                    return headers;
                }
                headers.add(cnh);
            }
            // The capsa folder of each note is searched whether or not the note matched, and its
            // results are appended after the note.
            String capsaName = CapsaPath.getNotesCapsaPathName(cnh.getNoteFileName());
            if(folders.contains(capsaName)) {
                CapsaPath cnsp = subPath.getNotesCapsaSubPath(cnh.getNoteFileName());
                cnh.setCapsaAttached(true);
                headers.addAll(searchByWord(cnsp, searchWords, callBack));
            }


        }
        return headers;
    }

    public List<CapsaNoteData> getNotesHeadersSafe(CapsaPath subPath, boolean ordered) {
        return getNotesHeadersSafe(subPath, null, false, ordered);
    }

    /**
     * Reconciles a folder's cached headers with the files on disk and returns the resulting
     * headers. Folders whose properties cannot be read yield an empty list.
     */
    private List<CapsaNoteData> getNotesHeadersSafe(final CapsaPath subPath, final CapsaNoteHeaderIteratorCallback callBack, boolean recursive, boolean ordered) {
        List<CapsaNoteData> headers = new ArrayList<>();

        if(getCapsaProperties(subPath, false) == null) {
            return headers;
        }


        final List<String> folders = new ArrayList<>();

        final List<String> notesInFolder = new ArrayList<>();

        // Kept index-aligned with `notesInFolder`, so removals at the same position must happen in
        // both lists.
        final List<Long> notesLastModified = new ArrayList<>();

        //Get all files
        List<CapsaPath> noteFiles = getFileSystem().listFolder(subPath);
        for(CapsaPath current : noteFiles) {
            String fileName = current.getName();

            if(getFileSystem().isFolder(current)) {
                //Folder that is capsa
                if(CapsaPath.isValidCapsaName(fileName)) {
                    folders.add(current.getName());
                }
            } else {
                if(CapsaPath.isValidNoteFileName(fileName)) {
                    notesInFolder.add(current.getName());
                    notesLastModified.add(getFileSystem().getLastModified(current));
                }
            }
        }

        final List<String> notesToRemove = new ArrayList<>();
        final List<CapsaNoteData> finalHeaders = headers;
        if(!dataManager.getDB().exists(subPath)) {
            // An empty cache entry is created so the iteration below runs and later batch writes
            // have a target.
            dataManager.getDB().createEmpty(subPath);
        }
        final List<CapsaPath> subPathsToCheck = new ArrayList<>();
        // Each cached header is sorted into one of three cases: keep, when the file exists with
        // the same modification time; reload, when the time differs; or remove, when the file is
        // gone or the name is invalid.
        dataManager.getDB().iterate(subPath, new CapsaNoteHeaderIteratorCallback() {
            @Override
            public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                //First lets iterate through the list and compare the dates
                if(cnh == null || !CapsaPath.isValidNoteFileName(cnh.getNoteFileName())) {
                    //Should be removed, probably wrong data
                    System.out.println("Non valid name");
                    if(cnh != null) {
                        notesToRemove.add(cnh.getNoteFileName());
                    }

                } else {
                    cnh.setSubPath(subPath);

                    String capsaName = CapsaPath.getNotesCapsaPathName(cnh.getNoteFileName());
                    //We didn't check the contents in the disk yet
                    int pos = notesInFolder.indexOf(cnh.getNoteFileName());
                    if(pos != -1) {
                        long lastMod = notesLastModified.get(pos);
                        // Unchanged notes are taken out of `notesInFolder`. Whatever remains after
                        // the loop is loaded fresh from disk, which covers both new files and
                        // modified files.
                        if(lastMod == cnh.getLastModified()) {
                            notesInFolder.remove(pos);
                            notesLastModified.remove(pos);
                            // The capsa flag and recursion are applied only to headers that
                            // survived unchanged.
                            if(folders.contains(capsaName)) {

                                //Set that there is a folder containing this note
                                CapsaPath cnsp = subPath.getNotesCapsaSubPath(cnh.getNoteFileName());

                                cnh.setCapsaAttached(true);
                                if(recursive) {
                                    //We don't recursively call the iteration because that will have an impact on the db loop
                                    subPathsToCheck.add(cnsp);
                                }

                            }
                            finalHeaders.add(cnh);
                            if(callBack!=null) {
                                boolean shouldBreak = callBack.onCapsaNoteHeader(cnh);
                                if(shouldBreak) {
                                    // Stopping early leaves the unvisited notes in
                                    // `notesInFolder`, so they are reloaded from disk below.
                                    return true;
                                }
                            }

                        } else {
                            System.out.println("Note " + cnh.getNoteFileName() + " has been modified, old date: " + cnh.getLastModified() + ", new date: " + lastMod);
                        }
                    } else {
                        //Not in folder, should be deleted
                        notesToRemove.add(cnh.getNoteFileName());
                    }
                }
                return false;
            }

            @Override
            public void onFinish() {

            }

        });

        // The database is touched only when something was added, changed or removed.
        if(notesInFolder.size() > 0 ||  notesToRemove.size() > 0) {

            // headers is handed over so notes reloaded from disk are appended to the same result
            // list.
            updateCapsaNoteHeader(subPath, notesInFolder, notesToRemove, headers, callBack);
        }

        //check subPaths



        for(CapsaPath subPathToCheck : subPathsToCheck) {
            // Sub-folders are synced after the database iteration has finished, so each recursive
            // call runs its own iteration separately.
            getNotesHeadersSafe(subPathToCheck, null, true, false);
        }


        if(ordered) {
            CapsaProperties cProperties = getCapsaProperties(subPath, false);
            if(cProperties != null) {
                headers = cProperties.returnOrderded(headers);
            }
        }

        return headers;
    }

    /**
     * Loads each named note from disk, appends its header to `headersAdded` and tells the
     * callback, whose return value is ignored here. Then it writes the loaded headers and deletes
     * the removed names in one database batch.
     */
    private boolean updateCapsaNoteHeader(CapsaPath subPath, List<String> fileNamesToAdd, List<String> fileNamesToRemove, List<CapsaNoteData> headersAdded, CapsaNoteHeaderIteratorCallback callBack) {
        if(headersAdded == null) {
            headersAdded = new ArrayList<>();
        }




        List<CapsaNoteData> valuesToInsert = new ArrayList<>();

        for(String fileNameToAdd : fileNamesToAdd) {
            CapsaNote cn = CapsaNote.loadCapsaNote(subPath, fileNameToAdd, getFileSystem());
            valuesToInsert.add(cn.getData());

            if(callBack != null) {
                callBack.onCapsaNoteHeader(cn.getData());
            }
            headersAdded.add(cn.getData());


        }


        return dataManager.getDB().batchPutDelete(subPath, valuesToInsert, fileNamesToRemove);
    }

    /**
     * Stores the header in the folder's cache entry, keyed by the note's file name.
     */
    private void processHeaderData(CapsaPath subPath, CapsaNote capsaNote) {

        dataManager.getDB().putValue(subPath, capsaNote.getData().getNoteFileName(), capsaNote.getData());
    }

    /**
     * Turns a title into a file name and makes it unique in the folder.
     */
    private String createNoteFileName(CapsaPath subPath, String noteTitle) {

        String baseFileName = CapsaPath.generateNoteFileName(noteTitle);

        return validateNoteFileName(subPath, baseFileName);

    }

    /**
     * Strips a trailing `.md`, then appends a hex counter until the name is free, trimming the
     * base so the name before `.md` stays within 29 characters. For example, if `notes.md` exists,
     * it tries `notes0`, `notes1` and so on up to `notes9`, then `notesa`. The result always ends
     * in `.md`.
     */
    private String validateNoteFileName(CapsaPath subPath, String baseFileName) {
        if(baseFileName.endsWith(".md")) {
            baseFileName = baseFileName.substring(0, baseFileName.length() - ".md".length());
        }
        String noteFileName = baseFileName;
        CapsaPath newFilePath = new CapsaPath(subPath, baseFileName + ".md");
        int i = 0;
        // Append a hex counter until the name is free, keeping the name within 29 characters
        while (getFileSystem().exists(newFilePath)) {
            String newNum = Integer.toHexString(i);
            String newFileName = baseFileName + newNum;
            int nameLengthOverflow = newFileName.length() - 29;
            if (nameLengthOverflow > 0) {
                // For a 28-character base with counter `10`, the overflow is 1, so the base is cut
                // to 27 characters and the name stays at 29.
                int newNameLength = Math.max(0, baseFileName.length() - nameLengthOverflow);
                newFileName = baseFileName.substring(0, newNameLength) + newNum;
            }
            newFilePath = new CapsaPath(subPath, newFileName + ".md");
            noteFileName = newFileName;
            i++;
        }
        return noteFileName + ".md";
    }

    /**
     * Like `getParentData`, but the cache is consulted only when `subPath` is an existing non-root
     * folder whose parent has a properties file. In every other case it returns an empty header
     * carrying `subPath`, never null.
     */
    public CapsaNoteData getParentCapsaNoteHeader(CapsaPath subPath) {
        CapsaNoteData cnd = null;
        if(!subPath.equals(CapsaPath.ROOT) && getFileSystem().isFolder(subPath)) {
            String fileName = subPath.getName() + ".md";
            CapsaPath parentPropertiesFile = new CapsaPath(subPath.getParent(), ".capsaproperties");
            if(getFileSystem().exists(parentPropertiesFile)) {
                cnd = dataManager.getDB().getValue(subPath.getParent(), fileName);

            }
        }

        if(cnd == null) {
            cnd = new CapsaNoteData();
            cnd.setSubPath(subPath);
        }


        return cnd;
    }

    /**
     * Evaluates a SELECT-style query against the folder and returns the cached headers named by
     * the result. The query is wrapped in `${...}`, parsed from the `eval` rule, and walked with
     * an evaluator that receives the folder's parent header as context.
     */
    public List<CapsaNoteData> evalView(CapsaPath subPath, String query) {

        //Surround the query in a script
        String script = "${" + query + "}";

        StringBuilder noteFileNames = new StringBuilder();

        CapsaNoteData capsaNoteHeader = getParentCapsaNoteHeader(subPath);


        CharStream cs = new ANTLRInputStream(script);



        CapsaLexer cl= new CapsaLexer(cs);



        CommonTokenStream tokens = new CommonTokenStream(cl);
        CapsaParser cparser = new CapsaParser(tokens);


        ParseTree tree = cparser.eval();
        ParseTreeWalker walker = new ParseTreeWalker();

        CapsaScriptEvaluatorSELECT evalProp = new CapsaScriptEvaluatorSELECT(tokens, capsaNoteHeader, new CapsaScriptEvaluatorListener() {
            @Override
            public void onExtractValues(String result) {

            }

            @Override
            public void onEval(String result) {

                // Evaluation results are concatenated as they arrive, with no separator added.
                noteFileNames.append(result);


            }
        });

        walker.walk(evalProp, tree);






        // The combined text is split on single spaces into file names, which are then looked up in
        // the folder's cache entry.
        return dataManager.getDB().getValues(subPath, noteFileNames.toString().split(" "));
    }

    /**
     * The JVM creates `INSTANCE` on first access to this holder class, giving lazy, once-only
     * construction without explicit locking.
     */
    private static class SingletonHolder {
        public static final CapsaManager INSTANCE = new CapsaManager();
    }

}
