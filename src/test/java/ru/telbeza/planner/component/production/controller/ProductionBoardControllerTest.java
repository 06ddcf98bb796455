/*
 * Tests the production board of a process's table, opened through ProductionView as the tables
 * list opens it. Each test builds its own process, model and table nodes in the shared client c,
 * makes the table with ModelFactory and AsproModel, registers the board's mask, then shows the
 * view and calls the board controller's init, all on the event thread. Components are then found
 * by name or text with inWindows and polled with PlannerTestClient.await, because the rows and
 * registers arrive in server messages after the board opens. All three tests are skipped unless
 * LOGGER is set.
 */
package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.ImportTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardTableRenderer;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionBoardView;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * The production board of a folder's table, opened as the tables list opens it, and its Model menu.
 */
class ProductionBoardControllerTest extends PlannerClientTestBase {

	/** Model > "model :Edit registers values" shows the table's registers that the model file names. */
	@Test
	void modelRegistersShowTheRegistersOfTheModel() throws Exception {
		// the board asks the job manager through rpipe (stubs/cluster on PATH, LOGGER set)
		Assumptions.assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		// The model names #2# and #5#; the assertion below expects R5 among the missing registers.
		File file = new File(c.projectDir, "model1");
		Files.write(file.toPath(), "run #2# #5#\n".getBytes());
		Node process = c.model.addNode(c.model.getProject(), "process", 10, 10);
		Node model = c.model.addNodeFileWidth(process, "model1", file.getPath(), "", 10, 40, 90, 25);
		Node table = c.model.addNode(process, "table", 0, 0);
		c.databaseId(process);
		c.databaseId(model);
		c.databaseId(table);
		AsproModel aspro = ModelFactory.createAsproModel(c.ctx, table);
		aspro.setNode(table);
		aspro.createTable("none", "lines", ImportTableController.PROFILES, new Vector<String>(List.of("depth", "")),
				new Vector<String>(List.of("L1", "L2")), 2);
		// the client's table data (which the board reads) gets the registers from the server's messages
		assertTrue(PlannerTestClient.await(() -> aspro.getNbRegisters() == 2));

		// The mask key is built from the process and table ids and ends with an underscore; every
		// test here builds it the same way.
		String mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		SwingUtilities.invokeAndWait(() -> {
			// The mask is registered before the view is constructed.
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(c.ctx, new JFrame(), process, table, List.of(model), mask);
			view.setVisible(true);
			((ProductionBoardController) view.getPrBoardView().getController()).init();
		});
		// The menu item's text is the model's name, then " :", then the translated label.
		String text = "model1 :" + Translator.translate("EDIT_REGISTERS_VALUES");
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof AbstractButton
				&& text.equals(((AbstractButton) x).getText())) != null));
		AbstractButton item = (AbstractButton) inWindows(x -> x instanceof AbstractButton
				&& text.equals(((AbstractButton) x).getText()));
		// invokeLater means the test thread does not wait for the click's handler and moves on to
		// poll for the window it opens.
		SwingUtilities.invokeLater(item::doClick);

		// The register dialog's labels are found by component name.
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "MISSING_REGISTERS_LABEL".equals(x.getName())) != null));
		JLabel missing = (JLabel) inWindows(x -> "MISSING_REGISTERS_LABEL".equals(x.getName()));
		assertTrue(missing.getText().contains("R5"), missing.getText());
		assertEquals("Model File: model1", ((JLabel) inWindows(x -> "MODEL_FILE_NAME_LABEL".equals(x.getName()))).getText());
	}

	/** A cell shaded as not applicable (a job numbered -5) leaves the profiles' cells painted after it unshaded. */
	@Test
	void aNonApplicableCellLeavesTheProfileCellsUnshaded() throws Exception {
		Assumptions.assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		File file = new File(c.projectDir, "model1");
		Files.write(file.toPath(), "run #1#\n".getBytes());
		Node process = c.model.addNode(c.model.getProject(), "process", 10, 10);
		Node model = c.model.addNodeFileWidth(process, "model1", file.getPath(), "", 10, 40, 90, 25);
		Node table = c.model.addNode(process, "table", 0, 0);
		// The process is not given an id here; databaseId below returns it as the job's process
		// ident.
		c.databaseId(model);
		c.databaseId(table);
		AsproModel aspro = ModelFactory.createAsproModel(c.ctx, table);
		aspro.setNode(table);
		Profil profile = aspro.createTable("none", "lines", ImportTableController.PROFILES,
				new Vector<String>(List.of("line")), new Vector<String>(List.of("L1", "L2")), 1).get(0);
		Job job = new Job();
		job.setIdent_process(c.databaseId(process));
		job.setIdent_profile(profile.getIdent_profile());
		job.setProfile_name("L1");
		job.setModele_name("model1");
		// Job number -5 is the value this test uses to have the cell shaded as not applicable.
		job.setJob_number(-5);
		((DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA")).insert(job);

		String mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		SwingUtilities.invokeAndWait(() -> {
			// (the board that the other test leaves open has the same node ids)
			MaskManager.instance().removeMask(mask);
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(c.ctx, new JFrame(), process, table, List.of(model), mask);
			view.setVisible(true);
			((ProductionBoardController) view.getPrBoardView().getController()).init();
		});
		// Waits for both rows, L1 and L2, to show.
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "JOBS_TABLE".equals(x.getName())) != null
				&& ((JTable) inWindows(x -> "JOBS_TABLE".equals(x.getName()))).getRowCount() == 2));
		JTable jobs = (JTable) inWindows(x -> "JOBS_TABLE".equals(x.getName()));
		JTable profiles = (JTable) inWindows(x -> "PROFILS_TABLE".equals(x.getName()));
		// The shade is read from the jobs table's own renderer so the comparison uses the same
		// Color.
		Color shade = ((ProductionBoardTableRenderer) jobs.getCellRenderer(0, 0)).getColorNonApplicable();
		// the cells of each row as the tables paint them: the model's, then the profile's name and column 1
		List<Color> backgrounds = new ArrayList<Color>();
		// the job written above reaches the client in a server message, which may come after the rows show
		boolean shaded = PlannerTestClient.await(() -> {
			// Cleared on each poll so indices 0 to 5 always come from a single pass.
			backgrounds.clear();
			try {
				SwingUtilities.invokeAndWait(() -> {
					// Cleared so a selection colour cannot change the backgrounds read.
					jobs.clearSelection();
					for (int row = 0; row < 2; row++) {
						// Each row adds its job cell, then the profile cells of columns 0 and 1.
						// Index 0 and index 3 are therefore the job cells, and 1, 2, 4 and 5 are
						// profile cells.
						backgrounds.add(jobs.prepareRenderer(jobs.getCellRenderer(row, 0), row, 0).getBackground());
						for (int col = 0; col < 2; col++) {
							backgrounds.add(profiles.prepareRenderer(profiles.getCellRenderer(row, col), row, col).getBackground());
						}
					}
				});
			} catch (Exception e) {
				// The lambda must return a boolean, so the checked exceptions of invokeAndWait are
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
			// A shade on either row's job cell counts.
			return shade.equals(backgrounds.get(0)) || shade.equals(backgrounds.get(3));
		});
		// The board is removed before the asserts, so it is gone even when one of them fails.
		SwingUtilities.invokeAndWait(() -> MaskManager.instance().removeMask(mask));
		assertTrue(shaded, "L1's model cell is shaded");
		for (int i : new int[] { 1, 2, 4, 5 }) {
			// Profile cells must keep the profiles table's own background.
			assertEquals(profiles.getBackground(), backgrounds.get(i), "profiles cell " + i);
		}
	}

	/** Run all profiles on sixteen models of a board takes the first fifteen, each with all its profiles. */
	@Test
	void runAllProfilesTakesFifteenModelsEachWithItsProfiles() throws Exception {
		Assumptions.assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		Node process = c.model.addNode(c.model.getProject(), "process", 10, 10);
		List<Node> models = new ArrayList<Node>();
		// Sixteen models, each with a one-placeholder file.
		for (int i = 1; i <= 16; i++) {
			File file = new File(c.projectDir, "model" + i);
			Files.write(file.toPath(), "run #1#\n".getBytes());
			models.add(c.model.addNodeFileWidth(process, "model" + i, file.getPath(), "", 10 + 100 * i, 40, 90, 25));
		}
		Node table = c.model.addNode(process, "table", 0, 0);
		for (Node model : models) {
			c.databaseId(model);
		}
		c.databaseId(table);
		AsproModel aspro = ModelFactory.createAsproModel(c.ctx, table);
		aspro.setNode(table);
		aspro.createTable("none", "lines", ImportTableController.PROFILES, new Vector<String>(List.of("line")),
				new Vector<String>(List.of("L1", "L2")), 1);

		String mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		ProductionBoardView[] board = new ProductionBoardView[1];
		SwingUtilities.invokeAndWait(() -> {
			// Removes a board left under this mask by another test.
			MaskManager.instance().removeMask(mask);
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(c.ctx, new JFrame(), process, table, models, mask);
			view.setVisible(true);
			board[0] = view.getPrBoardView();
			((ProductionBoardController) board[0].getController()).init();
		});
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "JOBS_TABLE".equals(x.getName())) != null
				&& ((JTable) inWindows(x -> "JOBS_TABLE".equals(x.getName()))).getRowCount() == 2));
		List<HashMap<String, ArrayList<Profil>>> prForModels = new ArrayList<HashMap<String, ArrayList<Profil>>>();
		SwingUtilities.invokeAndWait(() -> {
			// Called on the event thread; the list carries the result back to the test thread.
			prForModels.add(board[0].getProfilesToSubmitNew15(models));
			MaskManager.instance().removeMask(mask);
		});
		// Sixteen models are offered; the result must have fifteen keys.
		assertEquals(15, prForModels.get(0).size(), "" + prForModels.get(0).keySet());
		for (Node model : models.subList(0, 15)) {
			// Each of the first fifteen models carries both profiles, L1 and L2.
			assertEquals(2, prForModels.get(0).get("" + model.getId()).size(), model.getName());
		}
	}
}
