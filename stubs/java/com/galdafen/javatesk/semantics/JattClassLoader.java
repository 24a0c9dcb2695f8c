// Stand-in for the maker's JavaTESK translator library (loading sources): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics;

import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.java5.codemodel.IJavaType;
import com.galdafen.javatesk.DefaultInputStreamProvider;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ClassDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ResolvedType;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.UnitDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads and keeps the units of source files, and finds types by qualified name: as sources
 * (.sej first, then .java) in the source path, then as JDK classes, then as classes of the
 * class path's folders and jars. The paths are read when needed, not when the loader is made.
 */
public class JattClassLoader {

    private final Supplier<String[]> sourcePath;
    private final Supplier<String[]> classPath;
    private final Map<File, UnitDescriptor> units = new HashMap<>();
    private final Map<String, Optional<ResolvedType>> types = new HashMap<>();
    private final Map<File, Set<String>> jarEntries = new HashMap<>();
    private DefaultInputStreamProvider inputStreamProvider = new DefaultInputStreamProvider();
    private int tabSize = 8;

    public JattClassLoader(Supplier<String[]> sourcePath, Supplier<String[]> classPath) {
        this.sourcePath = sourcePath;
        this.classPath = classPath;
    }

    public File[] getSourcePath() {
        return Arrays.stream(sourcePath.get()).map(File::new).toArray(File[]::new);
    }

    /** The unit of a source file, read when not yet loaded (also with syntax errors); null if it cannot be read. */
    public synchronized ICompilationUnit loadSourceFile(File file) {
        UnitDescriptor unit = units.get(normalize(file));
        return unit != null ? unit : reload(file);
    }

    /** Reads the file again through the input stream provider; null if it cannot be read. */
    public synchronized UnitDescriptor reload(File file) {
        File key = normalize(file);
        String text;
        try (InputStream in = inputStreamProvider.getInputStream(key)) {
            if (in == null) {
                return null;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        UnitDescriptor unit = SourceConverter.convert(key, text, this, tabSize);
        units.put(key, unit);
        return unit;
    }

    public synchronized void setInputStreamProvider(DefaultInputStreamProvider inputStreamProvider) {
        this.inputStreamProvider = inputStreamProvider;
    }

    public synchronized void setTabSize(int tabSize) {
        this.tabSize = tabSize;
    }

    /** The class that a resolved type names when it comes from a source, or null. */
    public ClassDescriptor findClass(IJavaType type) {
        if (!(type instanceof ResolvedType) || ((ResolvedType) type).getFile() == null) {
            return null;
        }
        String name = type.toString().replaceAll("<.*", "");
        ICompilationUnit unit = loadSourceFile(((ResolvedType) type).getFile());
        if (unit != null) {
            for (ClassDescriptor c : ((UnitDescriptor) unit).getAllClasses()) {
                if (c.getQualifiedName().equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The type of a qualified name (a nested type's name goes on from its outer type's), or null. */
    public synchronized ResolvedType findType(String qualifiedName) {
        return types.computeIfAbsent(qualifiedName, name -> {
            String[] parts = name.split("\\.");
            for (int k = parts.length; k > 0; k--) {
                String outer = String.join(".", Arrays.copyOf(parts, k));
                File source = findSource(outer);
                String binary = outer + (k == parts.length ? "" : "$" + String.join("$", Arrays.copyOfRange(parts, k, parts.length)));
                if (source != null || classExists(binary)) {
                    return Optional.of(new ResolvedType(name, source));
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    private File findSource(String qualifiedName) {
        String path = qualifiedName.replace('.', File.separatorChar);
        for (String extension : new String[] {".sej", ".java"}) {
            for (String folder : sourcePath.get()) {
                File f = new File(folder, path + extension);
                if (f.isFile()) {
                    return normalize(f);
                }
            }
        }
        return null;
    }

    private boolean classExists(String binaryName) {
        try {
            Class.forName(binaryName, false, ClassLoader.getPlatformClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            // not a JDK class
        }
        String entry = binaryName.replace('.', '/') + ".class";
        for (String element : classPath.get()) {
            File f = new File(element);
            if (f.isDirectory() ? new File(f, entry).isFile() : f.isFile() && entries(f).contains(entry)) {
                return true;
            }
        }
        return false;
    }

    private Set<String> entries(File jar) {
        return jarEntries.computeIfAbsent(jar, f -> {
            try (ZipFile zip = new ZipFile(f)) {
                return zip.stream().map(ZipEntry::getName).collect(Collectors.toSet());
            } catch (IOException e) {
                return Set.of();
            }
        });
    }

    private static File normalize(File file) {
        return file.toPath().toAbsolutePath().normalize().toFile();
    }
}
