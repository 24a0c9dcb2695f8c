/*
 * Integration tests for SourceProcessor that all work on one project, which is created once for
 * the class. Each test writes sources into it and runs process on a single file. The stream
 * supplier gives the processor the editor text for that file and the disk contents for any other
 * path. Reported problems are flattened into strings in problems, and each translation unit
 * arrives as a dom4j element in translationUnits. Most tests then check attributes of those
 * elements. JUnit builds a fresh instance for every test method, so both lists start empty in each
 * test.
 */
package com.galdafen.ejtp.source;

import static com.galdafen.ejtp.TestProjects.createJavateskProject;
import static com.galdafen.ejtp.TestProjects.waitForBuild;
import static com.galdafen.ejtp.TestProjects.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.prefs.PreferenceConstants;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;

public class SourceProcessorIT {

    /**
     * Covers each type kind: specification, mediator, scenario and reaction mediator. It also
     * holds an invariant with a quoted description, a variadic parameter, a reaction method, an
     * implementation field and block, and state and update blocks.
     */
    private static final String SOURCE = "package a;\n\nimport java.util.*;\n\n"
            + "public specification class Account {\n"
            + "    protected static final int LIMIT = 10;\n"
            + "    invariant \"limit stays positive\" boolean positive() {\n        return LIMIT > 0;\n    }\n"
            + "    specification int deposit(int sum, String... notes) {\n        return sum;\n    }\n"
            + "    reaction Object overflow() {\n        return null;\n    }\n"
            + "}\n\n"
            + "mediator class AccountMediator implements Account {\n"
            + "    implementation int balance;\n"
            + "    implementation {\n        balance = 0;\n    }\n"
            + "    mediator int deposit(int sum, String... notes) {\n        return balance += sum;\n    }\n"
            + "}\n\n"
            + "scenario class AccountScenario {\n"
            + "    state {\n    }\n"
            + "    update {\n    }\n"
            + "    scenario boolean step() {\n        return true;\n    }\n"
            + "}\n\n"
            + "reaction mediator class OverflowMediator {\n"
            + "    reaction mediator void overflow() {\n    }\n"
            + "}\n";

    /**
     * Shared by every test, so each test keeps to its own file names or package folders.
     */
    private static IProject project;

    /**
     * Each entry is "SEVERITY message" for a project-level problem or "SEVERITY path:line" for a
     * problem in a file.
     */
    private final List<String> problems = new ArrayList<String>();
    private final List<Element> translationUnits = new ArrayList<Element>();
    /**
     * File problems drop the message text, so assertions depend only on severity, path and line.
     * The check test, for example, expects exactly "ERROR src/a/Checked.sej:4".
     */
    private final IProblemProcessor recorder = new IProblemProcessor() {
        public void processProblem(IProblem.Severity severity, String message, IProject problemProject) {
            problems.add(severity + " " + message);
        }

        public void processProblem(IProblem.Severity severity, String message, IProject problemProject, IPath path, int line) {
            problems.add(severity + " " + path + ":" + line);
        }
    };

    @BeforeClass
    public static void createProject() throws Exception {
        project = createJavateskProject("SourceProcessorIT");
    }

    /**
     * Builds a new processor on each call, so listeners never pile up between calls. Units from
     * every call still collect in the same translationUnits list of the test.
     */
    private void process(IFile file, ISourceProcessor.Kind kind, String editorText) throws Exception {
        SourceProcessor processor = new SourceProcessor();
        processor.addListener(translationUnits::add);
        // Only the path of the given file is served from editorText. Every other path is opened
        // from its file-system location under the shared project's workspace root.
        processor.process(file.getProject(), new IPath[] { file.getFullPath() },
                fullPath -> fullPath.equals(file.getFullPath()) ? new ByteArrayInputStream(editorText.getBytes())
                        : new FileInputStream(project.getWorkspace().getRoot().getFile(fullPath).getLocation().toFile()),
                ITranslationUnitFactory.DEFAULT, recorder, kind);
    }

