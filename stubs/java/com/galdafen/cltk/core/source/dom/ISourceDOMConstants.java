// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

/**
 * Names of the elements and attributes that the framework itself writes into a source DOM. The
 * language's own names (IJavateskDOMConstants) must not reuse them.
 */
public interface ISourceDOMConstants {
    String E_TRANSLATION_UNIT = "translationUnit";
    String E_DEPENDENCY = "dependency";
    String E_DERIVED_RESOURCE = "derivedResource";
    String E_DECORATOR = "decorator";

    String A_FULL_PATH = "fullPath";
    String A_PATH = "path";
    String A_REBUILD_REQUIRED = "rebuildRequired";
    String A_OUTLINE_NAME = "outlineName";
    String A_OUTLINE_LINE = "outlineLine";
    String A_OUTLINE_COLUMN = "outlineColumn";
    String A_OUTLINE_LENGTH = "outlineLength";
    String A_OUTLINE_IMAGE_KEY = "outlineImageKey";
    String A_OUTLINE_IMAGE_SIZE = "outlineImageSize";
    String A_DECORATOR_KEY = "key";
    String A_DECORATOR_CORNER = "corner";
    String A_DECORATOR_VERTICAL = "vertical";
    String A_DECORATOR_POSITION = "position";
}
