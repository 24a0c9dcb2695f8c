// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import org.eclipse.core.runtime.IPath;

/**
 * Data of the running build: the sources it must process.
 */
public class BuildState {

    private IPath[] changedSources = new IPath[0];

    public synchronized IPath[] getChangedSources() {
        return changedSources;
    }

    public synchronized void setChangedSources(IPath[] changedSources) {
        this.changedSources = changedSources;
    }
}
