package com.galdafen.ejtp.wizards;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Page whose initial contents are an empty reaction mediator class named after the file.
 */
public class JavaTESKNewReactionMediatorWizardPage extends JavaTESKWizardPage {

    public JavaTESKNewReactionMediatorWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
    }

    @Override
    protected InputStream getInitialContents() {
        return getClassSkeleton("reaction mediator");
    }
}
