// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

import com.galdafen.java5.Java5;

import java.io.File;

/** A compilation unit: its file, its syntax tree, its package and its top-level classes. */
public interface ICompilationUnit {
    File getFile();

    Java5.CompilationUnit getSourceNode();

    IJavaPackage getPackage();

    IJavaClass[] getClasses();
}
