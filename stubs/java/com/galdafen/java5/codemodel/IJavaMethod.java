// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/** A method (or an annotation type element). */
public interface IJavaMethod extends IJavaExecutable {
    IJavaTypeWrapper getReturnType();

    boolean isAbstract();
}
