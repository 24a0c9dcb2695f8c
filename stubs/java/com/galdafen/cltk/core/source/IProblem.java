// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source;

/**
 * A problem found in a source.
 */
public interface IProblem {
    enum Severity {
        INFO, WARNING, ERROR
    }
}
