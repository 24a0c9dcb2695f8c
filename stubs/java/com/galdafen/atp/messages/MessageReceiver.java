// Stand-in for the maker's JavaTESK translator library (atp messages): a plain stand-in,
// not the original.
package com.galdafen.atp.messages;

/** Whoever wants the translator's messages. */
public interface MessageReceiver {
    void put(Message.Context context);
}
