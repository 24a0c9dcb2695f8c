// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the build data of each builder and project; a create call returns the existing data when
 * there is some.
 */
public class BuildDataFactory {

    private static final BuildDataFactory DEFAULT = new BuildDataFactory();

    private final Map<String, BuildState> buildStates = new HashMap<String, BuildState>();
    private final Map<String, PersistentBuildState> persistentBuildStates = new HashMap<String, PersistentBuildState>();

    public static BuildDataFactory getDefault() {
        return DEFAULT;
    }

    public synchronized BuildState createBuildState(String builderId, IProject project) {
        return buildStates.computeIfAbsent(key(builderId, project), k -> new BuildState());
    }

    /** Read from the project's working location for the builder on first use. */
    public synchronized PersistentBuildState createPersistentBuildState(String builderId, IProject project)
            throws CoreException {
        String key = key(builderId, project);
        PersistentBuildState state = persistentBuildStates.get(key);
        if (state == null) {
            state = new PersistentBuildState(file(builderId, project));
            persistentBuildStates.put(key, state);
        }
        return state;
    }

    public BuildSettings createBuildSettings(String builderId, IProject project) {
        return new BuildSettings(project, BuildersConfuguration.getDefault().getBuilderParameter(builderId, "contentType"));
    }

    /** Forgets the builder's data of the project, the stored part included. */
    public synchronized void discardBuildData(String builderId, IProject project) {
        buildStates.remove(key(builderId, project));
        persistentBuildStates.remove(key(builderId, project));
        file(builderId, project).delete();
    }

    private static File file(String builderId, IProject project) {
        return project.getWorkingLocation(builderId).append("buildstate.properties").toFile();
    }

    private static String key(String builderId, IProject project) {
        return builderId + '@' + project.getName();
    }
}
