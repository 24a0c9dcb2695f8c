// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** Access of a declaration; key() gives 1 package, 2 public, 3 protected, 4 private. */
public enum JavaAccess {
    PACKAGE(1, ""), PUBLIC(2, "public"), PROTECTED(3, "protected"), PRIVATE(4, "private");

    private final int key;
    private final String keyword;

    JavaAccess(int key, String keyword) {
        this.key = key;
        this.keyword = keyword;
    }

    public int key() {
        return key;
    }

    /** The access keyword, "" for package access. */
    @Override
    public String toString() {
        return keyword;
    }
}
