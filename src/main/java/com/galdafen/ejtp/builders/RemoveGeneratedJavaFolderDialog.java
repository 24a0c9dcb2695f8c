/*
 * Shows a label with the folder's full path and up to two check boxes, each created only when its
 * constructor flag is set and preselected from the plugin's dialog settings under its key.
 * okPressed writes back only the boxes that exist, so a choice that was not offered keeps whatever
 * value is already stored. Cancelling or closing the window skips okPressed and writes nothing.
 * The two keys are public so callers can read the answer and tests can preset it.
 */
package com.galdafen.ejtp.builders;

import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a generated Java folder that is no longer used: remove it from the build
 * path and/or delete it. Only the choices shown are offered. OK stores each shown choice in the
 * plugin dialog settings, where the caller reads it; run() opens the dialog, so it can be passed to
 * Display.syncExec.
 */
public class RemoveGeneratedJavaFolderDialog extends Dialog implements Runnable {

    /**
     * Settings key of the build path choice. IDialogSettings.getBoolean reads an unset key as
     * false, so the box starts unchecked the first time.
     */
    public static final String FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH = "RemoveGeneratedJavaFolderDialog_FolderMustBeRemovedFromBuildPath"; //$NON-NLS-1$
    /**
     * Settings key of the delete choice, read and written the same way as the build path key.
     */
    public static final String FOLDER_MUST_BE_DELETED = "RemoveGeneratedJavaFolderDialog_FolderMustBeDeleted"; //$NON-NLS-1$

    /**
     * Only its full path is used, as the argument bound into the label text.
     */
    private final IResource folder;
    private final boolean showRemoveFromBuildPath;
    private final boolean showDelete;
    /**
     * Stays null when the build path choice is not shown, and okPressed tests for that.
     */
    private Button removeFromBuildPathButton;
    /**
     * Stays null when the delete choice is not shown, as with the build path box.
     */
    private Button deleteButton;

    public RemoveGeneratedJavaFolderDialog(Shell parentShell, IResource folder, boolean showRemoveFromBuildPath, boolean showDelete) {
        super(parentShell);
        this.folder = folder;
        this.showRemoveFromBuildPath = showRemoveFromBuildPath;
        this.showDelete = showDelete;
    }

    /**
     * The return code of open() is dropped, so a caller learns the answer only through the dialog
     * settings.
     */
    public void run() {
        open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.RemoveGeneratedJavaFolderDialog_Title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass builds the margined composite that holds the dialog area, and the cast
        // relies on it being a Composite.
        Composite composite = (Composite) super.createDialogArea(parent);
        new Label(composite, SWT.NONE).setText(Messages.bind(Messages.RemoveGeneratedJavaFolderDialog_DialogAreaLabel, folder.getFullPath()));
        IDialogSettings settings = JavateskPlugin.getDefault().getDialogSettings();
        if (showRemoveFromBuildPath) {
            removeFromBuildPathButton = new Button(composite, SWT.CHECK);
            removeFromBuildPathButton.setText(Messages.RemoveGeneratedJavaFolderDialog_RemoveFromBuildPathButtonText);
            // The last stored answer is the initial state, so a repeated question defaults to the
            // previous choice.
            removeFromBuildPathButton.setSelection(settings.getBoolean(FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH));
        }
        if (showDelete) {
            deleteButton = new Button(composite, SWT.CHECK);
            deleteButton.setText(Messages.RemoveGeneratedJavaFolderDialog_DeleteButtonText);
            deleteButton.setSelection(settings.getBoolean(FOLDER_MUST_BE_DELETED));
        }
        return composite;
    }

    @Override
    protected void okPressed() {
        IDialogSettings settings = JavateskPlugin.getDefault().getDialogSettings();
        // A null button means the choice was not offered, so its stored value is left alone.
        if (removeFromBuildPathButton != null) {
            settings.put(FOLDER_MUST_BE_REMOVED_FROM_BUILD_PATH, removeFromBuildPathButton.getSelection());
        }
        if (deleteButton != null) {
            settings.put(FOLDER_MUST_BE_DELETED, deleteButton.getSelection());
        }
        // Must run after the selections are read, because closing the dialog disposes the buttons.
        super.okPressed();
    }
}
