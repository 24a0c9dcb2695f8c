package com.galdafen.ejtp.wizards;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Page whose initial contents are an empty specification class named after the file.
 */
public class JavaTESKNewSpecificationWizardPage extends JavaTESKWizardPage {

    public JavaTESKNewSpecificationWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
    }

    @Override
    protected InputStream getInitialContents() {
        return getClassSkeleton("specification");
    }
}
