/*
 * Swing controller for a patch selection screen: it builds a dictionary of available module
 * versions from a patch directory, shows them in a filterable available table, and lets the user
 * move entries into a site or node list. createSource builds the GUI from the site, node name and
 * level set in the constructor, and createModel builds the dictionary and wires the three table
 * models and the text filter into that GUI. activate then creates the summary editor and registers
 * this object and the mouse listeners, and actionPerformed routes button clicks to restore,
 * useList, addSelected, removeSelected and level. Additions and removals go to whichever of the
 * site or node tables stateChanged last made current, and switching level points the shared
 * dictionary at a new directory and refreshes the lists.
 */
package ru.telbeza.core.component.patchmanagement;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PatternFilter;

import ru.telbeza.core.component.patchmanagement.log.Log;
import ru.telbeza.core.component.patchmanagement.moduledictionary.AppModuleDictionary;
import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionary;
import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionaryFactory;
import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionaryType;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GenericGuiComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

public class PatchManagementComponent extends GenericGuiComponent
		implements ActionListener, ChangeListener, ListSelectionListener {
	private long myTypeAheadDelay;
	private ModuleDictionary myDictionary;
	private URI myLocation;
	/**
	 * Site name handed to the GUI in createSource.
	 */
	private String mySite;
	/**
	 * Stays null when no node path is given; otherwise holds only the file name of that path.
	 */
	private String myNode = null;
	/**
	 * Created in activate and read on single clicks in the available table, so activate must run
	 * before those clicks are handled.
	 */
	ConfigEditor summaryEditor;
	private File nodeFile;
	/**
	 * Command prefix for the fallback PDF viewer; the document path is appended after one space.
	 */
	private String pdfReader = "acroread";
	/**
	 * Only stored and returned by its getter.
	 */
	private List<ModuleVersion> myDefaultNodeMVS;
	/**
	 * Handed to the model in createModel as the inherited node entries.
	 */
	private List<ModuleVersion> myInheritedNodeMVS;
	private String myLevel;
	/**
	 * matches() is used, so the whole value must be "lv" plus exactly four digits; group 1
	 * captures the digits.
	 */
	private Pattern myLevelPattern = Pattern.compile("lv([0-9]{4})");

	public PatchManagementComponent(String name, GComponent parent, URI uri, String site, String Path,
			List<ModuleVersion> inheritedModuleVersions, List<ModuleVersion> moduleVersions) {
		super(name, parent);
		mySite = site;
		myLocation = uri;
		// the level is taken from the LEVEL environment variable (lvNNNN), defaulting to 5000
		String levelEnv = System.getenv("LEVEL");
		// A missing variable is matched as an empty string, which fails the pattern. For example
		// "lv4100" gives level "4100", while "lv41" or "xlv4100" fall back to "5000".
		Matcher m = myLevelPattern.matcher(levelEnv == null ? "" : levelEnv);
		if (m.matches()) {
			myLevel = m.group(1);
		} else {
			myLevel = "5000";
		}
		myInheritedNodeMVS = inheritedModuleVersions;
		myDefaultNodeMVS = moduleVersions;
		// For a path such as "/conf/nodes/node1" a missing file is created empty and the node name
		// becomes "node1"; a failed creation only prints the stack trace, and the name is still
		// taken from the path.
		if (Path != null) {
			nodeFile = new File(Path);
			if (!nodeFile.exists()) {
				try {
					nodeFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			myNode = nodeFile.getName();
		}

	}

	/**
	 * Same as the first constructor except that the level is given directly instead of being read
	 * from the LEVEL variable.
	 */
	public PatchManagementComponent(String name, GComponent parent, URI uri, String site, String level,
			String Path, List<ModuleVersion> inheritedModuleVersions, List<ModuleVersion> moduleVersions) {
		super(name, parent);
		mySite = site;
		myLevel = level;
		myLocation = uri;
		myInheritedNodeMVS = inheritedModuleVersions;
		myDefaultNodeMVS = moduleVersions;
		if (Path != null) {
			nodeFile = new File(Path);
			if (!nodeFile.exists()) {
				try {
					nodeFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			myNode = nodeFile.getName();
		}

	}

	/**
	 * Protected so another dictionary source can be supplied; the result is always cast to
	 * AppModuleDictionary, so a factory result of another type throws ClassCastException.
	 */
	protected ModuleDictionary createDictionary(URI uri) {
		return (AppModuleDictionary) ModuleDictionaryFactory.createDictionary(ModuleDictionaryType.AppFileSystem,
				uri);
	}

	@Override
	protected ModelI createModel() {
		// This is the only place myDictionary is assigned, so level() and useList() depend on
		// createModel having run first.
		myDictionary = createDictionary(myLocation);
		PatchManagementModel model = new PatchManagementModel(myDictionary);
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		if (device != null) {
			device.getAvailable().setModel(model.getMyGlobalModel());
			device.getSite().setModel(model.getMySiteModel());
			device.getNode().setModel(model.getMyNodeModel());
			// Inherited entries are set only when a GUI exists, after the node table has been
			// bound to its model.
			model.setInheritedNode(myInheritedNodeMVS);

			// The constructor registers the filter as a listener on the filter text field, so the
			// object stays alive without this local being used.
			TableFilter filter = new TableFilter(device.getAvailable(), device.getFilter());

			myRevalidate();
			device.getAvailable().repaint();
		}
		return model;
	}

	@Override
	protected Container createSource() {
		return new PatchManagementGUI(mySite, myNode, myLevel);
	}

	/**
	 * Key listeners are not registered here; only buttons, mouse listeners, the three selection
	 * models and the tab pane are.
	 */
	public boolean activate() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();
		summaryEditor = new ConfigEditor(device);
		device.setSummaryContent(summaryEditor);


		// All five buttons share this object as listener; actionPerformed tells them apart by
		// source identity.
		device.getRestore().addActionListener(this);
		device.getUseList().addActionListener(this);
		device.getAdd().addActionListener(this);
		device.getRemove().addActionListener(this);
		device.getLevel().addActionListener(this);
		device.getAvailable().addMouseListener(new AvailableMouseListener(device.getAvailable()));
		device.getSite().addMouseListener(new SiteMouseListener());
		device.getNode().addMouseListener(new NodeMouseListener());

		device.getAvailable().getSelectionModel().addListSelectionListener(this);
		device.getSite().getSelectionModel().addListSelectionListener(this);
		device.getNode().getSelectionModel().addListSelectionListener(this);
		device.getTabbed().addChangeListener(this);

		return true;
	}

	public boolean passivate() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();

		device.getRestore().removeActionListener(this);
		device.getUseList().removeActionListener(this);
		device.getAdd().removeActionListener(this);
		device.getRemove().removeActionListener(this);
		device.getLevel().removeActionListener(this);

		device.getAvailable().removeKeyListener(new TableTypeAheadListener(device.getAvailable(),
				model.getMyGlobalModel(), device.getAvailable().getSelectionModel()));
		device.getSite().removeKeyListener(new TableTypeAheadListener(device.getSite(), model.getMySiteModel(),
				device.getSite().getSelectionModel()));
		device.getNode().removeKeyListener(new TableTypeAheadListener(device.getNode(), model.getMyNodeModel(),
				device.getNode().getSelectionModel()));
		device.getAvailable().removeMouseListener(new AvailableMouseListener(device.getAvailable()));
		device.getSite().removeMouseListener(new SiteMouseListener());
		device.getNode().removeMouseListener(new NodeMouseListener());

		device.getAvailable().getSelectionModel().removeListSelectionListener(this);
		device.getSite().getSelectionModel().removeListSelectionListener(this);
		device.getNode().getSelectionModel().removeListSelectionListener(this);
		device.getTabbed().removeChangeListener(this);

		return true;
	}

	/**
	 * Compares the event source by reference with each button, so only those five buttons trigger
	 * an action; any other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();

		if (e.getSource() == device.getRestore()) {
			restore();
		} else if (e.getSource() == device.getUseList()) {
			useList();
		} else if (e.getSource() == device.getAdd()) {
			addSelected();
		} else if (e.getSource() == device.getRemove()) {
			removeSelected();
		} else if (e.getSource() == device.getLevel()) {
			level();
		}
	}

	/**
	 * Each chosen row that is the latest version is first flagged setUnpatch(true), then added to
	 * the current site or node list; the available selection is cleared afterwards so the Add
	 * button is disabled again through valueChanged.
	 */
	public void addSelected() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();
		ModuleVersionTable available = device.getAvailable();

		int[] rows = available.getSelectedRows();
		for (int row : rows) {
			// Selected rows are view indices and go through the filter pipeline to reach model rows.
			// With a filter active, view row 0 may be model row 7, so the model must never be
			// indexed with the raw view row.
			if (model.getMyGlobalModel().get(available.getFilters().convertRowIndexToModel(row)).isLatest()) {
				model.getMyGlobalModel().get(available.getFilters().convertRowIndexToModel(row)).setUnpatch(true);
			}
			selectModuleVersion(model.getMyGlobalModel().get(available.getFilters().convertRowIndexToModel(row)));
		}
		available.getSelectionModel().clearSelection();
	}

	/**
	 * Adds versions by label, for example from a saved list. search returns -1 for a label not in
	 * the available model; that entry is logged with the current level and skipped rather than
	 * aborting the loop.
	 */
	public void addSelected(List<ModuleVersion> mvs) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();
		ModuleVersionTable available = device.getAvailable();
		for (ModuleVersion mv : mvs) {
			int row = model.getMyGlobalModel().search(mv.getLabel());
			if (row == -1) {
				Log.user.info("the patch " + mv.getLabel()
						+ " is not available for the current level (dictionary level = " + myLevel + ")");
				continue;
			}
			// The model row from search is converted to its view row for the selection, and the
			// model is read with the model row directly.
			int viewRow = available.getFilters().convertRowIndexToView(row);
			available.getSelectionModel().addSelectionInterval(viewRow, viewRow);
			if (model.getMyGlobalModel().get(row).isLatest()) {
				model.getMyGlobalModel().get(row).setUnpatch(true);
			}
			selectModuleVersion(model.getMyGlobalModel().get(row));
		}
		available.getSelectionModel().clearSelection();
	}

	// switches the dictionary to the sibling "lvNNNN/patch" directory of the current level path
	public void level() {
		// Path example: with the level path "/data/lv5000/patch" and "4000" picked in the level
		// box, the parent is "/data/lv5000", its parent is "/data", and the new location is
		// "/data/lv4000/patch".
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		ModuleVersionTable available = device.getAvailable();
		String path = device.getLevelPath().getText();
		File patchFile = new File(path);
		File levelFile = patchFile.getParentFile();
		String levelDirectory = levelFile.getParent();
		String location = levelDirectory + File.separator + "lv" + (String) device.getLevel().getSelectedItem()
				+ File.separator + "patch";
		myLocation = new File(location).getAbsoluteFile().toURI();
		device.getLevelPath().setText(location);
		// Clears the log text area so messages from the previous level are not mixed with the new
		// one.
		device.getLog().selectAll();
		device.getLog().replaceSelection("");

		// The dictionary gets the same absolute file URI as myLocation.
		myDictionary.setMyUri(new File(location).getAbsoluteFile().toURI());
		available.getSelectionModel().clearSelection();
		// The dictionary is refreshed first, so the following list refreshes read from the new
		// location.
		myDictionary.refresh();
		myRefresh();
		mySelectedRefresh();
		myRevalidate();
	}

	/**
	 * Does the same as level() with the level passed in; it also sets the level box to that value
	 * so the GUI matches the new location.
	 */
	public void level(String level) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		ModuleVersionTable available = device.getAvailable();
		String path = device.getLevelPath().getText();
		File patchFile = new File(path);
		File levelFile = patchFile.getParentFile();
		String levelDirectory = levelFile.getParent();
		String location = levelDirectory + File.separator + "lv" + level + File.separator + "patch";
		myLocation = new File(location).getAbsoluteFile().toURI();
		device.getLevelPath().setText(location);
		device.getLevel().setSelectedItem(level);
		device.getLog().selectAll();
		device.getLog().replaceSelection("");

		myDictionary.setMyUri(new File(location).getAbsoluteFile().toURI());
		available.getSelectionModel().clearSelection();
		myDictionary.refresh();
		myRefresh();
		mySelectedRefresh();
		myRevalidate();
	}

	/**
	 * Called after each change to the lists so the tables re-lay out; the available table's
	 * columns are also packed to fit their new content.
	 */
	private void myRevalidate() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();

		device.getAvailable().revalidate();
		device.getSite().revalidate();
		device.getNode().revalidate();
		device.getAvailable().packAll();
	}

	/**
	 * Each pass removes the model entry at the first selected row; the loop runs until the current
	 * table reports no selected rows. The site and node tables get no row sorter in this file, so
	 * their view rows are read as model rows.
	 */
	public void removeSelected() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		AbstractModuleVersionTable selected = device.getSelected();
		while (selected.getSelectedRowCount() > 0) {
			unselectModuleVersion(((ModuleVersionTableModel) selected.getModel())
					.get(selected.getSelectedRow()));
		}
		selected.getSelectionModel().clearSelection();
	}

	public void restore() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		JOptionPane.showMessageDialog(device, Translator.translate("RESTORE_OPTION_IS_UNDER_CONSTRUCTION"));
	}

	/**
	 * Adds the version to the model of the table stateChanged last made current, then re-lays out
	 * and repaints so the available table shows the change.
	 */
	public void selectModuleVersion(ModuleVersion mv) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		AbstractModuleVersionTable selected = device.getSelected();
		((ModuleVersionTableModel) selected.getModel()).select(mv);
		myRevalidate();
		device.getAvailable().repaint();
	}

	/**
	 * Tab 0 makes the site table current and tab 1 the node table; the Remove button is then
	 * enabled only if the newly current table already has a selection.
	 */
	public void stateChanged(ChangeEvent e) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		AbstractModuleVersionTable selected = null;
		if (e.getSource() == device.getTabbed()) {
			switch (device.getTabbed().getSelectedIndex()) {
			case 0:
				selected = device.getSite();
				break;
			case 1:
				selected = device.getNode();
				break;
			}
			device.setSelected(selected);
			device.getRemove().setEnabled(selected.getSelectedRowCount() > 0);
		}
	}

	/**
	 * Mirror of selectModuleVersion: removes the version from the current table's model and
	 * refreshes the views.
	 */
	public void unselectModuleVersion(ModuleVersion mv) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		AbstractModuleVersionTable selected = device.getSelected();
		((ModuleVersionTableModel) selected.getModel()).unselect(mv);
		myRevalidate();
		device.getAvailable().repaint();
	}

	/**
	 * The chooser opens in the "patchdefaults" directory under the current patch location;
	 * cancelling leaves everything unchanged.
	 */
	public void useList() {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();
		ModuleVersionTable available = device.getAvailable();

		final JFileChooser fc = new JFileChooser(new File(myLocation.getPath(), "patchdefaults"));
		fc.setDialogTitle(Translator.translate("CHOOSE_PATCHES_LIST"));
		int returnVal = fc.showOpenDialog(device);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String location = fc.getSelectedFile().toString();

			// The populated flag is cleared before reading the chosen list file through the
			// dictionary.
			myDictionary.setMyPopulated(false);
			List<ModuleVersion> mvs = myDictionary.myPopulate(new File(location).getAbsoluteFile().toURI());
			// Each listed label is looked up in the available model and its model row converted to
			// a view row; rows accumulate in the selection and the plain addSelected() then adds
			// them all and clears it.
			for (ModuleVersion mv : mvs) {
				int row = available.getFilters().convertRowIndexToView(model.getMyGlobalModel().search(mv.getLabel()));
				available.getSelectionModel().addSelectionInterval(row, row);
			}
			addSelected();

		}
	}

	/**
	 * Add follows the available table's selection; Remove follows only the current site or node
	 * table, so selection events from the other table are ignored.
	 */
	public void valueChanged(ListSelectionEvent e) {
		PatchManagementGUI device = (PatchManagementGUI) getSource();

		if (e.getSource() == device.getAvailable().getSelectionModel()) {
			device.getAdd().setEnabled(device.getAvailable().getSelectedRowCount() > 0);
		} else if (e.getSource() == device.getSelected().getSelectionModel()) {
			device.getRemove().setEnabled(device.getSelected().getSelectedRowCount() > 0);
		}
	}
	/**
	 * Refreshes the global, site and job lists held by the model.
	 */
	private void myRefresh(){
		PatchManagementModel model = (PatchManagementModel) getModel();
		model.getGlobalMVS().refresh();
		model.getSiteMVS().refresh();
		model.getJobMVS().refresh();

	}
	/**
	 * Refreshes the selected site and job lists, run after myRefresh in level().
	 */
	private void mySelectedRefresh(){
		PatchManagementModel model = (PatchManagementModel) getModel();
		model.getSelectedSiteMVS().refresh();
		model.getSelectedJobMVS().refresh();

	}

	/**
	 * Double click adds the clicked version to the current list; single click either opens its
	 * document through a button cell or shows its details and summary.
	 */
	class AvailableMouseListener extends MouseAdapter {
		private JTable __table;

		public AvailableMouseListener(JTable table) {
			__table = table;
		}

		public void mouseClicked(MouseEvent e) {
			PatchManagementGUI device = (PatchManagementGUI) getSource();
			PatchManagementModel model = (PatchManagementModel) getModel();
			ModuleVersionTable available = device.getAvailable();

			// The clicked view row is converted to a model row before reading the model, as in
			// addSelected.
			int row = available.getFilters().convertRowIndexToModel(
					available.rowAtPoint(e.getPoint()));
			ModuleVersion mv = model.getMyGlobalModel().get(row);
			if (e.getClickCount() == 2) {
				selectModuleVersion(mv);
				available.getSelectionModel().clearSelection();
			} else if (e.getClickCount() == 1) {
				// The cell value is read with the view row, since getValueAt on the table takes
				// view coordinates.
				Object value = __table.getValueAt(
						available.rowAtPoint(e.getPoint()),
						available.columnAtPoint(e.getPoint()));
				if (value instanceof JButton) {
					JButton button = (JButton) value;
					// The click is converted to the button's coordinates and re-dispatched so the
					// button embedded in the cell reacts to it.
					MouseEvent buttonEvent = SwingUtilities.convertMouseEvent(__table,
							e, button);
					button.dispatchEvent(buttonEvent);
					
					// open the first document found under xdoc/<first language directory>
					if (mv.getSpecification().HasDoc()) {
						// Picks the first entry of the xdoc directory and then the first entry
						// inside that one; which entry counts as first is the order File.list
						// returns.
						File docFile = new File(mv.getMySpecURI().getPath()+ "/xdoc");
						String[] docType = docFile.list();
						File englishdoc = new File(docFile.getAbsolutePath() + "/" + docType[0]);
						String[] docPath = englishdoc.list();
						try {
							// If the viewer helper fails with IOException, the pdfReader command
							// is run with the same path instead; a second failure only prints the
							// stack trace.
							PatchUtil.showPDF(englishdoc.getAbsolutePath() + "/" + docPath[0]);
						} catch (IOException readerException) {
							try {
								PatchUtil.executeCommand(pdfReader + " " + englishdoc.getAbsolutePath() + "/" + docPath[0]);
							} catch (IOException commandException) {
								commandException.printStackTrace();
							}
						}
					}
				}

				else {
					// Details and summary are refreshed for the clicked version; the summary
					// editor reloads its fields from the version's specification.
					device.setDetailsContent(mv.getSpecification().getMyDetails());
					summaryEditor.setConfig(mv.getSpecification());
					summaryEditor.refreshFromConfig();
					device.getSummary().revalidate();
					device.getDetails().revalidate();
					
				}
			}
		}
	}

	/**
	 * Double click removes a node entry only when its scope is Node; entries of any other scope
	 * are left in place.
	 */
	class NodeMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			PatchManagementGUI device = (PatchManagementGUI) getSource();
			PatchManagementModel model = (PatchManagementModel) getModel();
			if (e.getClickCount() == 2) {
				// The clicked row is used directly as a model row, since no sorter is installed on
				// the node table here.
				ModuleVersion mv = model.getMyNodeModel().get(
						device.getNode().rowAtPoint(e.getPoint()));
				if (mv.getScope() == ModuleVersionScope.Node) {
					unselectModuleVersion(mv);
					device.getNode().getSelectionModel().clearSelection();
				}
			}
		}
	}

	/**
	 * The GUI and model are captured when the listener is created in activate, after both already
	 * exist.
	 */
	class SiteMouseListener extends MouseAdapter {
		PatchManagementGUI device = (PatchManagementGUI) getSource();
		PatchManagementModel model = (PatchManagementModel) getModel();

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				int row = device.getSite().rowAtPoint(e.getPoint());
				ModuleVersion mv = model.getMySiteModel().get(row);
				// Removal goes through unselectModuleVersion, which acts on whichever table
				// stateChanged last made current.
				unselectModuleVersion(mv);
			}
		}
	}

	@Override
	protected void updateComponentFromProperties() {

	}

	@Override
	protected void updatePropertiesFromComponent() {

	}

	// selects the row matching the typed prefix; the prefix is cleared once the timer fires
	class TableTypeAheadListener implements KeyListener, ActionListener {

		private AbstractModuleVersionTable myTable;
		private ModuleVersionTableModel myTableModel;
		private ListSelectionModel mySelectionModel;
		private StringBuffer myBuffer;
		private Timer myTimer;

		public TableTypeAheadListener(AbstractModuleVersionTable t, ModuleVersionTableModel tm,
				ListSelectionModel sm) {
			myTable = t;
			myTableModel = tm;
			mySelectionModel = sm;
			myBuffer = new StringBuffer();
			// A single-shot timer whose firing calls actionPerformed below; it is restarted on
			// each typed key so the delay counts from the last key.
			myTimer = new Timer(new Long(myTypeAheadDelay).intValue(), this);
			myTimer.setRepeats(false);
		}

		public void keyPressed(KeyEvent e) {
			char c = e.getKeyChar();
			// Enter is consumed in keyPressed and skipped in keyTyped, so it never becomes part of
			// the search prefix.
			if (c == '\n') {
				actOnSelected(myTable);
				e.consume();
			}
		}

		private void actOnSelected(AbstractModuleVersionTable table) {

		}

		public void keyReleased(KeyEvent e) {
			;
		}

		public void keyTyped(KeyEvent e) {

			char c = e.getKeyChar();
			if (c == '\n') {
				return;
			}
			myBuffer.append(c);
			// The row returned by search is used directly as the selection index and for
			// scrolling.
			int row = myTableModel.search(myBuffer.toString());
			mySelectionModel.setSelectionInterval(row, row);
			myTable.scrollRectToVisible(myTable.getCellRect(row, 0, true));
			// The initial delay is reset from the outer field each time, so a delay changed later
			// takes effect on the next key.
			myTimer.setInitialDelay(new Long(myTypeAheadDelay).intValue());
			myTimer.restart();
		}

		/**
		 * Timer callback: empties the prefix so the next key starts a new search.
		 */
		public void actionPerformed(ActionEvent e) {
			myBuffer.delete(0, myBuffer.length());
			myTimer.stop();
		}
	}

	/**
	 * Rebuilds the available table's filter on every edit of the filter text field.
	 */
	class TableFilter implements DocumentListener {
		private JTextField myFilterText;
		private TableRowSorter<TableModel> mySorter;
		private ModuleVersionTableModel myModel;
		private ModuleVersionTable myTable;

		public TableFilter(ModuleVersionTable table, JTextField filterText) {
			myTable = table;
			myModel = (ModuleVersionTableModel) table.getModel();
			myFilterText = filterText;
			// This sorter is installed on the table; the add methods convert rows via the filter pipeline.
			mySorter = new TableRowSorter<TableModel>(myModel);
			table.setRowSorter(mySorter);
			filterText.getDocument().addDocumentListener(this);
		}

		public void changedUpdate(DocumentEvent e) {
			filter();
		}

		public void insertUpdate(DocumentEvent e) {
			filter();
		}

		public void removeUpdate(DocumentEvent e) {
			filter();
		}

		/**
		 * Each change replaces the whole pipeline with a single pattern filter on the model's
		 * search column; the text is used as a regular expression with no match flags, so matching
		 * is case-sensitive.
		 */
		private void filter() {
			myTable.setFilters(null);
			PatternFilter pat = new PatternFilter();
			pat.setColumnIndex(myModel.getSearchColumnIndex());
			String text = myFilterText.getText();
			// a leading '*' is dropped from the filter text
			text = text.replaceAll("^\\*", "");
			pat.setPattern(text, 0);
			pat.refresh();
			Filter[] filterArray = new Filter[] {
					pat
			};
			FilterPipeline filters = new FilterPipeline(filterArray);
			myTable.setFilters(filters);
			pat.refresh();
		}
	}

	/**
	 * Returns the stored list itself, so changes by the caller are seen by this component.
	 */
	public List<ModuleVersion> getMyDefaultNodeMVS() {
		return myDefaultNodeMVS;
	}

	public List<ModuleVersion> getMyInheritedNodeMVS() {
		return myInheritedNodeMVS;
	}

	/**
	 * The reader is used only when the PDF helper fails, as the first word of the command line.
	 */
	public void setPDFReader(String reader) {
		this.pdfReader = reader;
	}

	public String getPDFReader() {
		return this.pdfReader;
	}
	
}
