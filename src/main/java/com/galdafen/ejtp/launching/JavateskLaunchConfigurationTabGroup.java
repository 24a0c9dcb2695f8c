package com.galdafen.ejtp.launching;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaMainTab;

/**
 * Tabs of the JavaTESK launch type: the Java application tabs plus the trace tab.
 */
public class JavateskLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new JavaMainTab(), new JavaArgumentsTab(), new JavaJRETab(),
				new JavaClasspathTab(), new TraceConfigurationTab(), new SourceLookupTab(), new EnvironmentTab(),
				new CommonTab() });
	}

	/**
	 * A JavaTESK source selected or open in the editor gives the project and the main type.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);
		IResource resource = Utils.getJavateskResource();
		if (resource != null && resource.getType() == IResource.FILE) {
			Utils.initializeDefaultProject(resource, config);
			Utils.initializeDefaultType(resource, config);
		}
	}
}
