// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.AbstractSourceProcessor;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.DOMAccessException;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;
import com.galdafen.cltk.core.source.dom.TranslationUnitInfoAccessor;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The framework's builder of a language: runs the language's source processor (COMPILE) on the
 * project's sources (full build) or on the changed ones, their dependants and those that failed
 * before (incremental build), makes markers of the problems and records each translation unit's
 * build data. Registered in plugin.xml with the parameters contentType and sourceProcessor.
 */
public class CLTKBuilder extends IncrementalProjectBuilder {

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        String builderId = getCommand().getBuilderName();
        IProject project = getProject();
        BuildDataFactory factory = BuildDataFactory.getDefault();
        BuildSettings settings = factory.createBuildSettings(builderId, project);
        PersistentBuildState state = factory.createPersistentBuildState(builderId, project);
        Set<IPath> sources = new LinkedHashSet<IPath>();
        IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(project);
        if (delta == null) {
            project.accept(resource -> {
                if (resource.getType() == IResource.FILE && settings.acceptSource(resource.getLocation())) {
                    sources.add(resource.getFullPath());
                }
                return true;
            });
        } else {
            delta.accept(change -> {
                IResource resource = change.getResource();
                if (resource.getType() == IResource.FILE && settings.acceptSource(resource.getLocation())) {
                    if (change.getKind() == IResourceDelta.REMOVED) {
                        state.remove(resource.getFullPath());
                    } else {
                        sources.add(resource.getFullPath());
                    }
                    sources.addAll(Arrays.asList(state.getDependants(resource.getLocation())));
                }
                return true;
            });
            sources.addAll(Arrays.asList(state.getRebuildRequiredSources()));
        }
        sources.removeIf(source -> project.getWorkspace().getRoot().findMember(source) == null);
        if (sources.isEmpty()) {
            state.save();
            return null;
        }

        String markerType = BuildersConfuguration.getDefault().getBuildProblemMarkerType(builderId);
        project.deleteMarkers(markerType, false, IResource.DEPTH_ZERO);
        for (IPath source : sources) {
            state.setRebuildRequired(source, true);
        }
        factory.createBuildState(builderId, project).setChangedSources(sources.toArray(new IPath[sources.size()]));
        AbstractSourceProcessor processor = BuildersConfuguration.getDefault().createSourceProcessor(builderId);
        processor.addListener(translationUnit -> {
            try {
                TranslationUnitInfoAccessor info = new TranslationUnitInfoAccessor(translationUnit);
                state.update(info.getFullPath(), info.getDependencies(), info.getDerivedResources(), info.isRebuildRequired());
            } catch (DOMAccessException e) {
                Platform.getLog(getClass()).log(new Status(IStatus.ERROR, builderId, e.getMessage(), e));
            }
        });
        try {
            processor.process(project, sources.toArray(new IPath[sources.size()]), null, ITranslationUnitFactory.DEFAULT,
                    new MarkerProblemProcessor(markerType), ISourceProcessor.Kind.COMPILE);
        } finally {
            state.save();
        }
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        String builderId = getCommand().getBuilderName();
        getProject().deleteMarkers(BuildersConfuguration.getDefault().getBuildProblemMarkerType(builderId), false,
                IResource.DEPTH_INFINITE);
        BuildDataFactory.getDefault().discardBuildData(builderId, getProject());
    }

    /**
     * Makes a marker of the builder's problem type for each problem: on the file at its line, or
     * on the project.
     */
    private static class MarkerProblemProcessor implements IProblemProcessor {

        private final String markerType;

        MarkerProblemProcessor(String markerType) {
            this.markerType = markerType;
        }

        public void processProblem(IProblem.Severity severity, String message, IProject project) throws CoreException {
            createMarker(project, severity, message);
        }

        public void processProblem(IProblem.Severity severity, String message, IProject project,
                IPath projectRelativePath, int line) throws CoreException {
            createMarker(project.getFile(projectRelativePath), severity, message).setAttribute(IMarker.LINE_NUMBER, line);
        }

        private IMarker createMarker(IResource resource, IProblem.Severity severity, String message) throws CoreException {
            IMarker marker = resource.createMarker(markerType);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity == IProblem.Severity.ERROR ? IMarker.SEVERITY_ERROR
                    : severity == IProblem.Severity.WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
            return marker;
        }
    }
}
