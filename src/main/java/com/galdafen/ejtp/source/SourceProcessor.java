/*
 * Runs the SEJavac compiler over a project's sources in an Eclipse workspace and turns each
 * resulting compilation unit into a DOM translation unit that is handed to listeners. process
 * picks a path by kind. OUTLINE compiles files one at a time in makeOutline. CHECK and COMPILE
 * configure one compiler, build its paths from the JDT classpath through computeClasspath,
 * compile, then walk every unit held in Storage. processCompilationUnit keeps only units whose
 * workspace file was requested, building each DOM and recording its dependencies and derived
 * output path. The project and factory fields are set at the start of process and read by the
 * later steps.
 */
package com.galdafen.ejtp.source;

import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.build.BuildState;
import com.galdafen.cltk.core.build.BuildersConfuguration;
import com.galdafen.cltk.core.source.AbstractSourceProcessor;
import com.galdafen.cltk.core.source.IInputStreamProvider;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.DOMAccessException;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;
import com.galdafen.cltk.core.source.dom.TranslationUnitInfoAccessor;
import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.cltk.core.utils.WorkspaceUtils;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.builders.JavateskProjectNature;
import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.javatesk.DefaultInputStreamProvider;
import com.galdafen.javatesk.SEJavac;
import com.galdafen.javatesk.semantics.JattClassLoader;
import com.galdafen.javatesk.semantics.Utility;
import com.galdafen.javatesk.semantics.descriptors.Storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.dom4j.Element;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModel;

public class SourceProcessor extends AbstractSourceProcessor {

    /**
     * Used both to fetch the builder's BuildState and to choose which problem marker type is
     * cleared before compiling.
     */
    public static final String BUILDER_ID = "com.galdafen.ejtp.JavateskCLTKBuilder";

    /**
     * Assigned at the start of process; processCompilationUnit reads it, so it only works after
     * process has run.
     */
    private IProject project;
    
    /**
     * Assigned at the start of process and read by makeTranslationUnit whenever a DOM is built.
     */
    private ITranslationUnitFactory translationUnitFactory;
    
