package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.ImportTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * The production board of a folder's table, opened as the tables list opens it, and its Model menu.
 */
class ProductionBoardControllerTest extends PlannerClientTestBase {

	/** Model > "model :Edit registers values" shows the table's registers that the model file names. */
	@Test
	void modelRegistersShowTheRegistersOfTheModel() throws Exception {
		// the board asks the job manager through rpipe (issue 16's stubs/cluster on PATH, LOGGER set)
		Assumptions.assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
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

		String mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		SwingUtilities.invokeAndWait(() -> {
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(c.ctx, new JFrame(), process, table, List.of(model), mask);
			view.setVisible(true);
			((ProductionBoardController) view.getPrBoardView().getController()).init();
		});
		String text = "model1 :" + Translator.translate("EDIT_REGISTERS_VALUES");
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof AbstractButton
				&& text.equals(((AbstractButton) x).getText())) != null));
		AbstractButton item = (AbstractButton) inWindows(x -> x instanceof AbstractButton
				&& text.equals(((AbstractButton) x).getText()));
		SwingUtilities.invokeLater(item::doClick);

		assertTrue(PlannerTestClient.await(() -> inWindows(x -> "MISSING_REGISTERS_LABEL".equals(x.getName())) != null));
		JLabel missing = (JLabel) inWindows(x -> "MISSING_REGISTERS_LABEL".equals(x.getName()));
		assertTrue(missing.getText().contains("R5"), missing.getText());
		assertEquals("Model File: model1", ((JLabel) inWindows(x -> "MODEL_FILE_NAME_LABEL".equals(x.getName()))).getText());
	}
}
