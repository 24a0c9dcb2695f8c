// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/**
 * A type as written in the source; toString() gives the source text. Kinds: 4 resolved class or
 * interface, 11 primitive or void, 12 array, 13 type variable, 14 parameterized, 17 unresolved.
 */
public interface IJavaTypeWrapper {
    /** The resolved type, or null when the name could not be resolved. */
    IJavaType getType();

    int getKind();
}
