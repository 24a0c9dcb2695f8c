/*
 * Holds a localized dialog title and message, which NLS assigns from a resource bundle when the
 * class loads.
 */
package com.galdafen.ejtp.builders;

import org.eclipse.osgi.util.NLS;

/**
 * ProjectConfigureBuilder messages.
 */
public class JavateskProjectConfigureBuilderMessages extends NLS
{
  static
  {
    // initialize resource bundle
    NLS.initializeMessages("com.galdafen.ejtp.builders.JavateskProjectConfigureBuilderMessages", JavateskProjectConfigureBuilderMessages.class);
  }

  /**
   * Bundle keys must match these field names exactly, spelling included.
   */
  public static String askToSetNewDefaultTsbasisLoactionDialog_title;
  public static String askToSetNewDefaultTsbasisLoactionDialog_message;

}
