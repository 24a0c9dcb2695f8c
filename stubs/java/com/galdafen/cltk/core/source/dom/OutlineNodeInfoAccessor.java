// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.Element;
import org.eclipse.swt.graphics.Point;

/**
 * Writes what an outline shows for a source DOM element: its label, the text it selects (0-based
 * line and column), its image key and image decorators.
 */
public class OutlineNodeInfoAccessor implements ISourceDOMConstants {

    private final Element element;

    public OutlineNodeInfoAccessor(Element element) {
        this.element = element;
    }

    public void markAsOutlineElement(String outlineName) {
        element.addAttribute(A_OUTLINE_NAME, outlineName);
    }

    public void setSelection(int line, int column) {
        setSelection(line, column, 0);
    }

    public void setSelection(int line, int column, int length) {
        element.addAttribute(A_OUTLINE_LINE, String.valueOf(line));
        element.addAttribute(A_OUTLINE_COLUMN, String.valueOf(column));
        element.addAttribute(A_OUTLINE_LENGTH, String.valueOf(length));
    }

    /** A later key replaces an earlier one. */
    public void setOutlineImageKey(String imageKey, Point imageSize) {
        element.addAttribute(A_OUTLINE_IMAGE_KEY, imageKey);
        element.addAttribute(A_OUTLINE_IMAGE_SIZE, imageSize.x + "," + imageSize.y);
    }

    /** Decorators are kept in the order they are added. */
    public void addDecoratorDescriptor(DecoratorDescriptor descriptor) {
        Element decorator = element.addElement(E_DECORATOR);
        decorator.addAttribute(A_DECORATOR_KEY, descriptor.getImageKey());
        descriptor.write(decorator);
    }
}
