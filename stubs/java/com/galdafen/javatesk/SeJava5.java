// Stand-in for the maker's JavaTESK translator library (JavaTESK syntax tree): a plain stand-in,
// not the original.
package com.galdafen.javatesk;

import com.galdafen.atp.tree.Node;
import com.galdafen.java5.Java5;

import java.util.List;

/** The JavaTESK declaration nodes, next to the Java ones of Java5. */
public final class SeJava5 {

    private SeJava5() {
    }

    public interface Visitor extends Java5.Visitor {
        void visitSE_SpecificationClassDeclaration(SE_SpecificationClassDeclaration node);
        void visitSE_MediatorClassDeclaration(SE_MediatorClassDeclaration node);
        void visitSE_ReactionMediatorClassDeclaration(SE_ReactionMediatorClassDeclaration node);
        void visitSE_ScenarioClassDeclaration(SE_ScenarioClassDeclaration node);
        void visitSE_ImplementationFieldDeclaration(SE_ImplementationFieldDeclaration node);
        void visitSE_ImplementationInitializer(SE_ImplementationInitializer node);
        void visitSE_ScenarioStateBlock(SE_ScenarioStateBlock node);
        void visitSE_UpdateBlockDeclaration(SE_UpdateBlockDeclaration node);
        void visitSE_MethodSpecification(SE_MethodSpecification node);
        void visitSE_MediatorMethodDeclaration(SE_MediatorMethodDeclaration node);
        void visitSE_ReactionSpecification(SE_ReactionSpecification node);
        void visitSE_ReactionMediatorMethodDeclaration(SE_ReactionMediatorMethodDeclaration node);
        void visitSE_ScenarioMethodDeclaration(SE_ScenarioMethodDeclaration node);
        void visitSE_InvariantDeclaration(SE_InvariantDeclaration node);
    }

    // classes

    public static class SE_SpecificationClassDeclaration extends Java5.TypeDeclaration {
        public SE_SpecificationClassDeclaration(List<Java5.Annotation> annotations, Java5.Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_SpecificationClassDeclaration(this);
        }
    }

    public static class SE_MediatorClassDeclaration extends Java5.TypeDeclaration {
        public SE_MediatorClassDeclaration(List<Java5.Annotation> annotations, Java5.Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_MediatorClassDeclaration(this);
        }
    }

    public static class SE_ReactionMediatorClassDeclaration extends Java5.TypeDeclaration {
        public SE_ReactionMediatorClassDeclaration(List<Java5.Annotation> annotations, Java5.Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ReactionMediatorClassDeclaration(this);
        }
    }

    public static class SE_ScenarioClassDeclaration extends Java5.TypeDeclaration {
        public SE_ScenarioClassDeclaration(List<Java5.Annotation> annotations, Java5.Identifier name, List<Node> members) {
            super(annotations, name, members);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ScenarioClassDeclaration(this);
        }
    }

    // fields and blocks

    public static class SE_ImplementationFieldDeclaration extends Java5.FieldDeclaration {
        public SE_ImplementationFieldDeclaration(List<Java5.Annotation> annotations, List<Java5.VariableDeclarator> declarators) {
            super(annotations, declarators);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ImplementationFieldDeclaration(this);
        }
    }

    public static class SE_ImplementationInitializer extends Java5.MemberDeclaration {
        public SE_ImplementationInitializer() {
            super(null);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ImplementationInitializer(this);
        }
    }

    public static class SE_ScenarioStateBlock extends Java5.MemberDeclaration {
        public SE_ScenarioStateBlock() {
            super(null);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ScenarioStateBlock(this);
        }
    }

    public static class SE_UpdateBlockDeclaration extends Java5.MemberDeclaration {
        public SE_UpdateBlockDeclaration() {
            super(null);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_UpdateBlockDeclaration(this);
        }
    }

    // methods

    /** A refinement clause of an operation (the stand-in's language has no syntax for one). */
    public static class SE_OperationRefinement extends Node {
    }

    public static class SE_MethodSpecification extends Java5.MethodDeclaration {
        public SE_MethodSpecification(List<Java5.Annotation> annotations, Java5.MethodHeader header) {
            super(annotations, header);
        }

        /** Always null: the stand-in's language has no refinement clauses. */
        public List<SE_OperationRefinement> getOptOperationRefinementList() {
            return null;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_MethodSpecification(this);
        }
    }

    public static class SE_MediatorMethodDeclaration extends Java5.MethodDeclaration {
        public SE_MediatorMethodDeclaration(List<Java5.Annotation> annotations, Java5.MethodHeader header) {
            super(annotations, header);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_MediatorMethodDeclaration(this);
        }
    }

    public static class SE_ReactionSpecification extends Java5.MethodDeclaration {
        public SE_ReactionSpecification(List<Java5.Annotation> annotations, Java5.MethodHeader header) {
            super(annotations, header);
        }

        /** Always null: the stand-in's language has no refinement clauses. */
        public List<SE_OperationRefinement> getOptOperationRefinementList() {
            return null;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ReactionSpecification(this);
        }
    }

    public static class SE_ReactionMediatorMethodDeclaration extends Java5.MethodDeclaration {
        public SE_ReactionMediatorMethodDeclaration(List<Java5.Annotation> annotations, Java5.MethodHeader header) {
            super(annotations, header);
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ReactionMediatorMethodDeclaration(this);
        }
    }

    public static class SE_ScenarioMethodDeclaration extends Java5.MethodDeclaration {
        public SE_ScenarioMethodDeclaration(List<Java5.Annotation> annotations, Java5.MethodHeader header) {
            super(annotations, header);
        }

        public Java5.Identifier getName() {
            return getHeader().getName();
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_ScenarioMethodDeclaration(this);
        }
    }

    public static class SE_InvariantDeclaration extends Java5.MethodDeclaration {
        private final String description;

        public SE_InvariantDeclaration(List<Java5.Annotation> annotations, Java5.MethodHeader header, String description) {
            super(annotations, header);
            this.description = description;
        }

        public Java5.Identifier getName() {
            return getHeader().getName();
        }

        /** The description string (without quotes), or null. */
        public String getOptDescription() {
            return description;
        }

        @Override
        public void accept(Node.Visitor visitor) {
            ((SeJava5.Visitor) visitor).visitSE_InvariantDeclaration(this);
        }
    }
}
