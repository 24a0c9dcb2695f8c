/*
 * Turns compiler messages into IDE problem reports. put ignores messages without a severity and
 * drops INFO ones, then formats the text. A message with a file position is reported against the
 * matching file in the project at the message's line; any other message is reported against the
 * project itself. Messages about files the build settings do not accept as sources are written to
 * the plugin log instead, and only when a preference enables it; a CoreException raised during
 * reporting is logged rather than rethrown.
 */
package com.galdafen.ejtp.source;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.MessageReceiver;
import com.galdafen.atp.messages.MessageStringManager;
import com.galdafen.atp.messages.StringManager;
import com.galdafen.atp.text.location.Position;
import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.build.BuildSettings;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.utils.WorkspaceUtils;
import com.galdafen.ejtp.JavateskPlugin;
import com.galdafen.ejtp.prefs.PreferenceConstants;

import java.io.FileNotFoundException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class ProblemMessageReciever implements MessageReceiver {

	// problem processor which is used to report problems.
	private IProblemProcessor problemProcessor;

	// formats message contexts into message text.
	private StringManager stringManager;

	private IProject project;
	
	public ProblemMessageReciever(IProject project, IProblemProcessor problemProcessor) {
		this.project = project;
		this.problemProcessor = problemProcessor;
		// Any pattern containing ${message} is reduced to ${message} alone, so the problem text is
		// just the message body without the decoration the default pattern adds. A pattern without
		// it, or a null pattern, is returned unchanged.
		this.stringManager = new MessageStringManager() {

			@Override
			protected String getPattern(Class keyClass) {
				String p = super.getPattern(keyClass);
				if (p != null && p.indexOf("${message}") != -1) {
					return "${message}"; 
				}
				return p;
			}
			
		};
	}

	public void put(Message.Context msgctx) {
		try {
			if (msgctx instanceof Message.SeverityContext)
			{
				IProblem.Severity problemSeverity = getMessageSeverity(msgctx);
				// The severity is checked before formatting, so INFO messages are dropped without
				// building any text.
				if (problemSeverity.equals(IProblem.Severity.INFO)) return;
				
				String message = stringManager.toString(msgctx);
				
				if (msgctx instanceof Message.FilePositionContext) {
					// processing an error message that relates to a file, that is being processed by
					// CLTK (JTESK or non-JAVATESK file).
					procFileError(message, Path.fromOSString(((Message.FilePositionContext)msgctx).getFile().getAbsolutePath()),
							((Message.FilePositionContext)msgctx).getPosition(), problemSeverity);
				} else {
					// processing a message that doesn't relate to a particular file; it is
					// reported against the project
					problemProcessor.processProblem(problemSeverity, message, project);
				}
			}
		} catch (CoreException e) {
			JavateskPlugin.getLogUtils().logCoreException(e);
		}
	}

	private void procFileError(String message, IPath errFile, Position position, IProblem.Severity problemSeverity) throws CoreException {
		// Build settings are fetched on every file message, keyed by the source builder ID and the
		// project. They decide whether the file counts as a JavaTESK source.
		BuildSettings buildSettings = BuildDataFactory.getDefault().createBuildSettings(SourceProcessor.BUILDER_ID, project);
		
		if (buildSettings.acceptSource(errFile)) {
			// A location can match several resources, and the problem is reported on each one,
			// using only the message's line and dropping the column.
			IResource[] files = WorkspaceUtils.findResourcesForLocation(project, errFile);
			if (files != null) {
				for (IResource javatestFile : files) {
					problemProcessor.processProblem(problemSeverity, message, project,
						javatestFile.getProjectRelativePath(), position.getLine());
				}
			} else {
				// A null lookup means an accepted file has no resource in the project; this is
				// logged as an internal error and no problem is reported.
				JavateskPlugin.getLogUtils().logInternalError(new FileNotFoundException(errFile.toOSString()));
			}
		} else {
			boolean logExtJavaError = JavateskPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PREF_LOG_NON_JAVATESK_ERRORS);
			if (logExtJavaError) {
				// handling non-javatest resources
				String messageText = "error in non-JavaTESK resource: \n\r" + errFile + "(" + position.getLine() + "," + position.getColumn() + "): " + message;
				if (problemSeverity.equals(IProblem.Severity.ERROR)) {
					JavateskPlugin.getLogUtils().logErrorMessage(messageText, null);
				} else if (problemSeverity.equals(IProblem.Severity.WARNING)) {
					JavateskPlugin.getLogUtils().logWarningMessage(messageText, null);
				} else if (problemSeverity.equals(IProblem.Severity.INFO)) {
					JavateskPlugin.getLogUtils().logInfoMessage(messageText, null);
				} else {
					JavateskPlugin.getLogUtils().logErrorMessage(messageText + " (wrong severity: " + problemSeverity + ")", null);
				}
			}
		}
	}

	private IProblem.Severity getMessageSeverity(Message.Context msgctx) {
		// Starts at INFO, so a severity that matches none of the three constants ends up as INFO
		// and is dropped by put.
		IProblem.Severity problemSeverity = IProblem.Severity.INFO;
		// The cast relies on put having already checked that the context is a SeverityContext.
		Message.Severity severity = ((Message.SeverityContext) msgctx).getSeverity();
		
		if (Message.INFO.equals(severity)) problemSeverity = IProblem.Severity.INFO;
		else if (Message.WARNING.equals(severity)) problemSeverity = IProblem.Severity.WARNING;
		else if (Message.ERROR.equals(severity)) problemSeverity = IProblem.Severity.ERROR;
		return problemSeverity;
	}

}
