/*
 * Builds a wizard page holding a single string-with-button dialog field that spans a full row of a
 * three-column grid. An inner adapter receives the field's callbacks and forwards button presses
 * and text changes to two private handler methods on the page.
 */
package com.galdafen.ejtp.wizards.mediator;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewMediatorWizardPage extends WizardPage{
	
	private StringButtonDialogField fContainerDialogField;

	protected NewMediatorWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		// FillLayout on the parent makes the single pane below take up the whole page area.
		parent.setLayout(new FillLayout());
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new GridLayout(3, false));
		
		ContainerFieldAdapter containerFieldAdapter = new ContainerFieldAdapter();
		fContainerDialogField = new StringButtonDialogField(containerFieldAdapter);
		// The column count here matches the grid's three columns, so the field's controls fill
		// exactly one row.
		fContainerDialogField.doFillIntoGrid(pane, 3);
		// Registers the pane as the page's top-level control, which the wizard uses to display the
		// page.
		setControl(pane);
	}
	
	/**
	 * Forwards both callbacks to the enclosing page's private methods, which can compare the field
	 * against the page's own field.
	 */
	private class ContainerFieldAdapter implements IStringButtonAdapter, IDialogFieldListener{
		
		public void changeControlPressed(DialogField field) {
			containerChangeControlPressed(field);
		}
		
		public void dialogFieldChanged(DialogField field) {
			containerDialogFieldChanged(field);
		}
	}
	
	private void containerChangeControlPressed(DialogField field){
		// Identity comparison, so only events from this page's container field are handled.
		if(field == fContainerDialogField){
			
		}
	}
	
	private void containerDialogFieldChanged(DialogField field){
		
	}
	
}
