/*
 * Starts a Java program with a tracer set up from the trace attributes of the launch
 * configuration. launch builds one writer Properties entry per chosen output (console, default
 * file, custom file) and collects the workspace files behind each trace file path. It registers a
 * TraceFileRefresher that refreshes those files once this launch ends. It then writes the tracer
 * configuration to a temporary file, passes that file's path and the plugin bundle location as
 * extra VM arguments, and hands a working copy of the configuration to JavaLaunchDelegate.
 */
package com.galdafen.ejtp.launching;

import com.galdafen.cltk.core.utils.MiscUtils;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;

import jatva.tracer.TracerConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

public class JavateskLaunchConfigurationDelegate extends JavaLaunchDelegate {

	//----------------------------------------------------------------------------------------

	/**
	 * ID of this launch configuration delegate.
	 */
	public static final String ID = "com.galdafen.ejtp.launching.Javatesk"; //$NON-NLS-1$

	//----------------------------------------------------------------------------------------

	private static class TraceFileRefresher implements ILaunchesListener2 {

		/**
		 * The launch whose end triggers the refresh; terminations of other launches are ignored.
		 */
		private final ILaunch curLaunch;
		/**
		 * Workspace files that mirror the trace output paths, so the IDE sees the content the
		 * launched program wrote.
		 */
		private final IFile traceFiles [];

		public TraceFileRefresher(ILaunch curLaunch, IFile [] traceFiles) {
			this.curLaunch = curLaunch;
			this.traceFiles = traceFiles;
		}

		/**
		 * Runs only when curLaunch is among the terminated launches. Each file is refreshed at
		 * DEPTH_ONE, and a failed refresh is logged without stopping the loop. The listener then
		 * unregisters itself, so the refresh happens once per launch.
		 */
		public void launchesTerminated(ILaunch[] launches) {
			if(Arrays.asList(launches).contains(curLaunch)) {
				for(int i =0; i < traceFiles.length; i++) {
					try {
						traceFiles[i].refreshLocal(IResource.DEPTH_ONE, null);
					} catch (CoreException e) {
						JavateskPlugin.log(e);
					}
					
				}
				DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
			}

		}

		/**
		 * Required by ILaunchesListener2; refreshing depends only on termination.
		 */
		public void launchesRemoved(ILaunch[] launches) {
			// Not interested
		}

		public void launchesAdded(ILaunch[] launches) {
			// Not interested
		}

		public void launchesChanged(ILaunch[] launches) {
			// Not interested
		}
	}


	//----------------------------------------------------------------------------------------
	// ILaunchConfigurationDelegate
	//----------------------------------------------------------------------------------------


