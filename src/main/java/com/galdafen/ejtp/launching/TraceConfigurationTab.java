/*
 * Provides the launch dialog tab that chooses where tracer output goes: a computed default file,
 * standard output, and a user-chosen file. createControl builds the widgets, initializeFrom copies
 * the four attributes into them, and performApply writes them back. The public attribute keys are
 * the same ones the launch delegate reads at launch time. Each check box change, custom-name edit
 * or selected name calls updateLaunchConfigurationDialog, so the dialog picks up the new state.
 */
package com.galdafen.ejtp.launching;

import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsMessages;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class TraceConfigurationTab extends AbstractLaunchConfigurationTab {

	//----------------------------------------------------------------------------------------

    public static final String ATTR_TRACE_TO_STDOUT = "com.galdafen.ejtp.ATTR_TRACE_TO_STDOUT"; //$NON-NLS-1$
    /**
     * Boolean attribute, true by default, that enables the computed default trace file.
     */
    public static final String ATTR_TRACE_TO_DEFAULT_FILE = "com.galdafen.ejtp.ATTR_TRACE_TO_DEFAULT_FILE"; //$NON-NLS-1$
    public static final String ATTR_TRACE_TO_CUSTOM_FILE = "com.galdafen.ejtp.ATTR_TRACE_TO_CUSTOM_FILE"; //$NON-NLS-1$
    /**
     * String attribute holding the custom trace file path, which may contain variable expressions
     * that are substituted at launch.
     */
    public static final String ATTR_CUSTOM_FILE_NAME = "com.galdafen.ejtp.ATTR_CUSTOM_FILE_NAME"; //$NON-NLS-1$
    
	private Button fConsoleOutput;
	private Button fDefaultFileOutput;
    private Button fFileOutput;
    private Button fFileBrowse;
    /**
     * Read-only display of the computed default trace file name.
     */
    private Text fDefaultFileText;
    /**
     * Editable custom path, which the Workspace, File System and Variables buttons also fill in.
     */
    private Text fFileText;
    
    private Button fVariables;
    private Button fWorkspaceBrowse;

	//----------------------------------------------------------------------------------------
	// AbstractLaunchConfigurationTab implementation
	//----------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Font font = parent.getFont();
		Composite comp = new Composite(parent, SWT.NONE);
		// setControl must receive the top composite so the launch dialog can show this tab.
		setControl(comp);
		GridLayout topLayout = new GridLayout();
		topLayout.verticalSpacing = 0;
		comp.setLayout(topLayout);
		comp.setFont(font);

		createOutputCaptureComponent(comp);
	}

	/**
	 * Creates the widgets specific to output processing
	 * 
	 * @param parent
	 *            the composite to create the output group in
	 */
	private void createOutputCaptureComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.JavateskTestTab_TracerConfigurationGroup);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		// The group uses a six-column grid: a check box takes one column, and a text field or a
		// row-wide control takes the other five or all six.
		GridLayout layout = new GridLayout(6, false);
		group.setLayout(layout);
		group.setFont(parent.getFont());

        // First row: traces to default file
		fDefaultFileOutput= createCheckButton(group, Messages.JavateskTestTab_TraceToDefaultFile);
		fDefaultFileOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
        fDefaultFileOutput.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        fDefaultFileText= new Text(group, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 5;
        fDefaultFileText.setLayoutData(gd);
		// The field is not editable because its value is computed by Utils from the configuration
		// and is not stored by performApply.
		fDefaultFileText.setEditable(false);

        // Second row: traces to console
		createVerticalSpacer(group, 1);
		fConsoleOutput = createCheckButton(group, Messages.JavateskTestTab_TraceToStandardOutput);
	    gd = new GridData(SWT.BEGINNING, SWT.NONE, true, false);
		gd.horizontalSpan = 6;
	    fConsoleOutput.setLayoutData(gd);
	    fConsoleOutput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

        // Third row: traces to custom file
		fFileOutput= createCheckButton(group, Messages.JavateskTestTab_TraceToFile);
		fFileOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
        fFileText = new Text(group, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 5;
        fFileText.setLayoutData(gd);
        // Fires on every keystroke, so the dialog refreshes as the path is typed.
        fFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

        // Fourth row: custom file buttons
        Label spacer = new Label(group, SWT.NONE);
        // The spacer grabs the extra width on the left, pushing the three buttons toward the right
        // edge.
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        gd.horizontalSpan = 2;
        spacer.setLayoutData(gd);
        fWorkspaceBrowse = createPushButton(group, Messages.JavateskTestTab_BrowseWorkspace, null);
        fFileBrowse = createPushButton(group, Messages.JavateskTestTab_BrowseFilesystem, null);
        fVariables = createPushButton(group, Messages.JavateskTestTab_Variables, null);

        fFileOutput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

        fWorkspaceBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
				dialog.setTitle(LaunchConfigurationsMessages.CommonTab_13);
				dialog.setMessage(LaunchConfigurationsMessages.CommonTab_14);
				dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
				dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));
				int buttonId = dialog.open();
				if(buttonId == Window.OK) {
					// The chosen resource's workspace path is turned into an expression, for
					// example /proj/out.txt becomes ${workspace_loc:/proj/out.txt}, which the
					// delegate expands to a file system path at launch.
					IResource resource= (IResource)dialog.getFirstResult();
					String arg= resource.getFullPath().toString();
					String fileLoc= VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", arg);			 //$NON-NLS-1$
					fFileText.setText(fileLoc);
				}
			}
		});

		fFileBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String filePath= fFileText.getText();
				FileDialog dialog= new FileDialog(getShell(), SWT.SAVE);
				// FileDialog.open returns null on cancel, which leaves the current text unchanged.
				filePath= dialog.open();
				if (filePath != null) {
					fFileText.setText(filePath);
				}
			}
		});

		// SelectionListener requires both methods, so widgetDefaultSelected is an empty
		// implementation.
		fVariables.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
				dialog.open();
				// getVariableExpression is null when the dialog is cancelled. Otherwise the
				// expression is inserted at the caret, not used to replace the text.
				String variable = dialog.getVariableExpression();
				if(variable != null) {
					fFileText.insert(variable);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
    }

	//----------------------------------------------------------------------------------------
	// ILaunchConfigurationTab implementation
	//----------------------------------------------------------------------------------------


	public void initializeFrom(ILaunchConfiguration config) {
		try {
            // The defaults here (default file on, stdout off, custom file off) must match those in
            // the delegate, or the tab would show a different state from what is launched.
            fDefaultFileOutput.setSelection(config.getAttribute(ATTR_TRACE_TO_DEFAULT_FILE, true));

            String defaultTraceFileName = Utils.getDefaultTraceFileName(config);
            // A null name is shown as a notice instead of being set on the Text widget.
            if(defaultTraceFileName != null) {
            	fDefaultFileText.setText(defaultTraceFileName);
            }
            else {
            	fDefaultFileText.setText("n/a: project is closed"); //$NON-NLS-1$
            }

            fConsoleOutput.setSelection(config.getAttribute(ATTR_TRACE_TO_STDOUT, false));

            boolean traceToCustomFile = config.getAttribute(ATTR_TRACE_TO_CUSTOM_FILE, false);
            fFileOutput.setSelection(traceToCustomFile);
			fFileText.setText(config.getAttribute(ATTR_CUSTOM_FILE_NAME, "")); //$NON-NLS-1$

        } catch (CoreException e) {
            JavateskPlugin.log(e);
        }
    }

	/**
	 * The custom file name is stored even when its check box is cleared, so it reappears when
	 * tracing to that file is enabled again.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
			config.setAttribute(ATTR_TRACE_TO_STDOUT, fConsoleOutput.getSelection());
            config.setAttribute(ATTR_TRACE_TO_DEFAULT_FILE, fDefaultFileOutput.getSelection());
        	config.setAttribute(ATTR_TRACE_TO_CUSTOM_FILE, fFileOutput.getSelection());
			config.setAttribute(ATTR_CUSTOM_FILE_NAME, fFileText.getText());
    }

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Default attribute values come from Utils, so new configurations share one source of
		// defaults.
		Utils.initializeDefaultTracerConfiguration(config);
	}

	public String getName() {
		return Messages.JavateskTestTab_Name;
	}

	@Override
	public Image getImage() {
		// The icon is looked up by its path key in the plugin's image registry.
		return JavateskPlugin.getDefault().getImageRegistry().get("icons/launching.JavateskTestTab.gif"); //$NON-NLS-1$
	}

}