    @Test
    public void checkReadsTheEditorsTextRatherThanTheFile() throws Exception {
        IFile file = writeFile(project, "src/a/Checked.sej", "package a;\n\nspecification class Checked {\n}\n");
        process(file, ISourceProcessor.Kind.CHECK, "package a;\n\nspecification class Checked {\n    int x = ;\n}\n");
        assertEquals(List.of("ERROR src/a/Checked.sej:4"), problems);
    }

    @Test
    public void outlineHoldsEveryDeclarationKind() throws Exception {
        IFile file = writeFile(project, "src/a/Account.sej", SOURCE);
        process(file, ISourceProcessor.Kind.OUTLINE, null);
        assertEquals(List.of(), problems);
        Element unit = translationUnits.get(0);
        // The unit records the workspace path of its source in portable form.
        assertEquals(file.getFullPath().toPortableString(), unit.attributeValue("fullPath"));
        assertOutline(unit.element("package"), "a", "IMAGE_PACKAGE_DECLARATION_KEY");
        assertOutline(unit.element("imports").element("import"), "java.util.*", "IMAGE_IMPORT_KEY");

        // Types come back in source order. The class declared "reaction mediator" gets the single
        // kind "reactionMediator".
        List<Element> types = unit.elements("type");
        assertEquals(List.of("specification", "mediator", "scenario", "reactionMediator"),
                List.of(kind(types.get(0)), kind(types.get(1)), kind(types.get(2)), kind(types.get(3))));
        Element account = types.get(0);
        assertOutline(account, "Account", "IMAGE_SPECIFICATION_KEY");
        assertEquals("public", account.element("modifier").attributeValue("name"));
        Element limit = account.element("field");
        // The image follows the protected access. The decorators list final before static, and the
        // value attribute holds the constant's text.
        assertOutline(limit, "LIMIT", "IMAGE_FIELD_PROTECTED_KEY");
        assertEquals(List.of("IMAGE_FINAL_DECORATOR_KEY", "IMAGE_STATIC_DECORATOR_KEY"), decorators(limit));
        assertEquals("10", limit.attributeValue("value"));
        List<Element> methods = account.elements("method");
        // The label of an invariant puts its quoted description inside the parentheses where
        // parameters would appear.
        assertOutline(methods.get(0), "positive(limit stays positive)", "IMAGE_JAVATESK_METHOD_KEY");
        assertEquals("invariant", kind(methods.get(0)));
        // The variadic String... is labelled String[]. Only that parameter carries
        // methodParameterArity="true"; the plain int has no such attribute at all.
        assertOutline(methods.get(1), "deposit(int, String[])", "IMAGE_JAVATESK_METHOD_KEY");
        assertEquals(List.of("IMAGE_JAVATESK_S_DECORATOR_KEY"), decorators(methods.get(1)));
        assertEquals("true", methods.get(1).elements("methodParameter").get(1).attributeValue("methodParameterArity"));
        assertNull(methods.get(1).elements("methodParameter").get(0).attributeValue("methodParameterArity"));
        // A reaction method inside a specification class gets the kind reactionSpecification.
        assertEquals("reactionSpecification", kind(methods.get(2)));

        Element mediator = types.get(1);
        assertEquals("implementation", kind(mediator.element("field")));
        assertEquals(List.of("IMAGE_JAVATESK_IMPLEMENTATION_DECORATOR_KEY"), decorators(mediator.element("field")));
        assertEquals("implementation", kind(mediator.element("block")));
        assertEquals(List.of("IMAGE_JAVATESK_M_DECORATOR_KEY"), decorators(mediator.element("method")));
        // The implemented specification is given by its name as written in the source.
        assertEquals("Account", mediator.element("superinterface").attributeValue("sourceName"));

        List<Element> blocks = types.get(2).elements("block");
        assertEquals(List.of("state", "update"), List.of(kind(blocks.get(0)), kind(blocks.get(1))));
        assertOutline(types.get(2).element("method"), "step()", "IMAGE_JAVATESK_METHOD_KEY");
        assertEquals(List.of("IMAGE_JAVATESK_T_DECORATOR_KEY"), decorators(types.get(2).element("method")));
        assertEquals("reactionMediator", kind(types.get(3).element("method")));
        // OverflowMediator has no access modifier, so its type gets the default-access decorator.
        assertEquals(List.of("IMAGE_DEFAULT_ACCESS_DECORATOR_KEY"), decorators(types.get(3)));
    }

