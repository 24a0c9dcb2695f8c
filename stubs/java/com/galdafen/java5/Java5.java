// Stand-in for the maker's JavaTESK translator library (Java syntax tree): a plain stand-in,
// not the original.
package com.galdafen.java5;

import com.galdafen.atp.text.location.Position;
import com.galdafen.atp.tree.Node;
import com.galdafen.java5.codemodel.IJavaField;
import com.galdafen.java5.codemodel.IJavaType;

import java.util.List;

/** The Java declaration nodes, built from the JDT parser's tree. */
public final class Java5 {

    private Java5() {
    }

    public interface Visitor extends Node.Visitor {
        void visitCompilationUnit(CompilationUnit node);
        void visitPackageDeclaration(PackageDeclaration node);
        void visitSingleStaticImportDeclaration(SingleStaticImportDeclaration node);
        void visitSingleTypeImportDeclaration(SingleTypeImportDeclaration node);
        void visitStaticImportOnDemandDeclaration(StaticImportOnDemandDeclaration node);
        void visitTypeImportOnDemandDeclaration(TypeImportOnDemandDeclaration node);
        void visitClassDeclaration(ClassDeclaration node);
        void visitInterfaceDeclaration(InterfaceDeclaration node);
        void visitEnumDeclaration(EnumDeclaration node);
        void visitAnnotationTypeDeclaration(AnnotationTypeDeclaration node);
        void visitFieldDeclaration(FieldDeclaration node);
        void visitEnumConstant(EnumConstant node);
        void visitInstanceInitializer(InstanceInitializer node);
        void visitStaticInitializer(StaticInitializer node);
        void visitConstructorDeclaration(ConstructorDeclaration node);
        void visitMethodDeclaration(MethodDeclaration node);
        void visitAnnotationTypeElementDeclaration(AnnotationTypeElementDeclaration node);
    }

    // names

    public static class Identifier extends Node {
        private final String value;

        public Identifier(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public Position getPosition() {
            return getStartPosition();
        }
    }

    public static class Name extends Node {
        private final List<Identifier> identifiers;

        public Name(List<Identifier> identifiers) {
            this.identifiers = children(identifiers);
        }

        public Identifier getIdentifierList(int i) {
            return identifiers.get(i);
        }
    }

    // annotations and values (printed from their source text)

    public static class ElementValue extends Node {
    }

    public static class ElementValuePair extends Node {
        private final Identifier id;
        private final ElementValue value;

        public ElementValuePair(Identifier id, ElementValue value) {
            this.id = child(id);
            this.value = child(value);
        }

        public Identifier getId() {
            return id;
        }

        public ElementValue getValue() {
            return value;
        }
    }

    public abstract static class Annotation extends Node {
        private final Name typeName;
        private final IJavaType elementValueType;

        protected Annotation(Name typeName, IJavaType elementValueType) {
            this.typeName = child(typeName);
            this.elementValueType = elementValueType;
        }

        public Name getTypeName() {
            return typeName;
        }

        /** The resolved annotation type, or null when it could not be resolved. */
        public IJavaType getElementValueType() {
            return elementValueType;
        }
    }

    public static class MarkerAnnotation extends Annotation {
        public MarkerAnnotation(Name typeName, IJavaType elementValueType) {
            super(typeName, elementValueType);
        }
    }

    public static class SingleElementAnnotation extends Annotation {
        private final ElementValue value;

        public SingleElementAnnotation(Name typeName, IJavaType elementValueType, ElementValue value) {
            super(typeName, elementValueType);
            this.value = child(value);
        }

        public ElementValue getValue() {
            return value;
        }
    }

    public static class NormalAnnotation extends Annotation {
        private final List<ElementValuePair> pairs;

        public NormalAnnotation(Name typeName, IJavaType elementValueType, List<ElementValuePair> pairs) {
            super(typeName, elementValueType);
            this.pairs = children(pairs);
        }

        public List<ElementValuePair> getOptElementValuePairList() {
            return pairs;
        }
    }

    // compilation unit, package, imports

    public static class CompilationUnit extends Node {
        public CompilationUnit(PackageDeclaration pkg, List<ImportDeclaration> imports, List<TypeDeclaration> types) {
            child(pkg);
            children(imports);
            children(types);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitCompilationUnit(this);
        }
    }

    public static class PackageDeclaration extends Node {
        private final List<Annotation> annotations;
        private final Name name;

        public PackageDeclaration(List<Annotation> annotations, Name name) {
            this.annotations = children(annotations);
            this.name = child(name);
        }

        public List<Annotation> getOptAnnotationList() {
            return annotations;
        }

        public Name getName() {
            return name;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitPackageDeclaration(this);
        }
    }

    public abstract static class ImportDeclaration extends Node {
        private final Name name;

        protected ImportDeclaration(Name name) {
            this.name = child(name);
        }

        public Name getName() {
            return name;
        }
    }

    public static class SingleTypeImportDeclaration extends ImportDeclaration {
        public SingleTypeImportDeclaration(Name name) {
            super(name);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitSingleTypeImportDeclaration(this);
        }
    }

    public static class TypeImportOnDemandDeclaration extends ImportDeclaration {
        public TypeImportOnDemandDeclaration(Name name) {
            super(name);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitTypeImportOnDemandDeclaration(this);
        }
    }

    public static class SingleStaticImportDeclaration extends ImportDeclaration {
        public SingleStaticImportDeclaration(Name name) {
            super(name);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitSingleStaticImportDeclaration(this);
        }
    }

    public static class StaticImportOnDemandDeclaration extends ImportDeclaration {
        public StaticImportOnDemandDeclaration(Name name) {
            super(name);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitStaticImportOnDemandDeclaration(this);
        }
    }

