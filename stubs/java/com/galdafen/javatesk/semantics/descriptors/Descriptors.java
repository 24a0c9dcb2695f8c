// Stand-in for the maker's JavaTESK translator library (code model objects): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics.descriptors;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.text.location.Position;
import com.galdafen.java5.Java5;
import com.galdafen.java5.codemodel.ICompilationUnit;
import com.galdafen.java5.codemodel.IJavaClass;
import com.galdafen.java5.codemodel.IJavaConstructor;
import com.galdafen.java5.codemodel.IJavaExecutable;
import com.galdafen.java5.codemodel.IJavaField;
import com.galdafen.java5.codemodel.IJavaGeneric;
import com.galdafen.java5.codemodel.IJavaImport;
import com.galdafen.java5.codemodel.IJavaMethod;
import com.galdafen.java5.codemodel.IJavaPackage;
import com.galdafen.java5.codemodel.IJavaParameter;
import com.galdafen.java5.codemodel.IJavaType;
import com.galdafen.java5.codemodel.IJavaTypeVariable;
import com.galdafen.java5.codemodel.IJavaTypeWrapper;
import com.galdafen.java5.codemodel.JavaAccess;
import com.galdafen.javatesk.codemodel.IJattClass;
import com.galdafen.javatesk.codemodel.IJattField;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.codemodel.IJattRefinement;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The code model objects that the translator builds for each declaration it reads. */
public final class Descriptors {

    private Descriptors() {
    }

    /** A declaration with a place in its source. */
    public interface Located {
        Position getPosition();
    }

    public static final class UnitDescriptor implements ICompilationUnit {
        private final File file;
        private final PackageDescriptor pkg;
        private final String translationBase;
        private final List<ClassDescriptor> classes = new ArrayList<>();
        private final List<ClassDescriptor> allClasses = new ArrayList<>();
        private final List<Message.FileMessage> messages = new ArrayList<>();
        private final Set<File> dependencies = new LinkedHashSet<>();
        private final Set<File> javaFiles = new LinkedHashSet<>();
        private Java5.CompilationUnit sourceNode;

        public UnitDescriptor(File file, PackageDescriptor pkg, String translationBase) {
            this.file = file;
            this.pkg = pkg;
            this.translationBase = translationBase;
        }

        public File getFile() {
            return file;
        }

        public Java5.CompilationUnit getSourceNode() {
            return sourceNode;
        }

        public void setSourceNode(Java5.CompilationUnit sourceNode) {
            this.sourceNode = sourceNode;
        }

        public IJavaPackage getPackage() {
            return pkg;
        }

        public IJavaClass[] getClasses() {
            return classes.toArray(new IJavaClass[0]);
        }

        /** The top-level classes. */
        public List<ClassDescriptor> getClassList() {
            return classes;
        }

        /** Every named class of the unit, nested ones too. */
        public List<ClassDescriptor> getAllClasses() {
            return allClasses;
        }

        /** The source text with the JavaTESK words blanked out. */
        public String getTranslationBase() {
            return translationBase;
        }

        public List<Message.FileMessage> getMessages() {
            return messages;
        }

        public boolean hasErrors() {
            return messages.stream().anyMatch(m -> m.getSeverity() == Message.ERROR);
        }

        /** The other JavaTESK sources whose types this unit names. */
        public Set<File> getDependencies() {
            return dependencies;
        }

        /** The Java sources (of the source path) whose types this unit names. */
        public Set<File> getJavaFiles() {
            return javaFiles;
        }
    }

    public static final class PackageDescriptor implements IJavaPackage {
        private final String name;

        public PackageDescriptor(String name) {
            this.name = name;
        }