    public void process(IProject project, IPath[] buildRequiredSources, IInputStreamProvider inputStreamProvider, ITranslationUnitFactory translationUnitFactory, IProblemProcessor problemProcessor, ISourceProcessor.Kind kind) throws CoreException {
        long startTime = System.currentTimeMillis();
        this.project = project;
        this.translationUnitFactory = translationUnitFactory;
        // Outline requests return before initCompiler runs, so none of the kind-specific settings
        // below apply to them.
        if (kind == ISourceProcessor.Kind.OUTLINE) {
            makeOutline(project, buildRequiredSources, problemProcessor);
            return;
        }
        SEJavac sejavac = initCompiler();
        switch (kind) {
            // CHECK keeps the caller's source list and only turns on check-only and no-disjuncts
            // mode.
            case CHECK:
                sejavac.setCheckOnly(true);
                sejavac.setNoDisjuncts(true);
                for (IPath iPath : buildRequiredSources) {
                    System.out.println("check: " + iPath);
                }                
                break;
            case COMPILE:
                // COMPILE ignores the paths passed in and replaces them with the changed sources
                // recorded in this builder's BuildState.
                BuildState bstate = BuildDataFactory.getDefault().createBuildState(BUILDER_ID, project);
                buildRequiredSources = bstate.getChangedSources();
                for (IPath iPath : buildRequiredSources) {
                    System.out.println("translate: " + iPath);
                }                
                sejavac.setTranslateOnly(true);
                break;
        }
        IJavaProject javaProject = JavaCore.create(project);
        // Two separate paths come from createClasspath: the first receives source output folders
        // and the second receives libraries. Passing false includes this project's own entries
        // whether or not they are exported.
        computeClasspath(sejavac.createSourcepath(), sejavac.createClasspath(), sejavac.createClasspath(), javaProject, false);
        sejavac.setDestdir(getGeneratedJavaFolder(project).getLocation().toFile());
        List<File> sourceFiles = new LinkedList<File>();
        Set<IPath> buildRequiredSourcesToProcess = new HashSet<IPath>();
        for (IPath buildRequiredSource : buildRequiredSources) {
            // Only names of the Javatesk content type are compiled; other paths are reported on
            // standard error and skipped. Paths are workspace full paths, so dropping the first
            // segment turns "/proj/src/a/B" into the project-relative "src/a/B".
            if (MiscUtils.isNameBelongToContentType(buildRequiredSource.lastSegment(), JavateskPlugin.JAVATESK_SOURCE_CONTENT_TYPE)) {
                IResource r = project.findMember(buildRequiredSource.removeFirstSegments(1));
                if (r == null) {
                	// A path with no matching project member is reported through the plugin's log
                	// utilities.
                	JavateskPlugin.getLogUtils().throwCoreException("'" + buildRequiredSource + "' is not a memeber of project '" + project + "'", null);
                }
                // Clears earlier build problems on this file alone (DEPTH_ZERO), before the new
                // run reports its own through ProblemMessageReciever.
                r.deleteMarkers(BuildersConfuguration.getDefault().getBuildProblemMarkerType(BUILDER_ID), false, IResource.DEPTH_ZERO);
                sourceFiles.add(r.getLocation().toFile());
                // Records the workspace paths that may yield translation units; units from other
                // files are ignored later.
                buildRequiredSourcesToProcess.add(buildRequiredSource);
            } else {
                System.err.println("atempt to compile '" + buildRequiredSource + "' file");
            }
        }
        sejavac.setCompileList(sourceFiles.toArray(new File[0]));
        sejavac.setMessageBox(new ProblemMessageReciever(project, problemProcessor));
        // SEJavac's static state is reset again right before compiling.
        SEJavac.reset();
        try {
        	// COMPILE reads files from disk and swallows BuildException. CHECK maps each file back
        	// to a workspace resource and reads it through the caller's provider, falling back to
        	// plain file reading when no resource matches.
        	if (kind == ISourceProcessor.Kind.COMPILE) {
        		try {
        			sejavac.compile();
        		} catch (BuildException e) {
                }
        	} else {
        		sejavac.compile(new DefaultInputStreamProvider() {
                    @Override
                    public InputStream getInputStream(File file) throws IOException {
                        IResource[] files = WorkspaceUtils.findResourcesForLocation(project, Path.fromOSString(file.getAbsolutePath()));
                        if (files != null && files.length > 0) {
                            return inputStreamProvider.getInputStream(files[0].getFullPath());
                        }
                        return super.getInputStream(file);
                    }                            
                });
            }
        } catch (Throwable e) {
            // Any failure is only logged, so the units Storage holds are still processed below.
            JavateskPlugin.getLogUtils().logInternalError(e);
        }
        // Visits every unit in Storage, not only the requested ones; processCompilationUnit does
        // the filtering.
        for (ICompilationUnit cu : Storage.getCompilationUnits()) {
            processCompilationUnit(cu, sejavac.getDestdir(), buildRequiredSourcesToProcess);
        }
        // Only COMPILE writes generated files, so only then is the output folder refreshed for the
        // workspace to see them.
        if (kind == ISourceProcessor.Kind.COMPILE) {
            IResource generatedJavaFolder = getGeneratedJavaFolder(project);
            generatedJavaFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
        }
        System.out.println("Source process time for " + project.getName() + ": " + (System.currentTimeMillis() - startTime));
    }

    private SEJavac initCompiler() {
        SEJavac.reset();
        SEJavac sejavac = new SEJavac();
        // The compiler is given a new Ant Project, and a tab size of 1 so a tab counts as one
        // column in reported positions.
        sejavac.setProject(new Project());
        sejavac.setTabSize(1);
        return sejavac;
    }

