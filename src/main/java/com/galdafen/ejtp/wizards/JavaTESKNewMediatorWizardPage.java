/*
 * Builds the starting text of a new mediator file from the Java file selected when the wizard
 * opened. The constructor loads that selection through getCompilationUnit, which compiles the
 * first selected file with the JavaTESK class loader and runs interface checks on it. It then
 * keeps a matching IJattClass of class kind 5 as clazz. getInitialContents writes a package line,
 * an import and a mediator class header that implements the unit's public class. generateMethods
 * then adds one stub per suitable method, each with a default return from makeDefaultReturn. With
 * no such class, the header holds a "<spec>" placeholder and no methods.
 */
package com.galdafen.ejtp.wizards;

import com.galdafen.ejtp.source.SourceProcessor;
import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.java5.codemodel.IJavaClass;
import com.galdafen.java5.codemodel.IJavaMethod;
import com.galdafen.java5.codemodel.IJavaParameter;
import com.galdafen.java5.codemodel.IJavaTypeWrapper;
import com.galdafen.java5.codemodel.JavaAccess;
import com.galdafen.javatesk.SEJavac;
import com.galdafen.javatesk.codemodel.IJattClass;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.semantics.InterfaceChecker;
import com.galdafen.javatesk.semantics.descriptors.Storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;

public class JavaTESKNewMediatorWizardPage extends JavaTESKWizardPage {
 
    ICompilationUnit cu = null;
    /**
     * An IJattClass of class kind 5 from cu; null when none exists or loading failed.
     */
    IJattClass clazz = null;
    
    public JavaTESKNewMediatorWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
        try {
            // cu stays null when the selection holds no file or loading fails, which leaves clazz
            // null too.
            cu = getCompilationUnit(selection);
            if (cu != null) {
                // The loop never breaks, so with several matching classes the last one wins.
                for (IJavaClass c : cu.getClasses())
                    if (c instanceof IJattClass)
                        if (c.getClassKind() == 5) {
                            clazz = (IJattClass)c;
                        }
            }
        }
        catch (CoreException e) {
            e.printStackTrace();
        }        
    }

    @Override
    protected InputStream getInitialContents() {
        String className = getClassName();
        IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(getContainerFullPath().makeAbsolute());
        String packageName = getPackageName(container);

        StringBuffer sb = new StringBuffer();
        if (packageName != null) {
            sb.append("package ");
            sb.append(packageName);
            sb.append(";");
            sb.append(NEW_LINE_STR);
            sb.append(NEW_LINE_STR);
        }
        // The import names the unit's first class with public or package access, found by
        // getPublicClass, which may be a different class from clazz.
        if (clazz != null) {
            sb.append("import "); 
            sb.append(getPublicClassPackageName(cu) + "." + getPublicClassName(cu));
            sb.append(";");
            sb.append(NEW_LINE_STR);
            sb.append(NEW_LINE_STR);
        }
        // For "Foo.sej" in package p, with an Account class in package a, the text so far reads
        // "package p;", "import a.Account;", then "mediator class Foo implements Account {".
        sb.append("mediator class ");
        sb.append(className + " ");
        sb.append("implements ");
        if (clazz != null)
            sb.append(getPublicClassName(cu));
        else
            sb.append("<spec> ");

        sb.append(" {");
        sb.append(NEW_LINE_STR);
        if (clazz != null)
            generateMethods(sb, clazz);
        sb.append(NEW_LINE_STR);
        sb.append("}");
        // getBytes encodes the text with the platform default charset.
        return new ByteArrayInputStream(sb.toString().getBytes());
    }
    
    private String getPublicClassName(ICompilationUnit unit) {
        IJavaClass jc = getPublicClass(unit);
        if (jc != null)
            return jc.getName();
        return null;
    }

    /**
     * Returns the first class, in the unit's order, whose access is PUBLIC or PACKAGE, or null.
     */
    private IJavaClass getPublicClass(ICompilationUnit unit) {
        for (IJavaClass jc : unit.getClasses())
            if (jc.getAccess().equals(JavaAccess.PUBLIC) || jc.getAccess().equals(JavaAccess.PACKAGE))
                return jc;
        return null;
    }
    
    private String getPublicClassPackageName(ICompilationUnit unit) {
        IJavaClass jc = getPublicClass(unit);
        if (jc != null)
           return jc.getPackage().getFullName().toString();
        return null;
    }    

    
    /**
     * Repeats the class kind check so it can be called with any class; stubs are written only for
     * non-abstract IJattMethods of method kind 1.
     */
    private void generateMethods(StringBuffer sb, IJattClass clazz) {
        if (clazz == null) return;
        if (clazz.getClassKind() != 5) return;
        for (IJavaMethod m : clazz.getMethods()) {
            if (!m.isAbstract() && m instanceof IJattMethod) {
                IJattMethod jm = (IJattMethod)m;
                if (jm.getMethodKind() != 1) continue;
                
                sb.append(NEW_LINE_STR);
                sb.append(TAB_STRING);
                sb.append("mediator ");
                sb.append(m.getReturnType());
                sb.append(" " + m.getName());
                sb.append("(");
                for (IJavaParameter p : m.getParameters()) {
                    sb.append(p.getType() + " " + p.getName());
                    // A comma follows every parameter except the one identical to the last, so two
                    // parameters print as "int a, String b".
                    if (p != m.getParameter(m.getParameters().length - 1))
                        sb.append(", ");
                }
                sb.append(")");
                sb.append(" {");
                sb.append(NEW_LINE_STR);
                String retType = makeDefaultReturn(m.getReturnType());
                // An empty default, as for void, leaves the stub body without a return statement.
                if (retType.length() > 0) {
                    sb.append(TAB_STRING + TAB_STRING + "return " + retType + ";");
                }
                sb.append(NEW_LINE_STR);
                sb.append(TAB_STRING);
                sb.append("}");
                sb.append(NEW_LINE_STR);
            }
        }
    }
    /**
     * Kinds 4, 12, 13, 14 and 17 give "null". Kind 11 is split by its type text: boolean gives
     * "true", void gives an empty string, and any other, such as int, gives "0". All other kinds
     * give an empty string.
     */
    private String makeDefaultReturn(IJavaTypeWrapper returnType) {
        switch(returnType.getKind()) {
        case 4:
        case 12:
        case 13:
        case 14:
        case 17:
    		return "null";
        case 11:
        	if (returnType.toString().equals("boolean"))
        		return "true";
        	else 
        		if (returnType.toString().equals("void"))
        			return "";
        		else
        			return "0";
        default: return "";
        }
    }
    
    /**
     * Only the first selected entry that is, or adapts to, a file is used; later entries are
     * ignored even when loading that first file returns null.
     */
    private ICompilationUnit getCompilationUnit(IStructuredSelection selection) throws CoreException {
        // Find the first selected file resource
        Object[] selArray = selection.toArray();
        for (Object object : selArray) {
            IResource selectedResource = null;
            if (object instanceof IResource)
                selectedResource = (IResource) object;
            else if (object instanceof IAdaptable)
                selectedResource = ((IAdaptable) object).getAdapter(IResource.class);

            if (selectedResource != null)
                if (selectedResource.getType() == IResource.FILE) {
                    SEJavac sejavac = new SEJavac();
                    // SEJavac gets a fresh Ant Project and a tab size of 1. computeClasspath then
                    // fills its source path and class paths from the Java project.
                    sejavac.setProject(new Project());
                    sejavac.setTabSize(1);
                    
                    IJavaProject javaProject = JavaCore.create(selectedResource.getProject());
                    SourceProcessor.computeClasspath(sejavac.createSourcepath(), sejavac.createClasspath(), sejavac.createClasspath(), javaProject, false);

                    
                    // Prints the loader's source path entries and the file's workspace path to
                    // standard output.
                    File[] srcPaths = Storage.getClassLoader().getSourcePath();
                    for (File f: srcPaths)
                        System.out.println(f);
                    
                    System.out.println(selectedResource.getFullPath().toFile());
                    // The file is loaded by its file-system location, not its workspace path.
                    ICompilationUnit icu = Storage.getClassLoader().loadSourceFile(selectedResource.getLocation().toFile());
                    if (icu == null) return null; 
                    
                    // run the interface checks on every loaded class
                    for (IJavaClass jc : icu.getClasses()) {
                        InterfaceChecker.check(jc);
                    }
                    return icu;
                }
        }
        return null;
    }
}
