/*
 * Represents a location inside a capsa as a /-separated string that always starts with / and,
 * apart from ROOT, never ends with it; both constructors reject anything else with
 * IllegalArgumentException through findError. The static validators share one set of forbidden
 * characters (? \ / : | < > * . and comma) and forbid a leading $, differing only in which endings
 * they accept. The remaining helpers derive names from file names: stripping or reading
 * extensions, reading numeric suffixes, mapping a note file to its lowercase sub-folder, and
 * building a file name from a title.
 */
package com.ixrebex.capsa.io;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class CapsaPath {
    /**
     * Lowercase, dot-prefixed and matched case-sensitively, so photo.PNG is not an attachment;
     * each entry feeds the regexes built below.
     */
    public static final String[] ATTACHEMENT_EXTENSIONS = {".jpg", ".jpeg", ".png"};

    public static CapsaPath ROOT = new CapsaPath("/");

    /**
     * Never null; every constructor validates it before assignment.
     */
    private final String path;

    public CapsaPath(String path) throws IllegalArgumentException{
        if(!path.startsWith("/")){
            path = "/"+path;
        }
        String error = findError(path);
        if(error!=null){
            throw new IllegalArgumentException(error);
        }
        this.path = path;
    }

    public CapsaPath(CapsaPath parent, String child) throws IllegalArgumentException{
        if(parent==null){
            throw new IllegalArgumentException("Parent path cannot be null");
        }
        if(child==null){
            throw new IllegalArgumentException("Child path cannot be null");
        }
        // Only ROOT ends with /, so trimming it gives an empty string and ROOT plus child x yields
        // /x rather than //x.
        String parentPath = parent.path;
        if(parentPath.endsWith("/")){
            parentPath = parentPath.substring(0, parentPath.length()-1); //remove the finishing "/"
        }
        if(!child.startsWith("/")){
            child = "/" + child;
        }
        // An empty or / child yields the parent's path unchanged.
        if(child.equals("/")){
            this.path = parent.path;
        }else{
            // Only the child part is checked, each of its components as in the single-argument
            // constructor; the parent is already valid.
            String error = findError(child);
            if(error!=null){
                throw new IllegalArgumentException(error);
            }
            this.path =  parentPath + child;
        }
    }

    @Override
    public int hashCode(){
        return path.hashCode();
    }

    public boolean isParent(CapsaPath pPath) {
        if(pPath==null)
            return false;
        String pathString = path.toString();
        if(pPath.toString().equals(pathString))
            return true;
        // Adding the trailing / stops /a from claiming /ab: /a is a parent of /a and /a/b but not
        // of /ab, and ROOT is a parent of every path.
        if(!pathString.endsWith("/")){
            pathString = pathString + "/";
        }
        return pPath.toString().startsWith(pathString);
    }

    public CapsaPath getParent(){
        // Examples: /a/b gives /a, /a gives ROOT, and ROOT itself also gives ROOT.
        int pos = path.lastIndexOf("/");
        if(pos==-1){
            return null;
        }else{
            String newPath = path.substring(0, pos);
            if(newPath.length()==0){
                return ROOT;
            }else{
                return new CapsaPath(newPath);
            }
        }
    }

    public static String getParentNoteFileName(CapsaPath capsaPath) {
        // Example: /work/ideas gives ideas.md; null and ROOT give null.
        return capsaPath!=null && !capsaPath.equals(ROOT)? capsaPath.getName() + ".md" : null;
    }

    public static String getNotesCapsaPathName(String fileName){
        // Only the last extension is removed: Ideas.md gives ideas, and a.b.md gives a.b.
        if(fileName.contains(".")){
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        return fileName.toLowerCase(Locale.ENGLISH);
    }

    public static String getFileExtension(String fileName){
        if(fileName.contains(".")){
            return fileName.substring(fileName.lastIndexOf('.') + 1);
        }else{
            return "";
        }
    }

    public static String getFileNameNoExtension(String fileName){
        if(fileName.contains(".")){
            return fileName.substring(0, fileName.lastIndexOf('.'));
        }else{
            return "";
        }
    }

    /**
     * Example: photo.3.jpg becomes photo.3, giving 3; photo.jpg, photo.x.jpg or a number too big
     * for int give 0.
     */
    public static int getFileNumerator(String fileName){
        fileName = getFileNameNoExtension(fileName);
        String numerator;
        if(fileName.contains(".")){
            numerator = fileName.substring(fileName.lastIndexOf('.') + 1);
        }else{
            numerator = "";
        }
        if(numerator.equals("")){
            return 0;
        }
        try{
            return Integer.parseInt(numerator);
        }catch(NumberFormatException e){
            return 0;
        }
    }

    public CapsaPath getNotesCapsaSubPath(String fileName){
        String capsaNoteSubPathName = getNotesCapsaPathName(fileName);
        // Example: ROOT with Ideas.md gives /ideas; a name like a.b.md throws, since the stripped
        // a.b still holds a dot.
        return new CapsaPath(this, capsaNoteSubPathName);
    }

    @Override
    public String toString(){
        return path;
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof CapsaPath ){
            CapsaPath ro = (CapsaPath)o;
            return path.equals(ro.path);
        }
        return false;

    }

    public static boolean isValid(String path){
        // Same checks as the constructor, but returns false instead of throwing.
        if(!path.startsWith("/")){
            path = "/"+path;
        }
        String error = findError(path);
        return error == null;
    }

    public static boolean isValidCapsaDBName(String fileName) {
        // Only the exact name .capsa passes; copyBetweenFileSystems uses it to skip that entry.
        return fileName.equals(".capsa");
    }

    public static boolean isValidNoteFileName(String fileName){
        // One segment with no forbidden character or dot before .md: my note.md passes, a.b.md and
        // $x.md do not.
        final String regex_validate_notefilename = "^(?!\\$)[^\\?\\\\/:|<>\\*\\.,]+\\.md$";
        return fileName.matches(regex_validate_notefilename);
    }

    public static boolean isValidAttachmentName(String fileName){
        if((fileName==null) || (fileName.length()==0))
            return false;
        final StringBuilder regex_extensions = new StringBuilder();
        regex_extensions.append("(?:");
        for(int i =0; i<ATTACHEMENT_EXTENSIONS.length; i++){
            String extension = ATTACHEMENT_EXTENSIONS[i];
            // Each extension may be preceded by a numeric suffix, so photo.png and photo.2.png
            // both pass.
            regex_extensions.append("(?:\\.[0-9]+)?\\");
            regex_extensions.append(extension);
            if(i<ATTACHEMENT_EXTENSIONS.length-1)
                regex_extensions.append("|");

        }
        regex_extensions.append(")");
        final String regex_validate_attachement = "^(?!\\$)[^\\?\\\\/:|<>\\*\\.,]+"+regex_extensions+"$";
        return fileName.matches(regex_validate_attachement);
    }

    public static boolean isValidAttachmentExtension(String extension){
        // Accepts jpg or .jpg, compared case-sensitively against the list.
        if(!extension.startsWith("."))
            extension = "."+extension;
        for(int i =0; i<ATTACHEMENT_EXTENSIONS.length; i++){
            if(extension.equals(ATTACHEMENT_EXTENSIONS[i])) return true;
        }
        return false;
    }

    public static boolean isValidCapsaName(String fileName){
        return fileName.matches("^(?!\\$)[^\\?\\\\/:|<>\\*\\.,]+$");
    }

    public static boolean isValidCapsaFileName(String fileName){
        // Accepts .capsaproperties, name.md, and attachment names with an optional numeric suffix;
        // unlike isValidAttachmentName it has no null or empty check.
        if(fileName.equals(".capsaproperties"))
            return true;
        StringBuilder regex_extensions = new StringBuilder();
        regex_extensions.append("(?:\\.md|");
        for(int i =0; i<ATTACHEMENT_EXTENSIONS.length; i++){
                String extension = ATTACHEMENT_EXTENSIONS[i];
                regex_extensions.append("(?:\\.[0-9]+)?\\");
                regex_extensions.append(extension);
                if(i<ATTACHEMENT_EXTENSIONS.length-1)
                    regex_extensions.append("|");

        }
        regex_extensions.append(")");
        String regex_validate_filename = "^(?!\\$)[^\\?\\\\/:|<>\\*\\.,]+"+regex_extensions+"$";
        return fileName.matches(regex_validate_filename);
    }

    private static String findError(String path) {

        // ROOT is the only path allowed to end with /.
        if( (path.length()==1) && (path.equals("/")) ){
            return null;
        }
        if(path.endsWith("/")){
            return "Path "+path+" error - must not end with \"/\"";
        }
        // The path is assumed to start with /; after dropping it, an empty component from a
        // doubled / fails isValidCapsaName, which needs at least one character.
        String fileName = path.substring(1);
        String[] componentPath = fileName.split("\\/");
        for(int i = 0; i<componentPath.length; i++){
            if(i<componentPath.length-1){
                // Folder components must be plain names without dots; only the last component may
                // also be a file name or .capsa.
                if(!CapsaPath.isValidCapsaName(componentPath[i]))
                    return "not valid pathname at: "+componentPath[i];
            }else{
                if((!CapsaPath.isValidCapsaFileName(componentPath[i])) && (!CapsaPath.isValidCapsaName(componentPath[i])) && (!CapsaPath.isValidCapsaDBName(componentPath[i])) )
                    return "not valid pathname at: "+componentPath[i];
            }
        }
        return null;
    }

    public static String generateNoteFileName(String title) {
        String result = null;
        try {
            result = new String(title.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty title makes charAt(0) throw StringIndexOutOfBoundsException.
        if (result.charAt(0) == '$') {
            result = result.substring(1);
        }
        // Example: My Notes: 2.0 becomes My Notes  2 0, then My_Notes_2_0, then my_notes_2_0; no
        // .md is added and the result is cut to 29 characters.
        result = result.replaceAll("[\\?\\\\/:|<>\\*\\.,]", " "); // Invalid chars
        result = result.replaceAll("\\s+", "_");
        int fileNameLenght = Math.min(result.length(), 29);
        return result.toLowerCase(Locale.ENGLISH).substring(0, fileNameLenght);
    }

    public String getName(){
        // Scans back from the end to the last /: /work/a.md gives a.md and ROOT gives an empty
        // string.
        int start = path.length()-1;
        while(path.charAt(start)!='/')
            start--;
        return path.substring(start+1);
    }
}
