// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.AbstractSourceProcessor;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * What plugin.xml says about a language's builder: its parameters (contentType, sourceProcessor)
 * and the problem marker type it reports with.
 */
public class BuildersConfuguration {

    private static final BuildersConfuguration DEFAULT = new BuildersConfuguration();

    public static BuildersConfuguration getDefault() {
        return DEFAULT;
    }

    /**
     * The builder's id followed by "Problem"; plugin.xml declares a problem marker type under that
     * id for each builder.
     */
    public String getBuildProblemMarkerType(String builderId) {
        return builderId + "Problem";
    }

    /** The value of a parameter of the builder's run element, or null. */
    public String getBuilderParameter(String builderId, String name) {
        IConfigurationElement parameter = findParameter(builderId, name);
        return parameter == null ? null : parameter.getAttribute("value");
    }

    /** A new instance of the class named by the builder's sourceProcessor parameter. */
    public AbstractSourceProcessor createSourceProcessor(String builderId) throws CoreException {
        IConfigurationElement parameter = findParameter(builderId, "sourceProcessor");
        if (parameter == null) {
            throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "no source processor for " + builderId));
        }
        try {
            return (AbstractSourceProcessor) Platform.getBundle(parameter.getContributor().getName())
                    .loadClass(parameter.getAttribute("value")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, e.toString(), e));
        }
    }

    private IConfigurationElement findParameter(String builderId, String name) {
        IExtension extension = Platform.getExtensionRegistry().getExtension(ResourcesPlugin.PI_RESOURCES,
                ResourcesPlugin.PT_BUILDERS, builderId);
        if (extension != null) {
            for (IConfigurationElement builder : extension.getConfigurationElements()) {
                for (IConfigurationElement run : builder.getChildren("run")) {
                    for (IConfigurationElement parameter : run.getChildren("parameter")) {
                        if (name.equals(parameter.getAttribute("name"))) {
                            return parameter;
                        }
                    }
                }
            }
        }
        return null;
    }
}
