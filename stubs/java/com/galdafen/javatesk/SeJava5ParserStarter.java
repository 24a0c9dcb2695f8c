// Stand-in for the maker's JavaTESK translator library (parser entry): a plain stand-in,
// not the original.
package com.galdafen.javatesk;

import com.galdafen.atp.tree.Node;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/** Prints syntax tree nodes. */
public final class SeJava5ParserStarter {

    private SeJava5ParserStarter() {
    }

    /** Writes the node's text as it stands in the source; the options are not used. */
    public static void printSeJava5(Node node, Writer writer, Object options) {
        try {
            writer.write(node.getSourceText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
