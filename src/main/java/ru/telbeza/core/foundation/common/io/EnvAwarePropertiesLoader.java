/*
 * Loads a properties file and, in every value, replaces $NAME and ${NAME} with the matching
 * environment variable; an unset variable becomes an empty string.
 */
package ru.telbeza.core.foundation.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvAwarePropertiesLoader {

    public static Properties loadFile ( File conf )
            throws FileNotFoundException, IOException {
        FileReader r = new FileReader(conf);
        Properties p = new Properties();
        p.load(r);
        r.close();
        EnvAwarePropertiesLoader.resolveEnvironmentVariables(p);
        return p;
    }

    static void resolveEnvironmentVariables(Properties p) {
        for (Map.Entry<Object, Object> entry : p.entrySet()) {
            String value = (String) entry.getValue();
            String resolved = EnvAwarePropertiesLoader.resolveEnvironmentVariables(value);
            // Only changed values are written back, through the entry itself, which updates the
            // Properties in place while it is being iterated.
            if (!resolved.equals(value))
                entry.setValue(resolved);
        }
    }

    static String resolveEnvironmentVariables ( String spec ) {
        // The reference is either a name in braces, matched lazily up to the first closing brace,
        // or a run of word characters. For example, "${HOME}/x" gives offset 1 and key HOME, and
        // "$HOME" gives offset 0 and key HOME.
        Pattern pattern = Pattern.compile("\\$(\\{.*?\\}|\\w+)");
        // Each match is replaced once in a single pass; a value that itself contains $NAME is
        // copied as it is and not expanded again.
        Matcher m = pattern.matcher(spec);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String g = m.group();
            int offset = g.startsWith("${") ? 1 : 0;
            String key = g.substring(1 + offset, g.length() - offset);
            String value = System.getenv(key);
            if (value == null)
                value = "";
            // quoteReplacement stops any $ or backslash in the variable's value from being read as
            // a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
