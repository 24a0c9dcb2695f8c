// Stand-in for the maker's JavaTESK translator library (translation output): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics;

import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.java5.codemodel.IJavaMethod;
import com.galdafen.java5.codemodel.IJavaParameter;
import com.galdafen.java5.codemodel.IJavaTypeWrapper;
import com.galdafen.java5.codemodel.JavaAccess;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ClassDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.SeMethodDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.UnitDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Where a unit's translation goes, and what it is. */
public final class Utility {

    private record Edit(int start, int end, String text) {
    }

    private Utility() {
    }

    /** destDir/package/path/BaseName.java; no directory is created. */
    public static File getTargetFileWithoutMkDirs(ICompilationUnit cu, File destDir) {
        String pkg = cu.getPackage().getFullName();
        File dir = pkg.isEmpty() ? destDir : new File(destDir, pkg.replace('.', File.separatorChar));
        String name = cu.getFile().getName();
        int dot = name.lastIndexOf('.');
        return new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".java");
    }

    /**
     * The Java text of a unit: its source with the JavaTESK words blanked out, where a mediator
     * class that implements a specification class extends it instead, and a mediator method
     * without an access of its own takes the public or protected access of the specification
     * method it implements.
     */
    public static String translate(UnitDescriptor unit, JattClassLoader loader) {
        String base = unit.getTranslationBase();
        List<Edit> edits = new ArrayList<>();
        for (ClassDescriptor c : unit.getAllClasses()) {
            if (c.getClassKind() != 6 || c.getImplementsStart() < 0) {
                continue;
            }
            ClassDescriptor spec = null;
            String specText = null;
            List<String> others = new ArrayList<>();
            for (IJavaTypeWrapper w : c.getSuperInterfaces()) {
                ClassDescriptor s = spec == null ? loader.findClass(w.getType()) : null;
                if (s != null && s.getClassKind() == 5) {
                    spec = s;
                    specText = w.toString();
                } else {
                    others.add(w.toString());
                }
            }
            if (spec == null) {
                continue;
            }
            String clause = base.substring(c.getImplementsStart(), c.getImplementsEnd());
            edits.add(new Edit(c.getImplementsStart(), c.getImplementsEnd(), "extends " + specText
                    + (others.isEmpty() ? "" : " implements " + String.join(", ", others))
                    + "\n".repeat((int) clause.chars().filter(ch -> ch == '\n').count())));
            for (IJavaMethod m : c.getMethods()) {
                if (m instanceof SeMethodDescriptor && ((SeMethodDescriptor) m).getMethodKind() == IJattMethod.MEDIATOR
                        && m.getAccess() == JavaAccess.PACKAGE) {
                    SeMethodDescriptor sm = (SeMethodDescriptor) m;
                    JavaAccess access = implementedAccess(spec, sm);
                    if (access == JavaAccess.PUBLIC || access == JavaAccess.PROTECTED) {
                        int length = sm.getKindEnd() - sm.getKindStart();
                        edits.add(new Edit(sm.getKindStart(), sm.getKindEnd(), String.format("%-" + length + "s", access)));
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder(base);
        edits.sort(Comparator.comparingInt(Edit::start).reversed());
        for (Edit e : edits) {
            sb.replace(e.start(), e.end(), e.text());
        }
        return sb.toString();
    }

    /** The access of the specification class's method with the same name and parameter types, or null. */
    private static JavaAccess implementedAccess(ClassDescriptor spec, IJavaMethod m) {
        for (IJavaMethod s : spec.getMethods()) {
            if (s.getName().equals(m.getName()) && typesOf(s.getParameters()).equals(typesOf(m.getParameters()))) {
                return s.getAccess();
            }
        }
        return null;
    }

    private static List<String> typesOf(IJavaParameter[] parameters) {
        List<String> types = new ArrayList<>();
        for (IJavaParameter p : parameters) {
            types.add(String.valueOf(p.getType().getType() != null ? p.getType().getType() : p.getType()));
        }
        return types;
    }
}
