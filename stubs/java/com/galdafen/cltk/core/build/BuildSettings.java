// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.utils.MiscUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Which files of a project its builder takes as sources.
 */
public class BuildSettings {

    private final IProject project;
    private final String contentTypeId;

    public BuildSettings(IProject project, String contentTypeId) {
        this.project = project;
        this.contentTypeId = contentTypeId;
    }

    /**
     * True for a file-system location of the builder's content type inside one of the project's
     * Java source folders.
     */
    public boolean acceptSource(IPath location) throws JavaModelException {
        if (location == null || !MiscUtils.isNameBelongToContentType(location.lastSegment(), contentTypeId)) {
            return false;
        }
        for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                IResource folder = project.getWorkspace().getRoot().findMember(entry.getPath());
                if (folder != null && folder.getLocation() != null && folder.getLocation().isPrefixOf(location)) {
                    return true;
                }
            }
        }
        return false;
    }
}
