/*
 * Accepts folders, so the user can still browse, and files whose lower-cased name ends with a dot
 * and one of the image extensions.
 */
package ru.telbeza.core.foundation.application;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import ru.telbeza.utils.Translator;

/**
 * File chooser filter showing the folders and the image files (gif, jpeg, png).
 */
public class ImageFilter extends FileFilter {

	private static final String[] EXTENSIONS = {"gif", "jpg", "jpeg", "png"};

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// Locale.ROOT keeps lower-casing independent of the user's locale, so PHOTO.JPG matches.
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : EXTENSIONS) {
			if (name.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return Translator.translate("IMAGES") + " (*.gif, *.jpg, *.jpeg, *.png)";
	}
}
