/*
 * Describes a folder as a base directory, a sub path below it and a display label, and moves to
 * its children and parent. getSubPath normalises the stored sub path to start with a separator and
 * not end with one. Every derived path goes through getSubPath, and the notes folder is always the
 * fixed child "CapsaNotes". The object is sent through a Parcel as three strings, written and read
 * in the same order.
 */
package com.ixrebex.capsaandroid.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LocalStoragePath implements Parcelable {

    private File basePath;
    private String subPath;
    private String basePathLabel;

    public LocalStoragePath(File basePath, String subPath, String basePathLabel) {
        this.basePath = basePath;
        this.subPath = subPath;
        this.basePathLabel = basePathLabel;
    }

    public File getFullPath() {
        return new File(basePath, getSubPath());
    }

    public File getFullStorePath() {
        return new File(getFullPath(), "CapsaNotes");
    }

    /**
     * For example, sub path "/" gives "/CapsaNotes", and "/a" gives "/a/CapsaNotes".
     */
    public String getFullSubPath() {

        String tempSubPath = getSubPath();

        if (!tempSubPath.endsWith(File.separator)) {
            tempSubPath += File.separator;
        }

        return tempSubPath + "CapsaNotes";
    }

    /**
     * For example, label "Storage" with sub path "/a" gives "Storage/a/CapsaNotes".
     */
    public String getFullLabel() {
        return basePathLabel + getFullSubPath();
    }

    public File getBasePath() {
        return basePath;
    }

    /**
     * Removes one trailing separator and makes sure there is a leading one. For example, "" gives
     * "/", "a/b/" gives "/a/b", and "/a" stays "/a".
     */
    public String getSubPath() {

        String tempSubPath = subPath;

        if (tempSubPath.endsWith(File.separator)) {
            tempSubPath = tempSubPath.substring(0, tempSubPath.length() - 1);
        }

        if (tempSubPath.length() == 0) {
            tempSubPath = File.separator;
        } else if (!tempSubPath.startsWith(File.separator)) {
            tempSubPath = File.separator + tempSubPath;
        }

        return tempSubPath;
    }

    public String getBasePathLabel() {
        return basePathLabel;
    }

    public LocalStoragePath[] listFiles() {

        String[] paths = getFullPath().list();
        // list() gives null for a plain file, a missing folder or one that cannot be read, which
        // have no children to offer.
        if (paths == null) {
            paths = new String[0];
        }
        LocalStoragePath[] result = new LocalStoragePath[paths.length];

        for (int i = 0; i < paths.length; i++) {
            // Joining can produce a doubled separator, which the loop strips. For example, sub
            // path "/" and child "x" give "//x", then "x".
            String newpath = getSubPath() + File.separator + paths[i];

            while (newpath.startsWith(File.separator)) {
                newpath = newpath.substring(1);
            }

            result[i] = new LocalStoragePath(basePath, newpath, basePathLabel);
        }

        return result;
    }

    public LocalStoragePath getParent() {

        File tmpParentPath = getFullPath().getParentFile();
        // The parent's sub path is its absolute path with the leading base path text removed. For
        // example, base /sdcard and full path /sdcard/a/b give "a".
        String newpath = tmpParentPath.getAbsolutePath();
        // A parent outside the base, such as the base's own parent, keeps its full absolute path
        // minus the leading separator.
        if (newpath.startsWith(basePath.getAbsolutePath())) {
            newpath = newpath.substring(basePath.getAbsolutePath().length());
        }

        if (newpath.startsWith(File.separator)) {
            newpath = newpath.substring(1);
        }

        return new LocalStoragePath(basePath, newpath, basePathLabel);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the private constructor. The sub path is written raw,
        // not normalised.
        dest.writeString(this.basePath.getAbsolutePath());
        dest.writeString(this.subPath);
        dest.writeString(this.basePathLabel);
    }

    /**
     * Rebuilds objects from a Parcel through the private constructor.
     */
    public static Parcelable.Creator<LocalStoragePath> CREATOR = new Parcelable.Creator<LocalStoragePath>() {
        @Override
        public LocalStoragePath createFromParcel(Parcel source) {
            return new LocalStoragePath(source);
        }

        @Override
        public LocalStoragePath[] newArray(int size) {
            return new LocalStoragePath[size];
        }
    };

    private LocalStoragePath(Parcel in) {
        this.basePath = new File(in.readString());
        this.subPath = in.readString();
        this.basePathLabel = in.readString();
    }

}
