// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Build data kept between sessions, per source (full path): the file-system locations it depends
 * on, the resources derived from it, and whether it must be built again.
 */
public class PersistentBuildState {

    private static final String DEPENDENCIES = "dependencies:";
    private static final String DERIVED = "derived:";
    private static final String REBUILD = "rebuild:";

    private final File file;
    private final Map<IPath, IPath[]> dependencies = new HashMap<IPath, IPath[]>();
    private final Map<IPath, IPath[]> derivedResources = new HashMap<IPath, IPath[]>();
    private final Set<IPath> rebuildRequired = new LinkedHashSet<IPath>();

    PersistentBuildState(File file) throws CoreException {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "cannot read " + file, e));
        }
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            if (key.startsWith(DEPENDENCIES)) {
                dependencies.put(Path.fromPortableString(key.substring(DEPENDENCIES.length())), toPaths(value));
            } else if (key.startsWith(DERIVED)) {
                derivedResources.put(Path.fromPortableString(key.substring(DERIVED.length())), toPaths(value));
            } else if (key.startsWith(REBUILD)) {
                rebuildRequired.add(Path.fromPortableString(key.substring(REBUILD.length())));
            }
        }
    }

    /** The sources that depend on a file-system location. */
    public synchronized IPath[] getDependants(IPath location) {
        List<IPath> dependants = new ArrayList<IPath>();
        for (Map.Entry<IPath, IPath[]> entry : dependencies.entrySet()) {
            for (IPath dependency : entry.getValue()) {
                if (dependency.equals(location)) {
                    dependants.add(entry.getKey());
                }
            }
        }
        return dependants.toArray(new IPath[dependants.size()]);
    }

    public synchronized IPath[] getDerivedResources(IPath source) {
        IPath[] derived = derivedResources.get(source);
        return derived == null ? new IPath[0] : derived;
    }

    public synchronized IPath[] getRebuildRequiredSources() {
        return rebuildRequired.toArray(new IPath[rebuildRequired.size()]);
    }

    synchronized void setRebuildRequired(IPath source, boolean required) {
        if (required) {
            rebuildRequired.add(source);
        } else {
            rebuildRequired.remove(source);
        }
    }

    synchronized void update(IPath source, IPath[] sourceDependencies, IPath[] derived, boolean required) {
        dependencies.put(source, sourceDependencies);
        derivedResources.put(source, derived);
        setRebuildRequired(source, required);
    }

    synchronized void remove(IPath source) {
        dependencies.remove(source);
        derivedResources.remove(source);
        rebuildRequired.remove(source);
    }

    synchronized void save() throws CoreException {
        Properties properties = new Properties();
        for (Map.Entry<IPath, IPath[]> entry : dependencies.entrySet()) {
            properties.setProperty(DEPENDENCIES + entry.getKey().toPortableString(), toString(entry.getValue()));
        }
        for (Map.Entry<IPath, IPath[]> entry : derivedResources.entrySet()) {
            properties.setProperty(DERIVED + entry.getKey().toPortableString(), toString(entry.getValue()));
        }
        for (IPath source : rebuildRequired) {
            properties.setProperty(REBUILD + source.toPortableString(), "true");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "cannot write " + file, e));
        }
    }

    private static String toString(IPath[] paths) {
        StringBuilder sb = new StringBuilder();
        for (IPath path : paths) {
            sb.append(path.toPortableString()).append('\n');
        }
        return sb.toString();
    }

    private static IPath[] toPaths(String value) {
        List<IPath> paths = new ArrayList<IPath>();
        for (String path : value.split("\n")) {
            if (!path.isEmpty()) {
                paths.add(Path.fromPortableString(path));
            }
        }
        return paths.toArray(new IPath[paths.size()]);
    }
}
