// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.utils;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.content.IContentType;

public class MiscUtils {

    /**
     * The folder (or jar) the plug-in's bundle is installed in.
     */
    public static IPath getBundleLocation(Plugin plugin) {
        try {
            return new Path(FileLocator.getBundleFile(plugin.getBundle()).getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the content type, or one of its descendants, is associated with the file name.
     */
    public static boolean isNameBelongToContentType(String fileName, String contentTypeId) {
        IContentType contentType = Platform.getContentTypeManager().getContentType(contentTypeId);
        return contentType != null && contentType.isAssociatedWith(fileName);
    }
}
