// Stand-in for the maker's JavaTESK translator library (tree walking): a plain stand-in,
// not the original.
package com.galdafen.javatesk;

import com.galdafen.atp.tree.Node;
import com.galdafen.java5.Java5;

/** Walks a syntax tree depth first; every visit method by default visits the node's children. */
public class SeJava5DepthFirstVisitor implements SeJava5.Visitor {

    /** The two arguments are accepted for the callers; the stand-in needs neither. */
    public SeJava5DepthFirstVisitor(Object first, Object second) {
    }

    public void visitNode(Node node) {
        for (Node child : node.getChildren()) {
            child.accept(this);
        }
    }

    public void visitCompilationUnit(Java5.CompilationUnit node) {
        visitNode(node);
    }

    public void visitPackageDeclaration(Java5.PackageDeclaration node) {
        visitNode(node);
    }

    public void visitSingleStaticImportDeclaration(Java5.SingleStaticImportDeclaration node) {
        visitNode(node);
    }

    public void visitSingleTypeImportDeclaration(Java5.SingleTypeImportDeclaration node) {
        visitNode(node);
    }

    public void visitStaticImportOnDemandDeclaration(Java5.StaticImportOnDemandDeclaration node) {
        visitNode(node);
    }

    public void visitTypeImportOnDemandDeclaration(Java5.TypeImportOnDemandDeclaration node) {
        visitNode(node);
    }

    public void visitClassDeclaration(Java5.ClassDeclaration node) {
        visitNode(node);
    }

    public void visitInterfaceDeclaration(Java5.InterfaceDeclaration node) {
        visitNode(node);
    }

    public void visitEnumDeclaration(Java5.EnumDeclaration node) {
        visitNode(node);
    }

    public void visitAnnotationTypeDeclaration(Java5.AnnotationTypeDeclaration node) {
        visitNode(node);
    }

    public void visitFieldDeclaration(Java5.FieldDeclaration node) {
        visitNode(node);
    }

    public void visitEnumConstant(Java5.EnumConstant node) {
        visitNode(node);
    }

    public void visitInstanceInitializer(Java5.InstanceInitializer node) {
        visitNode(node);
    }

    public void visitStaticInitializer(Java5.StaticInitializer node) {
        visitNode(node);
    }

    public void visitConstructorDeclaration(Java5.ConstructorDeclaration node) {
        visitNode(node);
    }

    public void visitMethodDeclaration(Java5.MethodDeclaration node) {
        visitNode(node);
    }

    public void visitAnnotationTypeElementDeclaration(Java5.AnnotationTypeElementDeclaration node) {
        visitNode(node);
    }

    public void visitSE_SpecificationClassDeclaration(SeJava5.SE_SpecificationClassDeclaration node) {
        visitNode(node);
    }

    public void visitSE_MediatorClassDeclaration(SeJava5.SE_MediatorClassDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ReactionMediatorClassDeclaration(SeJava5.SE_ReactionMediatorClassDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ScenarioClassDeclaration(SeJava5.SE_ScenarioClassDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ImplementationFieldDeclaration(SeJava5.SE_ImplementationFieldDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ImplementationInitializer(SeJava5.SE_ImplementationInitializer node) {
        visitNode(node);
    }

    public void visitSE_ScenarioStateBlock(SeJava5.SE_ScenarioStateBlock node) {
        visitNode(node);
    }

    public void visitSE_UpdateBlockDeclaration(SeJava5.SE_UpdateBlockDeclaration node) {
        visitNode(node);
    }

    public void visitSE_MethodSpecification(SeJava5.SE_MethodSpecification node) {
        visitNode(node);
    }

    public void visitSE_MediatorMethodDeclaration(SeJava5.SE_MediatorMethodDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ReactionSpecification(SeJava5.SE_ReactionSpecification node) {
        visitNode(node);
    }

    public void visitSE_ReactionMediatorMethodDeclaration(SeJava5.SE_ReactionMediatorMethodDeclaration node) {
        visitNode(node);
    }

    public void visitSE_ScenarioMethodDeclaration(SeJava5.SE_ScenarioMethodDeclaration node) {
        visitNode(node);
    }

    public void visitSE_InvariantDeclaration(SeJava5.SE_InvariantDeclaration node) {
        visitNode(node);
    }
}
