// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.Element;
import org.eclipse.swt.graphics.Point;

/**
 * A decorator drawn at a fixed offset inside the outline image.
 */
public class PositionedDecoratorDescriptor extends DecoratorDescriptor {

    private final Point position;

    public PositionedDecoratorDescriptor(String imageKey, Point position) {
        super(imageKey);
        this.position = position;
    }

    @Override
    protected void write(Element decorator) {
        decorator.addAttribute(A_DECORATOR_POSITION, position.x + "," + position.y);
    }
}
