// Stand-in for the maker's JavaTESK translator library (JavaTESK code model): a plain stand-in,
// not the original.
package com.galdafen.javatesk.codemodel;

import com.galdafen.java5.codemodel.IJavaTypeWrapper;

/** A refinement of a specification class (the stand-in's language has no syntax for one). */
public interface IJattRefinement {
    IJavaTypeWrapper getRefinedClass();

    IJavaTypeWrapper getUpMediator();

    IJavaTypeWrapper getDownMediator();
}
