// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: its editor
// is not rebuilt; this short example plays the editor's part towards a source processor.
package com.galdafen.cltk.core.editor;

import com.galdafen.cltk.core.build.BuildersConfuguration;
import com.galdafen.cltk.core.source.AbstractSourceProcessor;
import com.galdafen.cltk.core.source.IInputStreamProvider;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Eclipse application with the arguments: the full workspace path of a source, and a file holding
 * the text an editor would hold for it. Prints the problems the source processor of the project's
 * builder finds in that text (CHECK), then the outline DOM of the source (OUTLINE).
 */
public class SourceEditorExample implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        IFile source = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(args[0]));
        byte[] editorText = Files.readAllBytes(Paths.get(args[1]));
        IProject project = source.getProject();
        AbstractSourceProcessor processor = null;
        for (ICommand command : project.getDescription().getBuildSpec()) {
            if (BuildersConfuguration.getDefault().getBuilderParameter(command.getBuilderName(), "sourceProcessor") != null) {
                processor = BuildersConfuguration.getDefault().createSourceProcessor(command.getBuilderName());
            }
        }
        if (processor == null) {
            System.err.println(project.getName() + " has no builder with a source processor");
            return Integer.valueOf(1);
        }
        IInputStreamProvider editorTexts = fullPath -> {
            if (fullPath.equals(source.getFullPath())) {
                return new ByteArrayInputStream(editorText);
            }
            try {
                return ResourcesPlugin.getWorkspace().getRoot().getFile(fullPath).getContents();
            } catch (CoreException e) {
                throw new IOException(e);
            }
        };
        IProblemProcessor printer = new IProblemProcessor() {
            public void processProblem(IProblem.Severity severity, String message, IProject problemProject) {
                System.out.println(severity + " " + problemProject.getName() + ": " + message);
            }

            public void processProblem(IProblem.Severity severity, String message, IProject problemProject,
                    IPath projectRelativePath, int line) {
                System.out.println(severity + " " + projectRelativePath + ":" + line + ": " + message);
            }
        };
        IPath[] sources = { source.getFullPath() };
        processor.process(project, sources, editorTexts, ITranslationUnitFactory.DEFAULT, printer, ISourceProcessor.Kind.CHECK);

        XMLWriter writer = new XMLWriter(System.out, OutputFormat.createPrettyPrint());
        processor.addListener(translationUnit -> {
            try {
                writer.write(translationUnit);
                writer.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        processor.process(project, sources, null, ITranslationUnitFactory.DEFAULT, printer, ISourceProcessor.Kind.OUTLINE);
        return EXIT_OK;
    }

    public void stop() {
    }
}
