package ru.telbeza.planner.component.aspro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.flow.command.AsproCommandBuilder;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.ViewRegister;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.GeoFileFilter;
import ru.telbeza.utils.Translator;

/**
 * The aspro table editor on a table of the test server: a new table (the new table dialog's OK),
 * rows appended, lock of all its profiles, a view of some registers. The editor's dialogs are left
 * out: the test calls the table model as their OK buttons do.
 */
class AsproTableControllerTest extends PlannerClientTestBase {

	private AsproModel aspro;
	private DataServiceI data;

	@BeforeEach
	void open() throws Exception {
		// The checks read through the DATA service rather than through the editor's model.
		data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
		// addNode gives a local node. The wait ends once the server's messages have put the node
		// and its subtype in the model.
		Node added = c.model.addNode(c.model.getProject(), "table", 0, 0);
		assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
				&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
		// Taken again from the model, which by now holds the properties the server sent.
		Node node = c.model.getNode(added.getId());
		AsproModel created = ModelFactory.createAsproModel(c.ctx, node);
		created.setNode(node);
		// Registers "depth" and "" give the descriptions "depth" and "FREE2", and L1 to L3 give
		// three profiles.
		created.createTable("none", "lines", ImportTableController.PROFILES, new Vector<String>(List.of("depth", "")),
				new Vector<String>(List.of("L1", "L2", "L3")), 2);
		// the editor opened on the table in a new session (the messages of the table's rows are
		// not delivered to the first one: see the report)
		c.ctx.getInput(DataModelManager.class).registerDataModel("ASPRO", ModelFactory.createAsproData(c.ctx));
		aspro = ModelFactory.createAsproModel(c.ctx, node);
		aspro.setNode(node);
	}

	@Test
	void newTableHasItsRegistersAndProfiles() {
		List<Object> registers = data.loadKids(aspro.getTable(), Register.class, "ident_register ASC");
		assertEquals(2, registers.size());
		assertEquals("depth", ((Register) registers.get(0)).getDescription());
		assertEquals("FREE2", ((Register) registers.get(1)).getDescription());
		assertEquals(3, data.loadKids(aspro.getTable(), Profil.class).size());
		assertEquals(ImportTableController.PROFILES, c.model.getPropertyValue(aspro.getNode(), "subtype"));
	}

	/** Rows appended from a file (Excel or aspro) under the table's own registers. */
	@Test
	void appendedRowsBecomeProfilesWithTheirValues() {
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		rows.add(new Vector<String>(List.of("L4", "7")));
		// The new row's cells go under the table's registers. "L4" names the fourth profile and
		// "7" is expected under R2.
		aspro.appendFile(aspro.getNbRegisters(), null, null, rows);
		assertEquals(4, data.loadKids(aspro.getTable(), Profil.class).size());
		List<Object> values = data.loadKids(aspro.getTable(), GValue.class);
		assertEquals(5, values.size(), "the names of the three first profiles and the two cells of the new one");
		assertTrue(values.stream().anyMatch(v -> "7".equals(((GValue) v).getValue())
				&& ((GValue) v).getIdent_register() == aspro.getRegisterByName("R2").getIdent_register()));
	}

	@Test
	void locksAllProfiles() {
		assertEquals(3, aspro.getNbProfiles());
		// 0 means every profile was locked, and each lock must be held by the current user.
		assertEquals(0, aspro.lockOrUnlockAllProfile());
		// Locks are looked up by the table's ident as a string and the kind "table".
		Map<?, ?> locks = data.getLocks("" + aspro.getTable().getIdent_table(), "table");
		assertEquals(3, locks.size());
		assertTrue(locks.values().stream().allMatch(c.ctx.getUser()::equals), locks.toString());
	}

