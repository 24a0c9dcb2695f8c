/*
 * Receives translator messages and turns them into problem markers on the affected Javatesk files
 * or the project. put maps the message severity, locates workspace resources for the message's
 * file through the owning builder, and either creates markers, logs messages about files outside
 * the workspace when a preference is set, or drops informational ones. A customized
 * MessageStringManager supplies the marker text.
 */
package com.galdafen.ejtp.builders;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.MessageReceiver;
import com.galdafen.atp.messages.MessageStringManager;
import com.galdafen.atp.messages.StringManager;
import com.galdafen.atp.text.location.Position;
import com.galdafen.eclipse.cci.builder.CommonIncrementalProjectBuilder;
import com.galdafen.ejtp.JavateskPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

class JavateskProblemMarkersBuilder implements MessageReceiver {

    private StringManager stringManager;

    private CommonIncrementalProjectBuilder builder;

    public JavateskProblemMarkersBuilder(CommonIncrementalProjectBuilder builder) {
        this.builder = builder;
        stringManager = new MessageStringManager() {
            // Any pattern that contains ${message} is replaced by the bare ${message}, so the
            // marker text is just the message without surrounding decoration.
            protected String getPattern(Class cls) {
                String p = super.getPattern(cls);
                if (p != null && p.indexOf("${message}") != -1) {
                    return "${message}";
                }
                return p;
            }
        };
    }

    public void put(Message.Context msgctx) {
        try {

            int markerSeverity = getSeverity(msgctx);

            // Informational messages and messages without a severity produce neither a marker nor
            // a log entry.
            if (markerSeverity == -1) {
                return;
            }
			IResource[] files = null;
            if (msgctx instanceof Message.FileContext) {
                File javaFile = ((Message.FileContext) msgctx).getFile();
                files = builder.findResourcesForLocation(new org.eclipse.core.runtime.Path(
                        javaFile.getAbsolutePath()));
            }
            
            IMarker[] markers = null;
            
            // A message with no file context is attached to the project as a whole.
            if (files == null) {
            	markers = new IMarker[]{builder.getProject().createMarker(
                        JavateskIncrementalBuilder.JAVATESK_PROBLEM_MARKER)};
            } else if(files.length == 0) {
				// No workspace resource matches the file, so no marker can be placed. Only
				// positioned messages are logged, and only when the LogExternalJava preference is
				// on.
				boolean logExtJavaError = JavateskPlugin.getDefault().getPreferenceStore().
						getBoolean("prefs.Javatesk.LogExternalJava");
				if(msgctx instanceof Message.FilePositionContext && logExtJavaError) {
					Position p = ((Message.FilePositionContext) msgctx)
							.getPosition();
					File erfile = ((Message.FileContext) msgctx).getFile();
					String messageText = "unhandled JavaTESK message: \n\r"
						+ erfile.getAbsolutePath() 
						+ "("
						+ p.getLine()
						+ ","
						+ p.getColumn()
						+ "): " + stringManager.toString(msgctx);
					switch(markerSeverity) {
					case IMarker.SEVERITY_INFO:
						JavateskPlugin.getLogUtils().logInfoMessage(messageText, null);
						break;
					case IMarker.SEVERITY_WARNING:
						JavateskPlugin.getLogUtils().logWarningMessage(messageText, null);
						break;
					case IMarker.SEVERITY_ERROR:
						JavateskPlugin.getLogUtils().logErrorMessage(messageText, null);
						break;
					default:
						JavateskPlugin.getLogUtils().logErrorMessage(messageText + " (wrong severity: "
								+ markerSeverity + ")", null);
					}
				}
				return;
            } else {
				List<IMarker> markersNeeded = new ArrayList<IMarker>();
				for(IResource f : files) {
					// Only resources whose string form ends in .sej get markers. If none match,
					// nothing is marked.
					if(f.toString().endsWith(".sej")) {
						markersNeeded.add(f.createMarker(JavateskIncrementalBuilder.JAVATESK_PROBLEM_MARKER));
					}
				}
				markers = markersNeeded.toArray(new IMarker[0]);
			}
			
			for (int i=0; i<markers.length; i++) {
				IMarker marker = markers[i];
				marker.setAttribute(IMarker.MESSAGE, stringManager
						.toString(msgctx));
				if (markerSeverity != -1) {
					marker.setAttribute(IMarker.SEVERITY, markerSeverity);
				}

				// Only positioned messages carry a line. Others leave the marker without a line
				// number.
				if (msgctx instanceof Message.FilePositionContext) {
					int line = ((Message.FilePositionContext) msgctx).getPosition()
							.getLine();
					marker.setAttribute(IMarker.LINE_NUMBER, line);
				}
			}
        } catch (CoreException e) {
            // If can not create a marker in the workspace, log the exception.
            JavateskPlugin.log(e);
        }

    }

    /**
     * Translates message severity into marker severity
     * 
     * @param msgctx
     *                the message to be translated
     * @return the marker severity. If the returned value is equal to -1 that
     *         means that the message context does not contain any information
     *         about its severity or the message is informational.
     */
    private int getSeverity(Message.Context msgctx) {
        int markerSeverity = -1;
        if (msgctx instanceof Message.SeverityContext) {
			Message.Severity severity = ((Message.SeverityContext) msgctx)
					.getSeverity();
            if (Message.INFO.equals(severity)) {
                return -1;
            } else if (Message.WARNING.equals(severity)) {
                return IMarker.SEVERITY_WARNING;
            } else if (Message.ERROR.equals(severity)) {
                return IMarker.SEVERITY_ERROR;
            }
        }
        return markerSeverity;
    }
}
