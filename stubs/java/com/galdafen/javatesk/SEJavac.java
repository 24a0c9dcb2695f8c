// Stand-in for the maker's JavaTESK translator library (the translator task): a plain stand-in,
// not the original.
package com.galdafen.javatesk;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.MessageReceiver;
import com.galdafen.atp.text.location.Position;
import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.javatesk.semantics.JattClassLoader;
import com.galdafen.javatesk.semantics.Utility;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.UnitDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Translates JavaTESK sources into Java: reads each file of the compile list, reports its
 * problems to the message box, stores the units without errors (and their dependencies) in
 * Storage and, unless checking only or terminated, writes their Java text into the destination
 * folder.
 */
public class SEJavac extends Task {

    private Path sourcepath;
    private Path classpath;
    private final JattClassLoader loader = new JattClassLoader(() -> list(sourcepath), () -> list(classpath));
    private File destdir;
    private File[] compileList = new File[0];
    private MessageReceiver messageBox;
    private boolean checkOnly;
    private boolean terminated;
    // accepted as given; the stand-in's language has no disjuncts and it never compiles classes
    private boolean noDisjuncts;
    private boolean translateOnly;

    public SEJavac() {
        Storage.setClassLoader(loader);
    }

    /** Forgets what earlier compiles stored. */
    public static void reset() {
        Storage.reset();
    }

    public void setTabSize(int tabSize) {
        loader.setTabSize(tabSize);
    }

    public void setCheckOnly(boolean checkOnly) {
        this.checkOnly = checkOnly;
    }

    public void setNoDisjuncts(boolean noDisjuncts) {
        this.noDisjuncts = noDisjuncts;
    }

    public void setTranslateOnly(boolean translateOnly) {
        this.translateOnly = translateOnly;
    }

    public void setDestdir(File destdir) {
        this.destdir = destdir;
    }

    public File getDestdir() {
        return destdir;
    }

    public void setCompileList(File[] files) {
        compileList = files.clone();
    }

    public void setMessageBox(MessageReceiver messageBox) {
        this.messageBox = messageBox;
    }

    /** A new part of the source path (folders searched for .sej and .java sources). */
    public Path createSourcepath() {
        if (sourcepath == null) {
            sourcepath = new Path(getProject());
        }
        return sourcepath.createPath();
    }

    /** A new part of the class path (folders and jars searched for classes). */
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        return classpath.createPath();
    }

    /** Makes compile stop after the analysis: nothing is written and no failure is thrown. */
    public void terminate() {
        terminated = true;
    }

    public void compile() {
        compile(new DefaultInputStreamProvider());
    }

    public void compile(DefaultInputStreamProvider inputStreamProvider) {
        Storage.setClassLoader(loader);
        loader.setInputStreamProvider(inputStreamProvider);
        boolean failed = false;
        Set<File> reported = new HashSet<>();
        List<UnitDescriptor> accepted = new ArrayList<>();
        for (File file : compileList) {
            UnitDescriptor unit = loader.reload(file);
            if (unit == null) {
                report(new Message.FileMessage(file, new Position(1, 1), Message.ERROR, "cannot read " + file));
                failed = true;
                continue;
            }
            unit.getMessages().forEach(this::report);
            failed |= unit.hasErrors();
            // problems of the Java sources it uses are reported (once) with those files
            for (File javaFile : unit.getJavaFiles()) {
                UnitDescriptor javaUnit = (UnitDescriptor) loader.loadSourceFile(javaFile);
                if (javaUnit != null && reported.add(javaUnit.getFile())) {
                    javaUnit.getMessages().forEach(this::report);
                    failed |= javaUnit.hasErrors();
                }
            }
            if (!unit.hasErrors()) {
                accepted.add(unit);
            }
        }
        for (UnitDescriptor unit : accepted) {
            Storage.addCompilationUnit(unit, unit.getDependencies().toArray(new File[0]));
            for (File dependency : unit.getDependencies()) {
                ICompilationUnit used = loader.loadSourceFile(dependency);
                if (used != null && !((UnitDescriptor) used).hasErrors()) {
                    Storage.addCompilationUnit(used, ((UnitDescriptor) used).getDependencies().toArray(new File[0]));
                }
            }
        }
        if (checkOnly || terminated) {
            return;
        }
        if (destdir == null) {
            throw new BuildException("No destination folder is set");
        }
        for (UnitDescriptor unit : accepted) {
            File target = Utility.getTargetFileWithoutMkDirs(unit, destdir);
            try {
                target.getParentFile().mkdirs();
                Files.writeString(target.toPath(), Utility.translate(unit, loader), StandardCharsets.UTF_8);
            } catch (IOException e) {
                report(new Message.FileMessage(unit.getFile(), new Position(1, 1), Message.ERROR, "cannot write " + target + ": " + e.getMessage()));
                failed = true;
            }
        }
        if (failed) {
            throw new BuildException("Compile failed; see the messages");
        }
    }

    private void report(Message.FileMessage message) {
        if (messageBox != null) {
            messageBox.put(message);
        } else {
            log(message.toString(), message.getSeverity() == Message.ERROR ? Project.MSG_ERR
                    : message.getSeverity() == Message.WARNING ? Project.MSG_WARN : Project.MSG_INFO);
        }
    }

    private static String[] list(Path path) {
        return path == null ? new String[0] : path.list();
    }
}
