// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A field or enum constant. */
public interface IJavaField {
    String getName();

    int getModifiers();

    JavaAccess getAccess();

    IJavaTypeWrapper getType();

    boolean isEnumConstant();
}
