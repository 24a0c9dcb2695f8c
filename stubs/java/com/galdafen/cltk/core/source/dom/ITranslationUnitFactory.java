// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Makes the root element of a translation unit; the host of a source processor hands one in.
 */
public interface ITranslationUnitFactory {

    /** The factory the framework's own hosts use. */
    ITranslationUnitFactory DEFAULT = () -> DocumentHelper.createElement(ISourceDOMConstants.E_TRANSLATION_UNIT);

    Element createTranslationUnit();
}
