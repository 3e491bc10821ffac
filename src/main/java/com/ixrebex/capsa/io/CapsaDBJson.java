/*
 * Stores the notes of each capsa sub path as one JSON object in a single file, each field holding
 * a serialized CapsaNoteData that is identified by its getNoteFileName() value. Reads go through
 * getBuffer, which loads the whole file into a TokenBuffer and substitutes an empty object for a
 * non-file, unreadable or non-object file, and iterate, which binds each field to a note and
 * passes it to a callback until the callback asks to stop. Each of the four value-writing methods
 * rebuilds the entire object: it iterates the current notes, copies, replaces or drops each one
 * into a JsonGenerator backed by a StringWriter, adds new notes in onFinish, and stores the string
 * only after the generator closed normally.
 */
package com.ixrebex.capsa.io;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.util.TokenBuffer;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.value.CapsaVariableReference;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CapsaDBJson implements CapsaDB
{
    /**
     * Holds the storage files; also the only state that equals and hashCode look at.
     */
    CapsaFileSystem fileSystem;
    /**
     * Shared by reading (TokenBuffer codec, tree binding in iterate) and writing (valueToTree in
     * batchPutDelete); configured once in the constructor.
     */
    ObjectMapper mapper = null;
    /**
     * Built over mapper, so its parsers and generators carry the mapper as codec; writeObjectField
     * needs a codec to serialize a CapsaNoteData.
     */
    JsonFactory jf;

    public CapsaDBJson(CapsaFileSystem fs) {
        fileSystem = fs;

        mapper = new ObjectMapper(); // can use static singleton, inject: just make sure to reuse!
        // Lets a note type with no serializable properties be written as {} instead of throwing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        // Reading accepts field names without quotes, while writing still quotes them.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // Null properties are omitted from written notes.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Maps the two variable classes to the type names 'ref' and 'val', which the mapper uses
        // for name-based type ids when such values are written or read.
        NamedType typeVarRef = new NamedType(CapsaVariableReference.class, "ref");
        NamedType typeVarVal = new NamedType(CapsaVariableValue.class, "val");
        mapper.registerSubtypes(typeVarRef, typeVarVal);
        jf = new MappingJsonFactory(mapper);
    }

    /**
     * True only for a regular file at the storage path; a directory there counts as absent.
     */
    @Override
    public boolean exists(CapsaPath subCapsaPath) {
        CapsaPath filePath = getFilePath(subCapsaPath);
        return fileSystem.exists(filePath) && fileSystem.isFile(filePath);
    }

    /**
     * Any existing storage is replaced, so calling this on a populated path discards its notes and
     * leaves the file holding {}.
     */
    @Override
    public void createEmpty(CapsaPath subCapsaPath) {
        CapsaPath filePath = getFilePath(subCapsaPath);
        if (fileSystem.exists(filePath)) {
            fileSystem.delete(filePath);
        }
        createEmptyFile(filePath);
    }

    /**
     * Returns the whole stored object as a replayable token buffer, so iterate never sees a
     * missing or broken file: a path that is not a file, null content, a root that is not an
     * object, or a parse error each yield an empty object instead. The content is read fully into
     * a string first, so parsing works on memory.
     */
    @SuppressWarnings("resource")
    private TokenBuffer getBuffer(CapsaPath subCapsaPath) {
        TokenBuffer tb;
        CapsaPath filePath = getFilePath(subCapsaPath);
        if (!fileSystem.isFile(filePath)) {
            tb = getEmptyTokenBuffer();
        }
        else {
            String content = fileSystem.readStringContent(filePath);
            if (content == null) {
                tb = getEmptyTokenBuffer();
            }
            else {
                try {
                    JsonParser jp = jf.createParser(content);
                    try {
                        // validate has already moved jp onto START_OBJECT, and
                        // copyCurrentStructure copies from the current token to its matching end,
                        // so the buffer holds exactly the root object and nothing after it.
                        if (validate(jp)) {
                            // Giving the buffer the mapper as codec lets the parser built from it
                            // in iterate call readValueAsTree.
                            tb = new TokenBuffer(mapper);
                            tb.copyCurrentStructure(jp);
                        }
                        else {
                            tb = getEmptyTokenBuffer();
                        }
                    }
                    finally {
                        jp.close();
                    }
                }
                catch (JsonParseException e) {
                    e.printStackTrace();
                    tb = getEmptyTokenBuffer();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    tb = getEmptyTokenBuffer();
                }
            }
        }
        return tb;
    }

    /**
     * Builds the token sequence START_OBJECT, END_OBJECT, which iterate reads as zero notes. It
     * has no codec, which is enough because an empty object never reaches readValueAsTree.
     */
    private TokenBuffer getEmptyTokenBuffer() {
        TokenBuffer tb = new TokenBuffer(null, false);
        try {
            tb.writeStartObject();
            tb.writeEndObject();
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return tb;
    }

    /**
     * Consumes the first token as a side effect; true only when it opens an object, so an array, a
     * scalar, empty input or an unparsable start is rejected.
     */
    private boolean validate(JsonParser jp) {
        try {
            JsonToken jt = jp.nextToken();
            if (jt == JsonToken.START_OBJECT) {
                return true;
            }
        }
        catch (JsonParseException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Leaves a file holding a serialized empty object, so exists() is true and iterate finds zero
     * notes.
     */
    private void createEmptyFile(CapsaPath path) {
        if (fileSystem.exists(path)) {
            fileSystem.delete(path);
        }
        fileSystem.createFile(path);
        StringWriter writer = new StringWriter();
        JsonGenerator jg = null;
        try {
            jg = jf.createGenerator(writer);
            jg.writeStartObject();
            jg.writeEndObject();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (jg != null) {
                    jg.close();
                }
                writer.close();
                // Written after the generator is closed, because closing flushes its pending
                // output into the writer.
                fileSystem.writeStringContent(path, writer.toString());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op when nothing is stored at the path.
     */
    @Override
    public void delete(CapsaPath subCapsaPath) {
        CapsaPath filePath = getFilePath(subCapsaPath);
        if (fileSystem.exists(filePath)) {
            fileSystem.delete(filePath);
        }
    }

    /**
     * Stops at the first note whose name equals valueKey, so with duplicate names the earliest in
     * the file wins; returns null when no note matches, including for a missing file.
     */
    @Override
    public CapsaNoteData getValue(CapsaPath subCapsaPath, String valueKey) {
        @SuppressWarnings("resource")
        GetValueIterator cnic = new GetValueIterator(valueKey);
        iterate(subCapsaPath, cnic);
        return cnic.getResult();
    }

    /**
     * Collects every note whose name appears in valueKeyList, in file order rather than key order;
     * keys with no note are simply absent, so the result can be shorter than the list. The
     * callback never stops early, so the whole file is read.
     */
    @Override
    public List<CapsaNoteData> getValues(CapsaPath subCapsaPath, String[] valueKeyList) {
        final List<CapsaNoteData> result = new ArrayList<CapsaNoteData>();
        final List<String> noteFileNames = Arrays.asList(valueKeyList);
        CapsaNoteHeaderIteratorCallback cnic = new CapsaNoteHeaderIteratorCallback() {
            @Override
            public void onFinish() { }
            @Override
            public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                if (noteFileNames.contains(cnh.getNoteFileName())) {
                    result.add(cnh);
                }
                return false;
            }
        };
        iterate(subCapsaPath, cnic);
        return result;
    }

    /**
     * Replaces the note stored under valueKey in place or, when none matches, appends newValue
     * under valueKey at the end. Example: stored {a, b}, put b gives {a, b'}; put c gives {a, b,
     * c}. On a missing or unreadable file iteration sees an empty object, so the file ends up
     * holding only the new note.
     */
    @Override
    public void putValue(CapsaPath subCapsaPath, final String valueKey, final CapsaNoteData newValue) {
        StringWriter writer = new StringWriter();
        // Set once the whole document is generated; a failed rewrite leaves the file as it was.
        boolean complete = false;
        try {
            final JsonGenerator jg = jf.createGenerator(writer);
            try {
                jg.writeStartObject();
                CapsaNoteHeaderIteratorCallback cnic = new CapsaNoteHeaderIteratorCallback() {
                    // Every matching note is replaced, so duplicates all become newValue; this
                    // flag only decides whether onFinish appends.
                    boolean replaced = false;
                    @Override
                    public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                        try {
                            if (cnh.getNoteFileName().equals(valueKey)) {
                                jg.writeObjectField(cnh.getNoteFileName(), newValue);
                                replaced = true;
                            } else {
                                jg.writeObjectField(cnh.getNoteFileName(), cnh);
                            }
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after the last note, so an unmatched key lands after all
                        // existing ones.
                        if (!replaced) {
                            try {
                                jg.writeObjectField(valueKey, newValue);
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                iterate(subCapsaPath, cnic);
                // Closed only after iterate returns, because the callbacks add fields to this same
                // open object.
                jg.writeEndObject();
            }
            finally {
                jg.close();
            }
            complete = true;
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                writer.close();
                if (complete) {
                    CapsaPath filePath = getFilePath(subCapsaPath);
                    fileSystem.writeStringContent(filePath, writer.toString());
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the object without any note named valueKey; when none matches, the same notes are
     * written back, and an unreadable file becomes {}.
     */
    @Override
    public void deleteValue(CapsaPath subCapsaPath, final String valueKey) {
        StringWriter writer = new StringWriter();
        // Set once the whole document is generated; a failed rewrite leaves the file as it was.
        boolean complete = false;
        try {
            final JsonGenerator jg = jf.createGenerator(writer);
            try {
                jg.writeStartObject();
                CapsaNoteHeaderIteratorCallback cnic = new CapsaNoteHeaderIteratorCallback() {
                    @Override
                    public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                            try {
                                if (!cnh.getNoteFileName().equals(valueKey)) {
                                    jg.writeObjectField(cnh.getNoteFileName(), cnh);
                                } else {
                                    System.out.println("Skipping...");
                                }
                            } catch (JsonGenerationException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        return false;
                    }
                    @Override
                    public void onFinish() { }
                };
                iterate(subCapsaPath, cnic);
                jg.writeEndObject();
            }
            finally {
                jg.close();
            }
            complete = true;
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                writer.close();
                if (complete) {
                    CapsaPath filePath = getFilePath(subCapsaPath);
                    fileSystem.writeStringContent(filePath, writer.toString());
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes newData at the position of each note named oldValueKey, under newData's own name, so
     * this can also rename a note: {a, b, c} with b replaced by a note named d gives {a, d, c}.
     * Unlike putValue, newData is not added when nothing matches.
     */
    @Override
    public void replaceValue(CapsaPath subCapsaPath, final String oldValueKey, final CapsaNoteData newData) {
        StringWriter writer = new StringWriter();
        // Set once the whole document is generated; a failed rewrite leaves the file as it was.
        boolean complete = false;
        try {
            final JsonGenerator jg = jf.createGenerator(writer);
            try {
                jg.writeStartObject();
                CapsaNoteHeaderIteratorCallback cnic = new CapsaNoteHeaderIteratorCallback() {
                    @Override
                    public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                        try {
                            if (cnh.getNoteFileName().equals(oldValueKey)) {
                                jg.writeObjectField(newData.getNoteFileName(), newData);
                            } else {
                                jg.writeObjectField(cnh.getNoteFileName(), cnh);
                            }
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    @Override
                    public void onFinish() { }
                };
                iterate(subCapsaPath, cnic);
                jg.writeEndObject();
            }
            finally {
                jg.close();
            }
            complete = true;
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                writer.close();
                if (complete) {
                    CapsaPath filePath = getFilePath(subCapsaPath);
                    fileSystem.writeStringContent(filePath, writer.toString());
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops notes named in toDelete, overwrites in place each remaining note that has a same-named
     * entry in toInsert, and appends the leftover entries in onFinish. Entries are removed from
     * toInsert as they are written, so it must support remove and is empty after a normal run. A
     * key in both lists loses its position: the stored note is dropped, its toInsert entry is
     * never matched, and it is appended at the end.
     */
    @Override
    public boolean batchPutDelete(CapsaPath subCapsaPath, final List<CapsaNoteData> toInsert, final List<String> toDelete) {
        // Set once the whole document is generated; a failed rewrite leaves the file as it was and
        // returns false.
        boolean result = false;
        StringWriter writer = new StringWriter();
        try {
            final JsonGenerator jg = jf.createGenerator(writer);
            try {
                jg.writeStartObject();
                CapsaNoteHeaderIteratorCallback cnic = new CapsaNoteHeaderIteratorCallback() {
                    @Override
                    public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                        String key = cnh.getNoteFileName();
                        try {
                            if (!toDelete.contains(key)) {
                                boolean replaced = false;
                                // Scanning from the end means the last matching entry is used;
                                // removing it keeps onFinish from appending it again.
                                for (int i = toInsert.size() - 1; i >= 0; i--) {
                                    CapsaNoteData data = toInsert.get(i);
                                    if (data.getNoteFileName().equals(key)) {
                                        JsonNode node = mapper.valueToTree(data);
                                        jg.writeObjectField(key, node);
                                        toInsert.remove(i);
                                        replaced = true;
                                        break;
                                    }
                                }
                                if (!replaced) {
                                    jg.writeObjectField(key, cnh);
                                }
                            }
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    // The loop walks backwards so removing keeps indexes valid, which appends the
                    // leftovers in reverse list order: unmatched toInsert [x, y] ends the object
                    // with y then x.
                    @Override
                    public void onFinish() {
                        // insert the rest
                        for (int i = toInsert.size() - 1; i >= 0; i--) {
                            try {
                                CapsaNoteData data = toInsert.get(i);
                                JsonNode node = mapper.valueToTree(data);
                                jg.writeObjectField(data.getNoteFileName(), node);
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Removed outside the try, so an entry that fails to serialize is
                            // still dropped.
                            toInsert.remove(i);
                        }
                    }
                };
                iterate(subCapsaPath, cnic);
                jg.writeEndObject();
            }
            finally {
                jg.close();
            }
            result = true;
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                writer.close();
                if (result) {
                    CapsaPath filePath = getFilePath(subCapsaPath);
                    fileSystem.writeStringContent(filePath, writer.toString());
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Walks the stored object's fields in file order, ignoring field names: each value is bound to
     * CapsaNoteData, given the sub path and passed to the callback, and a true return stops the
     * walk. onFinish runs after an early stop as well as at the end of the object, but not when
     * the root check fails or an I/O error escapes the loop; values binding to null, such as a
     * JSON null, are skipped.
     */
    @Override
    public void iterate(CapsaPath subCapsaPath, CapsaNoteHeaderIteratorCallback callback) {
        TokenBuffer tb = getBuffer(subCapsaPath);
        JsonParser jp = tb.asParser();
        try {
            JsonToken current = jp.nextToken();
            if (current != JsonToken.START_OBJECT) {
                System.out.println("Error: root should be object: quiting.");
                return;
            }
            // Each pass starts on a field name; reading the value as a tree consumes it to its
            // closing token, so the next call lands on the next field name or the root's
            // END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // move from the field name to its value
                jp.nextToken();
                try {
                    JsonNode node = jp.readValueAsTree();
                    CapsaNoteData noteData = mapper.treeToValue(node, CapsaNoteData.class);
                    if (noteData == null) {
                        continue;
                    }
                    // The sub path is not stored in the file; it is set here from the path being
                    // read.
                    noteData.setSubPath(subCapsaPath);
                    if (callback.onCapsaNoteHeader(noteData)) {
                        break;
                    }
                }
                catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // The value was read whole before binding, so a note that fails to bind is
                    // skipped and the loop resumes at the next field.
                    jp.skipChildren();
                    continue;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    jp.skipChildren();
                    continue;
                }
            }
            callback.onFinish();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                jp.close();
                // Closed in finally so an early break or return still releases both.
                tb.close();
            }
            catch (JsonParseException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every method maps a sub path to its storage file through this, built from the sub path and
     * '.capsa'.
     */
    private CapsaPath getFilePath(CapsaPath subCapsaPath) {
        return new CapsaPath(subCapsaPath, ".capsa");
    }

    /**
     * Equal when the file systems are equal; mapper settings are not compared, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CapsaDBJson) {
            CapsaDBJson other = (CapsaDBJson)obj;
            result = other.fileSystem.equals(this.fileSystem);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return fileSystem.hashCode();
    }

    /**
     * Keeps the first note whose name equals the key and returns true so iterate stops there; the
     * result stays null if no note matches.
     */
    private class GetValueIterator implements CapsaNoteHeaderIteratorCallback
    {
        private CapsaNoteData result = null;
        private String key;

        public GetValueIterator(String valueKey) {
            key = valueKey;
        }
        @Override
        public void onFinish() { }
        @Override
        public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
            if (cnh.getNoteFileName().equals(key)) {
                result = cnh;
                return true;
            }
            return false;
        }
        public CapsaNoteData getResult() {
            return result;
        }
    }
}
