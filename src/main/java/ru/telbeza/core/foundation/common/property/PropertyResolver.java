/*
 * Expands %{key} placeholders in a string with values from a caller-supplied map and, optionally,
 * from sys: system properties and env: environment variables. All three public entry points share
 * one resolving loop. A separate scan collects %each blocks verbatim.
 */
package ru.telbeza.core.foundation.common.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolve property of key.
 * <br>
 * It can also be used to resolve system properties and environment variables.
 */
public class PropertyResolver {
	/**
	 * Resolve property of a string.
	 */
	public static String resolveProperties(Map<String, Object> map, String spec) throws IllegalArgumentException {
		return resolvePropertiesImpl(map, spec, false);
	}

	public static String resolveSysEnvProperties(String spec) throws IllegalArgumentException {
		return resolvePropertiesImpl(null, spec, true);
	}

	public static String resolveAllProperties(Map<String, Object> map, String spec) throws IllegalArgumentException {
		return resolvePropertiesImpl(map, spec, true);
	}

	private static String resolvePropertiesImpl(Map<String, Object> map, String spec, boolean includingSysEnv)
		throws IllegalArgumentException {
		// The reluctant .*? ends each match at the first closing brace, so %{a}%{b} gives two
		// matches rather than one.
		Pattern pattern = Pattern.compile("\\%\\{.*?\\}");
		Matcher m = pattern.matcher(spec);

		while (m.find()) {
			String g = m.group();
			// Drops the leading %{ and the trailing }, then trims; for example %{ sys:user.home }
			// becomes sys:user.home.
			String key = g.substring(2, g.length() - 1).trim();
			String value = null;
			// When includingSysEnv is false, sys: and env: keys are looked up in the map like any
			// other key.
			if (includingSysEnv && key.startsWith("sys:")) {
				value = System.getProperty(key.substring("sys:".length()));
			}
			else if (includingSysEnv && key.startsWith("env:")) {
				value = System.getenv(key.substring("env:".length()).trim());
			}
			else if (map != null) {
				Object prop = map.get(key);
				if (prop != null) value = prop.toString();
				// A missing map entry, or one mapped to null, throws. When map is null, unknown
				// keys and unset sys/env entries stay in the output unchanged.
				if (value == null) throw new IllegalArgumentException("No such property: '" + key + "'");
			}
			if (value != null) {
				// replace substitutes every occurrence of the placeholder. The matcher then
				// restarts on the new string, so a value that itself contains %{...} is resolved
				// in turn.
				spec = spec.replace(g, value);
				m = pattern.matcher(spec);
			}
		}
		return spec;
	}

	/**
	 * Get every properties string of a string.
	 */
	public static String[] getEachPropertiesString(String spec) {
		List<String> eachStr = new ArrayList<>();
		Pattern pattern;
		// The first pattern accepts anything between %each and the brace, while the second
		// requires a parenthesised argument, so a block such as %each(x){%{a}} is collected by
		// both passes.
		for (int i = 0; i < 2; i++) {
			if (i == 0) pattern = Pattern.compile("\\%each(.*?)\\{\\s*?(\\%\\{.*?\\})\\s*?\\}");
			else pattern = Pattern.compile("\\%each\\s*?\\((.*?)\\)\\s*?\\{\\s*?(\\%\\{.*?\\})\\s*?\\}");
			Matcher m = pattern.matcher(spec);
			while (m.find()) {
				String g = m.group();
				String key = g.substring(0, g.length());
				eachStr.add(key);
			}
		}
		return eachStr.toArray(new String[0]);
	}
}
