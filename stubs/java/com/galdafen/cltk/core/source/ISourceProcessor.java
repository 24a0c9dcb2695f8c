// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source;

import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * A language's processor of sources, run by the framework's builder and editor.
 */
public interface ISourceProcessor {

    /** CHECK: report problems only; COMPILE: translate; OUTLINE: build the outline DOM. */
    enum Kind {
        CHECK, COMPILE, OUTLINE
    }

    /**
     * @param sources full paths of the sources to process
     * @param inputStreamProvider gives the text of a source (for CHECK: the editor's text)
     */
    void process(IProject project, IPath[] sources, IInputStreamProvider inputStreamProvider,
            ITranslationUnitFactory translationUnitFactory, IProblemProcessor problemProcessor, Kind kind)
            throws CoreException;
}
