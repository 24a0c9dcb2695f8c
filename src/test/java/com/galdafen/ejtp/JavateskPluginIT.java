/*
 * Integration tests of the classpath variable that points at the bundled tsbasis library. The
 * first test checks that the variable equals the plugin's location and that the jar holds a tracer
 * class. The second test stores a moved default location and a variable that still equals it. It
 * then checks that initTsbasisVariable updates both to the current location.
 */
package com.galdafen.ejtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galdafen.ejtp.properties.JavateskProjectPropertiesPage;

import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class JavateskPluginIT {

    @Test
    public void tsbasisVariableNamesTheBundledLibrary() throws Exception {
        IPath tsbasis = JavaCore.getClasspathVariable("JAVATESK_TSBASIS");
        assertEquals(JavateskPlugin.getTsbasisLocation(), tsbasis);
        // try-with-resources closes the jar even when the assertion fails.
        try (ZipFile jar = new ZipFile(tsbasis.toFile())) {
            assertNotNull(jar.getEntry("jatva/tracer/TracerConfiguration.class"));
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void movedDefaultLocationUpdatesAnUnchangedVariable() throws Exception {
        // A path that is not the current location, so the update has a difference to act on.
        IPath oldDefault = new Path("/old/libs/tsbasis.jar");
        // Records the old path as the last stored default through the deprecated Preferences API,
        // which is why the warning is suppressed.
        JavateskPlugin.getDefault().getPluginPreferences().setValue("com.galdafen.ejtp.PREF_TSBASIS_LOCATION", oldDefault.toPortableString());
        // The variable equals the stored default, so it looks as if the user never changed it.
        JavaCore.setClasspathVariable("JAVATESK_TSBASIS", oldDefault, null);

        JavateskProjectPropertiesPage.initTsbasisVariable();

        assertEquals(JavateskPlugin.getTsbasisLocation(), JavaCore.getClasspathVariable("JAVATESK_TSBASIS"));
        assertEquals(JavateskPlugin.getTsbasisLocation(), JavateskPlugin.getStoredTsbasisLocation());
    }
}
