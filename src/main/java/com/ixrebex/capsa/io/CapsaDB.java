package com.ixrebex.capsa.io;

import com.ixrebex.capsa.CapsaNoteData;

import java.util.List;

/**
 * Key-value store of capsa notes per sub capsa path. In CapsaDBJson each sub path maps to one
 * '.capsa' file and a value key is the note's file name.
 */
public interface CapsaDB
{
    /**
     * Checks the specified sub capsa path and returns true if it has underlying storage.
     * e.g. if invoked with 'relations' sub path and there are files like 'relations.capsa' in the root directory
     *      of the work path, it will return true.
     *
     * @param subCapsaPath - sub capsa path relative from working path
     * @return true if path has underlying storage (files), false otherwise
     */
    boolean exists(CapsaPath subCapsaPath);

    /**
     * @param subCapsaPath - sub capsa path relative from working path
     */
    void createEmpty(CapsaPath subCapsaPath);

    /**
     * If capsa path exists and corresponds to a file/folder, removes it.
     *
     * @param subCapsaPath - sub capsa path relative from working path
     */
    void delete(CapsaPath subCapsaPath);

    /**
     * Returns the note stored under valueKey. CapsaDBJson returns null when no note matches.
     */
    CapsaNoteData getValue(CapsaPath subCapsaPath, String valueKey);

    /**
     * Returns the notes whose keys appear in valueKeyList. CapsaDBJson returns them in storage
     * order rather than list order and leaves out keys with no note.
     */
    List<CapsaNoteData> getValues(CapsaPath subCapsaPath, String[] valueKeyList);

    /**
     * Adds a new value to the specified capsa path.
     *
     * @param subCapsaPath - sub capsa path relative from working path
     * @param valueKey - key of the new value
     * @param newValue - new value
     */
    void putValue(CapsaPath subCapsaPath, String valueKey, CapsaNoteData newValue);

    /**
     * @param subCapsaPath - sub capsa path relative from working path
     * @param valueKey - key of the value to delete
     */
    void deleteValue(CapsaPath subCapsaPath, String valueKey);

    /**
     * @param subCapsaPath - sub capsa path relative from working path
     * @param oldValueKey - key of the capsa note data to replace
     * @param newData - the data to replace the old data with
     */
    void replaceValue(CapsaPath subCapsaPath, String oldValueKey, CapsaNoteData newData);

    /**
     * Inserts / deletes capsa notes to / from capsa path in a batch. This method is useful when it is needed to
     * replace several values in a single operation.
     *
     * @param subCapsaPath - sub capsa path relative from working path
     * @param toInsert - list of nodes to place into capsa path
     * @param toDelete - list of nodes (their keys) to remove from the capsa path
     * @return true if the operation was successful
     */
    boolean batchPutDelete(CapsaPath subCapsaPath, List<CapsaNoteData> toInsert, List<String> toDelete);

    /**
     * Iterates over a set, or section, of a capsa path contents (all files with headers (meta data) of capsa notes).
     *
     * @param subCapsaPath - sub capsa path relative from working path
     * @param callback - iterator to be invoked for the entire requested set, or a section
     */
    void iterate(CapsaPath subCapsaPath, CapsaNoteHeaderIteratorCallback callback);
}
