// Stand-in for the maker's JavaTESK translator library (source reading): a plain stand-in,
// not the original.
package com.galdafen.javatesk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a file from the disk. */
public class DefaultInputStreamProvider {
    public InputStream getInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
}
