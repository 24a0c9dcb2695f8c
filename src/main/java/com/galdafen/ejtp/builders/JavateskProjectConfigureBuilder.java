/*
 * Registers an Eclipse project builder whose build pass does no work, and whose static deconfigure
 * hook likewise changes nothing.
 */
package com.galdafen.ejtp.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class JavateskProjectConfigureBuilder extends IncrementalProjectBuilder
{

  public static void deconfigureProject(IProject project) throws CoreException
  {
  }

  @SuppressWarnings(
  { "rawtypes", "synthetic-access" })
  @Override
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
  {
		// Returning null means no other projects' deltas are requested for the next build.
		return null;
  }
}
