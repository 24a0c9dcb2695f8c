/*
 * Creates a JavaTESK reaction mediator file through JavaTESKNewReactionMediatorWizardPage and
 * opens it in the active page's editor; init, called by the workbench with the current selection,
 * must run before performFinish because it creates the page.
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

public class JavaTESKNewReactionMediatorWizard extends Wizard implements INewWizard {

    private JavaTESKNewReactionMediatorWizardPage page;

    public JavaTESKNewReactionMediatorWizard() {
    }

    @Override
    public boolean performFinish() {
        // A null file keeps the wizard open; otherwise it closes even if opening the editor fails,
        // that failure being only printed.
        IFile f = page.createNewFile();
        if (f != null) {
            try {
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), f);
            }
            catch (PartInitException e) {
                e.printStackTrace();
            }
            return true;
        }
        else
            return false;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The selection is handed to the page together with its name.
        page = new JavaTESKNewReactionMediatorWizardPage("JavaTESK reaction mediator", selection);
        addPage(page);
    }
}