	/**
	 * @see JavaLaunchDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Prepare the tracer configuration
		TracerConfiguration tracerConfig = new TracerConfiguration();
		// Writers are added in a fixed order: console, then default file, then custom file.
		Collection<Properties> propArray = new LinkedList<Properties>();


		// Console tracing is off unless the attribute is set, while default-file tracing below is
		// on by default. These defaults match the ones TraceConfigurationTab.initializeFrom uses.
		if(configuration.getAttribute(TraceConfigurationTab.ATTR_TRACE_TO_STDOUT, false)) {
			Properties consoleWriterProperties = new Properties();
			consoleWriterProperties.setProperty("class", "jatva.tracer.impl.WriteToConsole"); //$NON-NLS-1$ //$NON-NLS-2$
			propArray.add(consoleWriterProperties);
		}
		Collection<IFile> traceFiles = new LinkedList<IFile>();
		String fileName;
		if(configuration.getAttribute(TraceConfigurationTab.ATTR_TRACE_TO_DEFAULT_FILE, true)) {
			fileName = Utils.getDefaultTraceFileName(configuration);

			// An empty default name adds no file writer and no file to refresh.
			if(!fileName.equals("")) {
				// Do variable substitution
				fileName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(fileName);

				// Add the file writer
				Properties fileWriterProperties = new Properties();
				fileWriterProperties.setProperty("class", "jatva.tracer.impl.WriteToFile"); //$NON-NLS-1$ //$NON-NLS-2$
				fileWriterProperties.setProperty("file", fileName); //$NON-NLS-1$
				propArray.add(fileWriterProperties);

				// Add the file so that it will be refreshed after the run
				traceFiles.addAll(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(fileName))));
			}

			
		}

		// The custom file name is used only while its check box attribute is true; a stored name
		// with the box cleared is ignored.
		if(configuration.getAttribute(TraceConfigurationTab.ATTR_TRACE_TO_CUSTOM_FILE, false)) {
			fileName = configuration.getAttribute(TraceConfigurationTab.ATTR_CUSTOM_FILE_NAME, ""); //$NON-NLS-1$
			if(!fileName.equals("")) {
				// Do variable substitution
				fileName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(fileName);

				// Add the file writer
				Properties fileWriterProperties = new Properties();
				fileWriterProperties.setProperty("class", "jatva.tracer.impl.WriteToFile"); //$NON-NLS-1$ //$NON-NLS-2$
				fileWriterProperties.setProperty("file", fileName); //$NON-NLS-1$
				propArray.add(fileWriterProperties);

				// Add the file so that it will be refreshed after the run
				traceFiles.addAll(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(fileName))));
			}
		}

		// If there are trace files, refresh them after the run
		int traceNum = traceFiles.size();
		// With no workspace file to refresh, no listener is registered, so nothing remains
		// attached to the launch manager.
		if(traceNum != 0) {
			TraceFileRefresher traceFileRefresher = new TraceFileRefresher(launch,traceFiles.toArray(new IFile[traceNum]));
			DebugPlugin.getDefault().getLaunchManager().addLaunchListener(traceFileRefresher);
		}

		// Set the writers properties
		tracerConfig.setWriterProperties(propArray.toArray(new Properties[propArray.size()]));

		// Serialize the configuration
		File tracerConfigFile = null;
		try {
			// A null suffix makes File.createTempFile use ".tmp", giving a name such as
			// tracerCfg123.tmp in the system temporary directory.
			tracerConfigFile = File.createTempFile("tracerCfg", null); //$NON-NLS-1$
		} catch (IOException e) {
			// An IOException here is turned into a CoreException, so the launch fails before the
			// VM arguments are changed.
			throw new CoreException(new Status(Status.ERROR, JavateskPlugin.ID, 0, Messages.JavateskLaunchConfigurationDelegate_CannotCreateTracerConfiguration, e));
		}
		// deleteOnExit removes the file when the IDE's JVM exits, not when the launched program
		// ends, so the file outlives the launch.
		tracerConfigFile.deleteOnExit();
		// The property is set in the IDE's JVM before serialize() runs. The same path is also
		// passed to the launched VM below.
		System.setProperty("jatva.tracer.configuration", tracerConfigFile.getPath()); //$NON-NLS-1$
		tracerConfig.serialize();

		// Update VM arguments
		IPath bundleLocation = MiscUtils.getBundleLocation(JavateskPlugin.getDefault());
		String vmArgs = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, ""); //$NON-NLS-1$
		// Each -D argument is wrapped in quotes so paths with spaces stay one argument. For
		// example, "-Xmx512m" becomes -Xmx512m "-Djatt.home=/opt/bundle"
		// "-Djatva.tracer.configuration=/tmp/tracerCfg123.tmp" with a trailing space.
		vmArgs += 
			" \"-Djatt.home=" + bundleLocation.toOSString() + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
			" \"-D" + "jatva.tracer.configuration" + '=' + tracerConfigFile.getPath() + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Update launch configuration
		ILaunchConfigurationWorkingCopy wconf = configuration.getWorkingCopy();
		// The extra VM arguments exist only in this unsaved working copy, so the stored
		// configuration keeps its original arguments and they are not appended again on the next
		// launch.
		wconf.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArgs);

		// Do normal launch thing!
		super.launch(wconf, mode, launch, monitor);

	}

}
