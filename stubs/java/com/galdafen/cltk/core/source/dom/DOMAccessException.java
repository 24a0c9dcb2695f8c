// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

/**
 * A source DOM element lacks what an accessor expects of it.
 */
public class DOMAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public DOMAccessException(String message) {
        super(message);
    }
}
