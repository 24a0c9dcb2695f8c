// Stand-in for the maker's JavaTESK translator library (reading JavaTESK words): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics;

import static org.eclipse.jdt.core.compiler.ITerminalSymbols.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/**
 * Finds the JavaTESK kind words where a declaration starts (at the top level or directly in a
 * class body) and blanks them out with spaces, which leaves plain Java at the same offsets.
 * (JDT marks the scanner's token constants deprecated; they are still its public API.)
 */
@SuppressWarnings("deprecation")
final class KindScanner {

    /** A kind word group: the word (two words for "reaction mediator"), its range, prime and description. */
    static final class KindWord {
        final String word;
        final int start;
        final int end;
        final boolean prime;
        final String description;

        KindWord(String word, int start, int end, boolean prime, String description) {
            this.word = word;
            this.start = start;
            this.end = end;
            this.prime = prime;
            this.description = description;
        }
    }

    private static final Set<String> WORDS = Set.of("specification", "mediator", "reaction", "scenario", "invariant",
            "implementation", "state", "update");
    private static final Set<Integer> MODIFIERS = Set.of(TokenNamepublic, TokenNameprotected, TokenNameprivate,
            TokenNamestatic, TokenNamefinal, TokenNameabstract, TokenNamenative, TokenNamesynchronized,
            TokenNametransient, TokenNamevolatile, TokenNamestrictfp, TokenNamedefault);
    private static final Set<Integer> NOT_BEFORE = Set.of(TokenNameLPAREN, TokenNameEQUAL, TokenNameDOT,
            TokenNameSEMICOLON, TokenNameCOMMA, TokenNameRPAREN, TokenNameLBRACKET);

    private final char[] text;
    private final char[] blanked;
    private final List<int[]> tokens = new ArrayList<>();
    private final List<KindWord> words = new ArrayList<>();

    KindScanner(String source) {
        text = source.toCharArray();
        blanked = text.clone();
        tokenize();
        scan();
    }

    List<KindWord> getWords() {
        return words;
    }

    String getBlankedText() {
        return new String(blanked);
    }

    private void tokenize() {
        IScanner scanner = ToolFactory.createScanner(false, false, false, JavaCore.VERSION_17, JavaCore.VERSION_17);
        scanner.setSource(text);
        while (true) {
            int token;
            try {
                token = scanner.getNextToken();
            } catch (InvalidInputException e) {
                // skip what cannot be read; the parser reports it
                int next = Math.max(scanner.getCurrentTokenEndPosition(), scanner.getCurrentTokenStartPosition()) + 1;
                if (next >= text.length) {
                    break;
                }
                scanner.resetTo(next, text.length - 1);
                continue;
            }
            if (token == TokenNameEOF) {
                break;
            }
            tokens.add(new int[] {token, scanner.getCurrentTokenStartPosition(), scanner.getCurrentTokenEndPosition() + 1});
        }
    }

    private void scan() {
        Deque<Boolean> typeBodies = new ArrayDeque<>();
        boolean typeHeader = false;
        for (int i = 0; i < tokens.size(); i++) {
            int type = type(i);
            if (type == TokenNameLBRACE) {
                typeBodies.push(typeHeader);
                typeHeader = false;
            } else if (type == TokenNameRBRACE) {
                typeBodies.poll();
                typeHeader = false;
            } else if (type == TokenNameSEMICOLON) {
                typeHeader = false;
            } else if ((type == TokenNameclass || type == TokenNameinterface || type == TokenNameenum) && !is(i - 1, TokenNameDOT)
                    || (type == TokenNameRestrictedIdentifierrecord || isWord(i, "record")) && is(i + 1, TokenNameIdentifier)) {
                typeHeader = true;
            } else if (type == TokenNameIdentifier && WORDS.contains(word(i))
                    && (typeBodies.isEmpty() || typeBodies.peek()) && startsDeclaration(i)) {
                i = group(i);
            }
        }
    }

    /** Reads the kind word group at i; records and blanks it when it precedes a declaration. */
    private int group(int i) {
        String word = word(i);
        int j = i + 1;
        boolean prime = false;
        String description = null;
        if (word.equals("reaction") && isWord(j, "mediator")) {
            word = "reaction mediator";
            j++;
        }
        if (word.equals("invariant")) {
            if (isWord(j, "prime")) {
                prime = true;
                j++;
            }
            if (is(j, TokenNameStringLiteral)) {
                description = unquote(word(j));
                j++;
            }
        }
        if (j >= tokens.size() || NOT_BEFORE.contains(type(j))
                || (word.equals("state") || word.equals("update")) && !is(j, TokenNameLBRACE)) {
            return i;
        }
        for (int k = i; k < j; k++) {
            for (int c = tokens.get(k)[1]; c < tokens.get(k)[2]; c++) {
                blanked[c] = ' ';
            }
        }
        words.add(new KindWord(word, tokens.get(i)[1], tokens.get(j - 1)[2], prime, description));
        return j - 1;
    }

    /** Whether token i follows a brace, a semicolon, a modifier or an annotation (or starts the text). */
    private boolean startsDeclaration(int i) {
        int p = i - 1;
        if (p < 0 || is(p, TokenNameLBRACE) || is(p, TokenNameRBRACE) || is(p, TokenNameSEMICOLON)
                || MODIFIERS.contains(type(p))) {
            return true;
        }
        if (is(p, TokenNameRPAREN)) {
            int depth = 0;
            for (; p >= 0; p--) {
                depth += is(p, TokenNameRPAREN) ? 1 : is(p, TokenNameLPAREN) ? -1 : 0;
                if (depth == 0) {
                    break;
                }
            }
            p--;
        }
        while (p >= 2 && is(p, TokenNameIdentifier) && is(p - 1, TokenNameDOT)) {
            p -= 2;
        }
        return p >= 1 && is(p, TokenNameIdentifier) && is(p - 1, TokenNameAT);
    }

    private int type(int i) {
        return tokens.get(i)[0];
    }

    private boolean is(int i, int type) {
        return i >= 0 && i < tokens.size() && type(i) == type;
    }

    private String word(int i) {
        return new String(text, tokens.get(i)[1], tokens.get(i)[2] - tokens.get(i)[1]);
    }

    private boolean isWord(int i, String word) {
        return is(i, TokenNameIdentifier) && word(i).equals(word);
    }

    /** The value of a string literal, escapes resolved. */
    private static String unquote(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            if (c == '\\' && i + 1 < literal.length() - 1) {
                c = literal.charAt(++i);
                int at = "btnfrs".indexOf(c);
                c = at >= 0 ? "\b\t\n\f\r ".charAt(at) : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
