package ru.telbeza.toolkit.gct.jobmanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.toolkit.gct.gvtproject.GVTProject;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;

/**
 * The projects of the job manager. A project is a directory holding a <code>.gvtProject</code> file, either
 * <code>$proj_root/&lt;project&gt;</code> or <code>$proj_root/&lt;charge&gt;/&lt;project&gt;</code>; it belongs to
 * the owner of its directory.
 */
public final class JobManager {

	/** A project of the job manager: its name and its description (the "Description" of its .gvtProject). */
	public static class GvtProjectInfo implements Comparable<GvtProjectInfo> {
		public final String id;
		public final String desc;

		public GvtProjectInfo(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public int compareTo(GvtProjectInfo o) {
			// Only the id is compared, so two projects of the same name under different charges
			// compare as equal.
			return id.compareTo(o.id);
		}

		@Override
		public String toString() {
			return id;
		}
	}

	private JobManager() {
	}

	private static File getRoot() throws IOException {
		// The environment variable wins over the system property of the same name; the property is
		// read only when the variable is unset.
		String root = System.getenv("proj_root");
		if (root == null)
			root = System.getProperty("proj_root");
		if (root == null)
			throw new IOException("The proj_root environment variable is not set");
		return new File(root);
	}

	/**
	 * @param project name of the project; an empty name gives the root of all projects
	 * @return the directory of the project
	 * @throws IOException if there is no such project
	 */
	public static File getProjDir(String project) throws IOException {
		if (project == null)
			throw new IOException("No project name");
		File root = getRoot();
		// An empty name gives the root as it is, without checking that it exists.
		if (project.isEmpty())
			return root;
		File dir = new File(root, project);
		// A direct child only needs to be a directory, while under a charge the .gvtProject file
		// must exist; a charge name given as a project therefore returns the charge directory.
		if (dir.isDirectory())
			return dir;
		// Charges are searched in listFiles order, which is not fixed; if two charges hold the
		// same project name, the first one found wins.
		File[] charges = root.listFiles(File::isDirectory);
		// listFiles gives null when the root cannot be listed; the lookup then ends in the
		// exception below.
		if (charges != null)
			for (File charge : charges) {
				dir = new File(charge, project);
				if (new File(dir, GVTProject.FILE_NAME).isFile())
					return dir;
			}
		throw new IOException("No project '" + project + "' in " + root);
	}

	/**
	 * @param user a user name, or null for the projects of all users
	 * @return the projects of the user
	 */
	public static List<GvtProjectInfo> getUserProjects(String user) throws IOException {
		File root = getRoot();
		File[] dirs = root.listFiles(File::isDirectory);
		if (dirs == null)
			throw new IOException("Cannot read the projects directory " + root);
		List<GvtProjectInfo> projects = new ArrayList<GvtProjectInfo>();
		for (File dir : dirs) {
			// A top-level directory with a .gvtProject file is a project and its subdirectories
			// are not searched. Any other directory is taken as a charge, searched one level deep
			// only.
			if (new File(dir, GVTProject.FILE_NAME).isFile())
				addProject(projects, dir, user);
			else {
				File[] sub = dir.listFiles(File::isDirectory);
				// A charge that cannot be listed is skipped without an error.
				if (sub != null)
					for (File d : sub)
						if (new File(d, GVTProject.FILE_NAME).isFile())
							addProject(projects, d, user);
			}
		}
		// The list follows the listing order and is not sorted here.
		return projects;
	}

	private static void addProject(List<GvtProjectInfo> projects, File dir, String user) throws IOException {
		// Ownership is matched on the exact owner name; an IOException from Files.getOwner ends
		// the whole listing.
		if (user != null && !Files.getOwner(dir.toPath()).getName().equals(user))
			return;
		String desc;
		try {
			// A project whose .gvtProject cannot be read is still listed, with an empty
			// description.
			desc = new GVTProject(dir.getPath(), "", 1).getRessourceString("Description");
		} catch (GVTProjectException ex) {
			desc = null;
		}
		projects.add(new GvtProjectInfo(dir.getName(), desc == null ? "" : desc));
	}
}
