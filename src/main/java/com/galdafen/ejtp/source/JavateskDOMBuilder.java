/*
 * Builds a dom4j element tree that describes one parsed Java or Javatesk source file, for use as
 * an outline. The constructor takes the root element from a factory. A caller walking the parse
 * tree calls buildCompilationUnit first, which points the cursor field currentElement at that
 * root. Each build method for a package, import, type, field, block or method then appends a child
 * under the cursor and moves the cursor onto it, and popElement moves it back up one level.
 * Nesting therefore follows only from the order of build and popElement calls. Every node gets
 * model attributes, such as names, resolved types, modifiers and annotations, plus outline data
 * set through OutlineNodeInfoAccessor: a label, a selection range, an image key and corner or
 * positioned decorators.
 */
package com.galdafen.ejtp.source;

import com.galdafen.atp.text.location.Position;
import com.galdafen.atp.tree.Node;
import com.galdafen.cltk.core.source.dom.CornerDecoratorDescriptor;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;
import com.galdafen.cltk.core.source.dom.OutlineNodeInfoAccessor;
import com.galdafen.cltk.core.source.dom.PositionedDecoratorDescriptor;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.java5.Java5;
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
import com.galdafen.java5.codemodel.JavaModifiers;
import com.galdafen.javatesk.SeJava5;
import com.galdafen.javatesk.SeJava5ParserStarter;
import com.galdafen.javatesk.codemodel.IJattClass;
import com.galdafen.javatesk.codemodel.IJattField;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.codemodel.IJattRefinement;

import java.io.StringWriter;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.eclipse.swt.graphics.Point;

/**
 * The E_, A_ and V_ names used throughout come from the implemented constants interface, which is
 * why they appear unqualified.
 */
public class JavateskDOMBuilder implements IJavateskDOMConstants {

	private static final boolean DEBUG = false;

	/**
	 * Every setOutlineImageKey call in this class passes this value, so all outline icons share
	 * one 24 by 16 size.
	 */
	private static final Point OUTLINE_IMAGE_SIZE = new Point(24, 16);
	/**
	 * All three access decorators added in addClassAccessDecorator are placed at this same offset.
	 */
	private static final Point ACCESS_DECORATOR_POSITION = new Point(8,8);

	/**
	 * Root element created once by the factory in the constructor; it is never replaced, and
	 * getTranslationUnit hands it out.
	 */
	private Element translationUnit;
	/**
	 * Cursor marking the element that the next build call appends under. It stays null until
	 * buildCompilationUnit runs, and every other build method dereferences it, so that call must
	 * come first.
	 */
	private Element currentElement;

	public JavateskDOMBuilder(ITranslationUnitFactory factory){
		translationUnit = factory.createTranslationUnit();
	}

	public Element getTranslationUnit() {
		return translationUnit;
	}

	public void popElement() {
		// dom4j returns null as the parent of a root element, so popping from the root leaves the
		// cursor null and the next build call fails.
		currentElement = currentElement.getParent();
	}