	@Test
	void viewKeepsTheChosenRegisters() throws Exception {
		assertEquals(0, aspro.exportTableView("short", new Vector<String>(List.of("R2"))));
		List<Object> views = data.loadKids(aspro.getTable(), AsproView.class);
		assertEquals(1, views.size());
		assertEquals("short", ((AsproView) views.get(0)).getName());
		List<Object> columns = data.loadKids(views.get(0), ViewRegister.class);
		assertEquals(1, columns.size());
		assertEquals(aspro.getRegisterByName("R2").getIdent_register(), ((ViewRegister) columns.get(0)).getIdent_register());
	}

	/** Opening two selected tables whose first one is open already brings it up and opens the second. */
	@Test
	void openingSelectedTablesOpensTheOnesNotOpenYet() throws Exception {
		// The first table's editor is already open, so the command has only the second one to
		// open.
		openEditor();
		Node first = aspro.getNode();
		Node second = c.model.addNode(c.model.getProject(), "table", 0, 0);
		// Waits until the server has made the second table.
		c.databaseId(second);
		String secondMask = "ASPRO_TABLE_PANEL_" + second.getId();
		// the windows left by the projects of earlier tests may have the same node id
		for (Mask m; (m = MaskManager.instance().getLastMask(secondMask)) != null;) {
			MaskManager.instance().removeMask(m.getName());
		}
		// The second node is taken from the model, which has its server properties.
		c.model.setSelection(List.of(first, c.model.getNode(second.getId())));
		// Run on the event thread as a menu action is. A failed assertion there makes
		// invokeAndWait throw, which fails the test.
		SwingUtilities.invokeAndWait(() -> assertTrue(new AsproCommandBuilder().buildCommand(c.ctx).execute().isOK()));
		assertNotNull(MaskManager.instance().getLastMask(secondMask));
	}

	/** The editor of a new (empty) table, once the server has made it. */
	private AsproTableView openNewTable() throws Exception {
		Node added = c.model.addNode(c.model.getProject(), "table", 0, 0);
		c.databaseId(added);
		aspro = ModelFactory.createAsproModel(c.ctx, added);
		aspro.setNode(added);
		return openEditor();
	}

