/*
 * Lets a FindFilter report byte progress against a total for a directory.
 */
package ru.telbeza.planner.util;

import java.io.File;

interface FindProgressCallback {
	public boolean reportProgress(FindFilter ff, File dir, long bytes, long bytesTotal);
}
