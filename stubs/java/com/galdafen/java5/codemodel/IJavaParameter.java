// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A formal parameter. */
public interface IJavaParameter {
    String getName();

    IJavaTypeWrapper getType();

    boolean isFinal();

    boolean isVariableArity();
}
