/*
 * Launches a JavaTESK main class and checks what the tracer is handed. The test source writes
 * jatt.home and the tracer configuration file into the trace path given as its first argument.
 * Before launching, the trace tab takes its defaults and shows the default trace file derived from
 * that argument. After the run, the content shows the bundle location and both writer classes. It
 * also shows the trace path, and the next default file name moves to the following number.
 */
package com.galdafen.ejtp.launching;

import static com.galdafen.ejtp.TestProjects.controls;
import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static com.galdafen.ejtp.TestProjects.waitForBuild;
import static com.galdafen.ejtp.TestProjects.waitUntil;
import static com.galdafen.ejtp.TestProjects.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.ejtp.JavateskPlugin;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class JavateskLaunchIT {

    /** Writes, as the tracer would write its trace, what the launch handed to the VM. */
    private static final String MAIN = "package a;\n\nimport java.nio.file.*;\n\npublic specification class Main {\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        String configuration = new String(Files.readAllBytes(Paths.get(System.getProperty(\"jatva.tracer.configuration\"))));\n"
            + "        Files.write(Paths.get(args[0]), (\"home=\" + System.getProperty(\"jatt.home\") + \"\\n\" + configuration).getBytes());\n"
            + "    }\n}\n";

    @Test
    public void launchPassesTheTracerConfigurationAndRefreshesTheTrace() throws Exception {
        IProject project = createJavateskProject("Launch");
        writeFile(project, "src/a/Main.sej", MAIN);
        waitForBuild();
        // The launch type is looked up by its delegate's id, and the new configuration is not
        // saved.
        ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(JavateskLaunchConfigurationDelegate.ID).newInstance(null, "Main");
        config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "Launch");
        config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "a.Main");
        // The argument is quoted and uses a workspace variable; the tab is expected to show it
        // without the quotes.
        config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "\"${workspace_loc:/Launch}/src/a/Main.0.utt\"");
        TraceConfigurationTab tab = new TraceConfigurationTab();
        tab.setDefaults(config);
        // Set after the defaults, so tracing goes to the console as well as to the file.
        config.setAttribute(TraceConfigurationTab.ATTR_TRACE_TO_STDOUT, true);

        // A throwaway shell only hosts the tab's controls, and it is disposed before launching.
        Shell shell = new Shell();
        try {
            tab.createControl(shell);
            tab.initializeFrom(config);
            // The first Text control in tree order is taken to be the default trace file field.
            Text defaultFile = controls(tab.getControl(), Text.class).get(0);
            assertEquals("${workspace_loc:/Launch}/src/a/Main.0.utt", defaultFile.getText());
        } finally {
            shell.dispose();
        }

        ILaunch launch = config.launch(ILaunchManager.RUN_MODE, null);
        IFile trace = project.getFile("src/a/Main.0.utt");
        // Both conditions are needed, because the file may show up in the workspace only after the
        // process ends.
        assertTrue(waitUntil(() -> launch.isTerminated() && trace.exists()));
        String written = new String(trace.getContents().readAllBytes(), StandardCharsets.UTF_8);
        // The home property must equal the bundle's location in OS form, followed by a newline.
        assertTrue(written, written.startsWith("home=" + MiscUtils.getBundleLocation(JavateskPlugin.getDefault()).toOSString() + "\n"));
        assertTrue(written, written.contains("jatva.tracer.impl.WriteToConsole"));
        assertTrue(written, written.contains("jatva.tracer.impl.WriteToFile"));
        assertTrue(written, written.contains(trace.getLocation().toOSString()));
        // Main.0.utt now exists, so the next default name moves to Main.1.utt.
        assertEquals("${workspace_loc:/Launch}/src/a/Main.1.utt", Utils.getDefaultTraceFileName(config));
    }
}