    @Test
    public void outlineFindsClassesOfTheOutputFolder() throws Exception {
        // Circle is a second, non-public class inside Shapes.java. It can only be resolved from
        // the compiled class, which is why the build is awaited before processing.
        writeFile(project, "src/c/Shapes.java", "package c;\n\npublic class Shapes {\n}\n\nclass Circle {\n}\n");
        IFile file = writeFile(project, "src/c/Drawing.sej", "package c;\n\nspecification class Drawing {\n    Circle circle;\n}\n");
        waitForBuild();
        process(file, ISourceProcessor.Kind.OUTLINE, null);
        Element field = translationUnits.get(0).element("type").element("field");
        assertEquals("c.Circle", field.element("fieldType").attributeValue("resolvedName"));
    }

    @Test
    public void outlineOfAProjectStoredOutsideTheWorkspace() throws Exception {
        IProject outside = createJavateskProject("OutsideWorkspace");
        IProjectDescription description = outside.getDescription();
        // Moves the project into a fresh temporary directory, so its file locations lie outside
        // the workspace root.
        description.setLocation(new Path(Files.createTempDirectory("ejtp").toString()).append("OutsideWorkspace"));
        outside.move(description, true, null);
        IFile file = writeFile(outside, "src/a/Far.sej", "package a;\n\nspecification class Far {\n}\n");
        process(file, ISourceProcessor.Kind.OUTLINE, null);
        assertEquals(List.of(), problems);
        assertOutline(translationUnits.get(0).element("type"), "Far", "IMAGE_SPECIFICATION_KEY");
    }

    @Test
    public void problemsOfOtherFilesReachTheLogOnlyWhenAskedFor() throws Exception {
        writeFile(project, "src/b/Helper.java", "package b;\n\npublic class Helper {\n    int x = ;\n}\n");
        IFile file = writeFile(project, "src/b/User.sej", "package b;\n\nspecification class User {\n    Helper helper;\n}\n");
        waitForBuild();
        List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> {
            // Keeps only the statuses about foreign files, so unrelated log entries can't change
            // the counts.
            if (status.getMessage().startsWith("error in non-JavaTESK resource")) {
                logged.add(status);
            }
        };
        Platform.addLogListener(listener);
        try {
            JavateskPlugin.getDefault().getPreferenceStore().setValue(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS, false);
            process(file, ISourceProcessor.Kind.CHECK, "package b;\n\nspecification class User {\n    Helper helper;\n}\n");
            // With the preference off, the error in Helper.java is not logged.
            assertEquals(0, logged.size());

            JavateskPlugin.getDefault().getPreferenceStore().setValue(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS, true);
            process(file, ISourceProcessor.Kind.CHECK, "package b;\n\nspecification class User {\n    Helper helper;\n}\n");
            assertEquals(1, logged.size());
            assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
            assertTrue(logged.get(0).getMessage().contains("Helper.java(4,"));
            // Errors of the other file go only to the log and never to the problem processor.
            assertEquals(List.of(), problems);
        } finally {
            Platform.removeLogListener(listener);
            // Restores the listener set and the preference default, so later tests are not
            // affected by this one.
            JavateskPlugin.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS);
        }
    }

    private static String kind(Element element) {
        return element.attributeValue("kind");
    }

    private static void assertOutline(Element element, String label, String imageKey) {
        assertNotNull(element);
        assertEquals(label, element.attributeValue("outlineName"));
        assertEquals(imageKey, element.attributeValue("outlineImageKey"));
    }

    private static List<String> decorators(Element element) {
        List<String> keys = new ArrayList<String>();
        // Keeps the decorator keys in element order, so list comparisons also check their order.
        for (Element decorator : element.elements("decorator")) {
            keys.add(decorator.attributeValue("key"));
        }
        return keys;
    }
}
