/*
 * Separator characters used in file URIs, each paired with a compiled Pattern for splitting
 * strings on it. None of &, :, @ or # is a regex metacharacter, so each Pattern matches its
 * character literally.
 */
package ru.telbeza.core.business.io.file;

import java.util.regex.Pattern;

public interface FileURIConstants 
{
	public static final String QUERY_ITEM = "&";
	public static final Pattern QUERY_SEPARATOR = Pattern.compile(QUERY_ITEM);
	public static final String FRAGMENT_ITEM = ":";
	public static final Pattern FRAGMENT_SEPARATOR = Pattern.compile(FRAGMENT_ITEM);
	public static final char VERSION_CHAR = '#';
	public static final char IDENT_CHAR= '@';
	public static final String IDENT_VERSION_ITEM = "@";
	public static final Pattern IDENT_VERSION_SEPARATOR = Pattern.compile(IDENT_VERSION_ITEM);
	public static final Pattern NAME_VERSION_SEPARATOR = Pattern.compile("#");	
}
