/*
 * Walks a parsed Java 5 or JavaTESK syntax tree depth first and hands each package, import, type,
 * field, block and method declaration to JavateskDOMBuilder. Each override first calls the
 * builder, then runs the inherited visit to descend into children, then calls popElement. Because
 * of this order, the elements for nested declarations are built while their parent's element is
 * still current. The number of popElement calls in each override must match what the corresponding
 * build method leaves open, or later elements end up under the wrong parent.
 */
package com.galdafen.ejtp.source;

import com.galdafen.java5.Java5;
import com.galdafen.javatesk.SeJava5;
import com.galdafen.javatesk.SeJava5DepthFirstVisitor;

public class JavateskASTVisitor extends SeJava5DepthFirstVisitor {
	private JavateskDOMBuilder builder;

	public JavateskASTVisitor(JavateskDOMBuilder builder) {
		// Both superclass constructor arguments are passed as null; the builder is the only state
		// this visitor adds.
		super(null, null);
		this.builder = builder;
	}

	@Override
	public void visitCompilationUnit(Java5.CompilationUnit node) {
		// The compilation unit is the only build call here with no matching popElement, so
		// whatever the builder opens for it stays current once the walk ends.
		builder.buildCompilationUnit(node);
		super.visitCompilationUnit(node);
	}
	
