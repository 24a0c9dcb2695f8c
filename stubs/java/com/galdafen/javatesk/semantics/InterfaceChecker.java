// Stand-in for the maker's JavaTESK translator library (class checks): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.text.location.Position;
import com.galdafen.java5.codemodel.IJavaClass;
import com.galdafen.java5.codemodel.IJavaField;
import com.galdafen.java5.codemodel.IJavaMethod;
import com.galdafen.javatesk.codemodel.IJattField;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.semantics.descriptors.Descriptors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Checks the members of a class against its kind: each JavaTESK member belongs in classes of
 * certain kinds, and scenarios and invariants are boolean methods without parameters.
 */
public final class InterfaceChecker {

    private static final String[] METHOD_WORDS = {"", "specification", "mediator", "reaction", "reaction mediator",
        "scenario", "invariant"};
    private static final Map<String, Set<Integer>> ALLOWED_IN = Map.of("specification", Set.of(5), "reaction", Set.of(5),
            "invariant", Set.of(5), "mediator", Set.of(6), "reaction mediator", Set.of(7), "scenario", Set.of(8),
            "implementation", Set.of(6, 7), "state", Set.of(8), "update", Set.of(8));
    private static final String[] CLASS_KINDS = {"", "", "", "", "", "specification", "mediator", "reaction mediator",
        "scenario"};

    private InterfaceChecker() {
    }

    /** The problems found in the class's own members (an empty list when there are none). */
    public static List<Message.FileMessage> check(IJavaClass c) {
        List<Message.FileMessage> problems = new ArrayList<>();
        File file = c instanceof Descriptors.ClassDescriptor ? ((Descriptors.ClassDescriptor) c).getFile() : null;
        for (IJavaField f : c.getFields()) {
            if (f instanceof IJattField) {
                add(problems, file, f, placementProblem("implementation", c.getClassKind()));
            }
        }
        for (IJavaMethod m : c.getMethods()) {
            if (m instanceof IJattMethod) {
                int kind = ((IJattMethod) m).getMethodKind();
                String word = METHOD_WORDS[kind];
                add(problems, file, m, placementProblem(word, c.getClassKind()));
                if (kind == IJattMethod.SCENARIO || kind == IJattMethod.INVARIANT) {
                    if (m.getParameters().length != 0) {
                        add(problems, file, m, "'" + word + "' methods take no parameters");
                    }
                    if (!m.getReturnType().toString().equals("boolean")) {
                        add(problems, file, m, "'" + word + "' methods must return boolean");
                    }
                }
            }
        }
        return problems;
    }

    /** Why a member with the kind word may not stand in a class of the kind, or null when it may. */
    static String placementProblem(String word, int classKind) {
        Set<Integer> allowed = ALLOWED_IN.get(word);
        if (allowed == null || allowed.contains(classKind)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int k : new TreeSet<>(allowed)) {
            sb.append(sb.length() == 0 ? "" : " or ").append(CLASS_KINDS[k]);
        }
        return "'" + word + "' is allowed only in a " + sb + " class";
    }

    private static void add(List<Message.FileMessage> problems, File file, Object member, String problem) {
        if (problem != null) {
            Position at = member instanceof Descriptors.Located ? ((Descriptors.Located) member).getPosition() : new Position(1, 1);
            problems.add(new Message.FileMessage(file, at, Message.ERROR, problem));
        }
    }
}
