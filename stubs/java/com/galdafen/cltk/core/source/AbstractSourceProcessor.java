// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Element;

/**
 * Hands every translation unit a processor creates to its listeners.
 */
public abstract class AbstractSourceProcessor implements ISourceProcessor {

    public interface Listener {
        void translationUnitCreated(Element translationUnit);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    protected void fireTranslationUnitCreated(Element translationUnit) {
        for (Listener listener : listeners) {
            listener.translationUnitCreated(translationUnit);
        }
    }
}
