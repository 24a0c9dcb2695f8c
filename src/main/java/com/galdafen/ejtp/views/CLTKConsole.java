/*
 * Shows, in an Eclipse view, build-state facts about the file open in the active Java or Javatesk
 * editor: its path, its derived resource, the paths that depend on it and the sources waiting for
 * a rebuild. A part listener calls updateView when one of those two editor kinds is activated. A
 * workspace listener repeats that call after every build, for the part stored in selectedPart.
 * Each call reads a PersistentBuildState made afresh for the file's project. createPartControl
 * builds the widgets and registers both listeners; dispose removes them.
 */
package com.galdafen.ejtp.views;

import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.build.PersistentBuildState;
import com.galdafen.ejtp.source.SourceProcessor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public class CLTKConsole extends ViewPart {

    private Label cuName;
    private Label cuNameDrived;
    /**
     * Lists the paths that getDependants returns for the current file.
     */
    private ListViewer depList;
    /**
     * Lists every source the project's build state reports as needing a rebuild; no file is
     * passed, so the list is not narrowed to the current file.
     */
    private ListViewer buildReqList;
    
    /**
     * Last part accepted by updateView, which the post-build listener reuses; it stays null until
     * an interesting editor is first activated, so builds before then change nothing.
     */
    private IWorkbenchPartReference selectedPart = null;
    
    /**
     * Only activation triggers a refresh and every other part event is ignored, so closing the
     * editor leaves the view showing its last file.
     */
    private IPartListener2 partListener = new IPartListener2() {

        public void partActivated(IWorkbenchPartReference partRef) {
            if (isInteresting(partRef))
                updateView(partRef);
        }
        
        public void partClosed(IWorkbenchPartReference partRef) { }
        public void partVisible(IWorkbenchPartReference partRef) { }        
        
        public void partBroughtToTop(IWorkbenchPartReference partRef) { }      
        public void partDeactivated(IWorkbenchPartReference partRef) { }
        public void partHidden(IWorkbenchPartReference partRef) { }
        public void partInputChanged(IWorkbenchPartReference partRef) { }
        public void partOpened(IWorkbenchPartReference partRef) { }
    };
    
    /**
     * Resource events can arrive off the UI thread, so the refresh is run on the display thread
     * with syncExec before any widget is touched; the notifying thread waits until it finishes.
     */
    private IResourceChangeListener resListener = new IResourceChangeListener() {
        public void resourceChanged(IResourceChangeEvent event) {
            getSite().getShell().getDisplay().syncExec(new Runnable() {
                public void run() {
                    if (selectedPart != null)
                        updateView(selectedPart);
                }
            });
        }        
    };
    
    @Override
    public void createPartControl(Composite parent) {
        
        // FillLayout splits the view evenly between the info panel and the lists panel.
        parent.setLayout(new FillLayout());
        
        Composite cuInfoPanel = new Composite(parent, SWT.BORDER);
        // Two columns pair each caption with the label that holds its value.
        cuInfoPanel.setLayout(new GridLayout(2,false));
        
        // cu 
        (new Label(cuInfoPanel, SWT.NONE)).setText("Compilation unit: ");
        cuName = new Label(cuInfoPanel, SWT.BORDER);
        cuName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        (new Label(cuInfoPanel, SWT.NONE)).setText("Derived resource name: ");
        cuNameDrived = new Label(cuInfoPanel, SWT.BORDER);
        cuNameDrived.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite cuListsPanel = new Composite(parent, SWT.BORDER);
        cuListsPanel.setLayout(new GridLayout(1, false));
        
        // deps
        (new Label(cuListsPanel, SWT.NONE)).setText("Used by: ");
        depList = new ListViewer(cuListsPanel);
        depList.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
        // Both list providers accept only an IPath array as input and return it as the elements.
        depList.setContentProvider(new IStructuredContentProvider() {
           public Object[] getElements(Object inputElement) {
               if (inputElement instanceof IPath[]) {
                   return (IPath[]) inputElement;
               }
               return null;
           }
           public void dispose() { }
           public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
        });
        // getText defers to LabelProvider, which shows each path through its toString.
        depList.setLabelProvider(new LabelProvider() {
           @Override
            public String getText(Object element) {
                return super.getText(element);
            }
        });
        
        // build req
        (new Label(cuListsPanel, SWT.NONE)).setText("Build req: ");
        buildReqList = new ListViewer(cuListsPanel);
        buildReqList.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
        buildReqList.setContentProvider(new IStructuredContentProvider() {
           public Object[] getElements(Object inputElement) {
               if (inputElement instanceof IPath[]) {
                   return (IPath[]) inputElement;
               }
               return null;
           }
           public void dispose() { }
           public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
        });
        buildReqList.setLabelProvider(new LabelProvider() {
            
        }) ;


        
        
        // set listeners
        getSite().getPage().addPartListener(partListener);
        // Listening only for POST_BUILD means the view reloads once per build rather than on every
        // resource change.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resListener,IResourceChangeEvent.POST_BUILD);
    }
    

    /**
     * True only for the Javatesk editor id and the JDT compilation unit editor id; both the part
     * listener and updateView rely on it.
     */
    private boolean isInteresting(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals("com.galdafen.ejtp.editor.Javatesk"))
            return true;
        if (partRef.getId().equals("org.eclipse.jdt.ui.CompilationUnitEditor"))
            return true;
        return false;
    }

    /**
     * Holds the file taken from the editor; each refresh overwrites it before use.
     */
    IFile file = null;
    /**
     * Builder id under which the build state is looked up for every project.
     */
    String builderId = SourceProcessor.BUILDER_ID;

    private void updateView(IWorkbenchPartReference partRef) {

        // The disposed-shell check stops refreshes, such as one from a build finishing later, from
        // touching a closed view.
        if (!isInteresting(partRef) || getViewSite().getShell().isDisposed()) return;
        selectedPart = partRef;
       
        if (partRef.getId().equals("com.galdafen.ejtp.editor.Javatesk") ||
                partRef.getId().equals("org.eclipse.jdt.ui.CompilationUnitEditor")) {
            
            // Reads the active editor rather than partRef, so the view follows whichever editor is
            // active when the event or build arrives.
            IEditorPart  editorPart = getSite().getPage().getActiveEditor();
            // With no active editor, or one whose input no longer exists, the view keeps its
            // previous contents.
            if (editorPart == null || !editorPart.getEditorInput().exists())
                return;
            
            file = editorPart.getEditorInput().getAdapter(IFile.class);
            // So is an editor on a file outside the workspace.
            if (file == null)
                return;
            
            IProject project = file.getProject();
            cuName.setText(file.getFullPath().toFile().getAbsolutePath());
            
            PersistentBuildState pbs;
            try {
                // A new build state is created on every refresh, so the view reflects what is
                // stored for this builder and project at that moment.
                pbs = BuildDataFactory.getDefault().createPersistentBuildState(builderId, project);
            
                // Dependants are looked up by the file's OS location, while derived resources
                // below use its workspace full path.
                String fName = file.getLocation().toFile().getAbsolutePath();
                depList.setInput(pbs.getDependants(Path.fromOSString(fName)));
                
                buildReqList.setInput(pbs.getRebuildRequiredSources());
                
                IPath[] derived = pbs.getDerivedResources(file.getFullPath());
                
                // Exactly one derived path is shown; none gives "n/a", and two or more give a
                // notice instead of a list.
                if (derived.length == 1)
                    cuNameDrived.setText(derived[0].toOSString());
                else
                    if (derived.length == 0)
                        cuNameDrived.setText("n/a");
                    else
                        cuNameDrived.setText("2 or more derived resource ?");
                    
            } catch (CoreException e) {
                // On failure the labels and lists keep whatever an earlier refresh set.
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private void clearView() {
        // Resets only the two labels to "n/a"; the lists keep their input.
        cuName.setText("n/a");
        cuNameDrived.setText("n/a");
    }

    @Override
    public void setFocus() {
    }
    
    @Override
    public void dispose() {
        // Removing both listeners stops them from calling updateView on disposed widgets after the
        // view closes.
        getSite().getPage().removePartListener(partListener);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resListener);
        super.dispose();
    }

}
