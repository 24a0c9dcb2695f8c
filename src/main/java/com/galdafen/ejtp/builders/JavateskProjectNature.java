package com.galdafen.ejtp.builders;

import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.build.BuildersConfuguration;
import com.galdafen.cltk.core.build.CLTKProjectNature;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;
import com.galdafen.ejtp.properties.JavateskProjectPropertiesPage;
import com.galdafen.ejtp.source.SourceProcessor;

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

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

/**
 * Project nature for projects part of the "JavaTESK" nature.
 * 
 * Projects with this nature contain the classpath reference of:
 * <li>$JAVATESK_TSBASIS: This variable should be defined to point to the TS basis library.</li>
 * and a source folder for generated Java files.
 * 
 * Resources with sejdt.contentType.javateskSource content type are excluded from resource copying of the Java builder.
 * 
 * During configuration the JavaTESK system library is removed from the Java build path and the tsbasis variable is
 * added instead.
 * 
 */
public class JavateskProjectNature extends CLTKProjectNature
{

  /*
   * (non-Javadoc)
   * @see com.galdafen.cltk.core.build.CLTKProjectNature#configure()
   */
  @SuppressWarnings("synthetic-access")
  @Override
  public void configure() throws CoreException
  {
    super.configure();
    updateExtraResourceFilter(getProject());
    addTsbasis(getProject());
    IStatus status = configureGeneratedJavaFolder(getProject(), getGeneratedJavaFolder(getProject()));
    // On an invalid folder nothing is created. The property page opens later on the UI thread so
    // configure does not block, and configuration still continues.
    if (!status.isOK())
      JavateskPlugin.getDisplay().asyncExec(new Runnable()
      {
        public void run()
        {
          PropertyDialog propDlg = PropertyDialog.createDialogOn(JavateskPlugin.getActiveShell(),
              JavateskProjectPropertiesPage.ID, JavateskProjectNature.this.getProject());
          propDlg.open();
        }
      });
    // The build state is created before the build below, which uses that builder id.
    BuildDataFactory.getDefault().createPersistentBuildState(SourceProcessor.BUILDER_ID, getProject());
    getProject().build(IncrementalProjectBuilder.CLEAN_BUILD, null);
    getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /*
   * (non-Javadoc)
   * @see com.galdafen.cltk.core.build.CLTKProjectNature#deconfigure()
   */
  @Override
  public void deconfigure() throws CoreException
  {
    // The generated folder is cleaned while its property still names it. Markers of the builder's
    // problem type are removed at every depth.
    super.deconfigure();
    removeTsbasis(getProject());
    cleanGeneratedJavaFolder(getProject());
    removeExtraResourceFilter(getProject());
    removeOldBuilders();
    BuildDataFactory.getDefault().discardBuildData(SourceProcessor.BUILDER_ID, getProject());
    String markerType = BuildersConfuguration.getDefault().getBuildProblemMarkerType(SourceProcessor.BUILDER_ID);
    getProject().deleteMarkers(markerType, true, IResource.DEPTH_INFINITE);
  }

  /**
   * Rebuilds the build spec without the listed builder ids and keeps the order of the rest. A
   * project without them is rewritten unchanged.
   */
  private void removeOldBuilders() throws CoreException
  {
    ArrayList<String> deprBuilderIds = new ArrayList<String>();
    ArrayList<ICommand> result = new ArrayList<ICommand>();

    deprBuilderIds.add("com.galdafen.ejtp.JavateskProjectConfigureBuilder");
    deprBuilderIds.add("com.galdafen.ejtp.builder.Javatesk");

    ICommand[] cmds = getProject().getDescription().getBuildSpec();
    for (ICommand cmd : cmds)
      if (!deprBuilderIds.contains(cmd.getBuilderName()))
        result.add(cmd);

    // The description is fetched again, and this copy receives the filtered spec.
    IProjectDescription projDesk = getProject().getDescription();
    projDesk.setBuildSpec(result.toArray(new ICommand[0]));
    getProject().setDescription(projDesk, null);
  }

  public static final String JAVATESK_TSBASIS = "JAVATESK_TSBASIS";

  public static IPath JAVATESK_TSBASIS_PATH = new Path(JAVATESK_TSBASIS);

  public static final String GENRATED_FILES_FOLDER_PROP_NAME = "builder.GeneratedFilesFolderProp";
  public static final String DEFAULT_GENERATED_FILES_FOLDER = "javatesk-generated";

  public static final String JAVATESK_LIBRARY = "JavaTESK System Library";
  public static final IPath JAVATESK_LIBRARY_PATH = new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(JAVATESK_LIBRARY);
  // Prefixed with the JAVATESK plugin id
  private static final QualifiedName JAVATESK_BUILD_RESOURCE_COPY_FILTER = new QualifiedName(JavateskPlugin.ID,
      "builder.ResourceCopyFilter");

  /**
   * Builds "*.ext" patterns from the content type's extensions plus its plain file names. For
   * example, extensions {a, b} and name {X} give "*.a", "*.b" and "X". The full set is kept in a
   * persistent property so removeExtraResourceFilter can take exactly these back.
   */
  public static void updateExtraResourceFilter(IProject project) throws CoreException
  {
    // Get filter patterns for source content types
    IContentTypeManager ctm = Platform.getContentTypeManager();
    IContentType ct = ctm.getContentType(JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE);
    String[] specs = ct.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
    Set<String> contentTypeFilters = new HashSet<String>();
    for (int i = 0; i < specs.length; i++)
      contentTypeFilters.add("*." + specs[i]);
    specs = ct.getFileSpecs(IContentType.FILE_NAME_SPEC);
    contentTypeFilters.addAll(Arrays.asList(specs));
    // remove old resource filter
    removeExtraResourceFilter(project);

    // string to be stored in property
    String contentTypeFiltersString = "";
    // add content type filters first
    Iterator<String> contentTypeFiltersIterator = contentTypeFilters.iterator();
    // Comma-joined with no trailing comma. HashSet order is unspecified, and an empty set stores
    // "".
    while (contentTypeFiltersIterator.hasNext())
    {
      if (!contentTypeFiltersString.equals(""))
        contentTypeFiltersString = contentTypeFiltersString + ",";
      contentTypeFiltersString = contentTypeFiltersString + contentTypeFiltersIterator.next();
    }
    // and save it to persistent property
    project.setPersistentProperty(JAVATESK_BUILD_RESOURCE_COPY_FILTER, contentTypeFiltersString);

    // get filter patterns for java project
    IJavaProject javaProject = JavaCore.create(project);
    String projectCopyResourceFilter = javaProject.getOption(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, true);
    // exclude already existing filters
    if (projectCopyResourceFilter != null)
    {
      StringTokenizer tokenizer = new StringTokenizer(projectCopyResourceFilter, ",");
      while (tokenizer.hasMoreTokens())
      {
        String token = tokenizer.nextToken();
        // Patterns the Java filter already holds are not appended a second time.
        contentTypeFilters.remove(token);
      }
    }
    // add resource filters
    Iterator<String> contentTypeFiltersIter = contentTypeFilters.iterator();
    while (contentTypeFiltersIter.hasNext())
    {
      String contentTypeFilter = contentTypeFiltersIter.next();
      // A null or blank filter is replaced outright, so it never starts with a comma.
      if ((projectCopyResourceFilter == null) || (projectCopyResourceFilter.trim().length() == 0))
        projectCopyResourceFilter = contentTypeFilter;
      else
        projectCopyResourceFilter = projectCopyResourceFilter + "," + contentTypeFilter;
    }
    // and store filters to java project options
    Map<String, String> options = javaProject.getOptions(true);
    options.put(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, projectCopyResourceFilter);
    javaProject.setOptions(options);
  }

  public static void removeExtraResourceFilter(IProject project) throws CoreException
  {
    // get persistend extra resource filter property for this project
    String contentTypeFilters = project.getPersistentProperty(JAVATESK_BUILD_RESOURCE_COPY_FILTER);
    if (contentTypeFilters != null)
    {
      // create set of filters to be removed
      StringTokenizer tokenizer = new StringTokenizer(contentTypeFilters, ",");
      Set<String> contentTypeFiltersSet = new HashSet<String>();
      while (tokenizer.hasMoreTokens())
      {
        contentTypeFiltersSet.add(tokenizer.nextToken());
      }
      // get filters from java project
      IJavaProject javaProject = JavaCore.create(project);
      String projectCopyResourceFilter = javaProject.getOption(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, true);
      if (projectCopyResourceFilter != null)
      {
        // exclude filters from the filter set
        String newProjectCopyResourceFilter = "";
        tokenizer = new StringTokenizer(projectCopyResourceFilter, ",");
        while (tokenizer.hasMoreTokens())
        {
          String token = tokenizer.nextToken();
          // Tokens are matched by exact text. StringTokenizer does not trim, so a pattern
          // surrounded by spaces is kept.
          if (!contentTypeFiltersSet.contains(token))
          {
            if (!newProjectCopyResourceFilter.equals(""))
              newProjectCopyResourceFilter = newProjectCopyResourceFilter + ",";
            newProjectCopyResourceFilter = newProjectCopyResourceFilter + token;
          }
        }
        // store new filter set
        Map<String, String> options = javaProject.getOptions(true);
        options.put(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, newProjectCopyResourceFilter);
        javaProject.setOptions(options);
      }
      // clear old filter property
      project.setPersistentProperty(JAVATESK_BUILD_RESOURCE_COPY_FILTER, null);
    }

  }

  /**
   * Creates the JAVATESK_TSBASIS classpath variable. If the variable doesn't exists it is created as setted to JAVATESK
   * default tsbasis location. If the variable already exists and its previous value is equal to the default value, the
   * variable's value is updated to the current default.
   * 
   * @throws JavaModelException
   */
  public static void initTsbasisVariable() throws JavaModelException
  {
    IPath defaultTsbasisLocation = JavateskPlugin.getTsbasisLocation();
    IPath currentTsbasisLocation = JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH);
    if (currentTsbasisLocation == null)
      JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
    else
    {
      IPath previousDefaultTsbasisLocation = JavateskPlugin.getStoredTsbasisLocation();
      // default tsbasis location was changed
      if (!defaultTsbasisLocation.equals(previousDefaultTsbasisLocation))
      {
        // if prev tsbasis loaction was default (was not changed by user), we can change without user
        // notification
        if (previousDefaultTsbasisLocation.equals(JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH)))
          JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
        // else we ask user what to do
        else
          askToSetNewDefaultTsbasisLocation();

        // Stored whenever the default changed, even when the user is asked. The dialog answer
        // comes asynchronously and does not affect this.
        JavateskPlugin.storeTsbasisLocation();
      }
    }
  }

  /**
   * Adds TS basis variable path to path from JavaTESK plugin to the Raw CLASSPATH of Java project
   * 
   * @param project -
   *          JavaTESK project
   * @throws JavaModelException
   * @throws CoreException
   */
  public static void addTsbasis(IProject project) throws JavaModelException, CoreException
  {
    // Repeat calls are harmless: the library is removed only if present, and the variable is added
    // only if absent.
    IJavaProject javaProject = JavaCore.create(project);

    // Remove the javatesk library from the build path, if present.
    IClasspathEntry javateskLibrary = getClasspathEntry(javaProject, JAVATESK_LIBRARY_PATH, IClasspathEntry.CPE_CONTAINER);
    if (javateskLibrary != null)
    {
      removeClasspathEntry(javaProject, javateskLibrary);
    }

    // Add the tsbasis if needed
    if (getClasspathEntry(javaProject, JAVATESK_TSBASIS_PATH, IClasspathEntry.CPE_VARIABLE) == null)
    {
      // Variable entry with no source attachment, appended at the end of the classpath.
      IClasspathEntry entry = JavaCore.newVariableEntry(JAVATESK_TSBASIS_PATH, null, null);

      addClasspathEntry(javaProject, entry);
    }
  }

  /**
   * Remove TS basis variable path to path from JavaTESK plugin from the Raw CLASSPATH of Java project
   * 
   * @param project -
   *          JavaTESK project
   * @throws JavaModelException
   */
  public static void removeTsbasis(IProject project) throws JavaModelException
  {
    IJavaProject javaProject = JavaCore.create(project);

    IClasspathEntry tsbasisEntry = getClasspathEntry(javaProject, JAVATESK_TSBASIS_PATH, IClasspathEntry.CPE_VARIABLE);

    if (tsbasisEntry != null)
      removeClasspathEntry(javaProject, tsbasisEntry);
  }

  /**
   * Method addClasspathEntry.
   * 
   * @param javaProject
   * @param entry
   * @throws JavaModelException
   */
  public static void addClasspathEntry(IJavaProject javaProject, IClasspathEntry entry) throws JavaModelException
  {
    // Always appends and does no duplicate check. Callers look the entry up first.
    IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
    IClasspathEntry[] newRawClasspath = new IClasspathEntry[rawClasspath.length + 1];
    System.arraycopy(rawClasspath, 0, newRawClasspath, 0, rawClasspath.length);
    newRawClasspath[rawClasspath.length] = entry;
    javaProject.setRawClasspath(newRawClasspath, null);
  }

  /**
   * Method getClasspathEntry.
   * 
   * @param javaProject
   * @param path
   * @param kind
   * @return IClasspathEntry
   * @throws JavaModelException
   */
  public static IClasspathEntry getClasspathEntry(IJavaProject javaProject, IPath path, int kind) throws JavaModelException
  {
    IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
    for (int i = 0; i < rawClasspath.length; i++)
    {
      IClasspathEntry entry = rawClasspath[i];
      // Paths are compared as java.io.File objects, so equality follows the platform's file rules,
      // such as case on Windows. The first match of the kind is returned, or null if there is
      // none.
      if (entry.getEntryKind() == kind && entry.getPath().toFile().equals(path.toFile()))
        return entry;
    }
    return null;
  }

  /**
   * Method removeClasspathEntry.
   * 
   * @param javaProject
   * @param entry
   * @throws JavaModelException
   */
  public static void removeClasspathEntry(IJavaProject javaProject, IClasspathEntry entry) throws JavaModelException
  {
    // Drops every entry equal to the given one and keeps the order of the rest.
    Collection<IClasspathEntry> newRawClasspath = new LinkedList<IClasspathEntry>();
    IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
    for (int i = 0; i < rawClasspath.length; i++)
    {
      IClasspathEntry curEntry = rawClasspath[i];
      if (!curEntry.equals(entry))
        newRawClasspath.add(curEntry);
    }
    javaProject.setRawClasspath(newRawClasspath.toArray(new IClasspathEntry[newRawClasspath.size()]), null);
  }

  /**
   * No property means the default folder name. An empty string means the project root itself is
   * the generated source folder.
   */
  public static IResource getGeneratedJavaFolder(IProject project) throws CoreException
  {
    String folder = project.getPersistentProperty(new QualifiedName(JavateskPlugin.ID, GENRATED_FILES_FOLDER_PROP_NAME));
    if (folder == null)
    {
      folder = DEFAULT_GENERATED_FILES_FOLDER;
    }
    if (folder.equals(""))
    {
      return project;
    }
    // else
    return project.getFolder(folder);
  }

  public static IStatus configureGeneratedJavaFolder(IProject project, IResource generatedJavaFolder) throws CoreException
  {
    // Validate the folder path and the resulting classpath
    IStatus status = validateGeneratedJavaFolder(project, generatedJavaFolder);
    if (!status.isOK())
    {
      return status;
    }
    // else
    // Refresh the project before creating any folder or deleting any
    // folder!
    project.refreshLocal(IProject.DEPTH_INFINITE, null);
    IJavaProject javaProject = JavaCore.create(project);
    // Recover the old generated folder so that it can be cleaned up if we
    // are changing the generated folder
    IResource oldGeneratedJavaFolder = getGeneratedJavaFolder(project);

    if (!oldGeneratedJavaFolder.equals(generatedJavaFolder))
    {
      // Clean up old folder
      cleanGeneratedJavaFolder(project);
      // Set property
      project.setPersistentProperty(new QualifiedName(JavateskPlugin.ID, GENRATED_FILES_FOLDER_PROP_NAME),
          generatedJavaFolder.getProjectRelativePath().toOSString());
    }

    // Create folder, and its missing parents
    if (!generatedJavaFolder.exists())
    {
      CoreUtility.createFolder((IFolder) generatedJavaFolder, false, true, null);
    }
    // Add to build path if it is not there
    if (getClasspathEntry(javaProject, generatedJavaFolder.getFullPath(), IClasspathEntry.CPE_SOURCE) == null)
    {
      // Exclude nested entries from the new entry and the new folder from enclosing source entries
      List<IClasspathEntry> rawClasspath = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
      List<IClasspathEntry> updated = new LinkedList<IClasspathEntry>();
      List<IPath> newEntryExclusionPatterns = new LinkedList<IPath>();
      for (Iterator<IClasspathEntry> i = rawClasspath.iterator(); i.hasNext();)
      {
        IClasspathEntry entry = i.next();
        // Source entries nested inside the new folder become exclusions of the new entry. For
        // example, folder /P/gen and entry /P/gen/sub give the pattern "sub/".
        if (generatedJavaFolder.getFullPath().isPrefixOf(entry.getPath()))
          newEntryExclusionPatterns.add(entry.getPath().removeFirstSegments(generatedJavaFolder.getFullPath().segmentCount())
              .addTrailingSeparator());
        // Source entries that enclose the new folder get it added as an exclusion unless already
        // present. For example, entry /P and folder /P/gen add "gen/" to /P.
        if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getPath().isPrefixOf(generatedJavaFolder.getFullPath()))
        {
          // Add exclusion filter
          IPath[] exclusionPatterns = entry.getExclusionPatterns();
          IPath relativePath = generatedJavaFolder.getFullPath().removeFirstSegments(entry.getPath().segmentCount())
              .addTrailingSeparator();
          if (!Arrays.asList(exclusionPatterns).contains(relativePath))
          {
            // Remove old entry
            i.remove();
            // Create new entry
            IPath[] newExclusionPatterns = new IPath[exclusionPatterns.length + 1];
            System.arraycopy(exclusionPatterns, 0, newExclusionPatterns, 0, exclusionPatterns.length);
            newExclusionPatterns[exclusionPatterns.length] = relativePath;
            updated.add(JavaCore.newSourceEntry(entry.getPath(), entry.getInclusionPatterns(), newExclusionPatterns, entry
                .getOutputLocation(), entry.getExtraAttributes()));
          }
        }
      }
      // Rewritten enclosing entries are appended after the untouched ones, so their position in
      // the classpath moves to the end, before the new entry.
      rawClasspath.addAll(updated);
      // Add new entry;
      rawClasspath.add(JavaCore.newSourceEntry(generatedJavaFolder.getFullPath(), newEntryExclusionPatterns
          .toArray(new IPath[newEntryExclusionPatterns.size()])));
      // Set classpath
      javaProject.setRawClasspath(rawClasspath.toArray(new IClasspathEntry[rawClasspath.size()]), null);
    }
    return Status.OK_STATUS;
  }

  private static void askToSetNewDefaultTsbasisLocation()
  {
    // Runs asynchronously so the caller is not blocked. Both locations are read again when the
    // dialog actually runs.
    Display.getDefault().asyncExec(new Runnable()
    {
      public void run()
      {
        IPath currentTsbasisLocation = JavaCore.getResolvedVariablePath(JAVATESK_TSBASIS_PATH);
        IPath defaultTsbasisLocation = JavateskPlugin.getTsbasisLocation();

        if (MessageDialog.openQuestion(JavateskPlugin.getActiveShell(), "New JAVATESK_TSBASIS default value.",
            "JAVATESK_TSBASIS default location changed to " + defaultTsbasisLocation
                + ".Whould you like to change custom JAVATESK_TSBASIS location " + currentTsbasisLocation + " to new one?"))
        {
          try
          {
            JavaCore.setClasspathVariable(JAVATESK_TSBASIS, defaultTsbasisLocation, null);
          } catch (JavaModelException e)
          {
            JavateskPlugin.getLogUtils().logInternalError(e);
          }
        }
      }
    });
  }

  /**
   * A generated folder equal to the project path skips validatePath, because the project root is
   * not a folder path and would fail an IResource.FOLDER check. Only the new source entry alone is
   * then checked against the output location.
   */
  public static IStatus validateGeneratedJavaFolder(IProject project, IResource generatedJavaFolder) throws JavaModelException
  {
    IPath generatedJavaFolderPath = generatedJavaFolder.getFullPath();
    if (!generatedJavaFolderPath.equals(project.getFullPath()))
    {
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      IStatus status = workspace.validatePath(generatedJavaFolderPath.toString(), IResource.FOLDER);
      if (!status.isOK())
      {
        String message = Messages.bind(Messages.JavateskBuilder_InvalidFolderMessage, generatedJavaFolderPath, status.getMessage());
        return new Status(IStatus.ERROR, JavateskPlugin.ID, 0, message, null);
      }
    }
    IJavaProject javaProject = JavaCore.create(project);
    IClasspathEntry entry = JavaCore.newSourceEntry(generatedJavaFolderPath);
    IStatus status = JavaConventions.validateClasspath(javaProject, new IClasspathEntry[] { entry }, javaProject.getOutputLocation());
    if (!status.isOK())
    {
      return status;
    }
    // The OK status carries an empty message.
    return new Status(IStatus.OK, JavateskPlugin.ID, 0, "", null);
  }

  public static void cleanGeneratedJavaFolder(IProject project) throws CoreException
  {
    IResource generatedJavaFolder = getGeneratedJavaFolder(project);
    IJavaProject javaProject = JavaCore.create(project);
    IClasspathEntry entry = getClasspathEntry(javaProject, generatedJavaFolder.getFullPath(), IClasspathEntry.CPE_SOURCE);
    // The project root is never offered for deletion, only for removal from the build path.
    boolean showDeleteButton = (generatedJavaFolder.exists() && generatedJavaFolder.getType() != IResource.PROJECT);
    boolean showRemoveFromBuildpathButton = (generatedJavaFolder.exists() && entry != null);
    RemoveGeneratedJavaFolderDialog d = new RemoveGeneratedJavaFolderDialog(JavateskPlugin.getActiveShell(), generatedJavaFolder,
        showRemoveFromBuildpathButton, showDeleteButton);
    if (showDeleteButton || showRemoveFromBuildpathButton)
    {
      // syncExec waits for the dialog, so its return code and settings are final below. When
      // neither option applies, no dialog is shown and both flags stay false.
      JavateskPlugin.getDisplay().syncExec(d);
    }
    if (d.getReturnCode() == Window.OK)
    {
      IDialogSettings settings = JavateskPlugin.getDefault().getDialogSettings();
      // The user's choices are read from the plugin dialog settings under these keys.
      if (showRemoveFromBuildpathButton
          && settings.getBoolean(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH))
      {
        removeClasspathEntry(javaProject, entry);
      }
      if (showDeleteButton && settings.getBoolean(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_DELETED))
      {
        generatedJavaFolder.delete(true, null);
      }
    }
  }

}
