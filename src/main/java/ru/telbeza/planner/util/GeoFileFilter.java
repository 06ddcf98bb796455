/*
 * Swing file chooser filter that always shows directories, and shows files whose name ends with
 * the given extension; the title is the description the chooser displays.
 */
package ru.telbeza.planner.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GeoFileFilter
extends FileFilter {

    private String title = null;
    private String extension = null;

    public GeoFileFilter(String title,
                       String extension) {
    this.title = title;
    this.extension = extension;
  }

  public String getDescription() {
    return title;
  }

  public boolean accept(File file) {
    if (file.isDirectory())
      return true;
    // ".*" accepts every file that has an extension
    if(extension.equals(".*"))
    	return (file.getName().lastIndexOf(".")>0);
    // The suffix match is case-sensitive, and it is a plain suffix, so "txt" without a dot would
    // also match "mytxt". For ".*", "a.b" is accepted, while ".bashrc" (dot at index 0) and
    // "README" are not.
    return file.getName().endsWith(extension);
  }
  
  public String getExtension() {
	  return extension;
  }

}
