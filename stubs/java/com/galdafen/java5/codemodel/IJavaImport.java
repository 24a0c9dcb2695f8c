// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** An import declaration. */
public interface IJavaImport {
    /** The imported name without the ".*" of an on-demand import. */
    String getName();

    boolean isMultiple();

    boolean isStatic();
}
