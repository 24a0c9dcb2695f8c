/*
 * A UI test of the console view. It builds a project with a specification and a mediator, shows
 * the view and activates an editor on the specification. It then reads the view's private widgets
 * by reflection to check the source path, the generated Java path and the dependency list. Next it
 * opens a Java file that lies outside the workspace and checks that nothing is logged and that the
 * view keeps showing the earlier source.
 */
package com.galdafen.ejtp.views;

import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static com.galdafen.ejtp.TestProjects.processEvents;
import static com.galdafen.ejtp.TestProjects.waitForBuild;
import static com.galdafen.ejtp.TestProjects.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galdafen.ejtp.builders.JavateskProjectNatureIT;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class CLTKConsoleIT {

    @Test
    public void viewShowsTheBuildStateOfTheSourceInTheActiveEditor() throws Exception {
        IProject project = createJavateskProject("Console");
        IFile spec = writeFile(project, "src/a/Account.sej", JavateskProjectNatureIT.SPEC);
        writeFile(project, "src/a/AccountMediator.sej", JavateskProjectNatureIT.MEDIATOR);
        waitForBuild();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        CLTKConsole view = (CLTKConsole) page.showView("com.galdafen.ejtp.views.CLTKConsole");
        page.activate(IDE.openEditor(page, spec, "com.galdafen.ejtp.editor.Javatesk"));
        // Lets the view handle the editor activation before its labels are read.
        processEvents();
        try {
            assertEquals("/Console/src/a/Account.sej", ((Label) field(view, "cuName")).getText());
            assertEquals("/Console/javatesk-generated/a/Account.java", ((Label) field(view, "cuNameDrived")).getText());
            // The only dependency listed is the mediator file.
            assertArrayEquals(new String[] { "/Console/src/a/AccountMediator.sej" },
                    ((List) ((ListViewer) field(view, "depList")).getControl()).getItems());

            // A Java file that is no workspace resource leaves the view as it was.
            File external = File.createTempFile("External", ".java");
            Files.writeString(external.toPath(), "class External {\n}\n");
            java.util.List<IStatus> logged = new ArrayList<IStatus>();
            // Records every status, so any logged entry at all fails the check below.
            ILogListener listener = (status, plugin) -> logged.add(status);
            Platform.addLogListener(listener);
            try {
                IDE.openEditor(page, external.toURI(), "org.eclipse.jdt.ui.CompilationUnitEditor", true);
                processEvents();
            } finally {
                Platform.removeLogListener(listener);
            }
            assertEquals(java.util.List.of(), logged);
            assertEquals("/Console/src/a/Account.sej", ((Label) field(view, "cuName")).getText());
        } finally {
            // Closes editors without saving and hides the view, so later UI tests start from a
            // plain page.
            page.closeAllEditors(false);
            page.hideView(view);
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the widgets must be declared
     * directly in CLTKConsole.
     */
    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
