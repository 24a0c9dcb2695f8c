// Stand-in for the maker's JavaTESK translator library (Java code model): a plain stand-in,
// not the original.
package com.galdafen.java5.codemodel;

/**
 * Modifier bits of the code model: 1 abstract, 2 final, 4 native, 8 static, 0x10 strictfp,
 * 0x20 synchronized, 0x40 transient, 0x80 volatile.
 */
public final class JavaModifiers {

    public static final int ABSTRACT = 1;
    public static final int FINAL = 2;
    public static final int NATIVE = 4;
    public static final int STATIC = 8;
    public static final int STRICTFP = 0x10;
    public static final int SYNCHRONIZED = 0x20;
    public static final int TRANSIENT = 0x40;
    public static final int VOLATILE = 0x80;

    private static final int[] BITS = {ABSTRACT, STATIC, FINAL, TRANSIENT, VOLATILE, SYNCHRONIZED, NATIVE, STRICTFP};
    private static final String[] WORDS = {"abstract", "static", "final", "transient", "volatile", "synchronized", "native", "strictfp"};

    private JavaModifiers() {
    }

    /** The modifier words of the mask, space-separated, in the usual Java order. */
    public static String toString(int modifiers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < BITS.length; i++) {
            if ((modifiers & BITS[i]) != 0) {
                sb.append(sb.length() == 0 ? "" : " ").append(WORDS[i]);
            }
        }
        return sb.toString();
    }
}
