/*
 * Names the element tags (E_), attribute keys (A_) and attribute values (V_) used to record Java
 * and JavaTESK declarations in the generic source DOM, on top of the constants inherited from
 * ISourceDOMConstants. The value groups for types, fields, blocks and methods are the choices for
 * the kind attribute named by A_KIND.
 */
package com.galdafen.ejtp.source;

import com.galdafen.cltk.core.source.dom.ISourceDOMConstants;

/**
 * Interface that defines element static field constants for element information
 * used in generic DOM.
 * 
 */
public interface IJavateskDOMConstants extends ISourceDOMConstants {

	/**
	 * Element tags, one per kind of node placed in the DOM; the builder and anything reading the
	 * DOM must use the same strings.
	 */
	String E_PACKAGE = "package";
	String E_IMPORTS = "imports";
	String E_IMPORT = "import";
	String E_TYPE = "type";
	String E_FIELD = "field";
	String E_BLOCK = "block";
	String E_METHOD = "method";

	String E_MODIFIER = "modifier";
	String E_ANNOTATION = "annotation";
	String E_ANNOTATION_ELEMENT_VALUE = "annotationElementValue";
	String E_REFINEMENT = "refinement";
	String E_REFINED_CLASS = "refinedClass";
	String E_UP_MEDIATOR_CLASS = "upMediatorClass";
	String E_DOWN_MEDIATOR_CLASS = "downMediatorClass";
	String E_SUPERCLASS = "superclass";
	String E_SUPERINTERFACE = "superinterface";
	String E_TYPE_VARIABLE = "typeVariable";
	String E_UPPER_BOUND_TYPE = "upperBoundType";
	String E_FIELD_TYPE = "fieldType";
	String E_METHOD_RETURN_TYPE = "methodReturnType";
	String E_METHOD_PARAMETER = "methodParameter";
	String E_METHOD_PARAMETER_TYPE = "methodParameterType";
	/**
	 * This is an attribute key, not an element tag, even though it sits among the method parameter
	 * tags.
	 */
	String A_METHOD_PARAMETER_ARITY = "methodParameterArity";
	String E_METHOD_EXCEPTION = "methodException";
	
	String A_KIND = "kind"; // kind of javatesk element (i.e. class, scenario, specification, block)
	String A_NAME = "name";
	String A_SOURCE_NAME = "sourceName";
	String A_RESOLVED_NAME = "resolvedName";
	String A_VALUE = "value";
	String A_INVARIANT_DESCRIPTION = "invariantDescription";
	String A_ANNOTATION_ELEMENT_DEFAULT_VALUE = "annotationElementDefaultValue";
	String A_OPERATION_REFINEMENT = "operationRefinement";

	String V_UNKNOWN = "unknown";
	String V_TRUE = "true";

	/**
	 * Kind values are plain strings and repeat across groups: "annotation" is both E_ANNOTATION
	 * and V_TYPE_KIND_ANNOTATION, "specification", "mediator", "reactionMediator" and "scenario"
	 * occur for both types and methods, and "implementation" for both fields and blocks, so a kind
	 * value only has meaning together with the element it is attached to.
	 */
	String V_TYPE_KIND_CLASS = "class";
	String V_TYPE_KIND_INTERFACE = "interface";
	String V_TYPE_KIND_ENUM = "enum";
	String V_TYPE_KIND_ANNOTATION = "annotation";
	String V_TYPE_KIND_SPECIFICATION = "specification";
	String V_TYPE_KIND_MEDIATOR = "mediator";
	String V_TYPE_KIND_REACTION_MEDIATOR = "reactionMediator";
	String V_TYPE_KIND_SCENARIO = "scenario";
	
	String V_FIELD_KIND_IMPLEMENTATION = "implementation";
	String V_FIELD_KIND_ENUM_CONSTANT = "enumConstant";
	
	String V_BLOCK_KIND_IMPLEMENTATION = "implementation";
	String V_BLOCK_KIND_STATE = "state";
	String V_BLOCK_KIND_UPDATE = "update";
	
	String V_METHOD_KIND_CONSTRUCTOR = "constructor";
	String V_METHOD_KIND_METHOD = "method";
	String V_METHOD_KIND_SPECIFICATION = "specification";
	String V_METHOD_KIND_MEDIATOR = "mediator";
	String V_METHOD_KIND_REACTION_SPECIFICATION = "reactionSpecification";
	String V_METHOD_KIND_REACTION_MEDIATOR = "reactionMediator";
	String V_METHOD_KIND_SCENARIO = "scenario";
	String V_METHOD_KIND_INVARIANT = "invariant";
	String V_METHOD_KIND_ANNOTATION_ELEMENT = "annotationElement";

}
