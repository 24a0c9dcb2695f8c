/*
 * Preference page that lets the user choose between the Java editor's keyword colour and a custom
 * colour with optional bold. It also toggles logging of errors found in non-JavaTESK resources.
 * createContents builds the widgets and then calls initialize to load stored values into them.
 * performDefaults loads the store's defaults into the same widgets, and performOk writes the
 * widget states back and saves. A listener shared by both radio buttons enables the colour and
 * bold controls only while the custom radio is selected.
 */
package com.galdafen.ejtp.prefs;

import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JavateskPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {	
	private Button reuseJavaKeywordColor;
	private Button useCustomKeywordColor;
	private Button logErrFromExtJava;

	private ColorSelector colorEditor;
	private Button boldCheckbox;
	
	/**
	 * Binding the plugin's store here is what every getPreferenceStore call on this page reads and
	 * writes.
	 */
	public JavateskPreferencePage() {
		setPreferenceStore(JavateskPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * True for exactly the four keys this page edits, letting listeners skip unrelated preference
	 * changes.
	 */
	public static boolean affectPreferences(String preferencesKey) {
		return PreferenceConstants.PREF_KEYWORD_COLOR.equals(preferencesKey) || 
				PreferenceConstants.PREF_KEYWORD_BOLD.equals(preferencesKey) || 
				PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS.equals(preferencesKey) || 
				PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR.equals(preferencesKey);
	}

	@Override
	protected Control createContents(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Both radios share this listener and it always reads the custom radio's state, since
		// selecting either radio changes that state.
		SelectionListener listener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean selection = useCustomKeywordColor.getSelection();
				boldCheckbox.setEnabled(selection);
				colorEditor.getButton().setEnabled(selection);
			}
	
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		
		// Four columns keep both radios, the colour button and the bold checkbox on one row.
		Group keywordColorPane = new Group(composite, SWT.SHADOW_ETCHED_IN);
		keywordColorPane.setLayout(new GridLayout(4, false));
		keywordColorPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		keywordColorPane.setText(Messages.JavateskPreferencePage_JavateskKeywordColor);			
	
		reuseJavaKeywordColor = new Button(keywordColorPane, SWT.RADIO | SWT.LEAD);
		reuseJavaKeywordColor.setText(Messages.JavateskPreferencePage_UseJavaEditorSettings);
		reuseJavaKeywordColor.addSelectionListener(listener);
		
		useCustomKeywordColor = new Button(keywordColorPane, SWT.RADIO | SWT.LEAD);
		useCustomKeywordColor.setText(Messages.JavateskPreferencePage_CustomColor);
		useCustomKeywordColor.addSelectionListener(listener);
		
		colorEditor = new ColorSelector(keywordColorPane);
		
		boldCheckbox = new Button(keywordColorPane, SWT.CHECK | SWT.LEFT);
		boldCheckbox.setText(Messages.JavateskPreferencePage_Bold);
		
		Group compilerSettingsPane = new Group(composite, SWT.SHADOW_ETCHED_IN);
		compilerSettingsPane.setLayout(new GridLayout(2, false));
		compilerSettingsPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compilerSettingsPane.setText("Compiler settings");		 //$NON-NLS-1$
		
		logErrFromExtJava = new Button(compilerSettingsPane, SWT.CHECK);
		logErrFromExtJava.setText("Log errors found in non-JavaTESK resources"); //$NON-NLS-1$

		// Must run after every widget above exists, because initialize touches each field.
		initialize();	
		
		return composite;
	}

	/**
	 * Nothing to do here; the store is already bound in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * When custom colour is off, the colour and bold controls are still filled with stored values
	 * but left disabled.
	 */
	private void initialize() {
		colorEditor.setColorValue(PreferenceConverter.getColor(getPreferenceStore(), PreferenceConstants.PREF_KEYWORD_COLOR));				
		boldCheckbox.setSelection(getPreferenceStore().getBoolean(PreferenceConstants.PREF_KEYWORD_BOLD));
		boolean useCustomColor = getPreferenceStore().getBoolean(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR);
		boolean logExtJavaErr = getPreferenceStore().getBoolean(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS);
		reuseJavaKeywordColor.setSelection(!useCustomColor);
		useCustomKeywordColor.setSelection(useCustomColor);		
		colorEditor.getButton().setEnabled(useCustomColor);
		boldCheckbox.setEnabled(useCustomColor);
		logErrFromExtJava.setSelection(logExtJavaErr);
	}
	
	@Override
	protected void performDefaults() {
		// Mirrors initialize but reads default values; nothing reaches the store until performOk.
		colorEditor.setColorValue(PreferenceConverter.getDefaultColor(getPreferenceStore(), PreferenceConstants.PREF_KEYWORD_COLOR));				
		boldCheckbox.setSelection(getPreferenceStore().getDefaultBoolean(PreferenceConstants.PREF_KEYWORD_BOLD));
		boolean useCustomColor = getPreferenceStore().getDefaultBoolean(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR);
		boolean logExtJavaErr = getPreferenceStore().getDefaultBoolean(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS);
		reuseJavaKeywordColor.setSelection(!useCustomColor);
		useCustomKeywordColor.setSelection(useCustomColor);		
		colorEditor.getButton().setEnabled(useCustomColor);
		boldCheckbox.setEnabled(useCustomColor);
		logErrFromExtJava.setSelection(logExtJavaErr);
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		getPreferenceStore().setValue(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR, useCustomKeywordColor.getSelection());
		getPreferenceStore().setValue(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS, logErrFromExtJava.getSelection());
		// Colour and bold are written only in custom mode, so choosing the Java colour keeps the
		// previously stored custom values for later.
		if (useCustomKeywordColor.getSelection()) {
			PreferenceConverter.setValue(getPreferenceStore(), PreferenceConstants.PREF_KEYWORD_COLOR, colorEditor.getColorValue());
			getPreferenceStore().setValue(PreferenceConstants.PREF_KEYWORD_BOLD, boldCheckbox.getSelection());
		}
		// Saving here persists the choices at once instead of waiting for shutdown.
		JavateskPlugin.getDefault().savePluginPreferences();
		// Returning true lets the dialog accept and close.
		return true;
	}
}
