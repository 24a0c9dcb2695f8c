/*
 * Integration tests of the project nature. They cover what adding and removing the nature does to
 * the build spec, classpath and copy filter, and that sources are translated and compiled. They
 * also check that problem markers follow errors, and that dependants are rebuilt after a change.
 * The nature-removal tests answer or cancel the folder dialog and check the result. Each test
 * makes its own project through TestProjects.
 */
package com.galdafen.ejtp.builders;

import static com.galdafen.ejtp.TestProjects.answerFolderDialog;
import static com.galdafen.ejtp.TestProjects.createJavaProject;
import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static com.galdafen.ejtp.TestProjects.problems;
import static com.galdafen.ejtp.TestProjects.setNatures;
import static com.galdafen.ejtp.TestProjects.waitForBuild;
import static com.galdafen.ejtp.TestProjects.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.TestProjects;
import com.galdafen.ejtp.properties.JavateskProjectPropertiesPage;
import com.galdafen.ejtp.source.SourceProcessor;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.junit.Test;

public class JavateskProjectNatureIT {

    public static final String SPEC = "package a;\n\npublic specification class Account {\n"
            + "    int balance;\n    specification int deposit(int sum) {\n        return balance += sum;\n    }\n}\n";
    /**
     * Implements Account, so the builder records it as a dependant of the specification.
     */
    public static final String MEDIATOR = "package a;\n\npublic mediator class AccountMediator implements Account {\n"
            + "    mediator int deposit(int sum) {\n        return 0;\n    }\n}\n";

    @Test
    public void addingTheNatureConfiguresTheProjectAndTranslates() throws Exception {
        IProject project = createJavaProject("NatureAdded");
        writeFile(project, "src/a/Account.sej", SPEC);
        // The nature is added after the source exists, so the build that follows translates that
        // source.
        setNatures(project, JavaCore.NATURE_ID, TestProjects.NATURE_ID);
        waitForBuild();

        IJavaProject javaProject = JavaCore.create(project);
        // Asserts that the plugin's builder is at index 0 of the build spec.
        assertEquals(SourceProcessor.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
        // With *.sej in the copy filter the sources are not copied to bin, which the last
        // assertion checks.
        assertTrue(javaProject.getOption(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, true).contains("*.sej"));
        assertNotNull(JavateskProjectNature.getClasspathEntry(javaProject, JavateskProjectNature.JAVATESK_TSBASIS_PATH,
                IClasspathEntry.CPE_VARIABLE));
        assertNotNull(JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("javatesk-generated").getFullPath(),
                IClasspathEntry.CPE_SOURCE));
        assertTrue(project.getFile("javatesk-generated/a/Account.java").exists());
        assertTrue(project.getFile("bin/a/Account.class").exists());
        assertFalse(project.getFile("bin/a/Account.sej").exists());
    }

    @Test
    public void problemMarkerStandsAtItsLineUntilTheErrorIsFixed() throws Exception {
        IProject project = createJavateskProject("NatureMarkers");
        IFile source = writeFile(project, "src/a/Account.sej", SPEC.replace("return balance += sum;", "return balance +;"));
        waitForBuild();
        IMarker[] markers = problems(project);
        assertEquals(1, markers.length);
        assertEquals(source, markers[0].getResource());
        assertEquals(6, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
        assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));

