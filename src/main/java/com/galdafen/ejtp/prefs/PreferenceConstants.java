/*
 * Keys under which keyword highlighting choices and the flag for logging non-JavaTESK errors are
 * kept in the plugin's preference store.
 */
package com.galdafen.ejtp.prefs;

public class PreferenceConstants {
	public static final String PREF_USE_CUSTOM_KEYWORD_COLOR = "prefs.UseCustomJavateskKeywordColor"; //$NON-NLS-1$
	public static final String PREF_KEYWORD_COLOR = "prefs.JavateskKeyword"; //$NON-NLS-1$
	public static final String PREF_KEYWORD_BOLD = "prefs.JavateskKeyword_bold"; //$NON-NLS-1$
	public static final String PREF_LOG_NON_JAVATESK_ERRORS = "prefs.Javatesk.LogNonJavatestErrors"; //$NON-NLS-1$
}
