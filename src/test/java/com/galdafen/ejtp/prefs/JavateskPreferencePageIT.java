/*
 * Drives the preference page through a real preference dialog. It checks that the default keyword
 * color copies the Java editor's keyword color. It changes every choice through its widgets,
 * presses OK, and checks the store. It then restores defaults and checks both the widgets and the
 * store after another OK.
 */
package com.galdafen.ejtp.prefs;

import static com.galdafen.ejtp.TestProjects.controls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.Messages;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class JavateskPreferencePageIT {

    @Test
    public void okStoresTheChoicesAndRestoreDefaultsBringsTheInitialOnes() throws Exception {
        IPreferenceStore store = JavateskPlugin.getDefault().getPreferenceStore();
        // The default keyword color is taken from the Java editor's "java_keyword" preference.
        assertEquals(JavaPlugin.getDefault().getPreferenceStore().getString("java_keyword"),
                store.getDefaultString(PreferenceConstants.PREF_KEYWORD_COLOR));
        // Made without org.eclipse.ui.dialogs, whose split package a test import would narrow.
        PreferenceDialog dialog = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                PlatformUI.getWorkbench().getPreferenceManager());
        // Selects the page by its node id before opening, so getSelectedPage returns it.
        dialog.setSelectedNode("com.galdafen.ejtp.prefs.JavateskPreferencePage");
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            JavateskPreferencePage page = (JavateskPreferencePage) dialog.getSelectedPage();
            Control control = page.getControl();
            Button reuse = find(control, Messages.JavateskPreferencePage_UseJavaEditorSettings);
            Button custom = find(control, Messages.JavateskPreferencePage_CustomColor);
            Button bold = find(control, Messages.JavateskPreferencePage_Bold);
            // Found by its literal label, since no message constant is used for it here.
            Button log = find(control, "Log errors found in non-JavaTESK resources");
            assertTrue(reuse.getSelection());
            // While the Java editor settings are reused, the bold box is disabled.
            assertFalse(bold.isEnabled());

            // setSelection sends no Selection events, so performOk must read the widget states
            // directly.
            reuse.setSelection(false);
            custom.setSelection(true);
            // The negated default proves a value was actually written, not just left at its
            // default.
            bold.setSelection(!store.getDefaultBoolean(PreferenceConstants.PREF_KEYWORD_BOLD));
            log.setSelection(true);
            assertTrue(page.performOk());
            assertTrue(store.getBoolean(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR));
            assertTrue(store.getBoolean(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS));
            assertEquals(!store.getDefaultBoolean(PreferenceConstants.PREF_KEYWORD_BOLD), store.getBoolean(PreferenceConstants.PREF_KEYWORD_BOLD));

            // performDefaults resets only the widgets; the store changes at the next performOk.
            page.performDefaults();
            assertTrue(reuse.getSelection());
            assertFalse(custom.getSelection());
            assertFalse(log.getSelection());
            assertEquals(store.getDefaultBoolean(PreferenceConstants.PREF_KEYWORD_BOLD), bold.getSelection());
            assertTrue(page.performOk());
            assertFalse(store.getBoolean(PreferenceConstants.PREF_USE_CUSTOM_KEYWORD_COLOR));
            assertFalse(store.getBoolean(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS));
        } finally {
            dialog.close();
        }
    }

    private static Button find(Control control, String text) {
        // Optional.get throws when no button has this label, which fails the test.
        return controls(control, Button.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
    }
}
