package ru.telbeza.toolkit.text;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return the longest text that starts every one of the strings; empty when there are none
     */
    public static String computeCommonPrefix(String[] strings) {
        // Null or empty arrays give "". A single string is its own prefix, and elements must not
        // be null.
        if (strings == null || strings.length == 0) {
            return "";
        }
        String prefix = strings[0];
        for (int i = 1; i < strings.length; i++) {
            String s = strings[i];
            int n = Math.min(prefix.length(), s.length());
            int k = 0;
            while (k < n && prefix.charAt(k) == s.charAt(k)) {
                k++;
            }
            // The prefix only shrinks. For example, {"abcd", "abxy", "abz"} gives "ab".
            prefix = prefix.substring(0, k);
        }
        return prefix;
    }

    /**
     * @return the longest text that ends every one of the strings; empty when there are none
     */
    public static String computeCommonSuffix(String[] strings) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        String suffix = strings[0];
        for (int i = 1; i < strings.length; i++) {
            String s = strings[i];
            int n = Math.min(suffix.length(), s.length());
            int k = 0;
            // Compares from the last characters backwards. For example, {"index.html",
            // "page.html"} gives ".html".
            while (k < n && suffix.charAt(suffix.length() - 1 - k) == s.charAt(s.length() - 1 - k)) {
                k++;
            }
            suffix = suffix.substring(suffix.length() - k);
        }
        return suffix;
    }

    /**
     * @return the regular expression of a wildcard pattern: '*' any text, '?' any character, the
     *         rest as written
     */
    public static String wildcardToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        // The pattern must not be null.
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    // Each run of plain characters is quoted as one block, so regex metacharacters
                    // match literally. For example, "a.b*" gives \Qa.b\E.*.
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append((c == '*') ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        // The result is not anchored: find() matches anywhere, while matches() needs the whole
        // string.
        return regex.toString();
    }
}
