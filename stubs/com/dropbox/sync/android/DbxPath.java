/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: a path in the
 * synced file system. It is absolute and slash-separated: "/" is the root, "/a/b.md" a file in
 * folder "a". The case of names is kept and compared as written (case-sensitively), because the
 * stand-in keeps the files in a folder on this machine.
 */
package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DbxPath {

    /** The root folder of the account's files. */
    public static final DbxPath ROOT = new DbxPath(Collections.<String>emptyList());

    /** The names from the root down; empty for ROOT. */
    private final List<String> names;

    private DbxPath(List<String> names) {
        this.names = Collections.unmodifiableList(names);
    }

    /**
     * The path of relPath inside parent. relPath may hold several names ("sub/note.md"); an empty
     * relPath gives parent itself. Empty names (repeated or trailing slashes) are skipped.
     *
     * @throws IllegalArgumentException if relPath is null or holds "." or ".." or a NUL
     */
    public DbxPath(DbxPath parent, String relPath) {
        this(append(parent, relPath));
    }

    private static List<String> append(DbxPath parent, String relPath) {
        if (parent == null) {
            throw new IllegalArgumentException("parent path is null");
        }
        if (relPath == null) {
            throw new IllegalArgumentException("relative path is null");
        }
        List<String> result = new ArrayList<>(parent.names);
        for (String name : relPath.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals(".") || name.equals("..") || name.indexOf('\0') >= 0) {
                throw new IllegalArgumentException("invalid path component \"" + name + "\" in \"" + relPath + "\"");
            }
            result.add(name);
        }
        return result;
    }

    /** The names from the root down, e.g. ["a", "b.md"] for "/a/b.md". */
    List<String> names() {
        return names;
    }

    boolean isRoot() {
        return names.isEmpty();
    }

    /** True if this path is other or lies inside it. */
    boolean isWithin(DbxPath other) {
        return names.size() >= other.names.size() && names.subList(0, other.names.size()).equals(other.names);
    }

    @Override
    public String toString() {
        if (names.isEmpty()) {
            return "/";
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append('/').append(name);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbxPath && ((DbxPath) o).names.equals(names);
    }

    @Override
    public int hashCode() {
        return names.hashCode();
    }
}
