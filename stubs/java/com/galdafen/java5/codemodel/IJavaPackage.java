// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A package. */
public interface IJavaPackage {
    /** The dotted name, "" for the default package. */
    String getFullName();
}
