/*
 * Translates Javatesk sources into Java files in the project's generated-Java folder, then starts
 * the JDT Java builder on the result. build drives the flow: computeClasspath fills the
 * translator's source and class paths from the JDT classpath, and SEJavac translates the required
 * sources while JavateskProblemMarkersBuilder turns its messages into markers. The compilation
 * units left in Storage then feed dependency records, package-name checks and derived-resource
 * records in BuildState. getSourceAndTargetContainers pairs each JDT source folder with the
 * generated folder and stores its include and exclude patterns in containerToFilter, and
 * acceptSourceResource reads those filters. getRequiredProjects lists the other workspace projects
 * whose classpath entries this project uses.
 */
package com.galdafen.ejtp.builders;

import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.eclipse.cci.MonitorUtils;
import com.galdafen.eclipse.cci.builder.BuildState;
import com.galdafen.eclipse.cci.builder.CommonIncrementalProjectBuilder;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;
import com.galdafen.java5.Java5;
import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.javatesk.SEJavac;
import com.galdafen.javatesk.semantics.descriptors.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.util.Util;
import org.eclipse.osgi.util.NLS;

/**
 * The "restriction" suppression covers the JDT internal classes JavaModel and Util used below.
 */
@SuppressWarnings("restriction")
public class JavateskIncrementalBuilder extends
        CommonIncrementalProjectBuilder {
    public static final String ID = "com.galdafen.ejtp.builder.Javatesk";

    /**
     * Marker type for every problem this builder reports, whether from the package-name check here
     * or from translator messages in JavateskProblemMarkersBuilder.
     */
    public static final String JAVATESK_PROBLEM_MARKER = "com.galdafen.ejtp.marker.Problem";

    protected String[] getMarkerIds() {
        return new String[] { JAVATESK_PROBLEM_MARKER };
    }

    /**
     * No requirement is checked, and the method always reports success.
     */
    protected boolean checkBuildRequirements() throws CoreException {
        return true;
    }

    /**
     * Resolves a classpath entry to an absolute file-system path, or returns null when it cannot
     * be resolved.
     */
    private String getAbsolutePath(IClasspathEntry entry) {
        IPath path = entry.getPath();
        Object target = null;
        // JavaModel.getTarget is called through reflection because two signatures are tried. The
        // three-argument form (container, path, check existence) is tried first, then the
        // two-argument form if the first one yields nothing.
        Class javaModel = org.eclipse.jdt.internal.core.JavaModel.class;
        try {
            java.lang.reflect.Method getTargetMeth = javaModel.getMethod(
                    "getTarget", new Class[] { IContainer.class, IPath.class,
                            boolean.class });
            // A static method, so the receiver is null. Any reflection failure is swallowed and
            // leaves target null, which lets the fallback run.
            target = getTargetMeth.invoke(null, new Object[] {
                    ResourcesPlugin.getWorkspace().getRoot(), path, true });
        } catch (Exception ex) {
        }
        if (target == null) {
            try {
                java.lang.reflect.Method getTargetMeth = javaModel.getMethod(
                        "getTarget", new Class[] { IPath.class, boolean.class });
                target = getTargetMeth.invoke(null, new Object[] { path,
                        true });
            } catch (Exception ex) {
            }
        }
        // A workspace resource gives its local location and an external file gives its absolute
        // path. Any other target gives null, which callers skip.
        String absPath = null;
        if (target instanceof IResource) {
            absPath = ((IResource) target).getLocation().toOSString();
        } else if (target instanceof File) {
            absPath = ((File) target).getAbsolutePath();
        }
        return absPath;
    }

    /**
     * Walks the resolved classpath and adds absolute paths to the three Ant paths. build passes
     * the same Path object as both classpath and libpath.
     */
    private void computeClasspath(Path sourcepath, Path classpath, Path libpath,
            IJavaProject javaProject, boolean onlyExportedEntries)
            throws CoreException {
        // With false, JDT throws a JavaModelException on unresolved entries instead of skipping
        // them, and that exception reaches build as a CoreException.
        IClasspathEntry[] entries = javaProject.getResolvedClasspath(false);
        for (int i = 0; i < entries.length; i++) {
            IClasspathEntry entry = entries[i];

            String absPath = null;
            switch (entry.getEntryKind()) {
            case IClasspathEntry.CPE_LIBRARY:
                // Inside a required project, only exported libraries are visible, so unexported
                // ones are passed over by the empty statement.
                if (onlyExportedEntries
                        && !entry.isExported())
                    ;
                else if (entry.getPath().lastSegment().equals("rt.jar")) {
                    // Skip
                } else {
                    absPath = getAbsolutePath(entry);
                    if (absPath != null) {
                        libpath.setPath(absPath);
                    }
                }
                break;

            case IClasspathEntry.CPE_PROJECT:
                // Unexported project entries of a required project are ignored, the same as
                // unexported libraries.
                if (onlyExportedEntries
                        && !entry.isExported()) {

                } else {
                    // The entry path for a project is /name, and its string form is used as the
                    // project name.
                    IProject dp = ResourcesPlugin.getWorkspace().getRoot()
                            .getProject(entry.getPath().toString());
                    // Only Java projects are descended into. The recursive call passes true so
                    // that only that project's exported entries are added.
                    if (dp.hasNature(JavaCore.NATURE_ID)) {
                        IJavaProject djp = JavaCore.create(dp);
                        computeClasspath(sourcepath, classpath, libpath, djp,
                                true);
                    }
                }
                break;

            case IClasspathEntry.CPE_SOURCE:
                absPath = getAbsolutePath(entry);
                if (absPath != null) {
                    sourcepath.setPath(absPath);
                }
                // A source entry without its own output location falls back to the project's
                // default output folder; both are workspace paths inside the project.
                IPath outputLocation = entry.getOutputLocation() == null ? javaProject
                        .getOutputLocation()
                        : entry.getOutputLocation();
                // removeFirstSegments(1) drops the project-name segment of the workspace path
                // before appending to the project's disk location. For example, /proj/bin with the
                // project at /ws/proj gives /ws/proj/bin.
                classpath.setPath(javaProject.getProject().getLocation()
                        .append(outputLocation.removeFirstSegments(1)).toOSString());
                break;

            }

        }
    }


    /**
     * Schedules a background job that runs the JDT Java builder incrementally on the project, so
     * the freshly generated Java files get compiled.
     */
    private void buildGeneratedJava(final IProject project) {
        Job buildJavaJob = new Job(Messages.JavateskBuilder_RebuildJavaJob) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        MonitorUtils.beginTask(monitor,
                                                Messages.JavateskBuilder_RebuildJavaJob);
                        // Passing null arguments uses the Java builder's defaults. The sub-monitor
                        // takes 100 units of the job's monitor.
                        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                                JavaCore.BUILDER_ID, null,
                                MonitorUtils.subTask(monitor, null, 100));
                    } catch (CoreException e) {
                        // A failed JDT build is only logged, and the job still returns OK_STATUS.
                        JavateskPlugin.log(e);
                    } catch (OperationCanceledException e) {
                        return Status.CANCEL_STATUS;
                    } finally {
                        MonitorUtils.done(monitor);
                    }

                    return Status.OK_STATUS;
                }

                // Membership in the manual-build family lets code that waits on or cancels manual
                // builds treat this job the same way.
                public boolean belongsTo(Object family) {
                    return family == ResourcesPlugin.FAMILY_MANUAL_BUILD;
                }
            };
        // The workspace build rule keeps this job from running at the same time as other builds
        // holding that rule.
        buildJavaJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
                .buildRule());
        buildJavaJob.schedule();
    }
    

    /**
     * Translates the sources BuildState marks as needing a build, then rebuilds BuildState's
     * dependency and derived-resource information from what the translator recorded in Storage.
     * Finally, it hands the generated Java to the JDT builder.
     */
    protected void build(BuildState buildState) throws CoreException {

        IProject project = getProject();
        IJavaProject javaProject = JavaCore.create(project);

        SEJavac sejavac = new SEJavac();
        sejavac.setProject(new Project());
        // Translate-only mode is set, so SEJavac writes Java sources into destdir.
        sejavac.setTranslateOnly(true);
        computeClasspath(sejavac.createSourcepath(), sejavac.createClasspath(),
        		sejavac.createClasspath(), javaProject, false);
        sejavac.setDestdir(JavateskProjectConfigureBuilder
                .getGeneratedJavaFolder(project).getLocation()
                .toFile());
        // Source list
        Collection<File> sourceFiles = new LinkedList<File>();
        // Only resources whose names match the Javatesk source content type go to the translator.
        // Other required sources are passed over here.
        IResource[] buildRequiredSources = buildState.getBuildRequiredSources();
        for (int i = 0; i < buildRequiredSources.length; i++) {
        	if(MiscUtils.isNameBelongToContentType(buildRequiredSources[i].getName(), JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) {
        		sourceFiles.add(buildRequiredSources[i].getLocation().toFile());
        	}
        }
		// The compile list is an array of absolute files. If it is empty, SEJavac is still run.
		sejavac.setCompileList(sourceFiles.toArray(new File[sourceFiles
				.size()]));

        // List of messages receivers
        sejavac.setMessageBox(new JavateskProblemMarkersBuilder(
                this));

        // Compilation
        SEJavac.reset();
        try {
            sejavac.compile();
        } catch (BuildException e) {
            // Errors already reported with JavateskProblemMarkersBuilder
        } catch (Throwable e) {
            // Any other failure is logged as an internal error. The build then still refreshes the
            // output and records whatever units Storage holds.
            JavateskPlugin.getLogUtils().logInternalError(e);
        }

        // Refresh Java sources
        IResource generatedJavaFolder = JavateskProjectConfigureBuilder
                .getGeneratedJavaFolder(project);
        // The generated files were written directly to disk, so a deep refresh is needed before
        // findMember below and the JDT build can see them.
        generatedJavaFolder.refreshLocal(IResource.DEPTH_INFINITE, null);

        // Initialiaze dependencies
        buildState.initDependenciesInfo();

        // Record dependencies and derived resources.
        ICompilationUnit[] compilationUnits = Storage
                .getCompilationUnits();
        // Each unit gets dependencies or a dependency-error flag, and then, if it maps to a
        // Javatesk file in a source container, a package check and a derived-resource entry.
        for (ICompilationUnit cu : compilationUnits) {
            IPath dependant = org.eclipse.core.runtime.Path
                    .fromOSString(cu.getFile().getAbsolutePath());

            // A unit with dependency errors is recorded as such, and its dependencies are not
            // added.
            if (cu.hasDependencyError()) {
                buildState.addSourceWithDependencyErrors(dependant);
            } else {
                File[] dependencies = Storage
                        .getCompilationUnitDependencies(cu);
                for (int j = 0; j < dependencies.length; j++) {
                    IPath dependency = org.eclipse.core.runtime.Path
                            .fromOSString(dependencies[j].getAbsolutePath());
                    buildState.addDependency(dependant, dependency);
                }
            }
            // Maps the unit's disk file back to a workspace file inside one of the source
            // containers. A null result skips the package check and the derived-resource record.
            IResource sourceResource = getFile(
                    buildState.getSourceContainers(),
                    cu.getFile());

            if (sourceResource != null
                    && MiscUtils
                            .isNameBelongToContentType(sourceResource.getName(),
                                    JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) {

                // Checking the package name
                Java5.CompilationUnit cuSource = (Java5.CompilationUnit) cu.getSourceNode();
                Java5.PackageDeclaration cuPackage = cuSource
                        .getOptPackageDeclaration();
                // The declared package name is built by joining the identifiers with dots. For
                // example, a, b and c give "a.b.c", and a missing package declaration gives "".
                String cuPackageName = "";
                if (cuPackage != null) {
                    Java5.QualifiedIdentifier qid = cuPackage.getName();
                    for (int i = 0; i < qid.sizeIdentifierList(); i++) {
                        if (i > 0) {
                            cuPackageName += '.';
                        }
                        cuPackageName += qid.getIdentifierList(i).getValue();
                    }
                }

                IContainer sourceContainer = buildState
                        .getSourceContainer(sourceResource);
                if (sourceContainer == null) {
                    // Without a source container for the resource, neither the package check nor
                    // the derived-resource step can run, so the unit is skipped.
                    continue;
                }
                // The expected package comes from the folder path relative to the source
                // container. For example, /proj/src/a/b/X.sej under /proj/src (2 segments) gives
                // a/b, which becomes "a.b".
                IPath sourcePackagePath = sourceResource.getFullPath().
						removeFirstSegments(sourceContainer.getFullPath().segmentCount()).
						removeLastSegments(1);
                String sourcePackageName = sourcePackagePath.toString().replace(
                        '/', '.');
                if (!sourcePackageName.equals(cuPackageName)) {
                    // incorrect package need adding marker
                    IMarker marker = sourceResource
                            .createMarker(JAVATESK_PROBLEM_MARKER);
                    marker
                            .setAttribute(
                                    IMarker.MESSAGE,
                                    NLS
                                            .bind(
                                                    JavateskIncrementalBuilderMessages.incorrectPackageName,
                                                    cuPackageName,
                                                    sourcePackageName));
                    marker.setAttribute(IMarker.SEVERITY,
                            IMarker.SEVERITY_ERROR);
                    marker
                            .setAttribute(IMarker.LINE_NUMBER,
                                    (cuPackage == null) ? 1 : cuPackage
                                            .getStartPosition().getLine());
                }

                // Adding resource
                IContainer targetConatiner = buildState
                        .getTargetContainer(sourceContainer);
                if (targetConatiner == null)
                    continue;
                // The generated file is expected at target folder + declared package + source base
                // name + .java. For example, /proj/gen, a.b and X.sej give /proj/gen/a/b/X.java.
                IPath cuPackagePath = org.eclipse.core.runtime.Path
                        .fromOSString(cuPackageName.replace('.',
                                File.separatorChar));
                IPath derivedResourcePath = targetConatiner.getFullPath()
                        .append(cuPackagePath).append(
                                sourceResource.getFullPath()
                                        .removeFileExtension().lastSegment())
                        .addFileExtension("java");
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                IResource derivedResource = root.findMember(derivedResourcePath);
                // The derived link is only recorded when that file exists and is accessible after
                // the refresh above.
                if (derivedResource != null && derivedResource.isAccessible()) {
                    buildState.addDerivedResource(sourceResource,
                            derivedResource);
                }
            }
        }
        
        SEJavac.reset();
        
        // refresh jdt project
        buildGeneratedJava(project);
    }
    

    /**
     * findFilesForLocation can return several workspace files for one disk location. The first one
     * under any source container is returned, with containers checked in the given order, and null
     * if none match.
     */
    private IFile getFile(IContainer[] sourceContainers,
            File file) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IFile[] files = root.findFilesForLocation(org.eclipse.core.runtime.Path
                .fromOSString(file.getAbsolutePath()));
        for (IContainer c : sourceContainers) {
            for (IFile f : files) {
                if (c.getFullPath().isPrefixOf(f.getFullPath())) {
                    return f;
                }
            }
        }
        return null;
    }

    private char[][] convertPatternPaths(IPath entryPath, IPath[] patterns) {
        char[][] patternsChars = patterns == null || patterns.length == 0 ? null
                : new char[patterns.length][];
        for (int i = 0; i < patterns.length; i++) {
            patternsChars[i] = entryPath.append(patterns[i]).toString()
                    .toCharArray();
        }
        return patternsChars;
    }

    /**
     * Inclusion and exclusion patterns of one source entry. A null array means that kind of
     * pattern is absent.
     */
    private static class ContainerFilter {
        public char[][] inclusionPatterns;

        public char[][] exclusionPatterns;

    }

    /**
     * Filled by getSourceAndTargetContainers and read by acceptSourceResource, so filtering relies
     * on the map having been filled for the same container objects.
     */
    private Map containerToFilter = new HashMap();

    /**
     * Accepts Javatesk and Java source files unless the entry's patterns exclude them. Folders are
     * descended into unless excluded, and every other resource type gives NONE.
     */
    protected int acceptSourceResource(SourceAndTargetContainer container,
            IResourceProxy resourceProxy) {

        ContainerFilter filter = (ContainerFilter) containerToFilter
                .get(container);
        switch (resourceProxy.getType()) {
        case IResource.FILE:
            if (MiscUtils.isNameBelongToContentType(resourceProxy.getName(),
                    JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)
                    || MiscUtils
                            .isNameBelongToContentType(resourceProxy.getName(),
                                    JavateskPlugin.JAVA_SOURCE_CONTENT_TYPE)) {
                // Check file patterns

                if ((filter.exclusionPatterns != null)
                        || (filter.inclusionPatterns != null)) {
                    IResource resource = resourceProxy.requestResource();
                    if (!Util.isExcluded(resource, filter.inclusionPatterns,
                            filter.exclusionPatterns)) {
                        return 7;
                    }
                } else {
                    return 7;
                }
            }
            break;
        case IResource.FOLDER:
            // Check folder patterns
            if ((filter.exclusionPatterns != null)
                    && (filter.inclusionPatterns == null)) {
                IResource resource = resourceProxy.requestResource();
                if (Util.isExcluded(resource, filter.inclusionPatterns,
                        filter.exclusionPatterns)) {
                    return IResource.NONE;
                }
            }
            return 1;
        }
        return IResource.NONE;

    }

    /**
     * Rebuilds containerToFilter from scratch on each call, pairing every existing source folder
     * of the JDT classpath with the generated-Java folder as its target.
     */
    protected SourceAndTargetContainer[] getSourceAndTargetContainers()
            throws CoreException {
        containerToFilter.clear();
        IProject project = getProject();
        if (project == null || !project.isAccessible())
            return new SourceAndTargetContainer[0];
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null || workspaceRoot == null)
            return new SourceAndTargetContainer[0];

        IClasspathEntry[] entries = null;
        try {
            // With true, unresolved classpath entries are skipped instead of causing an error. A
            // JavaModelException is logged and yields no containers.
            entries = javaProject.getResolvedClasspath(true);
        } catch (JavaModelException e) {
            JavateskPlugin.log(e);
        }
        if (entries == null) {
            return new SourceAndTargetContainer[0];
        }

        IResource targetConatiner = JavateskProjectConfigureBuilder
                .getGeneratedJavaFolder(project);

        for (int i = 0; i < entries.length; i++) {
            IClasspathEntry entry = entries[i];

            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                IResource sourceContainer = workspaceRoot.findMember(entry
                        .getPath());

                // Source entries whose path no longer resolves to a container in the workspace are
                // left out.
                if (sourceContainer instanceof IContainer) {
                    ContainerFilter filter = new ContainerFilter();
                    filter.inclusionPatterns = convertPatternPaths(entry
                            .getPath(), entry.getInclusionPatterns());
                    filter.exclusionPatterns = convertPatternPaths(entry
                            .getPath(), entry.getExclusionPatterns());
                    containerToFilter.put(new SourceAndTargetContainer(
                            (IContainer) sourceContainer,
                            (IContainer) targetConatiner), filter);
                }
            }
        }

        Set sourceContainers = containerToFilter.keySet();
        return (SourceAndTargetContainer[]) sourceContainers
                .toArray(new SourceAndTargetContainer[sourceContainers.size()]);

    }

    protected IProject[] getRequiredProjects() {
        // Default behaviour.
        return getRequiredProjects(true);
    }

    /**
     * Collects the distinct projects this project's classpath refers to. With
     * includeBinaryPrerequisites, this also covers projects holding library entries, and a
     * classpath failure yields an empty array.
     */
    private IProject[] getRequiredProjects(boolean includeBinaryPrerequisites) {
        IProject currentProject = getProject();
        if (currentProject == null || !currentProject.isAccessible())
            return new IProject[0];
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IJavaProject javaProject = JavaCore.create(currentProject);
        if (javaProject == null || workspaceRoot == null)
            return new IProject[0];

        ArrayList projects = new ArrayList();
        try {
            IClasspathEntry[] entries = javaProject
                    .getResolvedClasspath(true);
            for (int i = 0, l = entries.length; i < l; i++) {
                IClasspathEntry entry = entries[i];
                IPath path = entry.getPath();
                IProject p = null;
                switch (entry.getEntryKind()) {
                case IClasspathEntry.CPE_PROJECT:
                    // getProject returns a handle even for a project that does not exist, so
                    // referenced but missing projects are listed too.
                    p = workspaceRoot.getProject(path.lastSegment()); // missing
                    // projects
                    // are
                    // considered
                    // too
                    break;
                case IClasspathEntry.CPE_LIBRARY:
                    // A library path with more than one segment whose first segment is another
                    // workspace project makes that project a prerequisite. For example,
                    // /other/lib/x.jar adds project "other".
                    if (includeBinaryPrerequisites && path.segmentCount() > 1) {
                        // some binary resources on the class path can come from
                        // projects that are not included in the project
                        // references
                        IResource resource = workspaceRoot.findMember(path
                                .segment(0));
                        if (resource instanceof IProject
                                && !getProject().equals(resource)) {
                            p = (IProject) resource;
                        }
                    }
                }
                // A linear contains check keeps each project only once, in first-seen order.
                if (p != null && !projects.contains(p)) {
                    projects.add(p);
                }
            }
        } catch (JavaModelException e) {
            return new IProject[0];
        }
        IProject[] result = new IProject[projects.size()];
        projects.toArray(result);
        return result;

    }

}
