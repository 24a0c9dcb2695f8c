/*
 * Sets the plugin's preference defaults: custom keyword colour and non-JavaTESK error logging off.
 * The default keyword colour and bold values are copied as strings from the Java editor's keyword
 * settings, so a custom colour starts out equal to the Java one. The defaults are then saved.
 */
package com.galdafen.ejtp.prefs;

import com.galdafen.ejtp.JavateskPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
 
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = JavateskPlugin.getDefault().getPreferenceStore();
		IPreferenceStore javaStore = JavaPlugin.getDefault().getPreferenceStore();
		
		store.setDefault(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR, false);
		store.setDefault(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS, false);
		store.setDefault(PreferenceConstants.PREF_KEYWORD_COLOR, javaStore.getString("java_keyword")); //$NON-NLS-1$
		// A string default for a boolean key works because getBoolean and getDefaultBoolean parse
		// "true" from the stored string.
		store.setDefault(PreferenceConstants.PREF_KEYWORD_BOLD, javaStore.getString("java_keyword_bold")); //$NON-NLS-1$
		
		JavateskPlugin.getDefault().savePluginPreferences();
	}
}
