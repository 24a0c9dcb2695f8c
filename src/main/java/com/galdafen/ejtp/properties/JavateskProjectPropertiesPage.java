package com.galdafen.ejtp.properties;

import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;
import com.galdafen.ejtp.builders.JavateskProjectNature;
import com.galdafen.ejtp.builders.RemoveGeneratedJavaFolderDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class JavateskProjectPropertiesPage extends PropertyPage {
	
	public static final String GENRATED_FILES_FOLDER_PROP_NAME =
		"builder.GeneratedFilesFolderProp";
	public static final String DEFAULT_GENERATED_FILES_FOLDER = "javatesk-generated";
	/** Name of project property, that records added to copyResourceFilter filters. 
	 *  (to be able to remove it on later deconfiguration) 
	 */
	private static final QualifiedName JAVATESK_BUILD_RESOURCE_COPY_FILTER =
    new QualifiedName(JavateskPlugin.ID, "builder.ResourceCopyFilter"); 
	public final static String JAVATESK_LIBRARY = "JavaTESK System Library";
	public final static IPath JAVATESK_LIBRARY_PATH = new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(JAVATESK_LIBRARY);
	public final static String JAVATESK_TSBASIS = "JAVATESK_TSBASIS";
	public static IPath JAVATESK_TSBASIS_PATH = new Path(JAVATESK_TSBASIS);

	public static final String ID = "com.galdafen.ejtp.properties.JavateskProjectPropertiesPage";
	
	/** Listener for workspace changes */
	private IResourceChangeListener resourceChangeListener;
	private Text generatedJavaFolderText;

	// Return control from the page
	protected Control createContents(Composite parent) {
		// Create container composite
		Composite composite = new Composite(parent, SWT.NONE);
		// New layout
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Explicitly force composite to use new layout
		composite.setLayout(layout);
		// Set layout data
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create Builder entry option
		Group builderGroupPane = new Group(composite, SWT.SHADOW_ETCHED_IN);
		builderGroupPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		builderGroupPane.setLayout(new GridLayout(2, false));
		builderGroupPane.setText("Builder");

		
		/** Where to put generated java folder */
		new Label(builderGroupPane, SWT.NONE).setText("Put generated files to project subfolder:");
		generatedJavaFolderText = new Text(builderGroupPane, SWT.BORDER);
		generatedJavaFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String generatedJavaFolderName = "";
		try {
			// If the property cannot be read, the field stays empty, which validation treats as
			// the project root.
			generatedJavaFolderName = 
				getGeneratedJavaFolder((IProject)getElement()).getProjectRelativePath().toOSString();
		} catch (CoreException e) {
			JavateskPlugin.log(e);
		}
		generatedJavaFolderText.setText(generatedJavaFolderName);
		validateGeneratedJavaFolderName();
		generatedJavaFolderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateGeneratedJavaFolderName();
			}
		});
		// Listener for workspace changes
		resourceChangeListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				// Resource events may arrive on a non-UI thread, so revalidation is posted to the
				// display.
				if (event.getDelta().findMember(((IProject)getElement()).getFullPath()) != null) {
					// Revalidate the folder name if the project has changed
					JavateskPlugin.getDisplay().asyncExec(new Runnable() {
						public void run() {
							validateGeneratedJavaFolderName();
						}
					});
				}
			}
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		return composite;
	}
	

	private IResource getGeneratedJavaFolder() {
		// The async revalidation can run after the page is closed; the null result tells the
		// caller to skip it.
		if (generatedJavaFolderText.isDisposed()) {
			return null;
		}
		String folder = generatedJavaFolderText.getText();
		IProject project = ((IProject)getElement());
		// An empty field means the project root itself.
		if (folder.equals("")) {
			return project;
		} else {
			return project.getFolder(folder);
		}
	}

	private void validateGeneratedJavaFolderName() {
		try {
			IResource f = getGeneratedJavaFolder();
			if (f== null) { 
				return;
			}
			updateStatus(validateGeneratedJavaFolder((IProject)getElement(), f));
		} catch (JavaModelException e) {
			updateStatus(new Status(IStatus.ERROR, JavateskPlugin.ID, 0, "Unexpected exception", e));
		}
	}

	private void updateStatus(IStatus status) {
		// Warnings and infos keep the page valid; only errors block OK.
		setValid(!(status.getSeverity() == IStatus.ERROR));
		applyToStatusLine(status);
	}

	public void applyToStatusLine(IStatus status) {
		String message = status.getMessage();
		if (message.equals("")) {
			message = null;
		}
		// ERROR and CANCEL both fall to the default branch and are shown as an error message.
		switch (status.getSeverity()) {
		case IStatus.OK:
			setMessage(message, IMessageProvider.NONE);
			setErrorMessage(null);
			break;
		case IStatus.WARNING:
			setMessage(message, IMessageProvider.WARNING);
			setErrorMessage(null);
			break;
		case IStatus.INFO:
			setMessage(message, IMessageProvider.INFORMATION);
			setErrorMessage(null);
			break;
		default:
			if (message != null && message.length() == 0) {
				message = null;
			}
			setMessage(null);
			setErrorMessage(message);
			break;
		}
	}

	/**
	 * Called when defaults button is clicked
	 */
	protected void performDefaults() {
		// Only the field is changed; nothing is stored until OK.
		generatedJavaFolderText.setText(DEFAULT_GENERATED_FILES_FOLDER);
	}

	/**
	 * Called after OK button was pressed.
	 */
	public boolean performOk() {
		try {
			IProject project = (IProject)getElement();
			// The Project Natures page of the same dialog may have removed the nature already.
			if (!project.hasNature(JavateskPlugin.ID + ".JavateskNature")) {
				return true;
			}
			IResource newGeneratedJavaFolder = getGeneratedJavaFolder();
			JavateskProjectNature.configureGeneratedJavaFolder(project, newGeneratedJavaFolder);
		} catch (CoreException e) {
			JavateskPlugin.log(e);
			// Returning false keeps the page open after a failure.
			return false;
		}
		return true;
	}

	/**
	 * Set up project to use generated java folder path
	 * for newly generated builder output, that should be added to class path. 
	 * Project class path is updated.
	 * @param project
	 * @param generatedJavaFolder
	 * 		folder that should be added to classpath as source for
	 * 		generated java files.
	 * May be one of the following: a class path entry itself,
	 * subfolder of a class path entry; or any other folder, which is
	 * not added to class path yet. (Folder can exist or not)
	 * @throws CoreException
	 */
	public static IStatus configureGeneratedJavaFolder(IProject project, IResource generatedJavaFolder) throws CoreException {
		IStatus status = validateGeneratedJavaFolder(project, generatedJavaFolder);
		if (!status.isOK()) {
			return status;
		}
		// Refresh first so that exists() and the raw classpath checks below see the file system's
		// current state.
		project.refreshLocal(IResource.DEPTH_INFINITE, null); 

			IJavaProject javaProject = JavaCore.create(project);
			IResource oldGeneratedJavaFolder = getGeneratedJavaFolder(project);
			// cleanGeneratedJavaFolder reads the stored property, so it must run before the
			// property is overwritten; otherwise it would offer to clean the new folder instead of
			// the old one.
			if (!oldGeneratedJavaFolder.equals(generatedJavaFolder)) {
				cleanGeneratedJavaFolder(project);
				project.setPersistentProperty(
						new QualifiedName(JavateskPlugin.ID, GENRATED_FILES_FOLDER_PROP_NAME),
						generatedJavaFolder.getProjectRelativePath().toOSString());
			}
			// The project itself always exists here, so only a folder can reach this cast. Missing
			// parent folders are created with it.
			if (!generatedJavaFolder.exists()) {
				CoreUtility.createFolder((IFolder)generatedJavaFolder, false, true, null);
			}
			
			// If the folder is already a source entry, the classpath is left as it is.
			IClasspathEntry entry = getClasspathEntry(javaProject, generatedJavaFolder.getFullPath(), IClasspathEntry.CPE_SOURCE); 
			if (entry == null) {
				List rawClasspath = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
				List updated = new LinkedList();
				List newEntryExclusionPatterns = new LinkedList();
				
				for (Iterator i = rawClasspath.iterator(); i.hasNext();) {
					IClasspathEntry cur = (IClasspathEntry) i.next();
					// check if cur is really a subfolder of generatedJavaFolder.
					if (generatedJavaFolder.getFullPath().isPrefixOf(cur.getPath())) {
						newEntryExclusionPatterns.add(cur.getPath().removeFirstSegments(
								generatedJavaFolder.getFullPath().segmentCount()).addTrailingSeparator());
					}
					
					// if java folder is subfolder of existing source we need to remove the source from the class path
					// (and re-add it later with subfolder added to exclusion pattern list)
					if (cur.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
						// A source entry that contains the new folder is rebuilt with the folder
						// excluded. For example, /P/src with new folder /P/src/gen gains "gen/".
						// If that pattern is already there, the entry is kept unchanged.
						if (cur.getPath().isPrefixOf(generatedJavaFolder.getFullPath())) {
							IPath[] exclusionPatterns = cur.getExclusionPatterns();
							IPath relativePath = generatedJavaFolder.getFullPath().removeFirstSegments(cur.getPath().segmentCount()).addTrailingSeparator();
							if (!Arrays.asList(exclusionPatterns).contains(relativePath)) {
								i.remove();
								IPath[] newExclusionPatterns = new IPath[exclusionPatterns.length + 1];
								System.arraycopy(exclusionPatterns, 0, newExclusionPatterns, 0, exclusionPatterns.length);
								newExclusionPatterns[exclusionPatterns.length] = relativePath;
								
								updated.add(JavaCore.newSourceEntry(cur.getPath(), 
										cur.getInclusionPatterns(), 
										newExclusionPatterns,
										cur.getOutputLocation(), cur.getExtraAttributes()));
							}
						}
					}
				}
				// Rebuilt entries are appended after the others were removed, so they move to the
				// end of the classpath, just before the new entry.
				rawClasspath.addAll(updated);
				rawClasspath.add(
						JavaCore.newSourceEntry(generatedJavaFolder.getFullPath(), 
								(IPath[])newEntryExclusionPatterns.toArray(new IPath[newEntryExclusionPatterns.size()])));
				javaProject.setRawClasspath((IClasspathEntry[])rawClasspath.toArray(
						new IClasspathEntry[rawClasspath.size()]), null);
			}
		return Status.OK_STATUS;
	}


	public static void initTsbasisVariable() throws JavaModelException {
		IPath defaultTsbasisLocation = JavateskPlugin.getTsbasisLocation();
		IPath currentTsbasisLocation = JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH);
		// A variable that is not yet set simply takes the default location.
		if (currentTsbasisLocation == null) {
			JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
		} else {
			IPath previousDefaultTsbasisLocation = JavateskPlugin.getStoredTsbasisLocation();
			// The stored location is the default seen last time. A user value that still equals it
			// follows the new default silently; any other value prompts the user. Storing
			// afterwards means each change of default is handled once.
			if (!defaultTsbasisLocation.equals(previousDefaultTsbasisLocation)) {
				// default TSBASIS location have changed !
				// automatically change current TSBASIS location only if it was the same as
				// previous default one.
				if (previousDefaultTsbasisLocation.equals(JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH))) {
					JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
				} else {
					askToSetNewDefaultTsbasisLocation();
				}
				JavateskPlugin.storeTsbasisLocation();
			}
		}
	}
	
	private static void askToSetNewDefaultTsbasisLocation() {
		// Runs later on the UI thread. Both locations are read again when the dialog opens, not
		// when it was scheduled.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// if current location of the TESK Basis differs from the default one
				// ask if we should replace it to the default one ?
				IPath currentTsbasisLocation = JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH);
				IPath defaultTsbasisLocation = JavateskPlugin.getTsbasisLocation();
				if (MessageDialog.openQuestion(JavateskPlugin.getActiveShell(), 
						"New " + JAVATESK_TSBASIS + " default value.", 
						"JAVATESK_TSBASIS default location changed to '" + defaultTsbasisLocation + "'. " +
						"Whould you like to change custom JAVATESK_TSBASIS location '" + 
						currentTsbasisLocation + "' to new one?")) {
					try {
						JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
					} catch (JavaModelException e) {
						JavateskPlugin.getLogUtils().logInternalError(e);
					}
				}
			}
		});
	}

	public static void cleanGeneratedJavaFolder(IProject project) throws CoreException {
		IResource generatedJavaFolder = getGeneratedJavaFolder(project);
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry entry = getClasspathEntry(javaProject, generatedJavaFolder.getFullPath(), IClasspathEntry.CPE_SOURCE);
		// The project root is never offered for deletion, only removed from the build path.
		boolean showDeleteButton = generatedJavaFolder.exists() && (generatedJavaFolder.getType() != IResource.PROJECT);
		boolean showRemoveFromBuildpathButton = generatedJavaFolder.exists() && (entry != null);
		RemoveGeneratedJavaFolderDialog d = new RemoveGeneratedJavaFolderDialog(
				JavateskPlugin.getActiveShell(), 
				generatedJavaFolder,
				showRemoveFromBuildpathButton,
				showDeleteButton);
		// The dialog is shown only when there is a choice to make. syncExec blocks until it
		// closes, so the settings read below hold the user's answers.
		if (showDeleteButton || showRemoveFromBuildpathButton) {
			// there is a 'delete old generated java folder' question
			// ask user if old generated files should be removed
			JavateskPlugin.getDisplay().syncExec(d);
		}
		IDialogSettings settings = JavateskPlugin.getDefault().getDialogSettings();
		if (showRemoveFromBuildpathButton && 
				settings.getBoolean(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH)) {
			// The buildpath entry is removed before the folder is deleted. Each step runs only if
			// its button was shown and chosen.
			removeClasspathEntry(javaProject, entry);
		}
		if (showDeleteButton && 
			settings.getBoolean(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_DELETED)) {
			generatedJavaFolder.delete(true, null);
		}
	}
	
	public static IStatus validateGeneratedJavaFolder(IProject project, IResource generatedJavaFolder) throws JavaModelException {
		IPath generatedJavaFolderPath = generatedJavaFolder.getFullPath();
		// The workspace path check runs only for real subfolders; the project root is a
		// one-segment path and is accepted as is.
		if (!generatedJavaFolderPath.equals(project.getFullPath())) {
		    IWorkspace workspace = ResourcesPlugin.getWorkspace();
		    IStatus status= workspace.validatePath(generatedJavaFolderPath.toString(), IResource.FOLDER);
		    if (!status.isOK()) {
				String message = Messages.bind(
						Messages.JavateskBuilder_InvalidFolderMessage,
						generatedJavaFolderPath, status.getMessage());		    		
		    	return new Status(IStatus.ERROR, JavateskPlugin.ID, 0, message, null);
		    }
		}
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry entry = JavaCore.newSourceEntry(generatedJavaFolderPath);
		// Only the single new entry is checked against the output location, not the project's
		// whole classpath.
		IStatus status = JavaConventions.validateClasspath(javaProject, new IClasspathEntry[] {entry}, javaProject.getOutputLocation());
		if (!status.isOK()) {
			return status;
		}
		// The empty message is turned into null by applyToStatusLine, which clears any previous
		// text.
		return new Status(IStatus.OK, JavateskPlugin.ID, 0, "", null);
	}
	
	/**
	 * Remove java builder properties from project.
	 * @param project
	 * @throws CoreException
	 */
	public static void deconfigureProject(IProject project) throws CoreException {
		// Deconfiguration order: TSBASIS entry, then the generated folder (which may ask the
		// user), then the copy filters.
		removeTsbasis(project);
		cleanGeneratedJavaFolder(project);
		removeExtraResourceFilter(project);
	}
	
	/**
	 * Clean 'To be copied' field in 
	 * 'Java Build Path|Build Configuration|Copy resources to output folder' 
	 * property field.
	 * @param project
	 * @throws CoreException
	 */
	public static void removeExtraResourceFilter(IProject project)	throws CoreException {
		// Holds the comma-separated filters this plugin added to the JDT resource copy exclusion
		// option.
		String contentTypeFilters = project.getPersistentProperty(JAVATESK_BUILD_RESOURCE_COPY_FILTER);
		if (contentTypeFilters != null) {
			StringTokenizer tokenizer = new StringTokenizer(contentTypeFilters, ",");
			// convert to set
			Set contentTypeFiltersSet = new HashSet();
			while (tokenizer.hasMoreTokens()) {
				contentTypeFiltersSet.add(tokenizer.nextToken());
			}
			IJavaProject javaProject = JavaCore.create(project);
			String projectCopyResourceFilter = javaProject.getOption(
					JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, true);
			if (projectCopyResourceFilter != null) {
				String newProjectCopyResourceFilter = "";
				tokenizer = new StringTokenizer(projectCopyResourceFilter, ",");
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					// Only recorded filters are dropped. For example, option "*.launch,*.x,*.y"
					// with recorded "*.x" becomes "*.launch,*.y".
					if (!contentTypeFiltersSet.contains(token)) {
						if (!newProjectCopyResourceFilter.equals("")) {
							newProjectCopyResourceFilter += ",";
						}
						newProjectCopyResourceFilter += token;
					}
				}
				Map options = javaProject.getOptions(true);
				options.put(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER,
						newProjectCopyResourceFilter);
				javaProject.setOptions(options);
			}
			// The record is cleared even when the project has no filter option, so a second call
			// does nothing.
			project.setPersistentProperty(JAVATESK_BUILD_RESOURCE_COPY_FILTER, null);
		}
	}

	public static void removeTsbasis(IProject project) throws JavaModelException {
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry tsbasisEntry = getClasspathEntry(javaProject, JAVATESK_TSBASIS_PATH, IClasspathEntry.CPE_VARIABLE);
		if (tsbasisEntry != null) {
			removeClasspathEntry(javaProject, tsbasisEntry);
		}
	}
	
	/**
	 * Returns class path entry with given path and kind in javaProject,
	 * or null if not available.
	 */
	public static IClasspathEntry getClasspathEntry(IJavaProject javaProject, IPath path,
			int kind) throws JavaModelException {
		IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
		for (int i = 0; i < rawClasspath.length; i++) {
			IClasspathEntry entry = rawClasspath[i];
			// Paths are compared through their java.io.File forms, so a trailing separator on
			// either side does not prevent a match.
			if (entry.getEntryKind() == kind && entry.getPath().toFile().equals(path.toFile())) {
				return entry;
			}
		}
		return null;
	}


	public static void removeClasspathEntry(IJavaProject javaProject, IClasspathEntry entry) throws JavaModelException {
		Collection newRawClasspath = new LinkedList();
		IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
		for (int i = 0; i < rawClasspath.length; i++) {
			IClasspathEntry curEntry = rawClasspath[i];
			// Every entry equal to the given one is dropped, including duplicates.
			if (!curEntry.equals(entry)) {
				newRawClasspath.add(curEntry);
			}
		}
		javaProject.setRawClasspath(
				(IClasspathEntry[])newRawClasspath.toArray(new IClasspathEntry[newRawClasspath.size()]), 
				null);
	}


	/**
	 * Get folder for generated 
	 * java content (default if the property is not set).
	 */
	public static IResource getGeneratedJavaFolder(IProject project) throws CoreException {
			// if this property doesn't set - use default
			String folder = project.getPersistentProperty(
					new QualifiedName(JavateskPlugin.ID, 
							GENRATED_FILES_FOLDER_PROP_NAME));
			// The default applies only when the property is unset. A stored empty string selects
			// the project root.
			if (folder == null) {
				folder = DEFAULT_GENERATED_FILES_FOLDER;
			}
			if (folder.equals("")) {
				return project;
			} else {
				return project.getFolder(folder);
			}
	}
	
	public void dispose() {
		// Unregisters the workspace listener added in createContents so it stops revalidating a
		// closed page.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		super.dispose();
	}
}
