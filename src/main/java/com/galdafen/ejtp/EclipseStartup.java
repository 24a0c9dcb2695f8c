/*
 * Runs when the workbench does its early startup, and does nothing then.
 */
package com.galdafen.ejtp;

import org.eclipse.ui.IStartup;

public class EclipseStartup implements IStartup {

    public void earlyStartup() {
    }

}
