package ru.telbeza.toolkit.text;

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
            while (k < n && suffix.charAt(suffix.length() - 1 - k) == s.charAt(s.length() - 1 - k)) {
                k++;
            }
            suffix = suffix.substring(suffix.length() - k);
        }
        return suffix;
    }
}
