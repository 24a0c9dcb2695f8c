/*
 * Loads localized UI and log strings into public static fields that other classes read directly.
 * The static initializer passes the bundle name and this class to NLS.initializeMessages. That
 * call reads the Messages properties file in this package, plus any locale variants, and gives
 * each field the value of the key whose name exactly matches the field's. A field can therefore
 * only be renamed together with its key, and a field with no key gets NLS's missing-message
 * placeholder instead of text. The fields are filled once, when the class is first loaded, and the
 * private constructor keeps the class from being instantiated.
 */
package com.galdafen.ejtp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Resolved on the class path as com/galdafen/ejtp/Messages.properties, plus locale-suffixed
     * variants of that file.
     */
    private static final String BUNDLE_NAME = "com.galdafen.ejtp.Messages"; //$NON-NLS-1$
    public static String JavateskBuilder_BuildProjectTaskName;
    public static String JavateskBuilder_CleanProjectTaskName;
    public static String JavateskBuilder_MissingGeneratedJavaFolder;
    public static String JavateskBuilder_GeneratedJavaFolderMissingInBuildpath;
    public static String JavateskBuilder_InvalidFolderMessage;
    public static String JavateskBuilder_TsbasisNotFound;
    public static String JavateskBuilder_TsbasisNotInClasspath;
    public static String JavateskBuilder_AbsentExtraResourceFilters;
    public static String JavateskBuilder_RebuildJavaJob;
    public static String JavateskLaunchConfigurationDelegate_CannotCreateTracerConfiguration;
    public static String JavateskLaunchShortcut_LaunchFailed;
    public static String JavateskLaunchShortcut_EditorHasNotJavateskFileMessage;
    public static String JavateskLaunchShortcut_SelectionHasNotJavateskFileMessage;
    public static String JavateskLaunchShortcut_ErrorLaunching;
    public static String JavateskLaunchShortcut_Exception;
    /**
     * JavateskPlugin.log(Throwable) uses this as the message of every throwable it logs.
     */
    public static String JavateskPlugin_InternalError;
    public static String JavateskPreferencePage_JavateskKeywordColor;
    public static String JavateskPreferencePage_UseJavaEditorSettings;
    public static String JavateskPreferencePage_CustomColor;
    public static String JavateskPreferencePage_Bold;
    public static String JavateskProjectNature_AddToProjectTask;
    public static String JavateskProjectNature_RemoveFromProjectTask;
    public static String JavateskTestTab_Name;
    public static String JavateskTestTab_ProjectGroup;
    public static String JavateskTestTab_ProjectBrowse;
    public static String JavateskTestTab_MainGroup;
    public static String JavateskTestTab_MainSearch;
    public static String JavateskTestTab_TracerConfigurationGroup;
    public static String JavateskTestTab_TraceToStandardOutput;
    public static String JavateskTestTab_TraceToDefaultFile;
    public static String JavateskTestTab_TraceToFile;
    public static String JavateskTestTab_BrowseWorkspace;
    public static String JavateskTestTab_BrowseFilesystem;
    public static String JavateskTestTab_Variables;
    public static String JavateskTestTab_DefaultTrace;
    public static String JavateskTestTab_NoTraceFileSpecified;
    public static String RemoveGeneratedJavaFolderDialog_Title;
    public static String RemoveGeneratedJavaFolderDialog_DialogAreaLabel;
    public static String RemoveGeneratedJavaFolderDialog_DeleteButtonText;
    public static String RemoveGeneratedJavaFolderDialog_RemoveFromBuildPathButtonText;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