        // Restoring the text must remove the marker and produce the generated Java again.
        writeFile(project, "src/a/Account.sej", SPEC);
        waitForBuild();
        assertEquals(0, problems(project).length);
        assertTrue(project.getFile("javatesk-generated/a/Account.java").exists());
    }

    @Test
    public void changingASourceRebuildsItsDependants() throws Exception {
        IProject project = createJavateskProject("NatureDependants");
        IFile spec = writeFile(project, "src/a/Account.sej", SPEC);
        IFile mediator = writeFile(project, "src/a/AccountMediator.sej", MEDIATOR);
        waitForBuild();
        assertTrue(project.getFile("bin/a/AccountMediator.class").exists());
        assertEquals(0, TestProjects.javaErrors(project));
        // The stored state is looked up by the spec's file system location and lists the dependant
        // by its workspace path.
        assertArrayEquals(new IPath[] { mediator.getFullPath() }, BuildDataFactory.getDefault()
                .createPersistentBuildState(SourceProcessor.BUILDER_ID, project).getDependants(spec.getLocation()));

        // Only the specification changes, yet the dependant mediator must be rebuilt with it.
        writeFile(project, "src/a/Account.sej", SPEC.replace("int balance;", "int balance = 1;"));
        waitForBuild();
        IPath[] rebuilt = BuildDataFactory.getDefault().createBuildState(SourceProcessor.BUILDER_ID, project).getChangedSources();
        // Compared as sets, because the order of changed sources is not fixed.
        assertEquals(new HashSet<IPath>(Arrays.asList(spec.getFullPath(), mediator.getFullPath())),
                new HashSet<IPath>(Arrays.asList(rebuilt)));
    }

    @Test
    public void removingTheNatureUndoesTheConfiguration() throws Exception {
        IProject project = createJavateskProject("NatureRemoved");
        // Replacing "+= sum" with "+" leaves one syntax error, so one marker exists for removal to
        // clear.
        writeFile(project, "src/a/Account.sej", SPEC.replace("+= sum", "+"));
        waitForBuild();
        assertEquals(1, problems(project).length);

        // As in a Properties dialog that opened the JavaTESK page before the nature was removed.
        PropertyDialog dialog = PropertyDialog.createDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                JavateskProjectPropertiesPage.ID, project);
        // Without blocking, open() returns and the test can drive the page itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // The answer is queued before the steps that may open the folder dialog, so they find
            // it answered.
            answerFolderDialog(true, true);
            setNatures(project, JavaCore.NATURE_ID);
            // The page was opened before the nature was removed, so OK runs with the nature
            // already gone.
            assertTrue(dialog.getCurrentPage().performOk());
        } finally {
            // Closed in finally so a failed assertion does not leave the dialog open for later
            // tests.
            dialog.close();
        }

        IJavaProject javaProject = JavaCore.create(project);
        // Only the Java builder is left in the build spec.
        assertEquals(1, project.getDescription().getBuildSpec().length);
        assertNull(JavateskProjectNature.getClasspathEntry(javaProject, JavateskProjectNature.JAVATESK_TSBASIS_PATH,
                IClasspathEntry.CPE_VARIABLE));
        assertNull(JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("javatesk-generated").getFullPath(),
                IClasspathEntry.CPE_SOURCE));
        assertFalse(project.getFolder("javatesk-generated").exists());
        assertFalse(javaProject.getOption(JavaCore.CORE_JAVA_BUILD_RESOURCE_COPY_FILTER, true).contains("*.sej"));
        assertEquals(0, problems(project).length);
        // The builder's saved state file in its working location must be gone too.
        assertFalse(project.getWorkingLocation(SourceProcessor.BUILDER_ID).append("buildstate.properties").toFile().exists());
    }

    @Test
    public void cancellingTheFolderDialogKeepsTheFolder() throws Exception {
        IProject project = createJavateskProject("NatureCancelled");
        // Both choices are preset to true, so if a cancel still acted on the stored settings, the
        // folder would be removed.
        JavateskPlugin.getDefault().getDialogSettings().put(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_DELETED, true);
        JavateskPlugin.getDefault().getDialogSettings().put(RemoveGeneratedJavaFolderDialog.FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH, true);

        TestProjects.cancelFolderDialog();
        JavateskProjectNature.cleanGeneratedJavaFolder(project);

        // The folder and its source entry survive because the dialog was cancelled.
        assertTrue(project.getFolder("javatesk-generated").exists());
        assertNotNull(JavateskProjectNature.getClasspathEntry(JavaCore.create(project),
                project.getFolder("javatesk-generated").getFullPath(), IClasspathEntry.CPE_SOURCE));
    }
}
