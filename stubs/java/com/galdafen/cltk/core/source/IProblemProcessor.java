// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Receives the problems a source processor reports.
 */
public interface IProblemProcessor {

    /** A problem of the project as a whole. */
    void processProblem(IProblem.Severity severity, String message, IProject project) throws CoreException;

    /** A problem at a 1-based line of a file given relative to its project. */
    void processProblem(IProblem.Severity severity, String message, IProject project, IPath projectRelativePath,
            int line) throws CoreException;
}
