// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class WorkspaceUtils {

    /**
     * The project's files at a file-system location (several when linked resources share it).
     */
    public static IResource[] findResourcesForLocation(IProject project, IPath location) {
        List<IResource> result = new ArrayList<IResource>();
        for (IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(location.toFile().toURI())) {
            if (file.getProject().equals(project)) {
                result.add(file);
            }
        }
        return result.toArray(new IResource[result.size()]);
    }
}
