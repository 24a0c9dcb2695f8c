// Stand-in for the maker's JavaTESK translator library (atp messages): a plain stand-in,
// not the original.
package com.galdafen.atp.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Formats a context through a pattern with ${file}, ${line}, ${column}, ${severity} and ${message}. */
public class MessageStringManager implements StringManager {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

    public String toString(Message.Context context) {
        String pattern = getPattern(context.getClass());
        if (pattern == null) {
            return String.valueOf(context);
        }
        Matcher m = VARIABLE.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(value(context, m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The pattern for contexts of the given class, or null when there is none. */
    protected String getPattern(Class<?> keyClass) {
        if (!Message.FileMessage.class.isAssignableFrom(keyClass)) {
            return null;
        }
        return "${file}(${line},${column}): ${severity}: ${message}";
    }

    private static String value(Message.Context context, String name) {
        switch (name) {
            case "file":
                return context instanceof Message.FileContext ? String.valueOf(((Message.FileContext) context).getFile()) : "";
            case "line":
                return context instanceof Message.FilePositionContext
                        ? String.valueOf(((Message.FilePositionContext) context).getPosition().getLine()) : "";
            case "column":
                return context instanceof Message.FilePositionContext
                        ? String.valueOf(((Message.FilePositionContext) context).getPosition().getColumn()) : "";
            case "severity":
                return context instanceof Message.SeverityContext ? String.valueOf(((Message.SeverityContext) context).getSeverity()) : "";
            case "message":
                return context instanceof Message.FileMessage ? ((Message.FileMessage) context).getText() : "";
            default:
                return "${" + name + "}";
        }
    }
}
