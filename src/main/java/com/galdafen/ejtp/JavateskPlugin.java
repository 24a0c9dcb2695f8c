/*
 * Acts as the plug-in's activator and shared access point. The framework calls start and stop,
 * which set and clear a static instance; most static helpers here dereference it, so they only
 * work between those two calls. The logging helpers build Status objects under the plug-in id and
 * write them to the plug-in log. An image registry maps the string keys declared here to gif icons
 * shipped inside the plug-in. The tsbasis.jar path is computed from the bundle location, saved to
 * plug-in preferences on stop, and read back with the computed path as the fallback.
 */
package com.galdafen.ejtp;

import com.galdafen.cltk.core.utils.LogUtils;
import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.ejtp.properties.JavateskProjectPropertiesPage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class JavateskPlugin extends AbstractUIPlugin {
    /**
     * Plug-in id: the plugin id of the Status objects built here, and the bundle that icons are
     * loaded from.
     */
    public static final String ID = "com.galdafen.ejtp"; //$NON-NLS-1$

    public static final String JAVATESK_SOURCE_CONTENT_TYPE = "sejdt.contentType.javateskSource"; //$NON-NLS-1$
    public static final String JAVA_SOURCE_CONTENT_TYPE = "org.eclipse.jdt.core.javaSource"; //$NON-NLS-1$
    public static final String SOURCE_PROCESSOR_ID = "com.galdafen.ejtp.sejSourceProcessor"; //$NON-NLS-1$
    public static final String JAVATESK_PROJECT_CONFIGURE_BUILDER_ID = "com.galdafen.ejtp.JavateskProjectConfigure";
    /**
     * File name that getTsbasisLocation appends after the libs folder of the bundle location.
     */
    public static final String TSBASIS_LIBRARY_NAME = "tsbasis.jar";
    /**
     * Preference key. storeTsbasisLocation writes the portable path string under it, and
     * getStoredTsbasisLocation reads it back.
     */
    private static final String PREF_TSBASIS_LOCATION = "com.galdafen.ejtp.PREF_TSBASIS_LOCATION"; //$NON-NLS-1$

    // Image keys
    public static final String IMAGE_ANNOTATION_KEY = "IMAGE_ANNOTATION_KEY"; //$NON-NLS-1$
    /**
     * Each key's value equals its own name. createImageRegistry pairs each key with one gif under
     * icons/outline, so a new key also needs a matching put there, or registry lookups for it
     * return null.
     */
    public static final String IMAGE_CLASS_KEY = "IMAGE_CLASS_KEY"; //$NON-NLS-1$
    public static final String IMAGE_ENUM_KEY = "IMAGE_ENUM_KEY"; //$NON-NLS-1$
    public static final String IMAGE_FIELD_DEFAULT_KEY = "IMAGE_FIELD_DEFAULT_KEY"; //$NON-NLS-1$
    public static final String IMAGE_FIELD_KEY = "IMAGE_FIELD_KEY"; //$NON-NLS-1$
    public static final String IMAGE_FIELD_PRIVATE_KEY = "IMAGE_FIELD_PRIVATE_KEY"; //$NON-NLS-1$
    public static final String IMAGE_FIELD_PROTECTED_KEY = "IMAGE_FIELD_PROTECTED_KEY"; //$NON-NLS-1$
    public static final String IMAGE_IMPORTS_KEY = "IMAGE_IMPORTS_KEY"; //$NON-NLS-1$
    public static final String IMAGE_IMPORT_KEY = "IMAGE_IMPORT_KEY"; //$NON-NLS-1$
    public static final String IMAGE_INTERFACE_KEY = "IMAGE_INTERFACE_KEY"; //$NON-NLS-1$
    public static final String IMAGE_METHOD_DEFAULT_KEY = "IMAGE_METHOD_DEFAULT_KEY"; //$NON-NLS-1$
    public static final String IMAGE_METHOD_KEY = "IMAGE_METHOD_KEY"; //$NON-NLS-1$
    public static final String IMAGE_METHOD_PRIVATE_KEY = "IMAGE_METHOD_PRIVATE_KEY"; //$NON-NLS-1$
    public static final String IMAGE_METHOD_PROTECTED_KEY = "IMAGE_METHOD_PROTECTED_KEY"; //$NON-NLS-1$
    public static final String IMAGE_PACKAGE_DECLARATION_KEY = "IMAGE_PACKAGE_DECLARATION_KEY"; //$NON-NLS-1$
    public static final String IMAGE_SPECIFICATION_KEY = "IMAGE_SPECIFICATION_KEY"; //$NON-NLS-1$
    public static final String IMAGE_MEDIATOR_KEY = "IMAGE_MEDIATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_REACTION_MEDIATOR_KEY = "IMAGE_REACTION_MEDIATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_SCENARIO_KEY = "IMAGE_SCENARIO_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_METHOD_KEY = "IMAGE_JAVATESK_METHOD_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_BLOCK_KEY = "IMAGE_JAVATESK_BLOCK_KEY"; //$NON-NLS-1$

    // decorators
    public static final String IMAGE_ABSTRACT_DECORATOR_KEY = "IMAGE_ABSTRACT_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_DEFAULT_ACCESS_DECORATOR_KEY = "IMAGE_DEFAULT_ACCESS_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_CONSTRUCTOR_DECORATOR_KEY = "IMAGE_CONSTRUCTOR_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_FINAL_DECORATOR_KEY = "IMAGE_FINAL_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_NATIVE_DECORATOR_KEY = "IMAGE_NATIVE_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_PRIVATE_ACCESS_DECORATOR_KEY = "IMAGE_PRIVATE_ACCESS_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_PROTECTED_ACCESS_DECORATOR_KEY = "IMAGE_PROTECTED_ACCESS_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_STATIC_DECORATOR_KEY = "IMAGE_STATIC_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_SYNCHRONIZED_DECORATOR_KEY = "IMAGE_SYNCHRONIZED_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_TRANSIENT_DECORATOR_KEY = "IMAGE_TRANSIENT_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_VOLATILE_DECORATOR_KEY = "IMAGE_VOLATILE_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_S_DECORATOR_KEY = "IMAGE_JAVATESK_S_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_M_DECORATOR_KEY = "IMAGE_JAVATESK_M_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_R_DECORATOR_KEY = "IMAGE_JAVATESK_R_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_T_DECORATOR_KEY = "IMAGE_JAVATESK_T_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_I_DECORATOR_KEY = "IMAGE_JAVATESK_I_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_U_DECORATOR_KEY = "IMAGE_JAVATESK_U_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_IMPLEMENTATION_DECORATOR_KEY = "IMAGE_JAVATESK_IMPLEMENTATION_DECORATOR_KEY"; //$NON-NLS-1$
    public static final String IMAGE_JAVATESK_PRIME_DECORATOR_KEY = "IMAGE_JAVATESK_PRIME_DECORATOR_KEY"; //$NON-NLS-1$

    /**
     * Set by start and cleared by stop, so it is null before start and after stop. Helpers that
     * dereference it throw NullPointerException at those times.
     */
    private static JavateskPlugin plugin;
    /**
     * LogUtils bound to this plug-in's id and log. It is created in start and is null until then.
     */
    private static LogUtils logUtils;

    /**
     * The framework creates the instance, and nothing is set up until start runs.
     */
    public JavateskPlugin() {
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned right after super.start and before the tsbasis call below, so getDefault and
        // the static helpers already return this instance during that call.
        plugin = this;
        logUtils = new LogUtils(ID, getLog());

        JavateskProjectPropertiesPage.initTsbasisVariable();
    }

    public void stop(BundleContext context) throws Exception {
        // Must run before plugin is set to null, because storeTsbasisLocation dereferences plugin;
        // after the null assignment it would throw NullPointerException. It also runs before
        // super.stop, while the bundle is still started.
        storeTsbasisLocation();
        super.stop(context);
        plugin = null;
    }

    /**
     * AbstractUIPlugin calls this lazily, the first time getImageRegistry is used. Each put
     * registers only a descriptor; ImageRegistry creates the actual image when the key is first
     * fetched.
     */
    @Override
    protected ImageRegistry createImageRegistry() {
        ImageRegistry imageRegistry = super.createImageRegistry();

        imageRegistry.put(IMAGE_ANNOTATION_KEY, imageDescriptorFromPlugin(ID, "icons/outline/annotation_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_CLASS_KEY, imageDescriptorFromPlugin(ID, "icons/outline/class_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_ENUM_KEY, imageDescriptorFromPlugin(ID, "icons/outline/enum_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_FIELD_DEFAULT_KEY, imageDescriptorFromPlugin(ID, "icons/outline/field_default_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_FIELD_KEY, imageDescriptorFromPlugin(ID, "icons/outline/field_public_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_FIELD_PRIVATE_KEY, imageDescriptorFromPlugin(ID, "icons/outline/field_private_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_FIELD_PROTECTED_KEY, imageDescriptorFromPlugin(ID, "icons/outline/field_protected_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_IMPORTS_KEY, imageDescriptorFromPlugin(ID, "icons/outline/imports_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_IMPORT_KEY, imageDescriptorFromPlugin(ID, "icons/outline/import_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_INTERFACE_KEY, imageDescriptorFromPlugin(ID, "icons/outline/interface_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_METHOD_DEFAULT_KEY, imageDescriptorFromPlugin(ID, "icons/outline/methdef_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_METHOD_KEY, imageDescriptorFromPlugin(ID, "icons/outline/methpub_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_METHOD_PRIVATE_KEY, imageDescriptorFromPlugin(ID, "icons/outline/methpri_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_METHOD_PROTECTED_KEY, imageDescriptorFromPlugin(ID, "icons/outline/methpro_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_PACKAGE_DECLARATION_KEY, imageDescriptorFromPlugin(ID, "icons/outline/packd_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_SPECIFICATION_KEY, imageDescriptorFromPlugin(ID, "icons/outline/specification_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_MEDIATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/mediator_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_REACTION_MEDIATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/reaction_mediator_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_SCENARIO_KEY, imageDescriptorFromPlugin(ID, "icons/outline/scenario_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_METHOD_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_method_obj.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_BLOCK_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_block_obj.gif")); //$NON-NLS-1$

        // decorators
        imageRegistry.put(IMAGE_ABSTRACT_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/abstract_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_DEFAULT_ACCESS_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/default_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_CONSTRUCTOR_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/constr_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_FINAL_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/final_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_NATIVE_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/native_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_PRIVATE_ACCESS_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/private_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_PROTECTED_ACCESS_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/protected_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_STATIC_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/static_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_SYNCHRONIZED_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/synch_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_TRANSIENT_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/transient_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_VOLATILE_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/volatile_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_S_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_s_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_M_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_m_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_R_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_r_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_T_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_t_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_I_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_i_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_U_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_u_ovr.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_IMPLEMENTATION_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_implementation_co.gif")); //$NON-NLS-1$
        imageRegistry.put(IMAGE_JAVATESK_PRIME_DECORATOR_KEY, imageDescriptorFromPlugin(ID, "icons/outline/javatesk_prime_co.gif")); //$NON-NLS-1$

        // the Trace tab of the launch dialog
        imageRegistry.put("icons/launching.JavateskTestTab.gif", imageDescriptorFromPlugin(ID, "icons/launching.JavateskTestTab.gif")); //$NON-NLS-1$ //$NON-NLS-2$

        return imageRegistry;
    }

    /**
     * Returns null before start and after stop.
     */
    public static JavateskPlugin getDefault() {
        return plugin;
    }

    public static LogUtils getLogUtils() {
        return logUtils;
    }

    /**
     * Dereferences plugin, so it needs a started plug-in.
     */
    public static Display getDisplay() {
        return plugin.getWorkbench().getDisplay();
    }

    public static Shell getActiveShell() {
        // getActiveWorkbenchWindow returns null when no window is active, including when it is
        // called off the UI thread, so callers must handle a null shell.
        final IWorkbenchWindow w = plugin.getWorkbench().getActiveWorkbenchWindow();
        return w == null ? null : w.getShell();
    }

    /**
     * Writes the status unchanged to this plug-in's log. It throws NullPointerException when
     * plugin is null.
     */
    public static void log(IStatus status) {
        plugin.getLog().log(status);
    }

    public static void logErrorMessage(String message) {
        // Logs with ERROR severity, code 0 and no attached exception.
        log(new Status(IStatus.ERROR, ID, 0, message, null));
    }

    /**
     * When status is null, only the message is logged, as ERROR. Otherwise status becomes the
     * single child of a MultiStatus titled with the message. MultiStatus takes the highest
     * severity among its children, so a WARNING child produces a WARNING entry, not an ERROR one.
     */
    public static void logErrorStatus(String message, IStatus status) {
        if (status == null) {
            logErrorMessage(message);
        } else {
            final MultiStatus multi = new MultiStatus(ID, 0, message, null);
            multi.add(status);
            log(multi);
        }
    }

    /**
     * Logs the throwable at ERROR with the localized internal-error text from Messages, and keeps
     * the stack trace in the log entry.
     */
    public static void log(Throwable e) {
        log(new Status(IStatus.ERROR, ID, 0, Messages.JavateskPlugin_InternalError, e));
    }

    /**
     * Builds a new descriptor on each call, bypassing the image registry. The path is relative to
     * the bundle root, for example "icons/outline/class_obj.gif".
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(ID, path);
    }

    /**
     * Appends "libs" and then TSBASIS_LIBRARY_NAME to the location MiscUtils reports for this
     * bundle, giving "<bundle location>/libs/tsbasis.jar".
     */
    public static IPath getTsbasisLocation() {
        return MiscUtils.getBundleLocation(getDefault()).append("libs").append(TSBASIS_LIBRARY_NAME); //$NON-NLS-1$
    }

    public static IPath getStoredTsbasisLocation() {
        // The preference string is empty when the key was never stored. Both null and empty fall
        // back to getTsbasisLocation; any other value is parsed as a portable path with forward
        // slashes.
        final String tsbasisLoaction = plugin.getPluginPreferences()
                .getString(PREF_TSBASIS_LOCATION);
        return tsbasisLoaction != null && !tsbasisLoaction.equals("") ? Path.fromPortableString(tsbasisLoaction) //$NON-NLS-1$
                : getTsbasisLocation();
    }

    /**
     * Writes the location computed in the current run, not the one read from preferences, and then
     * saves the preferences. After one stop, getStoredTsbasisLocation in a later run returns this
     * run's path even if getTsbasisLocation has changed since.
     */
    public static void storeTsbasisLocation() {
        plugin.getPluginPreferences().setValue(PREF_TSBASIS_LOCATION, getTsbasisLocation().toPortableString());
        plugin.savePluginPreferences();
    }
}
