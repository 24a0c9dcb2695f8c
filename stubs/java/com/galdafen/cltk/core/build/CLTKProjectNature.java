// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Nature of a language's projects: puts the language's builder, named by the builderId parameter
 * in plugin.xml, first into the build spec and takes it out again.
 */
public class CLTKProjectNature implements IProjectNature, IExecutableExtension {

    private IProject project;
    private String builderId;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        builderId = (String) ((Map<?, ?>) data).get("builderId");
    }

    public void configure() throws CoreException {
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = new ArrayList<ICommand>(List.of(description.getBuildSpec()));
        for (ICommand command : commands) {
            if (command.getBuilderName().equals(builderId)) {
                return;
            }
        }
        ICommand command = description.newCommand();
        command.setBuilderName(builderId);
        // Before the Java builder, so the translated sources are compiled in the same build.
        commands.add(0, command);
        description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
        project.setDescription(description, null);
    }

    public void deconfigure() throws CoreException {
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = new ArrayList<ICommand>(List.of(description.getBuildSpec()));
        commands.removeIf(command -> command.getBuilderName().equals(builderId));
        description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
        project.setDescription(description, null);
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
