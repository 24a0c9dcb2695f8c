/*
 * Tests for the four new-source wizards. The finish helper drives each wizard through a real
 * dialog, the way a user would. It initialises the wizard with a selection, creates the dialog so
 * the pages build their controls, and types the folder path and file name. It then finishes and
 * returns the written file as UTF-8 text. The tests check the exact templates, that missing
 * folders get created, and that a mediator made from a selected specification gets method stubs.
 * Where possible they also build the results with no problems and check for class files under bin.
 */
package com.galdafen.ejtp.wizards;

import static com.galdafen.ejtp.TestProjects.controls;
import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static com.galdafen.ejtp.TestProjects.javaErrors;
import static com.galdafen.ejtp.TestProjects.problems;
import static com.galdafen.ejtp.TestProjects.waitForBuild;
import static com.galdafen.ejtp.TestProjects.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class WizardsIT {

    @After
    public void closeEditors() {
        // Closes any editors a test left open, without saving.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
    }

    private static String finish(INewWizard wizard, IStructuredSelection selection, IFile file) throws Exception {
        wizard.init(PlatformUI.getWorkbench(), selection);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        // Pages have no controls until the dialog is created, so the Text lookup below depends on
        // this call.
        dialog.create();
        JavaTESKWizardPage page = (JavaTESKWizardPage) wizard.getPages()[0];
        // typed as a user would, since the folder need not exist yet
        controls(page.getControl(), Text.class).get(0).setText(file.getParent().getFullPath().toString());
        page.setFileName(file.getName());
        assertTrue(wizard.performFinish());
        dialog.close();
        return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void eachWizardWritesASourceThatTranslates() throws Exception {
        IProject project = createJavateskProject("Wizards");
        // Readme.txt is written only so that folder src/a exists and can be selected. The package
        // "a" in every template comes from that selection.
        IStructuredSelection folder = new StructuredSelection(writeFile(project, "src/a/Readme.txt", "").getParent());
        assertEquals("package a;\n\nspecification class Spec {\n\n}\n",
                finish(new JavaTESKNewSpecificationWizard(), folder, project.getFile("src/a/Spec.sej")));
        // With no specification selected, the mediator names the placeholder <spec>, which does
        // not translate.
        assertTrue(finish(new JavaTESKNewMediatorWizard(), folder, project.getFile("src/a/Med.sej"))
                .startsWith("package a;\n\nmediator class Med implements <spec>"));
        assertEquals("package a;\n\nreaction mediator class React {\n\n}\n",
                finish(new JavaTESKNewReactionMediatorWizard(), folder, project.getFile("src/a/React.sej")));
        assertEquals("package a;\n\nscenario class Scen {\n\n}\n",
                finish(new JavaTESKNewScenarioWizard(), folder, project.getFile("src/a/Scen.sej")));

        // Med.sej is deleted first because of that placeholder, so the build below sees only
        // sources that should translate.
        project.getFile("src/a/Med.sej").delete(true, null);
        waitForBuild();
        assertEquals(0, problems(project).length);
        assertEquals(0, javaErrors(project));
        for (String name : new String[] { "Spec", "React", "Scen" }) {
            assertTrue(name, project.getFile("bin/a/" + name + ".class").exists());
        }
    }

    @Test
    public void aFolderThatDoesNotExistYetIsCreatedWithTheFile() throws Exception {
        IProject project = createJavateskProject("WizardsNewFolder");
        // The project itself is selected, and the folders src/b and src/c do not exist until the
        // wizard writes the file.
        IStructuredSelection selection = new StructuredSelection(project);
        assertTrue(finish(new JavaTESKNewMediatorWizard(), selection, project.getFile("src/b/Med.sej"))
                .contains("mediator class Med implements <spec>"));
        assertTrue(finish(new JavaTESKNewScenarioWizard(), selection, project.getFile("src/c/Scen.sej"))
                .contains("scenario class Scen {"));
    }

    @Test
    public void mediatorOfASelectedSpecificationImplementsItsMethods() throws Exception {
        IProject project = createJavateskProject("MediatorWizard");
        // Four specification methods plus one plain method, helper, which must not get a stub.
        IFile spec = writeFile(project, "src/a/Stack.sej", "package a;\n\npublic specification class Stack {\n"
                + "    specification int count() { return 0; }\n"
                + "    specification boolean isEmpty() { return true; }\n"
                + "    specification Object top() { return null; }\n"
                + "    specification void clear(int n, String s) { }\n"
                + "    int helper() { return 1; }\n}\n");
        waitForBuild();

        String text = finish(new JavaTESKNewMediatorWizard(), new StructuredSelection(spec), project.getFile("src/a/StackMediator.sej"));

        // The mediator imports the specification and gets one stub per specification method, in
        // source order, with matching parameters. The stubs return 0, true and null, and the void
        // method gets an empty body. helper is left out.
        assertEquals("package a;\n\nimport a.Stack;\n\nmediator class StackMediator implements Stack {\n"
                + "\n    mediator int count() {\n        return 0;\n    }\n"
                + "\n    mediator boolean isEmpty() {\n        return true;\n    }\n"
                + "\n    mediator Object top() {\n        return null;\n    }\n"
                + "\n    mediator void clear(int n, String s) {\n\n    }\n"
                + "\n}", text);
        waitForBuild();
        assertEquals(0, problems(project).length);
        assertEquals(0, javaErrors(project));
        assertTrue(project.getFile("bin/a/StackMediator.class").exists());
    }
}