	/** The file chooser that the editor's menu item of that name opens (modal: pressed later), once shown. */
	private static JFileChooser chooserOf(AsproTableView view, String name) throws InterruptedException {
		AbstractButton item = (AbstractButton) find((Container) view.getMask().getRootComponent(),
				m -> name.equals(m.getName()));
		// invokeLater, because the chooser is modal and invokeAndWait would block until it closes.
		SwingUtilities.invokeLater(item::doClick);
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JFileChooser) != null));
		return (JFileChooser) inWindows(x -> x instanceof JFileChooser);
	}

	/** The editor of the table, opened as the tables list opens it. */
	private AsproTableView openEditor() throws Exception {
		AsproTableView[] view = new AsproTableView[1];
		SwingUtilities.invokeAndWait(() -> {
			// Swing components are made and shown on the event thread.
			view[0] = new AsproTableView(c.ctx, null, c.model, aspro);
			((AsproTableController) view[0].getController()).setNode(aspro.getNode());
			view[0].setVisible(true);
		});
		return view[0];
	}

	private static void clickMenu(AsproTableView view, String text) throws Exception {
		AbstractButton item = (AbstractButton) find((Container) view.getMask().getRootComponent(),
				m -> m instanceof JMenuItem && text.equals(((JMenuItem) m).getText()));
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/** In the Add view dialog a column chosen in the list goes to the view's columns with the Add button. */
	@Test
	void addViewDialogAddsTheChosenColumn() throws Exception {
		clickMenu(openEditor(), Translator.translate("ASPRO_ADD_VIEW"));
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "ALL_COL_LIST".equals(x.getName())) != null));
		JList<?> all = (JList<?>) inWindows(x -> "ALL_COL_LIST".equals(x.getName()));
		JList<?> selected = (JList<?>) inWindows(x -> "SELECTED_COL_LIST".equals(x.getName()));
		// Entry 1 is the second column of the list, R2.
		Rectangle cell = all.getCellBounds(1, 1);
		SwingUtilities.invokeAndWait(() -> {
			// A full press, release and click 2 pixels inside the cell, so that the list selects
			// it as it would for a real click.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				all.dispatchEvent(new MouseEvent(all, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
		SwingUtilities.invokeAndWait(((AbstractButton) inWindows(x -> "ADD_BUTTON".equals(x.getName())))::doClick);
		assertEquals(1, selected.getModel().getSize());
		assertTrue(selected.getModel().getElementAt(0).toString().startsWith("R2"), "" + selected.getModel().getElementAt(0));
	}

	/** Closing the window of the clear lines question, instead of answering it, clears nothing. */
	@Test
	void closingTheClearLinesQuestionKeepsTheValues() throws Exception {
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		rows.add(new Vector<String>(List.of("L4", "7")));
		aspro.appendFile(aspro.getNbRegisters(), null, null, rows);
		// the editor opened on the table in a new session, with the appended row
		c.ctx.getInput(DataModelManager.class).registerDataModel("ASPRO", ModelFactory.createAsproData(c.ctx));
		aspro = ModelFactory.createAsproModel(c.ctx, aspro.getNode());
		aspro.setNode(aspro.getNode());
		AsproTableView view = openEditor();
		JTable table = (JTable) view.getMask().getComponent("ASPRO_TABLE");
		// Four rows: the three made in open plus the appended L4.
		assertTrue(PlannerTestClient.await(() -> table.getRowCount() == 4));
		AbstractButton clear = (AbstractButton) view.getMask().getComponent("ASPRO_CLEAR_LINE_B");
		// the question is modal; the rows are selected in the same event, as a later refresh of the table
		// would clear the selection
		SwingUtilities.invokeLater(() -> {
			table.selectAll();
			clear.doClick();
		});
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JOptionPane) != null));
		Window question = SwingUtilities.getWindowAncestor(inWindows(x -> x instanceof JOptionPane));
		// Sent as the window's close box sends it, so the question ends with neither answer given.
		SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		// the clear action has ended
		SwingUtilities.invokeAndWait(() -> {});
		// The appended row's value is still stored.
		assertTrue(data.loadKids(aspro.getTable(), GValue.class).stream().anyMatch(v -> "7".equals(((GValue) v).getValue())));
	}

	/** File > Combine opens the combine window of a new (empty) table. */
	@Test
	void combineOpensItsWindow() throws Exception {
		AsproTableView view = openNewTable();
		AbstractButton combine = (AbstractButton) find((Container) view.getMask().getRootComponent(),
				m -> "ASPRO_COMBINE_MENU".equals(m.getName()));
		// the window is modal
		SwingUtilities.invokeLater(combine::doClick);
		// The combine window is matched by its class name prefix.
		assertTrue(PlannerTestClient.await(() -> Arrays.stream(Window.getWindows()).anyMatch(
				w -> w.isShowing() && w.getClass().getSimpleName().startsWith("CombineAspro"))));
	}

	/** File > Scan > libri directory makes the table's profiles of the libri files chosen. */
	@Test
	void scanLibriFillsANewTable(@TempDir Path dir) throws Exception {
		// One libri file, so the scan should make one profile.
		Files.write(dir.resolve("a.lst"), "* LIBRI LST 1 first\nCM1=2.5\n".getBytes());
		AsproTableView view = openNewTable();
		// the directory is chosen as the user does, then approved
		JFileChooser chooser = chooserOf(view, "ASPRO_SCAN_LIBRI");
		SwingUtilities.invokeAndWait(() -> {
			// The folder is chosen and approved in the same event, so the chooser returns that
			// folder.
			chooser.setSelectedFile(dir.toFile());
			chooser.approveSelection();
		});
		// The scan runs after the chooser closes, so the test waits for the profile.
		assertTrue(PlannerTestClient.await(() -> data.loadKids(aspro.getTable(), Profil.class).size() == 1));
	}

	/** Find in the chooser of Import > Excel: once the search is over, Find can be pressed again. */
	@Test
	void findInTheImportChooserCanBePressedAgain(@TempDir Path dir) throws Exception {
		AsproTableView view = openNewTable();
		// The chooser starts in the empty temporary folder, so Find has nothing to search but that
		// folder.
		c.ctx.getInitStartPaths().setImportExcelDir(dir.toFile());
		JFileChooser chooser = chooserOf(view, "ASPRO_IMPORT_EXCEL");
		AbstractButton findButton = (AbstractButton) find((Container) chooser.getAccessory(),
				x -> x instanceof AbstractButton && Translator.translate("FIND").equals(((AbstractButton) x).getText()));
		SwingUtilities.invokeAndWait(findButton::doClick);
		// The wait ends once Find is enabled again, which marks the search as over.
		assertTrue(PlannerTestClient.await(findButton::isEnabled));
		// Cancelling closes the modal chooser.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
	}

	/** Import > Excel of a CSV file as a tapes table turns the tapes button on once the import is done. */
	@Test
	void excelImportOfTapesTurnsTheTapesButtonOn(@TempDir Path dir) throws Exception {
		// A header line and one tape line, so one profile is expected.
		Path csv = Files.write(dir.resolve("tapes.csv"), "tape;first;last\nT1;1;10\n".getBytes());
		AsproTableView view = openNewTable();
		// Taken before the import so that its state can be watched afterwards.
		AbstractButton tapes = (AbstractButton) view.getMask().getComponent("ASPRO_TAPES_LIMIT_DEF_B");
		importCsv(view, csv);
		// the import dialog is not modal
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "TAPES_RADIO_BUT".equals(x.getName())) != null));
		JRadioButton tapesType = (JRadioButton) inWindows(x -> "TAPES_RADIO_BUT".equals(x.getName()));
		SwingUtilities.invokeAndWait(() -> {
			tapesType.setSelected(true);
			((AbstractButton) find(SwingUtilities.getWindowAncestor(tapesType), x -> "OK_BUTTON".equals(x.getName()))).doClick();
		});
		assertTrue(PlannerTestClient.await(() -> data.loadKids(aspro.getTable(), Profil.class).size() == 1));
		assertTrue(PlannerTestClient.await(tapes::isEnabled));
	}

	/** Import > Excel of the CSV file, picked in the chooser with its CSV filter. */
	private void importCsv(AsproTableView view, Path csv) throws Exception {
		JFileChooser chooser = chooserOf(view, "ASPRO_IMPORT_EXCEL");
		SwingUtilities.invokeAndWait(() -> {
			// If several filters match, the last one is set.
			for (FileFilter f : chooser.getChoosableFileFilters()) {
				if (f instanceof GeoFileFilter && ".csv".equals(((GeoFileFilter) f).getExtension())) {
					chooser.setFileFilter(f);
				}
			}
			chooser.setSelectedFile(csv.toFile());
			chooser.approveSelection();
		});
	}

	/** Import > Excel of a CSV file: the blanks of a first cell become the string typed in the dialog. */
	@Test
	void excelImportReplacesBlanksWithTheTypedString(@TempDir Path dir) throws Exception {
		// The blank in "L 1" becomes the typed "-", which gives the profile name "L-1".
		Path csv = Files.write(dir.resolve("blanks.csv"), "line;depth\nL 1;10\n".getBytes());
		AsproTableView view = openNewTable();
		importCsv(view, csv);
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "REPLACE_BLANK_TEXTFIELD".equals(x.getName())) != null));
		JTextField replaceBlank = (JTextField) inWindows(x -> "REPLACE_BLANK_TEXTFIELD".equals(x.getName()));
		SwingUtilities.invokeAndWait(() -> {
			replaceBlank.setText("-");
			((AbstractButton) find(SwingUtilities.getWindowAncestor(replaceBlank), x -> "OK_BUTTON".equals(x.getName()))).doClick();
		});
		assertTrue(PlannerTestClient.await(() -> data.loadKids(aspro.getTable(), Profil.class).size() == 1));
		assertEquals("L-1", ((Profil) data.loadKids(aspro.getTable(), Profil.class).get(0)).getName());
	}

}
