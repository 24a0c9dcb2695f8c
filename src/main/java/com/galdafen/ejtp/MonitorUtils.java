/*
 * Wraps IProgressMonitor calls so that a null monitor is accepted everywhere and becomes a no-op.
 * beginTask, worked and checkCanceled throw OperationCanceledException when the monitor has been
 * cancelled, so long work stops at the next call; subTask and done only report. The subTask
 * overloads that take ticks return a SubProgressMonitor that covers that many of the parent's
 * units, or null when the parent is null, which these same helpers accept.
 */
package com.galdafen.ejtp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MonitorUtils {

    public static void beginTask(IProgressMonitor monitor, String name, int totalWork) throws OperationCanceledException {
        if (monitor == null) {
            return;
        }

        if (monitor.isCanceled()) {
            // The check comes before beginTask, so a cancelled monitor never starts the task.
            throw new OperationCanceledException();
        }

        monitor.beginTask(name, totalWork);
    }

    public static void beginTask(IProgressMonitor monitor, String name) throws OperationCanceledException {
        // Uses 100 work units by default, so a later worked(monitor, 25) reports a quarter of the
        // task.
        beginTask(monitor, name, 100);
    }

    public static void worked(IProgressMonitor monitor, int work) throws OperationCanceledException {
        if (monitor == null) {
            return;
        }

        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        monitor.worked(work);
    }

    public static void subTask(IProgressMonitor monitor, String name) {
        if (monitor == null) {
            return;
        }

        // A null name leaves the current label unchanged.
        if (name != null) {
            monitor.subTask(name);
        }
    }

    public static SubProgressMonitor subTask(IProgressMonitor monitor, String name, int ticks) {
        if (monitor == null) {
            return null;
        }

        subTask(monitor, name);
        return new SubProgressMonitor(monitor, ticks);
    }

    public static SubProgressMonitor subTask(IProgressMonitor monitor, String name, int ticks, int style) {
        if (monitor == null) {
            return null;
        }

        subTask(monitor, name);
        return new SubProgressMonitor(monitor, ticks, style);
    }

    public static void checkCanceled(IProgressMonitor monitor) throws OperationCanceledException {
        if (monitor == null) {
            return;
        }

        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    public static void done(IProgressMonitor monitor) {
        if (monitor == null) {
            return;
        }

        monitor.done();
    }

}
