/*
 * Tests whether a file matches a search, reporting progress through a callback.
 */
package ru.telbeza.planner.util;

import java.io.File;

interface FindFilter {
	public boolean accept(File file, FindProgressCallback progress);
}
