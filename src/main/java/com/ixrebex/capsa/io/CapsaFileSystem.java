/*
 * Defines the operations a note storage backend must provide, all addressed by CapsaPath values
 * relative to the backend's own root, plus a readiness handshake and a static tree copy between
 * two backends. Callers wait for a backend through registerReadyListener, which clears any earlier
 * registration and then either calls the listener at once or hands it to the subclass's
 * registerListener. copyBetweenFileSystems walks the origin depth first through listFolder and
 * mirrors folders and files under the same paths on the destination, streaming bytes from
 * getFileInputStream into getFileOutputStream.
 */
package com.ixrebex.capsa.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class of a generic FileSystem
 */
public abstract class CapsaFileSystem {
    /**
     * Callback for when the file system becomes usable; registerReadyListener decides whether it
     * runs at once or later.
     */
    public interface FileSystemReadyListener{
        public void onReady();
    }

    /**
     * Base methods for checking and real time file ops
     */
    public abstract boolean exists(CapsaPath path);

    public abstract boolean isFolder(CapsaPath path);
    public abstract boolean isFile(CapsaPath path);

    public abstract boolean createFile(CapsaPath path);
    public abstract boolean createFolder(CapsaPath path);

    public abstract boolean delete(CapsaPath path);
    public abstract boolean move(CapsaPath oldPath, CapsaPath newPath);

    public abstract List<CapsaPath> listFolder(CapsaPath folder);

    /**
     * File stream
     */
    public abstract InputStream getFileInputStream(CapsaPath path);
    public abstract OutputStream getFileOutputStream(CapsaPath path);

    public abstract String readStringContent(CapsaPath path);
    public abstract void writeStringContent(CapsaPath path, String value);

    /**
     * Other utilities
     */
    public abstract long getLastModified(CapsaPath path);
    public abstract boolean ready();
    /**
     * Any earlier registration is cleared through unRegisterReadyListener first; if ready()
     * already holds, the listener runs synchronously on the caller's thread and registerListener
     * is never reached.
     */
    public void registerReadyListener(FileSystemReadyListener listener){
        unRegisterReadyListener();
        if(ready()){
            listener.onReady();
        }else{
            registerListener(listener);
        }
    }
    /**
     * Subclass hook, reached only when ready() returned false.
     */
    protected  abstract void registerListener(FileSystemReadyListener listener);
    public abstract void unRegisterReadyListener();

    /**
     * Utilities
     */
    public static List<CapsaPath> copyBetweenFileSystems(CapsaFileSystem origin, CapsaFileSystem dest, CapsaPath path){
        // Holds only file paths that were fully copied; folders are created but never added, so a
        // tree of empty folders returns an empty list.
        List<CapsaPath> copiedFiles = new ArrayList<>();
        List<CapsaPath> originList = origin.listFolder(path);
        for(CapsaPath cPath:originList){
            // Entries named exactly .capsa are skipped at every level, together with everything
            // inside them.
            if(!CapsaPath.isValidCapsaDBName(cPath.getName())){
                if(origin.isFolder(cPath)){
                    if(!dest.exists(cPath)){
                        dest.createFolder(cPath);
                    }else if(!dest.isFolder(cPath)){
                        dest.delete(cPath);
                        dest.createFolder(cPath);
                    }
                    // Recursion runs after the folder exists on the destination, so nested
                    // createFolder and createFile calls find their parent present.
                    copiedFiles.addAll(copyBetweenFileSystems(origin, dest, cPath));
                }else if(origin.isFile(cPath)){
                    // An existing destination entry, file or folder, is removed first so the copy
                    // always starts from a new empty file.
                    if(dest.exists(cPath)){
                        dest.delete(cPath);
                    }
                    dest.createFile(cPath);

                    byte[] buffer = new byte[1024];
                    //copy the file
                    try {
                        final InputStream input = origin.getFileInputStream(cPath);
                        final OutputStream output = dest.getFileOutputStream(cPath);
                        try {
                            // A stream that could not be opened counts as a failed file.
                            if(input == null || output == null){
                                throw new IOException("Cannot open " + cPath);
                            }
                            int len;
                            // Copies in 1024-byte chunks until read reports end of stream with -1.
                            while ((len = input.read(buffer)) != -1) {
                                output.write(buffer, 0, len);
                            }
                        }finally {
                            if(input != null) input.close();
                            if(output != null) output.close();
                        }
                        // Reached only when both streams opened and the whole copy and both closes
                        // finished without an IOException.
                        copiedFiles.add(cPath);
                    }catch(IOException e){
                        // A failed file is logged and left out of the result; the walk continues
                        // with the remaining entries.
                        e.printStackTrace();
                    }
                }
            }
        }
        return copiedFiles;
    }
}
