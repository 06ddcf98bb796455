/*
 * Keeps the starting directories that file dialogs use for import, export, data, libri and model
 * files of one node. init asks the context's path manager for the node's paths. When a resolved
 * directory does not exist, it falls back to the project path. Afterwards, setDir or the
 * individual setters can replace any directory. Until init has succeeded, every getter returns
 * null.
 */
package ru.telbeza.planner.util;

import java.io.File;

import javax.swing.JOptionPane;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.data.Node;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.utils.Translator;

public class InitStartPaths {
	private File importAsproDir = null;
	private File importExcelDir = null;
	private File dataDir = null;
	private File libriDir = null;
	private File projectDir = null;
	private File exportExcelDir = null;
	private File exportAsproDir = null;
	private File modelDir = null;
	private GDContext _ctx=null;
	private Node _node;
	private Node _projectNode;
	
	public InitStartPaths(GDContext ctx){
		_ctx =ctx;
	}
	
	/**
	 * Each call recomputes every directory except projectDir, and overwrites any value set earlier
	 * through setDir or the setters.
	 */
	public void init(Node node) {
		_node=node;
		initDir();
	}
	
	private void initDir() {
		String asproHome = null;
		String dataHome = null;
		String libriHome = null;
		String projectHome = null;
		// The project node is looked up outside the try, so it is recorded even when a path lookup
		// below fails.
		Node projectNode = _ctx.getPathManager().getProjectNode(_node);
		_projectNode = projectNode;
		try {
			asproHome = _ctx.getPathManager().getAsproPath(_node);
			dataHome = _ctx.getPathManager().getDataPath(_node);
			libriHome = _ctx.getPathManager().getLibriPath(_node);
			projectHome = _ctx.getPathManager().getProjectPath(_node);
		} catch (GVTProjectException e) {
			// On failure only the dialog is shown, and no field is changed. After construction
			// they all stay null, and after an earlier init they keep that node's directories.
			JOptionPane.showMessageDialog(null, e.getMessage(),
					Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// fall back to the project directory when the aspro directory is missing
		importAsproDir = new File(asproHome);
		// The existence of the aspro directory decides five fields together. For example, if
		// asproHome is "/p/aspro" and it is missing, the import, export and model directories all
		// become projectHome.
		if (!importAsproDir.exists()) {
			importAsproDir = new File(projectHome);
			importExcelDir = new File(projectHome);
			exportAsproDir = new File(projectHome);
			exportExcelDir = new File(projectHome);
			modelDir = new File(projectHome);
		} else {

			importExcelDir = new File(asproHome);
			exportAsproDir = new File(asproHome);
			exportExcelDir = new File(asproHome);
			modelDir = new File(asproHome);
		}

		// Data and libri fall back on their own, independent of the aspro check.
		dataDir = new File(dataHome);
		if (!dataDir.exists()) {
			dataDir = new File(projectHome);
		}

		libriDir = new File(libriHome);
		if (!libriDir.exists()) {
			libriDir = new File(projectHome);
		}
	}
	
	/**
	 * The type must be non-null. "cst" selects dataDir, and an unknown key changes nothing.
	 */
	public void setDir(String type, File target) {
		if (type.equals("importAspro")) {
			importAsproDir = target;
		} else if (type.equals("importExcel")) {
			importExcelDir = target;
		} else if (type.equals("libri")) {
			libriDir = target;
		} else if (type.equals("cst")) {
			dataDir = target;
		} else if(type.equals("project")){
			projectDir = target;
		}
		else if(type.equals("exportExcel")) {
			exportExcelDir = target;
		}
		else if(type.equals("exportAspro")) {
			exportAsproDir = target;
		}
		else if(type.equals("model")) {
			modelDir = target;
		}
	}

	public File getDataDir() {
		return dataDir;
	}

	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	public File getExportAsproDir() {
		return exportAsproDir;
	}

	public void setExportAsproDir(File exportAsproDir) {
		this.exportAsproDir = exportAsproDir;
	}

	public File getExportExcelDir() {
		return exportExcelDir;
	}

	public void setExportExcelDir(File exportExcelDir) {
		this.exportExcelDir = exportExcelDir;
	}

	public File getImportAsproDir() {
		return importAsproDir;
	}

	public void setImportAsproDir(File importAsproDir) {
		this.importAsproDir = importAsproDir;
	}

	public File getImportExcelDir() {
		return importExcelDir;
	}

	public void setImportExcelDir(File importExcelDir) {
		this.importExcelDir = importExcelDir;
	}

	public File getLibriDir() {
		return libriDir;
	}

	public void setLibriDir(File libriDir) {
		this.libriDir = libriDir;
	}

	public File getModelDir() {
		return modelDir;
	}

	public void setModelDir(File modelDir) {
		this.modelDir = modelDir;
	}

	/**
	 * initDir never assigns projectDir, so it stays null until setDir("project") or setProjectDir
	 * is called.
	 */
	public File getProjectDir() {
		return projectDir;
	}

	public void setProjectDir(File projectDir) {
		this.projectDir = projectDir;
	}
}
