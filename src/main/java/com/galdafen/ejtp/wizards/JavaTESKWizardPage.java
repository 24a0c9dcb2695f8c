/*
 * Base page for the JavaTESK creation wizards. It fixes the file extension to sej and derives,
 * from the chosen file name and container, the class name and Java package that subclasses write
 * into generated text. getClassSkeleton combines the two into a minimal class of a given kind.
 */
package com.galdafen.ejtp.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class JavaTESKWizardPage extends WizardNewFileCreationPage {
    
    /**
     * The line break and four-space indent below are used in all generated text.
     */
    protected static final String NEW_LINE_STR = "\n";
    protected static final String TAB_STRING = "    ";

    public JavaTESKWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
        // WizardNewFileCreationPage appends ".sej" to a name typed without it.
        setFileExtension("sej");
        setTitle("New " + pageName);
    }

    /**
     * Strips the extension and its dot: "Account.sej" has 11 characters, and 11 - 3 - 1 = 7 gives
     * "Account"; a name without the extension is returned as typed.
     */
    public String getClassName() {
        String className;
        if (this.getFileName().endsWith(this.getFileExtension()))
            className = this.getFileName().substring(0, this.getFileName().length() - this.getFileExtension().length() - 1);
        else
            className = this.getFileName();
        return className;
    }

    /**
     * Asks JDT for the package fragment at the container path. The default package, whose name is
     * empty, and any lookup failure both give null, so no package line is written.
     */
    public String getPackageName(IResource container) {
        String packageName;
        // A container that does not exist yet (the page creates it on finish) is no package.
        if (container == null)
            return null;
        IJavaProject jp = JavaCore.create(container.getProject());
        packageName = null;
        try {
            IPackageFragment pkgf = jp.findPackageFragment(this.getContainerFullPath());
            if ((pkgf != null) && (pkgf.exists())) {
                if (!pkgf.getElementName().equals(""))
                    packageName = pkgf.getElementName();
            }
        }
        catch (JavaModelException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * A class of the given kind named after the file, in the package of the chosen container.
     */
    protected InputStream getClassSkeleton(String classKind) {
        IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(getContainerFullPath().makeAbsolute());
        String packageName = getPackageName(container);
        StringBuffer sb = new StringBuffer();
        if (packageName != null) {
            sb.append("package " + packageName + ";" + NEW_LINE_STR + NEW_LINE_STR);
        }
        // With kind "abstract", file "Account.sej" and package a.b, this yields "package a.b;", a
        // blank line, then "abstract class Account {", a blank line, "}".
        sb.append(classKind + " class " + getClassName() + " {" + NEW_LINE_STR + NEW_LINE_STR + "}" + NEW_LINE_STR);
        return new ByteArrayInputStream(sb.toString().getBytes());
    }
}