        public String getFullName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class ImportDescriptor implements IJavaImport {
        private final String name;
        private final boolean multiple;
        private final boolean isStatic;

        public ImportDescriptor(String name, boolean multiple, boolean isStatic) {
            this.name = name;
            this.multiple = multiple;
            this.isStatic = isStatic;
        }

        public String getName() {
            return name;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isStatic() {
            return isStatic;
        }
    }

    /** A resolved type: its qualified name and, when it comes from a source, that source file. */
    public static final class ResolvedType implements IJavaType {
        private final String name;
        private final File file;

        public ResolvedType(String name, File file) {
            this.name = name;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class TypeWrapper implements IJavaTypeWrapper {
        private final String text;
        private final int kind;
        private final IJavaType type;

        public TypeWrapper(String text, int kind, IJavaType type) {
            this.text = text;
            this.kind = kind;
            this.type = type;
        }

        public IJavaType getType() {
            return type;
        }

        public int getKind() {
            return kind;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static final class TypeVariableDescriptor implements IJavaTypeVariable {
        private final String name;
        private final List<IJavaTypeWrapper> bounds = new ArrayList<>();

        public TypeVariableDescriptor(String name) {
            this.name = name;
        }

        public IJavaTypeWrapper[] getUpperBounds() {
            return bounds.toArray(new IJavaTypeWrapper[0]);
        }

        public List<IJavaTypeWrapper> getBoundList() {
            return bounds;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class ClassDescriptor implements IJattClass, IJavaGeneric, Located {
        private final String name;
        private final String qualifiedName;
        private final IJavaPackage pkg;
        private final int kind;
        private final int modifiers;
        private final JavaAccess access;
        private final File file;
        private final Position position;
        private final List<IJavaTypeVariable> typeVariables = new ArrayList<>();
        private final List<IJavaTypeWrapper> superInterfaces = new ArrayList<>();
        private final List<IJavaField> fields = new ArrayList<>();
        private final List<IJavaMethod> methods = new ArrayList<>();
        private IJavaTypeWrapper superClass;
        private int implementsStart = -1;
        private int implementsEnd = -1;

        public ClassDescriptor(String name, String qualifiedName, IJavaPackage pkg, int kind, int modifiers,
                               JavaAccess access, File file, Position position) {
            this.name = name;
            this.qualifiedName = qualifiedName;
            this.pkg = pkg;
            this.kind = kind;
            this.modifiers = modifiers;
            this.access = access;
            this.file = file;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public String getQualifiedName() {
            return qualifiedName;
        }

        public IJavaPackage getPackage() {
            return pkg;
        }

        public int getClassKind() {
            return kind;
        }

        public int getModifiers() {
            return modifiers;
        }

        public JavaAccess getAccess() {
            return access;
        }

        public File getFile() {
            return file;
        }

        public Position getPosition() {
            return position;
        }

        public IJavaTypeVariable[] getTypeVariables() {
            return typeVariables.toArray(new IJavaTypeVariable[0]);
        }

        public List<IJavaTypeVariable> getTypeVariableList() {
            return typeVariables;
        }

        public IJavaTypeWrapper getSuperClass() {
            return superClass;
        }

        public void setSuperClass(IJavaTypeWrapper superClass) {
            this.superClass = superClass;
        }

        public IJavaTypeWrapper[] getSuperInterfaces() {
            return superInterfaces.toArray(new IJavaTypeWrapper[0]);
        }

        public List<IJavaTypeWrapper> getSuperInterfaceList() {
            return superInterfaces;
        }

        public IJavaField[] getFields() {
            return fields.toArray(new IJavaField[0]);
        }

        public List<IJavaField> getFieldList() {
            return fields;
        }

        public IJavaMethod[] getMethods() {
            return methods.toArray(new IJavaMethod[0]);
        }

        public List<IJavaMethod> getMethodList() {
            return methods;
        }

        /** No refinements: the stand-in's language has no syntax for them. */
        public IJattRefinement[] getRefinements() {
            return new IJattRefinement[0];
        }

        /** Where "implements ..." stands in the source, or -1. */
        public int getImplementsStart() {
            return implementsStart;
        }

        public int getImplementsEnd() {
            return implementsEnd;
        }

        public void setImplementsClause(int start, int end) {
            implementsStart = start;
            implementsEnd = end;
        }

        @Override
        public String toString() {
            return qualifiedName;
        }
    }

    public static class FieldDescriptor implements IJavaField, Located {
        private final String name;
        private final int modifiers;
        private final JavaAccess access;
        private final IJavaTypeWrapper type;
        private final boolean enumConstant;
        private final Position position;

        public FieldDescriptor(String name, int modifiers, JavaAccess access, IJavaTypeWrapper type, boolean enumConstant,
                               Position position) {
            this.name = name;
            this.modifiers = modifiers;
            this.access = access;
            this.type = type;
            this.enumConstant = enumConstant;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public int getModifiers() {
            return modifiers;
        }

        public JavaAccess getAccess() {
            return access;
        }

        public IJavaTypeWrapper getType() {
            return type;
        }

        public boolean isEnumConstant() {
            return enumConstant;
        }

        public Position getPosition() {
            return position;
        }
    }

    public static final class ImplementationFieldDescriptor extends FieldDescriptor implements IJattField {
        public ImplementationFieldDescriptor(String name, int modifiers, JavaAccess access, IJavaTypeWrapper type,
                                             Position position) {
            super(name, modifiers, access, type, false, position);
        }
    }

    public static final class ParameterDescriptor implements IJavaParameter {
        private final String name;
        private final IJavaTypeWrapper type;
        private final boolean isFinal;
        private final boolean variableArity;

        public ParameterDescriptor(String name, IJavaTypeWrapper type, boolean isFinal, boolean variableArity) {
            this.name = name;
            this.type = type;
            this.isFinal = isFinal;
            this.variableArity = variableArity;
        }

        public String getName() {
            return name;
        }

        public IJavaTypeWrapper getType() {
            return type;
        }

        public boolean isFinal() {
            return isFinal;
        }

        public boolean isVariableArity() {
            return variableArity;
        }
    }

    public abstract static class ExecutableDescriptor implements IJavaExecutable, Located {
        private final String name;
        private final int modifiers;
        private final JavaAccess access;
        private final Position position;
        private final List<IJavaTypeVariable> typeVariables = new ArrayList<>();
        private final List<IJavaParameter> parameters = new ArrayList<>();
        private final List<IJavaTypeWrapper> exceptions = new ArrayList<>();

        protected ExecutableDescriptor(String name, int modifiers, JavaAccess access, Position position) {
            this.name = name;
            this.modifiers = modifiers;
            this.access = access;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public int getModifiers() {
            return modifiers;
        }

        public JavaAccess getAccess() {
            return access;
        }

        public Position getPosition() {
            return position;
        }

        public IJavaTypeVariable[] getTypeVariables() {
            return typeVariables.toArray(new IJavaTypeVariable[0]);
        }

        public List<IJavaTypeVariable> getTypeVariableList() {
            return typeVariables;
        }

        public IJavaParameter[] getParameters() {
            return parameters.toArray(new IJavaParameter[0]);
        }

        public IJavaParameter getParameter(int index) {
            return parameters.get(index);
        }

        public List<IJavaParameter> getParameterList() {
            return parameters;
        }

        public IJavaTypeWrapper[] getExceptions() {
            return exceptions.toArray(new IJavaTypeWrapper[0]);
        }

        public List<IJavaTypeWrapper> getExceptionList() {
            return exceptions;
        }
    }

    public static final class ConstructorDescriptor extends ExecutableDescriptor implements IJavaConstructor {
        public ConstructorDescriptor(String name, int modifiers, JavaAccess access, Position position) {
            super(name, modifiers, access, position);
        }
    }

    public static class MethodDescriptor extends ExecutableDescriptor implements IJavaMethod {
        private final IJavaTypeWrapper returnType;
        private final boolean isAbstract;

        public MethodDescriptor(String name, int modifiers, JavaAccess access, Position position,
                                IJavaTypeWrapper returnType, boolean isAbstract) {
            super(name, modifiers, access, position);
            this.returnType = returnType;
            this.isAbstract = isAbstract;
        }

        public IJavaTypeWrapper getReturnType() {
            return returnType;
        }

        public boolean isAbstract() {
            return isAbstract;
        }
    }

    /** A JavaTESK method; it remembers where its kind word stands in the source. */
    public static final class SeMethodDescriptor extends MethodDescriptor implements IJattMethod {
        private final int methodKind;
        private final boolean prime;
        private final int kindStart;
        private final int kindEnd;

        public SeMethodDescriptor(String name, int modifiers, JavaAccess access, Position position,
                                  IJavaTypeWrapper returnType, boolean isAbstract, int methodKind, boolean prime,
                                  int kindStart, int kindEnd) {
            super(name, modifiers, access, position, returnType, isAbstract);
            this.methodKind = methodKind;
            this.prime = prime;
            this.kindStart = kindStart;
            this.kindEnd = kindEnd;
        }

        public int getMethodKind() {
            return methodKind;
        }

        public boolean isPrime() {
            return prime;
        }

        public int getKindStart() {
            return kindStart;
        }

        public int getKindEnd() {
            return kindEnd;
        }
    }
}