    /**
     * Compiles each source on its own and loads its unit through Storage's class loader. Each call
     * gets a one-element set, so only that file can produce a translation unit.
     */
    private void makeOutline(IProject project, IPath[] buildRequiredSources, IProblemProcessor problemProcessor) throws CoreException {
        SEJavac sjc = new SEJavac();
        sjc.setProject(new Project());
        sjc.terminate();
        sjc.setMessageBox(new ProblemMessageReciever(project, problemProcessor));
        sjc.setDestdir(getGeneratedJavaFolder(project).getLocation().toFile());

        IJavaProject javaProject = JavaCore.create(project);
        computeClasspath(sjc.createSourcepath(), sjc.createClasspath(), sjc.createClasspath(), javaProject, false);
        for (IPath buildRequiredSource : buildRequiredSources) {
            // The file's own location, also for a project stored outside the workspace root.
            IPath cuPath = project.getWorkspace().getRoot().getFile(buildRequiredSource).getLocation();
            sjc.setCompileList(new File[] {cuPath.toFile()});
            sjc.compile();
            JattClassLoader cl = Storage.getClassLoader();
            // A missing class loader means no unit can be loaded, so this fails with a
            // CoreException naming the plugin.
            if (cl == null) {
                throw new CoreException(new Status(
                        IStatus.ERROR, JavateskPlugin.ID, "Class loader is null"));
            }
            ICompilationUnit cu = cl.loadSourceFile(cuPath.toFile());
            HashSet<IPath> s = new HashSet<IPath>();
            s.add(buildRequiredSource);
            processCompilationUnit(cu, sjc.getDestdir(), s);
        }
    }

    /**
     * One file location can map to several workspace resources, for example through linked
     * folders. The first resource whose full path was requested gets the translation unit, and the
     * break keeps the same unit from being emitted twice.
     */
    private void processCompilationUnit(ICompilationUnit cu, File destDir, Set<IPath> buildRequiredSourcesToProcess) throws CoreException {
        IPath location = Path.fromOSString(cu.getFile().getAbsolutePath());
        IResource[] files = WorkspaceUtils.findResourcesForLocation(project, location);
        for (IResource file : files) {
            if (buildRequiredSourcesToProcess.contains(file.getFullPath())) {
                Element translationUnit = makeTranslationUnit(cu);
                try {
                    TranslationUnitInfoAccessor tua = new TranslationUnitInfoAccessor(translationUnit);
                    tua.setFullPath(file.getFullPath());
                    tua.setRebuildRequired(false);

                    // Dependency files become OS-path IPaths, so they hold file-system locations
                    // rather than workspace paths.
                    IPath deps[] = new IPath[Storage.getCompilationUnitDependencies(cu).length];
                    for (int i = 0; i < deps.length; i++) {
                        deps[i] = Path.fromOSString(Storage.getCompilationUnitDependencies(cu)[i].getAbsolutePath());
                    }
                    tua.setDependencies(deps);

                    tua.setDerivedResources(new IPath[]{getDerivedPath(cu, destDir, file)});
                } catch (DOMAccessException e) {
                	// DOM access errors and all other exceptions are both rethrown as
                	// CoreExceptions with the same message.
                	JavateskPlugin.getLogUtils().throwCoreException("Unexpected exception", e);
                } catch (Exception e) {
                	JavateskPlugin.getLogUtils().throwCoreException("Unexpected exception", e);
                }
                // Listeners are notified only after the path, rebuild flag, dependencies and
                // derived resource have been written into the element.
                fireTranslationUnitCreated(translationUnit);
                break;
            }
        }
    }

    private Element makeTranslationUnit(ICompilationUnit cu) {
        // The visitor walks the unit's source AST and fills the builder, which then holds the
        // finished translation unit element.
        JavateskDOMBuilder javateskDOMBuilder = new JavateskDOMBuilder(translationUnitFactory);
        JavateskASTVisitor javateskASTVisitor = new JavateskASTVisitor(javateskDOMBuilder);
        cu.getSourceNode().accept(javateskASTVisitor);
        return javateskDOMBuilder.getTranslationUnit();
    }

    private IPath getDerivedPath(ICompilationUnit cu, File destDir, IResource file) throws IOException, CoreException {
        IProject p = file.getProject();
        // Turns the compiler's target file into a workspace path. With project location "/ws/proj"
        // (2 segments) and target "/ws/proj/gen/a/B", removing 2 segments leaves "gen/a/B", and
        // prefixing the project path "/proj" gives "/proj/gen/a/B".
        IPath dPath = new Path(Utility.getTargetFileWithoutMkDirs(cu, destDir).getAbsolutePath());
        dPath = dPath.removeFirstSegments(p.getLocation().segmentCount());
        dPath = p.getFullPath().append(dPath);
        return dPath;
    }