	// package and imports
	@Override
	public void visitPackageDeclaration(Java5.PackageDeclaration node) {
		// The package element is closed before the imports are visited, so imports are not nested
		// inside it.
		builder.buildPackageDeclaration(node);
		super.visitPackageDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSingleStaticImportDeclaration(Java5.SingleStaticImportDeclaration node) {
		// All four import forms are closed with two popElement calls. buildImportDeclaration must
		// therefore leave exactly two elements open per import, and both sides have to change
		// together.
		builder.buildImportDeclaration(node);
		super.visitSingleStaticImportDeclaration(node);
		builder.popElement();
		builder.popElement();
	}

	@Override
	public void visitSingleTypeImportDeclaration(Java5.SingleTypeImportDeclaration node) {
		builder.buildImportDeclaration(node);
		super.visitSingleTypeImportDeclaration(node);
		builder.popElement();
		builder.popElement();
	}

	@Override
	public void visitStaticImportOnDemandDeclaration(Java5.StaticImportOnDemandDeclaration node) {
		builder.buildImportDeclaration(node);
		super.visitStaticImportOnDemandDeclaration(node);
		builder.popElement();
		builder.popElement();
	}

	@Override
	public void visitTypeImportOnDemandDeclaration(Java5.TypeImportOnDemandDeclaration node) {
		builder.buildImportDeclaration(node);
		super.visitTypeImportOnDemandDeclaration(node);
		builder.popElement();
		builder.popElement();
	}

	// types
	@Override
	public void visitAnnotationTypeDeclaration(Java5.AnnotationTypeDeclaration node) {
		// Standard and JavaTESK type forms all remain open while their members are visited, so
		// members, including nested types, are built under their type.
		builder.buildTypeDeclaration(node);
		super.visitAnnotationTypeDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitClassDeclaration(Java5.ClassDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitClassDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitEnumDeclaration(Java5.EnumDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitEnumDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitInterfaceDeclaration(Java5.InterfaceDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitInterfaceDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_MediatorClassDeclaration(SeJava5.SE_MediatorClassDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitSE_MediatorClassDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ReactionMediatorClassDeclaration(SeJava5.SE_ReactionMediatorClassDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitSE_ReactionMediatorClassDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ScenarioClassDeclaration(SeJava5.SE_ScenarioClassDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitSE_ScenarioClassDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_SpecificationClassDeclaration(SeJava5.SE_SpecificationClassDeclaration node) {
		builder.buildTypeDeclaration(node);
		super.visitSE_SpecificationClassDeclaration(node);
		builder.popElement();
	}

	// fields
	@Override
	public void visitFieldDeclaration(Java5.FieldDeclaration node) {
		// A single declaration such as "int a, b;" holds several declarators. Each one gets its
		// own element, built with descriptor i and popped at once, so the inherited descent that
		// follows runs with the enclosing type current rather than inside a field.
		for (int i = 0; i < node.sizeDeclaratorList(); i++) {
			builder.buildFieldDeclaration(node, node.getDeclaratorList(i), node.getDescriptor(i));
			builder.popElement();
		}
		super.visitFieldDeclaration(node);
	}
	
	@Override
	public void visitSE_ImplementationFieldDeclaration(SeJava5.SE_ImplementationFieldDeclaration node) {
		// Implementation fields get the same per-declarator handling as plain fields.
		for (int i = 0; i < node.sizeDeclaratorList(); i++) {
			builder.buildFieldDeclaration(node, node.getDeclaratorList(i), node.getDescriptor(i));
			builder.popElement();
		}
		super.visitSE_ImplementationFieldDeclaration(node);
	}

	@Override
	public void visitEnumConstant(Java5.EnumConstant node) {
		// An enum constant is built as a single field element with no declarator index. Unlike
		// other fields, it stays open while its children, such as a constant class body, are
		// visited.
		builder.buildFieldDeclaration(node);
		super.visitEnumConstant(node);
		builder.popElement();
	}

	// blocks
	@Override
	public void visitInstanceInitializer(Java5.InstanceInitializer node) {
		// All five block forms share buildBlockDelcaration, and the node is the only thing the
		// builder receives to tell them apart.
		builder.buildBlockDelcaration(node);
		super.visitInstanceInitializer(node);
		builder.popElement();
	}
	
	@Override
	public void visitSE_ImplementationInitializer(SeJava5.SE_ImplementationInitializer node) {
		builder.buildBlockDelcaration(node);
		super.visitSE_ImplementationInitializer(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ScenarioStateBlock(SeJava5.SE_ScenarioStateBlock node) {
		builder.buildBlockDelcaration(node);
		super.visitSE_ScenarioStateBlock(node);
		builder.popElement();
	}

	@Override
	public void visitSE_UpdateBlockDeclaration(SeJava5.SE_UpdateBlockDeclaration node) {
		builder.buildBlockDelcaration(node);
		super.visitSE_UpdateBlockDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitStaticInitializer(Java5.StaticInitializer node) {
		builder.buildBlockDelcaration(node);
		super.visitStaticInitializer(node);
		builder.popElement();
	}

	// methods
	@Override
	public void visitConstructorDeclaration(Java5.ConstructorDeclaration node) {
		// Constructors, methods, specifications, mediator and reaction methods, scenario methods
		// and invariants all go through buildMethodDeclaration and stay open while their bodies
		// are walked.
		builder.buildMethodDeclaration(node);
		super.visitConstructorDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitMethodDeclaration(Java5.MethodDeclaration node) {
		builder.buildMethodDeclaration(node);
		super.visitMethodDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_MediatorMethodDeclaration(SeJava5.SE_MediatorMethodDeclaration node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_MediatorMethodDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_MethodSpecification(SeJava5.SE_MethodSpecification node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_MethodSpecification(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ReactionMediatorMethodDeclaration(SeJava5.SE_ReactionMediatorMethodDeclaration node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_ReactionMediatorMethodDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ReactionSpecification(SeJava5.SE_ReactionSpecification node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_ReactionSpecification(node);
		builder.popElement();
	}

	@Override
	public void visitSE_ScenarioMethodDeclaration(SeJava5.SE_ScenarioMethodDeclaration node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_ScenarioMethodDeclaration(node);
		builder.popElement();
	}

	@Override
	public void visitSE_InvariantDeclaration(SeJava5.SE_InvariantDeclaration node) {
		builder.buildMethodDeclaration(node);
		super.visitSE_InvariantDeclaration(node);
		builder.popElement();
	}

	// annotation types
	@Override
	public void visitAnnotationTypeElementDeclaration(Java5.AnnotationTypeElementDeclaration node) {
		// Annotation type elements are also recorded as method elements, matching
		// V_METHOD_KIND_ANNOTATION_ELEMENT among the method kinds.
		builder.buildMethodDeclaration(node);
		super.visitAnnotationTypeElementDeclaration(node);
		builder.popElement();
	}
}
