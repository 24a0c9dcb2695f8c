// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A type variable; toString() gives its name. */
public interface IJavaTypeVariable {
    IJavaTypeWrapper[] getUpperBounds();
}
