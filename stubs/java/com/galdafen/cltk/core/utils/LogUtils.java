// Stand-in for the maker's CLTK framework (com.galdafen.cltk.core), which can't be had: a plain
// replacement written from the plug-in's calls.
package com.galdafen.cltk.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes entries of one plug-in into that plug-in's log.
 */
public class LogUtils {

    private final String pluginId;
    private final ILog log;

    public LogUtils(String pluginId, ILog log) {
        this.pluginId = pluginId;
        this.log = log;
    }

    public void logInternalError(Throwable e) {
        logErrorMessage("Internal error: " + e, e);
    }

    public void logCoreException(CoreException e) {
        log.log(e.getStatus());
    }

    public void logErrorMessage(String message, Throwable e) {
        log.log(new Status(IStatus.ERROR, pluginId, message, e));
    }

    public void logWarningMessage(String message, Throwable e) {
        log.log(new Status(IStatus.WARNING, pluginId, message, e));
    }

    public void logInfoMessage(String message, Throwable e) {
        log.log(new Status(IStatus.INFO, pluginId, message, e));
    }

    public void throwCoreException(String message, Throwable e) throws CoreException {
        throw new CoreException(new Status(IStatus.ERROR, pluginId, message, e));
    }
}