    public static void computeClasspath(org.apache.tools.ant.types.Path sourcepath,
                                        org.apache.tools.ant.types.Path classpath,
                                        org.apache.tools.ant.types.Path libpath, IJavaProject javaProject,
                                        boolean onlyExportedEntries) throws CoreException {
        // Libraries go to libpath, required Java projects are walked recursively, and source
        // entries add both a source folder and an output folder. Each setPath call adds to the Ant
        // path.
        IClasspathEntry[] entries = javaProject.getResolvedClasspath(false);

        for (int i = 0; i < entries.length; i++) {
            IClasspathEntry entry = entries[i];

            switch (entry.getEntryKind()) {
                case IClasspathEntry.CPE_LIBRARY:

                    if (onlyExportedEntries && !entry.isExported()) {
                        continue;
                    }
                    // rt.jar is matched by file name alone, so the JRE runtime jar is never put on
                    // the library path.
                    if (entry.getPath().lastSegment().equals("rt.jar")) {
                        continue;
                    }

                    String absPath = getAbsolutePath(entry);

                    // Entries whose target cannot be resolved to a location are left out.
                    if (absPath != null)
                        libpath.setPath(absPath);

                    break;

                case IClasspathEntry.CPE_PROJECT:

                    if (onlyExportedEntries && !entry.isExported()) {
                        continue;
                    }

                    IProject dp = ResourcesPlugin.getWorkspace().getRoot().getProject(entry.getPath().toString());
                    // Only Java-nature projects are walked, and only with onlyExportedEntries set
                    // to true, so a required project adds just its exported libraries and
                    // projects, plus its source entries.
                    if (dp.hasNature(JavaCore.NATURE_ID)) {
                        IJavaProject djp = JavaCore.create(dp);
                        computeClasspath(sourcepath, classpath, libpath, djp, true);
                    }

                    break;

                case IClasspathEntry.CPE_SOURCE:
                    absPath = getAbsolutePath(entry);

                    if (absPath != null)
                        sourcepath.setPath(absPath);

                    // A source entry without its own output location uses the project's default
                    // output location. Both are workspace paths inside the project, so the
                    // project's location gives the file-system folder.
                    IPath outputLocation = entry.getOutputLocation() == null
                            ? javaProject.getOutputLocation() : entry.getOutputLocation();

                    // With project output location "/proj/bin", removing the first segment gives
                    // "bin", which is appended to the project's file-system location.
                    classpath.setPath(javaProject.getProject().getLocation().append(outputLocation.removeFirstSegments(1)).toOSString());

                    break;
            }
        }
    }

    private static String getAbsolutePath(IClasspathEntry entry) {
        IPath path = entry.getPath();
        Object o = null;
        Class<JavaModel> javaModel = JavaModel.class;

        // JavaModel.getTarget is looked up reflectively; both known signatures are tried
        try {
            // Any reflection failure is swallowed; the second signature is tried only when the
            // first gave no result.
            Method getTargetMeth = javaModel.getMethod("getTarget", IContainer.class, IPath.class, boolean.class);
            o = getTargetMeth.invoke(null, ResourcesPlugin.getWorkspace().getRoot(), path, true);
        } catch (Exception ex) {
        }

        if (o == null) {
            try {
                Method getTargetMeth = javaModel.getMethod("getTarget", IPath.class, boolean.class);
                o = getTargetMeth.invoke(null, path, true);
            } catch (Exception ex) {
            }
        }

        // A workspace resource resolves to its file-system location and an external file to its
        // absolute path. Any other result gives null, which callers skip.
        if (o instanceof IResource) {
            return ((IResource) o).getLocation().toOSString();
        } else if (o instanceof File) {
            return ((File) o).getAbsolutePath();
        }
        return null;
    }

    public static IResource getGeneratedJavaFolder(IProject project) throws CoreException {
        // The folder name comes from a persistent project property, falling back to the nature's
        // default when the property is unset.
        String folder = project.getPersistentProperty(new QualifiedName(JavateskPlugin.ID,
                JavateskProjectNature.GENRATED_FILES_FOLDER_PROP_NAME));
        if (folder == null) {
            folder = JavateskProjectNature.DEFAULT_GENERATED_FILES_FOLDER;
        }
        // An empty folder setting makes the project itself the output folder.
        if (folder.equals("")) {
            return project;
        } else {
            return project.getFolder(folder);
        }
    }
}
