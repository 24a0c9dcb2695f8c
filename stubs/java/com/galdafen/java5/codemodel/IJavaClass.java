// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/**
 * A class, interface, enum, annotation type or JavaTESK class. Class kinds: 1 class,
 * 2 interface, 3 enum, 4 annotation, 5 specification, 6 mediator, 7 reaction mediator, 8 scenario.
 */
public interface IJavaClass {
    String getName();

    IJavaPackage getPackage();

    int getClassKind();

    int getModifiers();

    JavaAccess getAccess();

    /** The extends clause of a class, or null. */
    IJavaTypeWrapper getSuperClass();

    IJavaTypeWrapper[] getSuperInterfaces();

    IJavaField[] getFields();

    IJavaMethod[] getMethods();
}
