// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.Element;

/**
 * A decorator placed in a corner of the outline image; vertical tells whether decorators sharing
 * the corner stack upwards rather than sideways.
 */
public class CornerDecoratorDescriptor extends DecoratorDescriptor {

    public enum Corner {
        TOP_RIGHT, BOTTOM_RIGHT
    }

    private final Corner corner;
    private final boolean vertical;

    public CornerDecoratorDescriptor(String imageKey, Corner corner, boolean vertical) {
        super(imageKey);
        this.corner = corner;
        this.vertical = vertical;
    }

    @Override
    protected void write(Element decorator) {
        decorator.addAttribute(A_DECORATOR_CORNER, corner.name());
        decorator.addAttribute(A_DECORATOR_VERTICAL, String.valueOf(vertical));
    }
}
