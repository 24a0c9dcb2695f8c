// Stand-in for the maker's JavaTESK translator library (translator state): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics.descriptors;

import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.javatesk.semantics.JattClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The units the last compile accepted, their dependencies, and the class loader in use. */
public final class Storage {

    private static final Map<File, ICompilationUnit> units = new LinkedHashMap<>();
    private static final Map<ICompilationUnit, File[]> dependencies = new HashMap<>();
    private static JattClassLoader classLoader;

    private Storage() {
    }

    public static synchronized ICompilationUnit[] getCompilationUnits() {
        return units.values().toArray(new ICompilationUnit[0]);
    }

    /** The other JavaTESK sources the unit depends on; empty for a unit that is not stored. */
    public static synchronized File[] getCompilationUnitDependencies(ICompilationUnit cu) {
        File[] files = dependencies.get(cu);
        return files == null ? new File[0] : files.clone();
    }

    public static synchronized JattClassLoader getClassLoader() {
        return classLoader;
    }

    public static synchronized void setClassLoader(JattClassLoader loader) {
        classLoader = loader;
    }

    public static synchronized void addCompilationUnit(ICompilationUnit cu, File[] unitDependencies) {
        ICompilationUnit old = units.put(cu.getFile(), cu);
        if (old != null) {
            dependencies.remove(old);
        }
        dependencies.put(cu, unitDependencies.clone());
    }

    /** Forgets the units, their dependencies and the class loader. */
    public static synchronized void reset() {
        units.clear();
        dependencies.clear();
        classLoader = null;
    }
}
