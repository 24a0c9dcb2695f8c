// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.source.dom;

import java.util.List;

import org.dom4j.Element;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads and writes the build data of a translation unit: its source, the locations it depends on
 * and the resources derived from it.
 */
public class TranslationUnitInfoAccessor implements ISourceDOMConstants {

    private final Element element;

    public TranslationUnitInfoAccessor(Element element) throws DOMAccessException {
        if (element == null || !E_TRANSLATION_UNIT.equals(element.getName())) {
            throw new DOMAccessException("not a translation unit: " + element);
        }
        this.element = element;
    }

    public void setFullPath(IPath fullPath) {
        element.addAttribute(A_FULL_PATH, fullPath.toPortableString());
    }

    public IPath getFullPath() throws DOMAccessException {
        return Path.fromPortableString(get(A_FULL_PATH));
    }

    public void setRebuildRequired(boolean rebuildRequired) {
        element.addAttribute(A_REBUILD_REQUIRED, String.valueOf(rebuildRequired));
    }

    public boolean isRebuildRequired() throws DOMAccessException {
        return Boolean.parseBoolean(get(A_REBUILD_REQUIRED));
    }

    public void setDependencies(IPath[] locations) {
        setPaths(E_DEPENDENCY, locations);
    }

    public IPath[] getDependencies() {
        return getPaths(E_DEPENDENCY);
    }

    public void setDerivedResources(IPath[] fullPaths) {
        setPaths(E_DERIVED_RESOURCE, fullPaths);
    }

    public IPath[] getDerivedResources() {
        return getPaths(E_DERIVED_RESOURCE);
    }

    private String get(String attribute) throws DOMAccessException {
        String value = element.attributeValue(attribute);
        if (value == null) {
            throw new DOMAccessException("translation unit without " + attribute);
        }
        return value;
    }

    private void setPaths(String elementName, IPath[] paths) {
        for (Element old : element.elements(elementName)) {
            element.remove(old);
        }
        for (IPath path : paths) {
            element.addElement(elementName).addAttribute(A_PATH, path.toPortableString());
        }
    }

    private IPath[] getPaths(String elementName) {
        List<Element> elements = element.elements(elementName);
        IPath[] paths = new IPath[elements.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = Path.fromPortableString(elements.get(i).attributeValue(A_PATH));
        }
        return paths;
    }
}
