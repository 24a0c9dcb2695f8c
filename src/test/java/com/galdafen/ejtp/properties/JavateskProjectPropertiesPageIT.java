/*
 * Drives the project property page and the nature's folder helpers. The first test checks folder
 * name validation. It then checks that OK moves the generated folder and its source entry, with
 * the folder dialog answered in advance. The second test puts the generated folder inside src and
 * expects src to exclude it while the folder gets its own entry.
 */
package com.galdafen.ejtp.properties;

import static com.galdafen.ejtp.TestProjects.answerFolderDialog;
import static com.galdafen.ejtp.TestProjects.controls;
import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdafen.ejtp.builders.JavateskProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.junit.Test;

public class JavateskProjectPropertiesPageIT {

    @Test
    public void folderNameIsValidatedAndOkMovesTheGeneratedFolder() throws Exception {
        IProject project = createJavateskProject("PropertyPage");
        // Opened on the IJavaProject, while the nature test opens the page on the IProject.
        PropertyDialog dialog = PropertyDialog.createDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                JavateskProjectPropertiesPage.ID, JavaCore.create(project));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            JavateskProjectPropertiesPage page = (JavateskProjectPropertiesPage) dialog.getCurrentPage();
            // The first Text control in tree order is the folder name field.
            Text folder = controls(page.getControl(), Text.class).get(0);
            assertEquals("javatesk-generated", folder.getText());

            // bin/gen lies below the project's output folder bin and is rejected.
            folder.setText("bin/gen");
            assertFalse(page.isValid());
            assertNotNull(page.getErrorMessage());

            // A nested path that does not exist yet is accepted.
            folder.setText("out/gen2");
            assertTrue(page.isValid());
            assertNull(page.getErrorMessage());
            // Both choices true: the old folder leaves the build path and is deleted.
            answerFolderDialog(true, true);
            assertTrue(page.performOk());
        } finally {
            dialog.close();
        }
        IJavaProject javaProject = JavaCore.create(project);
        assertTrue(project.getFolder("out/gen2").exists());
        assertNotNull(JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("out/gen2").getFullPath(), IClasspathEntry.CPE_SOURCE));
        assertFalse(project.getFolder("javatesk-generated").exists());
        assertNull(JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("javatesk-generated").getFullPath(),
                IClasspathEntry.CPE_SOURCE));
        // The nature now reports the new folder as the generated one.
        assertEquals(project.getFolder("out/gen2"), JavateskProjectNature.getGeneratedJavaFolder(project));
    }

    @Test
    public void aFolderInsideASourceFolderIsExcludedFromIt() throws Exception {
        IProject project = createJavateskProject("NestedFolder");
        // Queued in advance, because the configure call may ask about the folder being replaced.
        answerFolderDialog(true, true);
        JavateskProjectNature.configureGeneratedJavaFolder(project, project.getFolder("src/gen"));
        IJavaProject javaProject = JavaCore.create(project);
        IClasspathEntry src = JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("src").getFullPath(),
                IClasspathEntry.CPE_SOURCE);
        // The pattern is relative to src, and its trailing slash excludes everything below gen.
        assertArrayEquals(new IPath[] { new Path("gen/") }, src.getExclusionPatterns());
        assertNotNull(JavateskProjectNature.getClasspathEntry(javaProject, project.getFolder("src/gen").getFullPath(),
                IClasspathEntry.CPE_SOURCE));
    }
}
