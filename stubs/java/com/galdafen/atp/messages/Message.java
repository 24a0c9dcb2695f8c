// Stand-in for the maker's JavaTESK translator library (atp messages): a plain stand-in,
// not the original.
package com.galdafen.atp.messages;

import com.galdafen.atp.text.location.Position;

import java.io.File;

/** The kinds of message context, the severities, and the translator's message about a place in a file. */
public final class Message {

    /** Anything a message receiver can be given. */
    public interface Context {
    }

    public interface FileContext extends Context {
        File getFile();
    }

    public interface FilePositionContext extends FileContext {
        Position getPosition();
    }

    public interface SeverityContext extends Context {
        Severity getSeverity();
    }

    public enum Severity {
        INFO("info"), WARNING("warning"), ERROR("error");

        private final String word;

        Severity(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }

    public static final Severity INFO = Severity.INFO;
    public static final Severity WARNING = Severity.WARNING;
    public static final Severity ERROR = Severity.ERROR;

    private Message() {
    }

    /** A message about a place in a file, with a severity and a text. */
    public static class FileMessage implements FilePositionContext, SeverityContext {
        private final File file;
        private final Position position;
        private final Severity severity;
        private final String text;

        public FileMessage(File file, Position position, Severity severity, String text) {
            this.file = file;
            this.position = position;
            this.severity = severity;
            this.text = text;
        }

        public File getFile() {
            return file;
        }

        public Position getPosition() {
            return position;
        }

        public Severity getSeverity() {
            return severity;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return new MessageStringManager().toString(this);
        }
    }
}
