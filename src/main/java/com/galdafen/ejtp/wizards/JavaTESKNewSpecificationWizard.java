/*
 * Creates a JavaTESK specification file through JavaTESKNewSpecificationWizardPage and opens it in
 * an editor; the workbench calls init, which creates the page, before performFinish uses it.
 */
package com.galdafen.ejtp.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class JavaTESKNewSpecificationWizard extends Wizard implements INewWizard {

    /**
     * Serves as the page name and, through JavaTESKWizardPage, as its title "New JavaTESK
     * specification".
     */
    private final static String PAGE_NAME = "JavaTESK specification";

    private JavaTESKWizardPage page;

    public JavaTESKNewSpecificationWizard() {
    }
 
    public boolean performFinish() {
        // A null file keeps the wizard open; a created file closes it even if the editor fails to
        // open, that failure being only printed.
        IFile f = page.createNewFile();
        if (f != null) {
            try {
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), f);
            } 
            catch (PartInitException e) {
                e.printStackTrace();
            }
            return true;
        } else
            return false;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        page = new JavaTESKNewSpecificationWizardPage(PAGE_NAME, selection);
        addPage(page);
    }
}
