/*
 * Pairs a file system with the note database that stores data through it, defaulting to a
 * CapsaDBJson over the same file system.
 */
package com.ixrebex.capsa.io;

/**
 * Wrapper for file system and DB
 *
 */
public class CapsaDataManager
{
    private CapsaFileSystem fileSystem;
    private CapsaDB capsaDB;

    public CapsaDataManager(CapsaFileSystem fs, CapsaDB db) {
        this.fileSystem = fs;
        this.capsaDB = db;
    }

    public CapsaDataManager(CapsaFileSystem fs) {
        this.fileSystem = fs;
        this.capsaDB = new CapsaDBJson(fs);
    }

    public synchronized CapsaFileSystem getFileSystem() {
        return fileSystem;
    }

    public synchronized CapsaDB getDB() {
        return capsaDB;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CapsaDataManager) {
            CapsaDataManager other = (CapsaDataManager)obj;
            // For CapsaDBJson databases the second check again reduces to file system equality.
            if (other.getFileSystem().equals(this.fileSystem) && other.getDB().equals(this.capsaDB)) {
                result = true;
            }
        }
        return result;
    }
}
