/*
 * Builds the dictionary of patch versions from the file system. The no-argument myPopulate lists
 * the subdirectories of the dictionary URI, keeps those whose names match the filter pattern and
 * contain Info/Summary, and files each ModuleVersion under its module name in the inherited map.
 * The URI version reads a patch list file and returns versions already in that map whose level and
 * version match a listed name. It does not scan the directory itself, so it finds nothing until
 * the scan has run.
 */
package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.telbeza.core.component.patchmanagement.ModuleVersion;
import ru.telbeza.core.component.patchmanagement.PatchUtil;
import ru.telbeza.core.component.patchmanagement.log.Log;

/**
 * This dictionary stores the ModuleVersions (mapped TreeSet by modulname) found 
 * in the application resource directory
 */
public class AppModuleDictionary extends ModuleDictionary {
	private ModuleVersionFilter myFilter = new ModuleVersionFilter();
	private Pattern myPattern = AppModulePattern.getMyPattern();
	private Pattern myFilterPattern = AppModulePattern.getMyFilterPattern();

	/**
	 * Constructor. Provide URI to the directory holding the module versions
	 */
	public AppModuleDictionary(URI uri) {
		super(uri);
	}

	/**
	 * myPopulated is set only when listFiles returns an array, so a missing or unreadable
	 * directory is scanned again on the next call.
	 */
	public void myPopulate() {
		// So we only do this once
		if (myPopulated)
			return;

		File f = new File(super.getMyUri());
		File[] moduleSpecs = f.listFiles();
		if (moduleSpecs != null) {
			for (File spec : moduleSpecs) {
				if (spec.isDirectory()) {
					if (myFilter.accept(f, spec.getName())) {
						// create with -1 timeStamp
						Boolean islatest = PatchUtil.isDefault(super.getMyUri(),
								spec.getName());
						// Default versions get "CC" and all others get "G"; both use a timestamp
						// of -1.
						ModuleVersion mv = (islatest) ? new ModuleVersion(
								spec, myPattern, -1L, islatest, "CC")
								: new ModuleVersion(spec, myPattern, -1L,
										islatest, "G");
						String moduleName = mv.getModuleName();
						if (moduleName != null) {
							TreeSet<ModuleVersion> versions = null;

							// A matching directory without Info/Summary is logged and skipped
							// before any map entry is made for its module.
							if (!new File(mv.getMySpecURI().getPath()
									+ File.separator + "Info" + File.separator
									+ "Summary").exists()) {
								Log.user.info(spec.getName()
										+ " doesn't contains a Summary file");
								continue;
							}

							// First metadata element of this module
							if (myModuleVersions.get(moduleName) == null) {
								myModuleVersions.put(moduleName,
										versions = new TreeSet<ModuleVersion>());
							} else {
								versions = myModuleVersions.get(moduleName);
							}

							// The TreeSet drops a version that compares equal to one already
							// stored.
							versions.add(mv);
						}
					} else if (!spec.getName().equals("patchdefaults")) {
						// patchdefaults holds the node lists (Save, Use list), not a patch
						Log.user.info(spec.getName()
								+ " doesn't follow the naming convention for GCT4100/5000 patches");
					}
				}
				// spec.isDirectory
			}
			// spec
			myPopulated = true;
		}
		// moduleSpec not null
	}

	public List<ModuleVersion> myPopulate(URI location) {
		if (location == null)
			return null;
		
		File patchListFile = new File(location);
		patchListFile.getParentFile().getParentFile();

		if (!patchListFile.exists() || !patchListFile.canRead())
			return null;
		
		List<ModuleVersion> result = new ArrayList<ModuleVersion>();
		BufferedReader reader;
		String line, pathToDirectory, myModuleName, myLevel, myVersion;
		try {
			reader = new BufferedReader(new FileReader(patchListFile));
			line = reader.readLine();
			while (line != null) {
				// With limit 0, trailing empty fields are dropped; any line that does not split
				// into exactly three fields is skipped.
				String[] namePath = line.split(" ", 0);
				if (namePath.length != 3) {
					line = reader.readLine();
					continue;
				}
				Matcher m = myFilterPattern.matcher(namePath[2]);
				Matcher mname = myPattern.matcher(namePath[2]);
				// Both full-match tests apply to the third field; in myPattern, group 2 is the
				// module name, group 3 the four-digit level and the last group the version.
				if (m.matches() && mname.matches()) {
					mname.group(1);
					myModuleName = mname.group(2);
					myVersion = mname.group(mname.groupCount());
					myLevel = mname.group(3);
					pathToDirectory = System.getenv("alt_root")
							+ File.separator + "lv" + myLevel + File.separator
							+ "patch";
					
					File patchFile = new File(pathToDirectory + File.separator + namePath[2]);
					PatchUtil.isDefault(super.getMyUri(), patchFile.getName());
					
					TreeSet<ModuleVersion> versions = myModuleVersions.get(myModuleName);
					// Only versions the directory scan has already put in the map are returned,
					// and only when the derived patch file exists.
					if(patchFile.exists() && versions != null){
						for (ModuleVersion mv : versions) {
							if (mv.getLevel().equals(myLevel)
									&& mv.getVersion().equals(myVersion)) {
								// Unpatch is true only when the second field is exactly "UNPATCH";
								// each matching version is added to the result.
								mv.setUnpatch(namePath[1].equals("UNPATCH"));
								result.add(mv);
							}
						}
					}
				}
				line = reader.readLine();
			}
			reader.close();
			return result;

		} catch (FileNotFoundException fileNotFound) {
			// On a read failure null is returned, just as for a null or unreadable location.
			System.out.println("File " +  location.toString() + " not found.");
			return null;
		} catch (IOException ioException) {
			System.out.println("Can not open or read file " + location.toString() + ".");
			return null;
		} 
	}

	/**
	 * Simple filter to trim the list of ModuleVersions returned by a listFiles
	 * call.
	 */
	private class ModuleVersionFilter implements FilenameFilter {
		/**
		 * Only the name is tested; dir is ignored.
		 */
		public boolean accept(File dir, String name) {
			Matcher m = myFilterPattern.matcher(name);
			return m.matches();
		}
	}
}