	// Modifier bits: 1 abstract, 2 final, 4 native, 8 static, 0x20 synchronized, 0x40 transient, 0x80 volatile.
	private void addModifierDecorators(OutlineNodeInfoAccessor outlineAccessor, int modifiers) {
		// Each set bit adds its own decorator, in the order abstract, final, volatile, static at
		// the top right, then synchronized, native, transient at the bottom right; the two groups
		// differ only in corner and flag. For example, 0x0A (final and static) adds the final
		// decorator and then the static decorator, both top right.
		if ((modifiers & 1) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_ABSTRACT_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		if ((modifiers & 2) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_FINAL_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		if ((modifiers & 0x80) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_VOLATILE_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		if ((modifiers & 8) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_STATIC_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}

		if ((modifiers & 0x20) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(
					JavateskPlugin.IMAGE_SYNCHRONIZED_DECORATOR_KEY, CornerDecoratorDescriptor.Corner.BOTTOM_RIGHT, true));
		}

		if ((modifiers & 4) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_NATIVE_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.BOTTOM_RIGHT, true));
		}
		if ((modifiers & 0x40) != 0) {
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_TRANSIENT_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.BOTTOM_RIGHT, true));
		}
	}

	// Access keys: 1 default, 3 protected, 4 private.
	private void addClassAccessDecorator(OutlineNodeInfoAccessor outlineAccessor, JavaAccess access) {
		// Any key other than 1, 3 or 4 falls through the switch and adds nothing, so such an
		// access shows only the base icon.
		switch (access.key()){
			case 1:
				outlineAccessor.addDecoratorDescriptor(new PositionedDecoratorDescriptor(JavateskPlugin.IMAGE_DEFAULT_ACCESS_DECORATOR_KEY,
						ACCESS_DECORATOR_POSITION));
				break;
			case 4:
				outlineAccessor.addDecoratorDescriptor(new PositionedDecoratorDescriptor(JavateskPlugin.IMAGE_PRIVATE_ACCESS_DECORATOR_KEY,
						ACCESS_DECORATOR_POSITION));
				break;
			case 3:
				outlineAccessor.addDecoratorDescriptor(new PositionedDecoratorDescriptor(JavateskPlugin.IMAGE_PROTECTED_ACCESS_DECORATOR_KEY,
						ACCESS_DECORATOR_POSITION));
				break;
		}
	}

	/**
	 * Turns a parse node back into source text by printing it through the SeJava5 printer into an
	 * in-memory writer. It serves annotation names and values, field initializers, refinements and
	 * default values.
	 */
	private static String toString(Node sourceNode){
		StringWriter writer = new StringWriter();
		SeJava5ParserStarter.printSeJava5(sourceNode, writer, null);
		return writer.toString();
	}

    /**
     * Marks the element as an outline entry with its label and selects a range given as zero-based
     * line and column plus a length. The accessor is returned so callers can add an image and
     * decorators.
     */
    private static OutlineNodeInfoAccessor addOutlineAttrs(Element element, String outlineName,
                                                           int startLine, int startColumn, int length){
        OutlineNodeInfoAccessor accessor = new OutlineNodeInfoAccessor(element);
        accessor.markAsOutlineElement(outlineName);
        accessor.setSelection(startLine, startColumn, length);
		return accessor;
    }

	private static OutlineNodeInfoAccessor addOutlineAttrs(Element element, String outlineName, Position startPosition,
														   int length){
		return addOutlineAttrs(element, outlineName, startPosition.getLine() - 1, startPosition.getColumn() - 1,
				length);
	}

	private static OutlineNodeInfoAccessor addOutlineAttrs(Element element, String outlineName,
													 Java5.Identifier name){
		return addOutlineAttrs(element, outlineName, name.getPosition(), name.getValue().length());
	}

	private static void addTypeNameAttrs(Element currentElement, IJavaTypeWrapper typeWrapper){
		// Uses the wrapper's own resolved type; the three-argument form exists for callers that
		// have a type but want no source name.
		addTypeNameAttrs(currentElement, typeWrapper, typeWrapper.getType());
	}

    private static void addTypeNameAttrs(Element currentElement, IJavaTypeWrapper typeWrapper, IJavaType type) {
        // The source name is written only when a wrapper is given; enum constants pass null and so
        // get the resolved name alone.
        if (typeWrapper != null)
            currentElement.addAttribute(A_SOURCE_NAME, typeWrapper.toString());
        // The resolved name is always written, falling back to V_UNKNOWN when the type is null, so
        // readers can rely on this attribute being present.
        currentElement.addAttribute(A_RESOLVED_NAME, type == null ? V_UNKNOWN : type.toString());
    }

	private static void addModifiersAttrs(Element currentElement, int modifiers, JavaAccess access) {
		// The tokenizer splits on whitespace, so each word of the modifier text becomes its own
		// E_MODIFIER child. The access name, when present, is appended after them as the last
		// modifier.
		StringTokenizer modifiersTokenizer = new StringTokenizer(JavaModifiers.toString(modifiers));
		while (modifiersTokenizer.hasMoreTokens()){
			Element modifierElement = currentElement.addElement(E_MODIFIER);
			modifierElement.addAttribute(A_NAME, modifiersTokenizer.nextToken());
		}
		// Add access modifier.
		if (access != null && !access.toString().equals("")){
			Element modifierElement = currentElement.addElement(E_MODIFIER);
			modifierElement.addAttribute(A_NAME, access.toString());
		}
	}

	private static void addAnnotationsInfo(Element currentElement, final List<Java5.Annotation> annotationList) {
		// A null list means no annotations and adds nothing.
		if (annotationList == null) {
			return;
		}
		for (Java5.Annotation annotation: annotationList){
			// Each annotation gets one element carrying its printed type name as written and its
			// resolved type, or V_UNKNOWN when that is null.
			Element annotationElement = currentElement.addElement(E_ANNOTATION);
			annotationElement.addAttribute(A_SOURCE_NAME, toString(annotation.getTypeName()));
			annotationElement.addAttribute(A_RESOLVED_NAME, annotation.getElementValueType() == null ? V_UNKNOWN
            		: annotation.getElementValueType().toString());
			// A normal annotation adds one child per name/value pair, and a single-element
			// annotation adds one child with a value but no name. Any other annotation kind gets
			// no value children.
			if (annotation instanceof Java5.NormalAnnotation){
				List<Java5.ElementValuePair> elementValuePairList =
					((Java5.NormalAnnotation)annotation).getOptElementValuePairList();
				if (elementValuePairList != null){
					for (Java5.ElementValuePair elementValuePair: elementValuePairList){
						Element annotationElementValueElement = annotationElement.addElement(E_ANNOTATION_ELEMENT_VALUE);
						annotationElementValueElement.addAttribute(A_NAME, toString(elementValuePair.getId()));
						annotationElementValueElement.addAttribute(A_VALUE, toString(elementValuePair.getValue()));
					}
				}
			} else if (annotation instanceof Java5.SingleElementAnnotation){
				Element annotationElementValueElement = annotationElement.addElement(E_ANNOTATION_ELEMENT_VALUE);
				annotationElementValueElement.addAttribute(A_VALUE,
						toString(((Java5.SingleElementAnnotation)annotation).getValue()));
			}
		}
	}

	private static void addTypeVariables(Element currentElement, IJavaTypeVariable[] typeVariables){
		// The array is iterated directly, so callers must pass a non-null array. Each variable
		// gets one child element per upper bound, holding both source and resolved names.
		for (IJavaTypeVariable typeVariable: typeVariables){
			Element typeVariableElement = currentElement.addElement(E_TYPE_VARIABLE);
			typeVariableElement.addAttribute(A_NAME, typeVariable.toString());
			for (IJavaTypeWrapper upperBoundTypeWrapper: typeVariable.getUpperBounds()){
				Element upperBoundTypeElement = typeVariableElement.addElement(E_UPPER_BOUND_TYPE);
				addTypeNameAttrs(upperBoundTypeElement, upperBoundTypeWrapper);
			}
		}
	}

	private static void addOperationRefinementInfo(Element currentElement,
												   List<SeJava5.SE_OperationRefinement> optOperationRefinementList) {
		if (optOperationRefinementList == null) {
			return;
		}
		// All refinements share the one attribute, separated by ", ".
		for (SeJava5.SE_OperationRefinement refinement : optOperationRefinementList) {
			// Reads what earlier refinements wrote and appends to it, because dom4j's addAttribute
			// replaces an existing value rather than adding a second one. For example, refinements
			// A then B leave "A, B".
			String recorded = currentElement.attributeValue(A_OPERATION_REFINEMENT);
			currentElement.addAttribute(A_OPERATION_REFINEMENT,
					recorded == null ? toString(refinement) : recorded + ", " + toString(refinement));
		}
	}

	public void buildCompilationUnit(Java5.CompilationUnit node) {
		// Resets the cursor to the root. The root is labelled "root" with a selection at the very
		// start, and the node argument is not read.
		currentElement = translationUnit;
		OutlineNodeInfoAccessor accessor = new OutlineNodeInfoAccessor(translationUnit);
		accessor.markAsOutlineElement("root");
		accessor.setSelection(0, 0);
	}

	public void buildPackageDeclaration(Java5.PackageDeclaration node){
		// Descends into a new package element, so later siblings such as imports and types land
		// under it unless the caller pops.
		currentElement = currentElement.addElement(E_PACKAGE);
		IJavaPackage javaPackage = (IJavaPackage) node.getDescriptor();
		String name = javaPackage.getFullName().toString();
		currentElement.addAttribute(A_NAME, name);

		addAnnotationsInfo(currentElement, node.getOptAnnotationList());

		// The selection starts at the first identifier of the qualified name and spans the whole
		// dotted name. For "com.x.y", that is 7 characters starting at "com".
		OutlineNodeInfoAccessor accessor = addOutlineAttrs(currentElement, name,
				node.getName().getIdentifierList(0).getPosition(), name.length());
		accessor.setOutlineImageKey(JavateskPlugin.IMAGE_PACKAGE_DECLARATION_KEY, OUTLINE_IMAGE_SIZE);
	}

	public void buildImportDeclaration(Java5.ImportDeclaration importDeclaration){
		// dom4j element() returns the first child with that name, so every import under the same
		// parent shares one grouping element. It is created only for the first import.
		Element imports = currentElement.element(E_IMPORTS);
		if (imports == null){
			imports = currentElement.addElement(E_IMPORTS);
			OutlineNodeInfoAccessor accessor = new OutlineNodeInfoAccessor(imports);
			accessor.markAsOutlineElement("import declarations");
			// The group's selection is zero-length at the first import's start and is never moved
			// by later imports.
			accessor.setSelection(importDeclaration.getStartPosition().getLine() - 1, importDeclaration
				.getStartPosition().getColumn() - 1, 0);
			accessor.setOutlineImageKey(JavateskPlugin.IMAGE_IMPORTS_KEY, OUTLINE_IMAGE_SIZE);
		}
		// The cursor lands on the import inside the group, two levels below the element that was
		// current, so one popElement returns only to the group.
		currentElement = imports.addElement(E_IMPORT);
		IJavaImport javaImport = (IJavaImport) importDeclaration.getDescriptor();
		String importName = javaImport.getName().toString();
		// On-demand imports get ".*" appended, which also lengthens the selection. For example,
		// "java.util" becomes "java.util.*" with length 11.
		if (javaImport.isMultiple())
			importName += ".*";
		currentElement.addAttribute(A_NAME, importName);
		OutlineNodeInfoAccessor accessor = addOutlineAttrs(currentElement, importName, 
				importDeclaration.getName().getIdentifierList(0).getPosition(), importName.length());
		accessor.setOutlineImageKey(JavateskPlugin.IMAGE_IMPORT_KEY, OUTLINE_IMAGE_SIZE);
		// A static import is recorded as the static bit (8) with no access, giving one "static"
		// modifier child and the static decorator.
		if (javaImport.isStatic()) {
			addModifiersAttrs(currentElement, 8, null);
			addModifierDecorators(accessor, 8);
		}
	}

	public void buildTypeDeclaration(Java5.TypeDeclaration typeDeclaration){
		currentElement = currentElement.addElement(E_TYPE);

		IJavaClass javaType = (IJavaClass) typeDeclaration.getDescriptor();
		Java5.Identifier name = typeDeclaration.getName();
		// The outline label and selection come from the simple name identifier in the source,
		// while A_NAME comes from the descriptor.
		OutlineNodeInfoAccessor outlineAccessor = addOutlineAttrs(currentElement, name.getValue(), name);
		// Modifier decorators are added before the access decorator.
		addModifierDecorators(outlineAccessor, javaType.getModifiers());
		addClassAccessDecorator(outlineAccessor, javaType.getAccess());

		currentElement.addAttribute(A_NAME, javaType.getName());
		if (typeDeclaration.getOptAnnotationList() != null){
			addAnnotationsInfo(currentElement, typeDeclaration.getOptAnnotationList());
		}

		addModifiersAttrs(currentElement, javaType.getModifiers(), javaType.getAccess());

		// Type variables are written only for descriptors that are generic.
		if (javaType instanceof IJavaGeneric){
			IJavaGeneric javaGeneric = (IJavaGeneric)javaType;
			addTypeVariables(currentElement, javaGeneric.getTypeVariables());
		}

		// Kinds 1 to 8 map to class, interface, enum, annotation, specification, mediator,
		// reaction mediator and scenario, each with its own kind value and icon. Any other kind
		// code leaves the element with no A_KIND and no outline image.
		switch (javaType.getClassKind()){
			case 1:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_CLASS);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_CLASS_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 2:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_INTERFACE);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_INTERFACE_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 3:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_ENUM);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_ENUM_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 4:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_ANNOTATION);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_ANNOTATION_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 5:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_SPECIFICATION);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_SPECIFICATION_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 6:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_MEDIATOR);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_MEDIATOR_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 7:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_REACTION_MEDIATOR);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_REACTION_MEDIATOR_KEY, OUTLINE_IMAGE_SIZE);
				break;
			case 8:
				currentElement.addAttribute(A_KIND, V_TYPE_KIND_SCENARIO);
				outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_SCENARIO_KEY, OUTLINE_IMAGE_SIZE);
				break;
		}

		IJavaTypeWrapper superClassWrapper = javaType.getSuperClass();
		// A superclass element appears only when the descriptor reports one, while every
		// superinterface gets its own element.
		if (superClassWrapper != null){
			Element superclassElement = currentElement.addElement(E_SUPERCLASS);
			addTypeNameAttrs(superclassElement, superClassWrapper);
		}

		for (IJavaTypeWrapper superInterfaceWrapper : javaType.getSuperInterfaces()) {
			Element superinterfaceElement = currentElement.addElement(E_SUPERINTERFACE);
			addTypeNameAttrs(superinterfaceElement, superInterfaceWrapper);
		}

		// Specification classes carry refinement information.
		if (javaType.getClassKind() == 5){
			// Kind 5 descriptors are cast to IJattClass. Each refinement becomes one element with
			// three children: the refined class, the up mediator and the down mediator.
			IJattClass jattClass = (IJattClass)javaType;
			for (IJattRefinement refinement: jattClass.getRefinements()) {
				Element refinementElement = currentElement.addElement(E_REFINEMENT);
				Element refinedClassElement = refinementElement.addElement(E_REFINED_CLASS);
				addTypeNameAttrs(refinedClassElement, refinement.getRefinedClass());
				Element upMediatorElement = refinementElement.addElement(E_UP_MEDIATOR_CLASS);
				addTypeNameAttrs(upMediatorElement, refinement.getUpMediator());
				Element downMediatorElement = refinementElement.addElement(E_DOWN_MEDIATOR_CLASS);
				addTypeNameAttrs(downMediatorElement, refinement.getDownMediator());
			}
		}
	}

	private void buildFieldDeclaration(IJavaField descriptor, final List<Java5.Annotation> optAnnotationList, 
			Java5.VariableInitializer optVariableInitializer, Java5.Identifier name){

		// Shared body for plain fields, implementation fields and enum constants; the label and
		// selection come from the identifier.
		currentElement = currentElement.addElement(E_FIELD);
 		OutlineNodeInfoAccessor outlineAccessor = addOutlineAttrs(currentElement, name.getValue(), name);
		addModifierDecorators(outlineAccessor, descriptor.getModifiers());
		currentElement.addAttribute(A_NAME, descriptor.getName());
		addAnnotationsInfo(currentElement, optAnnotationList);
		addModifiersAttrs(currentElement, descriptor.getModifiers(), descriptor.getAccess());
		JavaAccess javaAccess = descriptor.getAccess();
		// The icon is chosen by access; an access matching none of the four constants leaves the
		// field without an outline image.
		if (JavaAccess.PUBLIC.equals(javaAccess))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_FIELD_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PROTECTED.equals(javaAccess))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_FIELD_PROTECTED_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PRIVATE.equals(javaAccess))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_FIELD_PRIVATE_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PACKAGE.equals(javaAccess))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_FIELD_DEFAULT_KEY, OUTLINE_IMAGE_SIZE);

        // The IJattField test comes first, so an implementation field is always tagged as such. A
        // field that is neither kind gets no A_KIND.
        if (descriptor instanceof IJattField) {
	    	currentElement.addAttribute(A_KIND, V_FIELD_KIND_IMPLEMENTATION);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(
               JavateskPlugin.IMAGE_JAVATESK_IMPLEMENTATION_DECORATOR_KEY, CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
        } else if (descriptor.isEnumConstant())
	    	currentElement.addAttribute(A_KIND, V_FIELD_KIND_ENUM_CONSTANT);            

        Element fieldTypeElement = currentElement.addElement(E_FIELD_TYPE);
        // Enum constants record only the resolved type, with no source name, because a null
        // wrapper is passed.
        if (descriptor.isEnumConstant())
        	addTypeNameAttrs(fieldTypeElement, null, descriptor.getType().getType());
        else
        	addTypeNameAttrs(fieldTypeElement, descriptor.getType());
        // The initializer, when present, is printed back to source text; enum constants always
        // pass null, so they never carry a value.
        if (optVariableInitializer != null)
        	currentElement.addAttribute(A_VALUE, toString(optVariableInitializer));
    }

    public void buildFieldDeclaration(Java5.FieldDeclaration node, Java5.VariableDeclarator declarator,
			IJavaField descriptor) {
        // Called once per declarator, because one declaration can declare several variables. The
        // declaration supplies the shared annotations, and the declarator supplies the name and
        // initializer.
        buildFieldDeclaration(descriptor, node.getOptAnnotationList(), declarator.getOptInitializer(),
				declarator.getName().getName());
    }

    public void buildFieldDeclaration(SeJava5.SE_ImplementationFieldDeclaration node,
			Java5.VariableDeclarator declarator, IJavaField descriptor) {
        buildFieldDeclaration(descriptor, node.getOptAnnotationList(), declarator.getOptInitializer(),
				declarator.getName().getName());
	}

	public void buildFieldDeclaration(Java5.EnumConstant node) {
		// The descriptor comes from the enum constant node itself, and there is never an
		// initializer.
		buildFieldDeclaration((IJavaField)node.getDescriptor(), node.getOptAnnotationList(), 
				null, node.getName());
	}

	public void buildBlockDelcaration(Java5.MemberDeclaration node) {
   		// Blocks have no name, so the label is "{...}" with a zero-length selection at the block
   		// start. They begin with the private-method icon, which the Javatesk block kinds below
   		// replace.
   		currentElement = currentElement.addElement(E_BLOCK);
 		OutlineNodeInfoAccessor outlineAccessor = addOutlineAttrs(currentElement, "{...}", node.getStartPosition(), 0);
		outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_METHOD_PRIVATE_KEY, OUTLINE_IMAGE_SIZE);

		// A static initializer keeps the private-method icon but gains a "static" modifier and the
		// static decorator. A member of any other unmatched kind stays a bare block with no
		// A_KIND.
		if (node instanceof Java5.StaticInitializer){
			addModifiersAttrs(currentElement, 8, null);
			addModifierDecorators(outlineAccessor, 8);
		}
		else if (node instanceof SeJava5.SE_ScenarioStateBlock){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_BLOCK_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_S_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
	    	currentElement.addAttribute(A_KIND, V_BLOCK_KIND_STATE);            
		}
		else if (node instanceof SeJava5.SE_ImplementationInitializer){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_BLOCK_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_I_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
	    	currentElement.addAttribute(A_KIND, V_BLOCK_KIND_IMPLEMENTATION);
		}
		else if (node instanceof SeJava5.SE_UpdateBlockDeclaration){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_BLOCK_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_U_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
	    	currentElement.addAttribute(A_KIND, V_BLOCK_KIND_UPDATE);
		}
	}

	private void buildMethodDeclaration(IJavaExecutable javaExecutable, String elementKind, Java5.Identifier name,
										 int modifiers, JavaAccess access,
								 	 	 List<Java5.Annotation> optAnnotationList, 
								 	 	 List<Java5.OperationFormalParameter> optFormalParameters){
		// Shared builder for executables. It writes the name, kind, modifiers, annotations, type
		// variables and, for methods only, a non-null return type, then the parameters and
		// exceptions, and finally the outline data.
		currentElement = currentElement.addElement(E_METHOD);
		currentElement.addAttribute(A_NAME, javaExecutable.getName());
		currentElement.addAttribute(A_KIND, elementKind);
		addModifiersAttrs(currentElement, modifiers, access);
		addAnnotationsInfo(currentElement, optAnnotationList);
		addTypeVariables(currentElement, javaExecutable.getTypeVariables());

		if (javaExecutable instanceof IJavaMethod){
			IJavaMethod method = (IJavaMethod)javaExecutable;
			if (method.getReturnType() != null){
				Element returnTypeElement = currentElement.addElement(E_METHOD_RETURN_TYPE);
				addTypeNameAttrs(returnTypeElement, method.getReturnType());
			}
		}
		
		// The label is the name followed by the parameters' type names with any dotted prefix
		// before the last dot dropped. For example, types "java.lang.String" and "int" give
		// "foo(String, int)".
		String outlineName = javaExecutable.getName() + "(";
		if (optFormalParameters != null)
			for (int i = 0; i < optFormalParameters.size(); i++){
				Java5.OperationFormalParameter parameterNode = optFormalParameters.get(i);
				IJavaParameter parameterDescriptor = (IJavaParameter)parameterNode.getDescriptor();
				Element methodParameterElement = currentElement.addElement(E_METHOD_PARAMETER);
				methodParameterElement.addAttribute(A_NAME, parameterDescriptor.getName());
				// Only the final flag is carried over to a parameter, as a single "final" modifier
				// from bit 2.
				if (parameterDescriptor.isFinal())
					addModifiersAttrs(methodParameterElement, 2, null);
				addAnnotationsInfo(methodParameterElement, parameterNode.getOptAnnotationList());
				IJavaTypeWrapper typeWrapper = parameterDescriptor.getType();
				Element methodParameterTypeElement = methodParameterElement.addElement(E_METHOD_PARAMETER_TYPE);
				addTypeNameAttrs(methodParameterTypeElement, typeWrapper);
				if (i != 0)
					outlineName += ", ";
				String javaTypeAsString = typeWrapper.toString();
				int pos = javaTypeAsString.lastIndexOf('.');
				if (pos != -1)
					javaTypeAsString = javaTypeAsString.substring(pos + 1);
				outlineName += javaTypeAsString;
				// Variable-arity parameters are flagged on the parameter element, while the label
				// shows only the type text.
				if (parameterDescriptor.isVariableArity())
					methodParameterElement.addAttribute(A_METHOD_PARAMETER_ARITY, V_TRUE);
			}

		outlineName += ")";

		for (IJavaTypeWrapper exception: javaExecutable.getExceptions()){
			Element methodExceptionElement = currentElement.addElement(E_METHOD_EXCEPTION);
			addTypeNameAttrs(methodExceptionElement, exception);
		}

		// The outline is registered only after the parameter loop has completed the label, but its
		// selection covers just the name identifier.
		OutlineNodeInfoAccessor outlineAccessor = addOutlineAttrs(currentElement, outlineName, name);
		if (JavaAccess.PUBLIC.equals(access))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_METHOD_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PROTECTED.equals(access))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_METHOD_PROTECTED_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PRIVATE.equals(access))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_METHOD_PRIVATE_KEY, OUTLINE_IMAGE_SIZE);
		else if (JavaAccess.PACKAGE.equals(access))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_METHOD_DEFAULT_KEY, OUTLINE_IMAGE_SIZE);
		
		// Constructors get a top-right constructor decorator. Their overload passes 0 as
		// modifiers, so constructors never get modifier attributes or modifier decorators.
		if (V_METHOD_KIND_CONSTRUCTOR.equals(elementKind))
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_CONSTRUCTOR_DECORATOR_KEY,
	    			CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		addModifierDecorators(outlineAccessor, modifiers);
		// Javatesk kinds replace the access icon with the Javatesk method icon. All but the
		// invariant kind also add a letter decorator, and both reaction kinds share the R
		// decorator.
		if (V_METHOD_KIND_INVARIANT.equals(elementKind))
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
		else if (V_METHOD_KIND_MEDIATOR.equals(elementKind)){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_M_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		else if (V_METHOD_KIND_REACTION_MEDIATOR.equals(elementKind)){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_R_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		else if (V_METHOD_KIND_REACTION_SPECIFICATION.equals(elementKind)){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_R_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		else if (V_METHOD_KIND_SCENARIO.equals(elementKind)){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_T_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
		else if (V_METHOD_KIND_SPECIFICATION.equals(elementKind)){
			outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_S_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));
		}
	}

    public void buildMethodDeclaration(Java5.ConstructorDeclaration node){
    	IJavaConstructor constructor = (IJavaConstructor)node.getDescriptor();
    	// Modifiers are fixed at 0 for constructors, and only the descriptor's access is used.
    	buildMethodDeclaration(constructor, V_METHOD_KIND_CONSTRUCTOR, node.getName(), 0, constructor.getAccess(),
				node.getOptAnnotationList(), node.getOptFormalParameterList());
    }

    public void buildMethodDeclaration(Java5.MethodDeclaration node) {
        IJavaMethod method = (IJavaMethod) node.getDescriptor();
        buildMethodDeclaration(method, V_METHOD_KIND_METHOD, node.getHeader().getName(), method.getModifiers(),
				method.getAccess(), node.getOptAnnotationList(), node.getHeader().getOptFormalParameterList());
    }

    public void buildMethodDeclaration(SeJava5.SE_MediatorMethodDeclaration node) {
        IJattMethod method = (IJattMethod) node.getDescriptor();
        buildMethodDeclaration(method, V_METHOD_KIND_MEDIATOR, node.getHeader().getName(), method.getModifiers(),
				method.getAccess(), node.getOptAnnotationList(), node.getHeader().getOptFormalParameterList());
    }

    public void buildMethodDeclaration(SeJava5.SE_MethodSpecification node) {
        IJattMethod method = (IJattMethod) node.getDescriptor();
        buildMethodDeclaration(method, V_METHOD_KIND_SPECIFICATION, node.getHeader().getName(), method.getModifiers(),
				method.getAccess(), node.getOptAnnotationList(), node.getHeader().getOptFormalParameterList());
		// This runs after the shared builder, whose descent leaves the cursor on the new method
		// element, so the refinements attach there.
		addOperationRefinementInfo(currentElement, node.getOptOperationRefinementList());
    }

	public void buildMethodDeclaration(SeJava5.SE_ReactionMediatorMethodDeclaration node) {
        IJattMethod method = (IJattMethod) node.getDescriptor();
        buildMethodDeclaration(method, V_METHOD_KIND_REACTION_MEDIATOR, node.getHeader().getName(), method
			.getModifiers(), method.getAccess(), node.getOptAnnotationList(), node.getHeader()
			.getOptFormalParameterList());
	}

	public void buildMethodDeclaration(SeJava5.SE_ReactionSpecification node) {
        IJattMethod method = (IJattMethod) node.getDescriptor();
        buildMethodDeclaration(method, V_METHOD_KIND_REACTION_SPECIFICATION, node.getHeader().getName(), method
			.getModifiers(), method.getAccess(), node.getOptAnnotationList(), node.getHeader()
			.getOptFormalParameterList());
		// Same pattern as the method specification: refinements attach to the element just
		// created.
		addOperationRefinementInfo(currentElement, node.getOptOperationRefinementList());
	}

	public void buildMethodDeclaration(SeJava5.SE_ScenarioMethodDeclaration node) {
        IJattMethod method = (IJattMethod) node.getDescriptor();
        // No parameter list is passed, so a scenario's label is always "name()" and it has no
        // parameter elements.
        buildMethodDeclaration(method, V_METHOD_KIND_SCENARIO, node.getName(), method.getModifiers(),
				method.getAccess(), node.getOptAnnotationList(), null);
	}

	public void buildMethodDeclaration(SeJava5.SE_InvariantDeclaration node) {
		IJattMethod descriptor = (IJattMethod) node.getDescriptor();
		// Invariants bypass the shared builder, so they get no type variables, parameters, return
		// type or exceptions. Their label is "name(description)", or "name()" when there is no
		// description.
		currentElement = currentElement.addElement(E_METHOD);
		
		String optDescription = node.getOptDescription();
		if (optDescription != null) {
			currentElement.addAttribute(A_INVARIANT_DESCRIPTION, optDescription);
		}
		
		Java5.Identifier name = node.getName();
		String outlineName = name.getValue() + "(";
		if (optDescription != null) {
			outlineName += optDescription;
		}
		outlineName += ")";
		
		OutlineNodeInfoAccessor outlineAccessor = addOutlineAttrs(currentElement, outlineName, name);
		outlineAccessor.setOutlineImageKey(JavateskPlugin.IMAGE_JAVATESK_METHOD_KEY, OUTLINE_IMAGE_SIZE);
		outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_I_DECORATOR_KEY,
				CornerDecoratorDescriptor.Corner.TOP_RIGHT, false));

		currentElement.addAttribute(A_NAME, descriptor.getName());
		addModifiersAttrs(currentElement, descriptor.getModifiers(), descriptor.getAccess());
		// A prime invariant gets an extra "prime" modifier after the regular ones and a
		// bottom-right prime decorator.
		if(descriptor.isPrime()) {
			Element modifierElement = currentElement.addElement(E_MODIFIER);
			modifierElement.addAttribute(A_NAME, "prime");
			outlineAccessor.addDecoratorDescriptor(new CornerDecoratorDescriptor(JavateskPlugin.IMAGE_JAVATESK_PRIME_DECORATOR_KEY,
					CornerDecoratorDescriptor.Corner.BOTTOM_RIGHT, true));
		}
		currentElement.addAttribute(A_KIND, V_METHOD_KIND_INVARIANT);
	}

	public void buildMethodDeclaration(Java5.AnnotationTypeElementDeclaration node) {
        IJavaMethod method = (IJavaMethod) node.getDescriptor();
        // Annotation elements take no parameters, so the label is "name()". The default value is
        // printed afterwards onto the element the shared builder moved the cursor to.
        buildMethodDeclaration(method, V_METHOD_KIND_ANNOTATION_ELEMENT, node.getName(), method.getModifiers(),
				method.getAccess(), node.getOptAnnotationList(), null);
		Java5.ElementValue optDefaultValue = node.getOptDefaultValue();
		if (optDefaultValue != null)
			currentElement.addAttribute(A_ANNOTATION_ELEMENT_DEFAULT_VALUE, toString(optDefaultValue));
	}

}