    // declarations

    /** A declaration in a class body (or a top-level type); annotations are null when absent. */
    public abstract static class MemberDeclaration extends Node {
        private final List<Annotation> annotations;

        protected MemberDeclaration(List<Annotation> annotations) {
            this.annotations = children(annotations);
        }

        public List<Annotation> getOptAnnotationList() {
            return annotations;
        }
    }

    public abstract static class TypeDeclaration extends MemberDeclaration {
        private final Identifier name;

        protected TypeDeclaration(List<Annotation> annotations, Identifier name, List<Node> members) {
            super(annotations);
            this.name = child(name);
            children(members);
        }

        public Identifier getName() {
            return name;
        }
    }

    public static class ClassDeclaration extends TypeDeclaration {
        public ClassDeclaration(List<Annotation> annotations, Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitClassDeclaration(this);
        }
    }

    public static class InterfaceDeclaration extends TypeDeclaration {
        public InterfaceDeclaration(List<Annotation> annotations, Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitInterfaceDeclaration(this);
        }
    }

    public static class EnumDeclaration extends TypeDeclaration {
        public EnumDeclaration(List<Annotation> annotations, Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitEnumDeclaration(this);
        }
    }

    public static class AnnotationTypeDeclaration extends TypeDeclaration {
        public AnnotationTypeDeclaration(List<Annotation> annotations, Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitAnnotationTypeDeclaration(this);
        }
    }

    public static class VariableInitializer extends Node {
    }

    public static class VariableDeclaratorId extends Node {
        private final Identifier name;

        public VariableDeclaratorId(Identifier name) {
            this.name = child(name);
        }

        public Identifier getName() {
            return name;
        }
    }

    /** One variable of a field declaration; its descriptor is the IJavaField. */
    public static class VariableDeclarator extends Node {
        private final VariableDeclaratorId name;
        private final VariableInitializer initializer;

        public VariableDeclarator(VariableDeclaratorId name, VariableInitializer initializer) {
            this.name = child(name);
            this.initializer = child(initializer);
        }

        public VariableDeclaratorId getName() {
            return name;
        }

        public VariableInitializer getOptInitializer() {
            return initializer;
        }
    }

    public static class FieldDeclaration extends MemberDeclaration {
        private final List<VariableDeclarator> declarators;

        public FieldDeclaration(List<Annotation> annotations, List<VariableDeclarator> declarators) {
            super(annotations);
            this.declarators = children(declarators);
        }

        public int sizeDeclaratorList() {
            return declarators.size();
        }

        public VariableDeclarator getDeclaratorList(int i) {
            return declarators.get(i);
        }

        public IJavaField getDescriptor(int i) {
            return (IJavaField) declarators.get(i).getDescriptor();
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitFieldDeclaration(this);
        }
    }

    public static class EnumConstant extends MemberDeclaration {
        private final Identifier name;

        public EnumConstant(List<Annotation> annotations, Identifier name, List<Node> bodyMembers) {
            super(annotations);
            this.name = child(name);
            children(bodyMembers);
        }

        public Identifier getName() {
            return name;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitEnumConstant(this);
        }
    }

    public static class InstanceInitializer extends MemberDeclaration {
        public InstanceInitializer() {
            super(null);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitInstanceInitializer(this);
        }
    }

    public static class StaticInitializer extends MemberDeclaration {
        public StaticInitializer() {
            super(null);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitStaticInitializer(this);
        }
    }

    /** A formal parameter; its descriptor is the IJavaParameter. */
    public static class OperationFormalParameter extends Node {
        private final List<Annotation> annotations;

        public OperationFormalParameter(List<Annotation> annotations, Identifier name) {
            this.annotations = children(annotations);
            child(name);
        }

        public List<Annotation> getOptAnnotationList() {
            return annotations;
        }
    }

    public static class MethodHeader extends Node {
        private final Identifier name;
        private final List<OperationFormalParameter> parameters;

        public MethodHeader(Identifier name, List<OperationFormalParameter> parameters) {
            this.name = child(name);
            this.parameters = children(parameters);
        }

        public Identifier getName() {
            return name;
        }

        /** The parameters, or null when there are none. */
        public List<OperationFormalParameter> getOptFormalParameterList() {
            return parameters;
        }
    }

    public static class MethodDeclaration extends MemberDeclaration {
        private final MethodHeader header;

        public MethodDeclaration(List<Annotation> annotations, MethodHeader header) {
            super(annotations);
            this.header = child(header);
        }

        public MethodHeader getHeader() {
            return header;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitMethodDeclaration(this);
        }
    }

    public static class ConstructorDeclaration extends MemberDeclaration {
        private final Identifier name;
        private final List<OperationFormalParameter> parameters;

        public ConstructorDeclaration(List<Annotation> annotations, Identifier name, List<OperationFormalParameter> parameters) {
            super(annotations);
            this.name = child(name);
            this.parameters = children(parameters);
        }

        public Identifier getName() {
            return name;
        }

        public List<OperationFormalParameter> getOptFormalParameterList() {
            return parameters;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitConstructorDeclaration(this);
        }
    }

    public static class AnnotationTypeElementDeclaration extends MemberDeclaration {
        private final Identifier name;
        private final ElementValue defaultValue;

        public AnnotationTypeElementDeclaration(List<Annotation> annotations, Identifier name, ElementValue defaultValue) {
            super(annotations);
            this.name = child(name);
            this.defaultValue = child(defaultValue);
        }

        public Identifier getName() {
            return name;
        }

        public ElementValue getOptDefaultValue() {
            return defaultValue;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((Java5.Visitor) visitor).visitAnnotationTypeElementDeclaration(this);
        }
    }
}
