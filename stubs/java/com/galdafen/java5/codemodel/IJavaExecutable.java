// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A method or constructor. */
public interface IJavaExecutable extends IJavaGeneric {
    String getName();

    int getModifiers();

    JavaAccess getAccess();

    IJavaParameter[] getParameters();

    IJavaParameter getParameter(int index);

    IJavaTypeWrapper[] getExceptions();
}
