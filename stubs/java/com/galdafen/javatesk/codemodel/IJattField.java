// Stand-in for the maker's JavaTESK translator library (JavaTESK code model): a plain stand-in,
// not the original.
package com.galdafen.javatesk.codemodel;

import com.galdafen.java5.codemodel.IJavaField;

/** An implementation field. */
public interface IJattField extends IJavaField {
}
