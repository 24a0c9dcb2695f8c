/*
 * Picks the workspace resource a launch should target from the current selection or active editor.
 * It then derives launch configuration defaults from that resource: project name, main type name,
 * trace output flags and a default trace file path. The no-argument getJavateskResource tries the
 * selection first and falls back to the active editor. The trace file path is found by looking up
 * the main type's source file through the project's source classpath entries, then taking the
 * first numbered ".N.utt" name not yet on disk. The returned path keeps the ${workspace_loc:...}
 * variable form, while the existence check uses its substituted file-system value.
 */
package com.galdafen.ejtp.launching;

import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.ejtp.JavateskPlugin;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * All members are static and the class keeps no state between calls.
 */
class Utils {
	/**
	 * Appended after a numeric index, giving names such as "Foo.0.utt".
	 */
	public static final String GALDAFEN_TRACE_FILE_EXT = "utt"; //$NON-NLS-1$

	/**
	 * Only the first selected element is examined. A file of the source content type is returned
	 * itself; any other resource yields its project. Non-structured or empty selections and other
	 * element kinds give null.
	 */
	public static IResource getJavateskResource(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (!ss.isEmpty()) {
				Object obj = ss.getFirstElement();
				if (obj instanceof IResource) {
					IResource res = (IResource) obj;
					// Folders and non-matching files still map to their project, so a launch can
					// default to at least the project.
					if (res.getType() == IResource.FILE && MiscUtils.isNameBelongToContentType(res.getName(), JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) { //$NON-NLS-1$
						return res;
					}
					return res.getProject();
				} else if (obj instanceof IJavaElement) {
					IJavaElement je = (IJavaElement) obj;
					// elements inside external archives have no workspace resource
					IResource elementResource = je.getResource();
					return elementResource == null ? null : elementResource.getProject();
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the selection variant, this returns null rather than falling back to the project when
	 * the edited file is not of the source content type.
	 */
	public static IResource getJavateskResource(IEditorPart part) {
		if (part != null) {
			IEditorInput input = part.getEditorInput();
			// Editor inputs that do not adapt to a workspace resource give null here.
			IResource res = input.getAdapter(IResource.class);
			if (res == null) {
				return null;
			}
			if (res.getType() == IResource.FILE && MiscUtils.isNameBelongToContentType(res.getName(), JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) { //$NON-NLS-1$
				return res;
			}
		}
		return null;
	}

	/**
	 * The selection wins; the active editor is consulted only when the selection yields null.
	 * Without an active page the result is null.
	 */
	public static IResource getJavateskResource() {
		IResource resource = null;
		IWorkbenchPage page = JDIDebugUIPlugin.getActivePage();
		if (page != null) {
			ISelection selection = page.getSelection();
			resource = getJavateskResource(selection);
			if (resource == null) {
				IEditorPart part = page.getActiveEditor();
				resource = getJavateskResource(part);
			}
		}
		return resource;
	}

	/**
	 * Returns an empty string, not null, when there is no resource or its project does not exist,
	 * so initializeDefaultProject then stores "".
	 */
	public static String getProject(IResource resource) {
		String name = ""; //$NON-NLS-1$
		if (resource != null) {
			IProject project = resource.getProject();
			if (project != null && project.exists()) {
				name = project.getName();
			}
		}
		return name;
	}

	public static void initializeDefaultProject(IResource resource, ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, getProject(resource));
	}

	/**
	 * For a file whose parent maps to a package fragment, returns the package name plus the file
	 * name without extension: Foo.x inside package a.b gives "a.b.Foo". For a file directly in a
	 * source root it gives "Foo". Anything else gives "".
	 */
	public static String getType(IResource resource) {
		String name = ""; //$NON-NLS-1$
		if (resource != null) {
			if (resource.getType() == IResource.FILE) {
				IJavaElement pack = JavaCore.create(resource.getParent());
				if (pack instanceof IPackageFragment) {
					name = pack.getElementName() + '.' + resource.getFullPath().removeFileExtension().lastSegment(); 
				} else if (pack instanceof IPackageFragmentRoot) {
					name = resource.getFullPath().removeFileExtension().lastSegment();
				}
			}
		}
		return name;
	}
	
	public static void initializeDefaultType(IResource resource, ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, getType(resource));
	}

	/**
	 * Returns null when main has no path segments or the project or its Java project is missing.
	 * It returns "" when no matching source file is found, and otherwise the numbered trace path
	 * for the first match.
	 */
	public static String getDefaultTraceFileName(String proj, String main) {
		
        // Dots become slashes, so "a.b.Foo" becomes a/b/Foo, whose last segment "Foo" is the
        // simple name matched against file names.
        IPath mainPath = new Path(main.replace('.', '/'));
        if (mainPath.segmentCount() == 0) {
            return null;
        }

        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = workspaceRoot.getProject(proj);
        if (project == null || !project.exists()) {
            return null;
        }

        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null || !javaProject.exists()) {
            return null;
        }

        try {
			// Passing true skips classpath entries that cannot be resolved instead of failing the
			// whole lookup.
			IClasspathEntry[] javaClassPaths = javaProject.getResolvedClasspath(true);
			for(IClasspathEntry classpathEntry : javaClassPaths) {
				// Each entry has its own try, so a failure in one source folder is logged and the
				// search moves on to the next entry.
				try {
					if (IClasspathEntry.CPE_SOURCE == classpathEntry.getEntryKind()) {
						IPath sourcePath = classpathEntry.getPath();
						if (sourcePath != null) {
				            // For source entry /P/src and a/b/Foo this checks container
				            // /P/src/a/b. For a simple name "Foo" the container is the source path
				            // itself, which can be the project, hence PROJECT is accepted below.
				            IPath checkedContainerPath = sourcePath.append(mainPath).removeLastSegments(1);
				            IResource checkedContainerResource = workspaceRoot.findMember(checkedContainerPath);
				            if (checkedContainerResource != null) {
				                int checkedContainerResourceType = checkedContainerResource.getType();
				                if (checkedContainerResourceType == IResource.PROJECT || checkedContainerResourceType == IResource.FOLDER) {
				                    IContainer checkedContainer = (IContainer) checkedContainerResource;
				                    for (IResource resource : checkedContainer.members()) {
				                        IPath resourcePath = resource.getFullPath();
				                        // A member matches when its name without extension equals
				                        // the simple type name and it has the source content type.
				                        // The first match, in classpath and member order, wins.
				                        if (resourcePath.removeFileExtension().lastSegment().equals(mainPath.lastSegment())
				                                && MiscUtils.isNameBelongToContentType(resourcePath.lastSegment(), JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) { //$NON-NLS-1$
				                        	return getDefaultTraceFileName(resource);
				                        }
				                        		
				                    }
				                }
				            }
						}
					}
				} catch (CoreException ex) {
					JavateskPlugin.log(ex);
				}
			}
		} catch (JavaModelException ex) {
			JavateskPlugin.log(ex);
		}
        return ""; //$NON-NLS-1$
	}

	/**
	 * Builds "${workspace_loc:/P}/" plus the project-relative path without extension, then appends
	 * ".N.utt". Example: src/a/b/Foo.x in project P, with Foo.0.utt already on disk but not
	 * Foo.1.utt, gives "${workspace_loc:/P}/src/a/b/Foo.1.utt".
	 */
	public static String getDefaultTraceFileName(IResource resource) {
		StringBuffer defaultFile = new StringBuffer("${workspace_loc:/"); //$NON-NLS-1$
		defaultFile.append(resource.getProject().getName());
		defaultFile.append("}/"); //$NON-NLS-1$
		defaultFile.append(resource.getProjectRelativePath().removeFileExtension());
		IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
		String baseTraceName = null;
		try {
			// Substitution yields a file-system path used only for the existence test below; the
			// returned string keeps the variable unexpanded.
			baseTraceName = stringVariableManager.performStringSubstitution(defaultFile.toString(), false);
		}
		catch(CoreException e) {
			JavateskPlugin.log(e);
		}
		// pick the first numbered trace file name that does not exist yet
		int i = 0;
		// The index starts at 0 and rises by one until a name is free.
		while(true) {
			String uniqPostfix = "." + i + "." + GALDAFEN_TRACE_FILE_EXT; //$NON-NLS-1$ //$NON-NLS-2$
			String checkedFileName = baseTraceName + uniqPostfix;
			if(!new File(checkedFileName).exists()) {
				defaultFile.append(uniqPostfix);
				return defaultFile.toString();
			}
			i++;
		}
		
	}
	
	/**
	 * Delegates only when both the project and main type attributes are non-empty, and otherwise
	 * returns "". A null from the delegate is passed through unchanged.
	 */
	public static String getDefaultTraceFileName(ILaunchConfiguration config) {
		String trace = ""; //$NON-NLS-1$
		try {
			String proj = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
			String main = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, (String) null);
			if (proj != null && !proj.equals("") && main != null && !main.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				trace = getDefaultTraceFileName(proj, main);
			}
		} catch (CoreException e) {
			JavateskPlugin.log(e);
		} 
		return trace;
	}

	/**
	 * By default trace output goes only to the derived default file, with an empty custom file
	 * name.
	 */
	public static void initializeDefaultTracerConfiguration(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(TraceConfigurationTab.ATTR_TRACE_TO_STDOUT, false);
		config.setAttribute(TraceConfigurationTab.ATTR_TRACE_TO_DEFAULT_FILE, true);
		config.setAttribute(TraceConfigurationTab.ATTR_TRACE_TO_CUSTOM_FILE, false);
		config.setAttribute(TraceConfigurationTab.ATTR_CUSTOM_FILE_NAME, ""); //$NON-NLS-1$
	}

}
