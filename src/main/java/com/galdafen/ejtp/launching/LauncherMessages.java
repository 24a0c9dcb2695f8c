/*
 * Holds localized launcher strings: when the class loads, NLS.initializeMessages fills each public
 * static String field from the matching key in the bundle named by BUNDLE_NAME.
 */
package com.galdafen.ejtp.launching;

import org.eclipse.osgi.util.NLS;

public class LauncherMessages extends NLS {
	private static final String BUNDLE_NAME = "com.galdafen.ejtp.launching.LauncherMessages"; //$NON-NLS-1$
	public static String JavaApplicationAction_Launch_Configuration_Selection_1;
	public static String JavaApplicationAction_Choose_a_launch_configuration_to_debug_2;
	public static String JavaApplicationAction_Choose_a_launch_configuration_to_run_3;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LauncherMessages.class);
	}
}
