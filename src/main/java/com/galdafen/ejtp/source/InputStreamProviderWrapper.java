/*
 * Opens source files for parsing, preferring content from a workspace-aware provider over the file
 * on disk. When a project and a provider are both set, the file's absolute path is mapped to
 * workspace files. The first of those files in that project for which the provider returns a
 * stream is used; otherwise the inherited DefaultInputStreamProvider reads the file.
 */
package com.galdafen.ejtp.source;

import com.galdafen.cltk.core.source.IInputStreamProvider;
import com.galdafen.javatesk.DefaultInputStreamProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class InputStreamProviderWrapper extends DefaultInputStreamProvider {

	private IProject project;
	private IInputStreamProvider inputStreamProvider;
	
	public InputStreamProviderWrapper() {
		super();
	}

	public void setProject(IProject project) {
		this.project = project;
	}
	
	public void setInputStreamProvider(IInputStreamProvider inputStreamProvider) { 
		this.inputStreamProvider = inputStreamProvider;
	}
	
	@Override
	public InputStream getInputStream(File f) throws IOException {

		if (project != null && inputStreamProvider != null) {
			IPath location = Path.fromOSString(f.getAbsolutePath());
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			IFile[] files = workspaceRoot.findFilesForLocation(location);
			if (files != null) {
				for (IFile file : files) {
					// One location can map to several workspace files, but only those belonging to
					// the configured project are tried.
					if (file.getProject().equals(project)) {
						InputStream is = inputStreamProvider.getInputStream(file.getFullPath());
						// A null from the provider moves on to the next match, and after the last
						// one to the disk read below.
						if (is != null) return is;
					}
				}
			}
		}
		return super.getInputStream(f);
	}
	
}
