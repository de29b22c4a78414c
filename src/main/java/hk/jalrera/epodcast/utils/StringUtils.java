package hk.jalrera.epodcast.utils;

import java.util.Vector;

/**
 * This class provides static methods that allow for String
 * manipulation. Such as return tokens from a delimited String.
 **/
public class StringUtils {

    public static String[] getTokens(String str, String delim, boolean escapeAware) {
        return getTokens(str, delim, escapeAware, Integer.MAX_VALUE);
    }

    /**
     * Returns null for null or blank input. Returns one token when delim is null or absent. Every
     * token is trimmed. max caps the token count, and the last token holds the remainder: "a, b
     * ,c" split on "," with max 2 gives ["a", "b ,c"].
     */
    public static String[] getTokens(String str, String delim, boolean escapeAware, int max) {

        // tokens vector
        Vector<String> tokens = new Vector<String>();
        if (str == null || str.trim().length() == 0) {
            // empty tokens
            return null;
        }
        // trim surrounding whitespace
        str = str.trim();

        // if no delimiter then we have one token
        if (delim == null) {
            return new String[]{str};
        }

        // look for the delimiter in the String
        delim = normalizedDelimeter(delim);

        int pos = str.indexOf(delim);

        // if no delimiter in the String then we have one token
        if (pos == -1) {
            return new String[]{str};
        }
        int nextStart = 0;
        do {

            // next token
            if (!escapeAware) {
                // trim up trailing white spaces before add token to vector
                tokens.addElement(str.substring(nextStart, pos).trim());
                nextStart = pos + delim.length();
                pos = str.indexOf(delim, nextStart);
            } else {
                // A delimiter preceded by '/' is skipped and stays inside the token, slash
                // included: "a/,b,c" gives ["a/,b", "c"].
                if (pos > 0 && str.charAt(pos - 1) == '/') { // escaped
                    pos = str.indexOf(delim, pos + delim.length());
                } else { // not escaped
                    // trim up trailing white spaces before add token to
                    // vector
                    tokens.addElement(str.substring(nextStart, pos).trim());
                    nextStart = pos + delim.length();
                    pos = str.indexOf(delim, nextStart);
                }
            }
        } while (pos != -1 && tokens.size() != (max - 1));

        tokens.addElement((str.substring(nextStart)).trim());
        // return the tokens
        String[] strings = new String[tokens.size()];

        tokens.copyInto(strings);
        return strings;
    }

    /**
     * A newline delimiter becomes the two characters backslash and n, so input is split on that
     * literal text, not on line breaks.
     */
    private static String normalizedDelimeter(String delem) {
        if (delem.equals("\n")) {
            delem = new String("\\n");
        }
        return delem;
    }
}
