/*
 * Creates a JavaTESK mediator file through JavaTESKNewMediatorWizardPage and opens it in an
 * editor; the workbench calls init, which builds the page, before performFinish uses it.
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

public class JavaTESKNewMediatorWizard extends Wizard implements INewWizard {

    private JavaTESKWizardPage page;

    public JavaTESKNewMediatorWizard() {
    }
 
    @Override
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
        // The current selection lets the page find the class to mediate.
        page = new JavaTESKNewMediatorWizardPage("JavaTESK mediator", selection);
        addPage(page);
    }    
}
