/*
 * Workspace and UI helpers shared by the integration tests. Project builders create a fresh
 * project, set its natures and classpath, and then wait for the automatic build. waitForBuild,
 * waitUntil and processEvents pump the event queue through Display.getCurrent(), so they must run
 * on the display thread. The folder dialog helpers post a polling runnable before the code that
 * opens the dialog runs. The runnable then answers or closes the dialog from inside its event
 * loop.
 */
package com.galdafen.ejtp;

import com.galdafen.ejtp.builders.RemoveGeneratedJavaFolderDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Workspace helpers of the plug-in tests.
 */
public class TestProjects {

    /**
     * Must match the nature id the plugin declares, or setNatures would name an unknown nature.
     */
    public static final String NATURE_ID = "com.galdafen.ejtp.JavateskNature";
    /**
     * Exact marker type searched by problems(); subtypes are not included.
     */
    public static final String MARKER_TYPE = "com.galdafen.ejtp.JavateskCLTKBuilderProblem";

    /** A Java project with the source folder src and the JRE. */
    public static IProject createJavaProject(String name) throws CoreException {
        // A leftover project of the same name is force-deleted, so every test starts from an empty
        // project.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            project.delete(true, null);
        }
        project.create(null);
        project.open(null);
        // The Java nature is set before the raw classpath, because JavaCore.create needs a Java
        // project.
        setNatures(project, JavaCore.NATURE_ID);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        // Classpath: the src folder plus the default JRE container, with output in bin.
        JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
                JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
        return project;
    }

    /** A Java project with the JavaTESK nature, built. */
    public static IProject createJavateskProject(String name) throws Exception {
        IProject project = createJavaProject(name);
        // setNatureIds replaces the whole list, so the Java nature is repeated next to the
        // plugin's nature.
        setNatures(project, JavaCore.NATURE_ID, NATURE_ID);
        // Adding the nature configures the project and starts a build, and the helper waits for it
        // to finish.
        waitForBuild();
        return project;
    }

    public static void setNatures(IProject project, String... natureIds) throws CoreException {
        IProjectDescription description = project.getDescription();
        description.setNatureIds(natureIds);
        project.setDescription(description, null);
    }

    public static IFile writeFile(IProject project, String path, String text) throws CoreException {
        IFile file = project.getFile(path);
        // Missing parent folders are created first, because IFile.create fails when the parent
        // does not exist.
        createFolders(file.getParent());
        ByteArrayInputStream contents = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // Forces the write even when the resource is out of sync, and keeps no local history.
            file.setContents(contents, true, false, null);
        } else {
            file.create(contents, true, null);
        }
        return file;
    }

    /**
     * Recurses up to the first existing ancestor and then creates folders on the way back down.
     * The project itself must exist, or the cast to IFolder fails on it.
     */
    private static void createFolders(IContainer container) throws CoreException {
        if (!container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** Waits until the automatic build has run, letting the display work meanwhile. */
    public static void waitForBuild() throws Exception {
        // wakeUp runs a sleeping auto-build at once instead of after its delay, so the loop below
        // sees it.
        Job.getJobManager().wakeUp(ResourcesPlugin.FAMILY_AUTO_BUILD);
        // Events are dispatched while waiting, so anything the build hands to the display thread
        // can run instead of blocking.
        while (Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0) {
            processEvents();
            Thread.sleep(20);
        }
        // One more pass handles events posted just as the last build job ended.
        processEvents();
    }

    /** Waits up to a minute for the condition, letting the display work meanwhile. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 3000 tries of 20 ms give the one minute limit. The condition is checked once more after
        // the loop, and that result is returned.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            processEvents();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static void processEvents() {
        // readAndDispatch returns false once the queue is empty, so this loop never sleeps.
        while (Display.getCurrent().readAndDispatch()) {
            // until the queue is empty
        }
    }

    public static IMarker[] problems(IResource resource) throws CoreException {
        return resource.findMarkers(MARKER_TYPE, false, IResource.DEPTH_INFINITE);
    }

    /** The number of the Java compiler's errors in the project. */
    public static int javaErrors(IProject project) throws CoreException {
        int errors = 0;
        for (IMarker marker : project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE)) {
            // The default -1 keeps markers without a severity out of the count.
            if (marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) {
                errors++;
            }
        }
        return errors;
    }

    /**
     * Answers the next RemoveGeneratedJavaFolderDialog with OK after setting its check boxes, the
     * build path one first.
     */
    public static void answerFolderDialog(boolean... choices) {
        onFolderDialog(shell -> {
            int i = 0;
            for (Button box : controls(shell, Button.class)) {
                if ((box.getStyle() & SWT.CHECK) != 0) {
                    box.setSelection(choices[i++]);
                }
            }
            // The OK button is the dialog's default button. A Selection event on it runs
            // okPressed, which stores the choices.
            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
    }

    /** Closes the next RemoveGeneratedJavaFolderDialog as the window manager would. */
    public static void cancelFolderDialog() {
        // A close request reaches the dialog as a cancel, so okPressed never runs and nothing is
        // stored.
        onFolderDialog(Shell::close);
    }

    /**
     * Posted with asyncExec so that it runs inside the event loop of the dialog the caller is
     * about to open. A JFace Window stores itself as its shell's data, which is how the dialog is
     * found.
     */
    private static void onFolderDialog(Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        display.asyncExec(new Runnable() {
            // 500 tries of 20 ms give about ten seconds; after that the runnable stops re-posting
            // itself and nothing is answered.
            private int tries = 500;

            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof RemoveGeneratedJavaFolderDialog) {
                        answer.accept(shell);
                        return;
                    }
                }
                if (--tries > 0) {
                    // Re-posts the same runnable, so the count of tries left carries over.
                    display.timerExec(20, this);
                }
            }
        });
    }

    /** The controls of a type at and below a root, in tree order. */
    public static <T extends Control> List<T> controls(Control root, Class<T> type) {
        // Pre-order walk: a control comes before its children, which makes a get(0) in the tests
        // pick the first field shown.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(controls(child, type));
            }
        }
        return found;
    }
}
