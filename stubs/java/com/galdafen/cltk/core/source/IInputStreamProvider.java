// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

/**
 * Gives the text of a source by its full workspace path, e.g. the unsaved text of an editor.
 */
public interface IInputStreamProvider {
    InputStream getInputStream(IPath fullPath) throws IOException;
}
