// Stand-in for the maker's JavaTESK translator library (atp messages): a plain stand-in,
// not the original.
package com.galdafen.atp.messages;

/** Turns a message context into text. */
public interface StringManager {
    String toString(Message.Context context);
}
