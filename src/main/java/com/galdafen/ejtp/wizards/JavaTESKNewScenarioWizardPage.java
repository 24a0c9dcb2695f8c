package com.galdafen.ejtp.wizards;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Page whose initial contents are an empty scenario class named after the file.
 */
public class JavaTESKNewScenarioWizardPage extends JavaTESKWizardPage {

    public JavaTESKNewScenarioWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
    }

    @Override
    protected InputStream getInitialContents() {
        return getClassSkeleton("scenario");
    }
}
