package ru.telbeza.planner.component.parameter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.parameter.view.ParameterView;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.generic.MaskManager;

/**
 * A parameter (commons) table: created with its number of commons, then appended to. The
 * controllers read the name and the numbers in their dialogs; the test calls the parameter model
 * as they do on OK. Commons are also imported from a file through the parameter window.
 */
class NewTableParameterControllerTest extends PlannerClientTestBase {

	@Test
	void createsThenAppendsCommons() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node added = c.model.addNode(c.model.getProject(), "parameter", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
					&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
			Node node = c.model.getNode(added.getId());
			ParameterModel parameters = ModelFactory.createParameterModel(c.ctx, node);

			parameters.createParameterTable("params", "", 2);
			parameters.addCommons(3, 4);

			List<String> names = commonNames(parameters);
			names.sort(null);
			assertEquals(List.of("C1", "C2", "C3", "C4"), names);
			assertTrue(PlannerTestClient.await(() -> "params".equals(c.model.getNode(added.getId()).getName())));
			assertEquals("none", c.model.getPropertyValue(node, "import path"));
		});
	}

	/** A parameter node without a database id (id_oracle empty) gets its own table, which holds the commons and shows them. */
	@Test
	void aNodeWithoutADatabaseIdGetsTheTableOfItsCommons() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node added = c.model.addNode(c.model.getProject(), "parameter", 10, 10);
			c.databaseId(added);
			Node node = c.model.getNode(added.getId());
			Property id = c.model.getProjectData().getProperty(node, "id_oracle");
			id.setValue("");
			((DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA")).update(id);
			ParameterModel parameters = ModelFactory.createParameterModel(c.ctx, node);

			parameters.createParameterTable("params", "", 2);

			assertEquals("" + parameters.getTable().getIdent_table(), c.model.getPropertyValue(node, "id_oracle"));
			// the window's model is told of the commons of its new table
			assertTrue(PlannerTestClient.await(() -> parameters.getCommons().stream().map(Common::getName).sorted()
					.toList().equals(List.of("C1", "C2"))));
		});
	}

	/** Import commons: a file picked and then Cancel pressed imports nothing; the next import is the only one. */
	@Test
	void cancelledImportImportsNothing() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node added = c.model.addNode(c.model.getProject(), "parameter", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
					&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
			Node node = c.model.getNode(added.getId());
			File cancelled = new File(c.projectDir, "cancelled.csv");
			File chosen = new File(c.projectDir, "chosen.csv");
			Files.write(cancelled.toPath(), "name;description;value;category\nX1;d;1;c\n".getBytes());
			Files.write(chosen.toPath(), "name;description;value;category\nY1;d;2;c\n".getBytes());
			ParameterModel parameters = ModelFactory.createParameterModel(c.ctx, node);
			ParameterView view = new ParameterView(c.ctx, c.model, parameters);
			SwingUtilities.invokeAndWait(() -> view.setVisible(true));

			importFile(node, cancelled, false);
			importFile(node, chosen, true);
			// the node is renamed before the commons are saved
			assertTrue(PlannerTestClient.await(() -> "chosen".equals(node.getName())
					&& commonNames(parameters).equals(List.of("Y1"))));
		});
	}

	/** The names of the table's commons, as the server has them. */
	private List<String> commonNames(ParameterModel parameters) {
		DataServiceI data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
		List<String> names = new ArrayList<String>();
		for (Object o : data.loadKids(parameters.getTable(), Common.class)) {
			names.add(((Common) o).getName());
		}
		return names;
	}

	/** Presses Import, picks the file in the file dialog, then Import or Cancel. */
	private void importFile(Node node, File file, boolean approve) throws Exception {
		AbstractButton button = (AbstractButton) MaskManager.instance().getLastMask("PARAMETER_PANEL_" + node.getId())
				.getComponent("IMPORT_COMMON_BUTTON");
		SwingUtilities.invokeLater(button::doClick);
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JFileChooser) != null));
		JFileChooser chooser = (JFileChooser) inWindows(x -> x instanceof JFileChooser);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			if (approve) {
				chooser.approveSelection();
			} else {
				chooser.cancelSelection();
			}
		});
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JFileChooser) == null));
	}
}
