/*
 * Exposes localized builder messages, which NLS fills from a resource bundle when the class loads.
 */
package com.galdafen.ejtp.builders;

import org.eclipse.osgi.util.NLS;

/**
 * JavateskIncrementalBuilder messages.
 */
public class JavateskIncrementalBuilderMessages extends NLS
{
  static
  {
    // initialize resource bundle
    NLS.initializeMessages("com.galdafen.ejtp.builders.JavateskIncrementalBuilderMessages", JavateskIncrementalBuilderMessages.class);
  }

  /**
   * NLS assigns this from the bundle key with the same field name.
   */
  public static String incorrectPackageName;

}
