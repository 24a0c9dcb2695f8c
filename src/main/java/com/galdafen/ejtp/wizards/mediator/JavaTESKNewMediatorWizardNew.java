/*
 * A workbench "new" wizard with one page, a mediator settings page added in init. Because
 * performFinish returns false, pressing Finish does not close the wizard.
 */
package com.galdafen.ejtp.wizards.mediator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class JavaTESKNewMediatorWizardNew extends Wizard implements INewWizard{

	public JavaTESKNewMediatorWizardNew() {
		super();
	}

	@Override
	public boolean performFinish() {
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// init runs before the wizard opens, so the page is added before its controls are created.
		addPage(new NewMediatorWizardPage("Mediator settings"));
	}

}
