/*
 * Implements the file system on a local directory tree: every CapsaPath is turned into a
 * java.io.File under a canonical base folder by getFullPath, and each operation maps to the
 * matching File or stream call. Failures are mostly reported as false, null or 0 after printing
 * the stack trace rather than thrown. listFolder reverses the mapping by cutting the base prefix
 * off absolute child paths. Readiness means the base folder exists as a directory; ready() and
 * registerListener both create it when missing, so a listener is called at once or not at all.
 */
package com.ixrebex.capsa.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CapsaFileSystemLocal extends CapsaFileSystem {
    /**
     * Canonical, or if that fails absolute, form of the root folder; it builds full paths, is the
     * prefix cut off in listFolder, and alone decides equals and hashCode.
     */
    String basePath;

    public CapsaFileSystemLocal(String basePath){
        File baseFolder = new File(basePath);
        String theBasePath;
        try {
            // Canonicalizing resolves .. and symbolic links, so two instances pointing at the same
            // folder compare equal and children listed under it start with this exact string.
            theBasePath = baseFolder.getCanonicalPath();
        } catch (IOException e) {
            theBasePath = baseFolder.getAbsolutePath();
        }
        this.basePath = theBasePath;
    }

    @Override
    public boolean exists(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        return file.exists();
    }

    @Override
    public boolean isFolder(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        return file.isDirectory();
    }

    @Override
    public boolean isFile(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        return file.isFile();
    }

    @Override
    public boolean createFile(CapsaPath path) {
        boolean result;
        File file = new File(getFullPath(basePath, path));
        try {
            // createNewFile returns false without an exception when the file already exists.
            result = file.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean createFolder(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        // mkdir creates a single level only and returns false if the parent is missing or the
        // folder already exists.
        return file.mkdir();
    }

    @Override
    public boolean delete(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        return deleteRecursive(file);
    }

    /**
     * Deletes children depth first before the folder itself, since File.delete fails on a
     * non-empty directory; a null from listFiles is treated as having no children.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        boolean result = true;
        if (fileOrDirectory.isDirectory()){
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File f : files){
                    if (result && deleteRecursive(f)){
                        result = true;
                    }else{
                        result = false;
                    }
                }
            }
            result = fileOrDirectory.delete();
        }else{
            result = fileOrDirectory.delete();
        }
        return result;
    }

    @Override
    public boolean move(CapsaPath oldPath, CapsaPath newPath) {
        File oldFile = new File(getFullPath(basePath, oldPath));
        File newFile = new File(getFullPath(basePath, newPath));
        // renameTo reports failure only as false, for example when the target's parent folder does
        // not exist.
        return oldFile.renameTo(newFile);
    }

    @Override
    public synchronized List<CapsaPath> listFolder(CapsaPath baseFolder) {
        File folder = new File(getFullPath(basePath, baseFolder));
        File[] files = folder.listFiles();
        List<CapsaPath> result = new ArrayList<>();
        if(files!=null){
            for (File file:files){
                // Example: base /home/u/notes and child /home/u/notes/work/a.md give subPath
                // /work/a.md, with the local separator turned into / on Windows.
                int fullBasePathLength = basePath.length();
                String absolutePath = file.getAbsolutePath();
                if(absolutePath.startsWith(basePath)){
                    String subPath = absolutePath.substring(fullBasePathLength);
                    subPath = subPath.replace(File.separator, "/");
                    // Names CapsaPath would reject, such as notes.txt or a name with a comma, are
                    // left out instead of making the constructor throw.
                    if (CapsaPath.isValid(subPath)) {
                        result.add(new CapsaPath(subPath));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public InputStream getFileInputStream(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        // Stays null when the file cannot be opened, which copyBetweenFileSystems treats as a
        // failed file.
        FileInputStream stream = null;
        try{
            stream = new FileInputStream(file);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        return stream;
    }

    @Override
    public OutputStream getFileOutputStream(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        FileOutputStream stream = null;
        try{
            // Opening truncates any existing content and leaves the result null if the parent
            // folder is missing.
            stream = new FileOutputStream(file);

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        return stream;
    }

    @Override
    public synchronized String readStringContent(CapsaPath path) {
        try {
            File file = new File(getFullPath(basePath, path));
            // Reads as UTF-8 and rebuilds the text line by line, so CRLF or CR line ends come back
            // as \n and non-empty content always ends with \n; any failure returns null.
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String line;

            StringBuilder sb = new StringBuilder();
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized void writeStringContent(CapsaPath path, String content) {
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(getFullPath(basePath, path));
            StringReader stringReader = new StringReader(content);
            bufferedReader = new BufferedReader(stringReader);
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            bufferedWriter = new BufferedWriter(writer);
            // Content is split into lines and rewritten with the platform line separator, so
            // non-empty text always gains a trailing line end and \n may become \r\n on disk.
            String line = bufferedReader.readLine();
            while (line != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getLastModified(CapsaPath path) {
        File file = new File(getFullPath(basePath, path));
        // File.lastModified gives 0 when the file does not exist.
        return file.lastModified();
    }


    /**
     * Drops one trailing separator from the base, then appends a separator and the path with each
     * / replaced by the local separator.
     */
    private String getFullPath(String basePath, CapsaPath path){
        String fullPath = basePath;
        if(basePath.endsWith(File.separator))
            fullPath = basePath.substring(0, basePath.length() - 1);
        fullPath = fullPath + File.separator + path.toString().replace("/", File.separator);
        return fullPath;
    }

    @Override
    public boolean equals(Object o){
        boolean result;
        if(!(o instanceof  CapsaFileSystemLocal)){
            result = false;
        }else{
            CapsaFileSystemLocal cfsl = (CapsaFileSystemLocal)o;
            result = this.basePath.equals(cfsl.basePath);
        }
        return result;
    }

    @Override
    public int hashCode(){
        return basePath.hashCode();
    }

    @Override
    public boolean ready() {
        File file = new File(basePath);
        // A missing base folder is made here, as registerListener does, so a switch to a folder
        // with no notes folder yet does not wait for it forever.
        return (file.exists() || file.mkdirs()) && file.isDirectory();
    }

    @Override
    protected void registerListener(FileSystemReadyListener listener) {
        // Besides creating a missing folder, a plain file occupying the base path is deleted and
        // replaced by a folder; onReady is called only if that succeeds, otherwise the listener is
        // dropped without notice.
        boolean result = true;
        File file = new File(basePath);
        if(!file.exists()){
            result = file.mkdirs();
        }else if(!file.isDirectory()){
            if(file.delete()){
                result = file.mkdirs();
            }else{
                result = false;
            }
        }
        if(result){
            listener.onReady();
        }
    }

    /**
     * Nothing is kept between calls, since registerListener either fires the listener at once or
     * discards it.
     */
    @Override
    public void unRegisterReadyListener() {

    }
}
