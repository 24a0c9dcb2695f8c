// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.Element;

/**
 * An image drawn over an outline image, named by its image registry key.
 */
public abstract class DecoratorDescriptor implements ISourceDOMConstants {

    private final String imageKey;

    protected DecoratorDescriptor(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    /** Writes where the decorator goes into its DOM element. */
    protected abstract void write(Element decorator);
}
