/*
 * Checks the whole CSV import into an aspro table against the test server. A semicolon-separated
 * file is written and a table node is added, and the test waits for the node before building an
 * AsproModel on it. ExcelCSVImporter parses the file with row 0 as the header and the rows from 1
 * onward as data. The model's importAspro then sends the importer's info, title and data vectors.
 * The assertions wait for the node's rename and read the stored profiles, registers and values
 * back through the DATA service.
 */
package ru.telbeza.planner.component.aspro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.csv.ExcelCSVImporter;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * Importing a CSV file in a new aspro table. The import dialog (a mask of the table editor) sets
 * the separator and the header and data rows; the test runs, with the dialog's defaults, what its
 * OK button runs: the importer, then the table model's import on the server.
 */
class ImportCSVControllerTest extends PlannerClientTestBase {

	@Test
	void importsTheRowsAsProfilesOfTheTable() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			File csv = new File(c.projectDir, "lines.csv");
			// The file has two header cells and three data rows, and the last row's second cell is
			// empty. The counts below follow from this: 3 profiles, 2 registers and 5 values.
			Files.write(csv.toPath(), "depth!R1;speed!R2\n10;1.5\n20;2.5\n30;\n".getBytes());
			Node table = c.model.addNode(c.model.getProject(), "table", 0, 0);
			// addNode returns before the node can be read back, so the model is built only once
			// getNode finds it.
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(table.getId()) != null));
			AsproModel aspro = ModelFactory.createAsproModel(c.ctx, c.model.getNode(table.getId()));
			aspro.setNode(c.model.getNode(table.getId()));

			ExcelCSVImporter importer = new ExcelCSVImporter(csv);
			importer.setCellDelimiter(";");
			importer.getDataToTransfert().setHeaderFromTo(0, 0);
			// The data range starts at row 1 and its end is given as -1. The profile count of 3
			// below holds only if that range reaches all three data rows.
			importer.getDataToTransfert().setDataFromTo(1, -1);
			assertTrue(importer.execute(new ProgressTracker("import")).isOK());
			// finalize comes after a successful execute and before the vectors are built, in the
			// order the dialog's OK button runs them.
			importer.finalize(true);
			aspro.importAspro(csv.getAbsolutePath(), "lines", ImportTableController.PROFILES,
					importer.getDataToTransfert().buildInfoVector(), importer.getDataToTransfert().buildTitlesVector(),
					importer.getDataToTransfert().buildDataVectors());

			// The import renames the node to the given table name, so waiting for "lines" waits
			// for the server to finish.
			assertTrue(PlannerTestClient.await(() -> "lines".equals(c.model.getNode(table.getId()).getName())));
			DataServiceI data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
			assertEquals(3, data.loadKids(aspro.getTable(), Profil.class).size());
			// The sort by ident_register keeps the registers in column order, so index 1 is the
			// second column.
			List<Object> registers = data.loadKids(aspro.getTable(), Register.class, "ident_register ASC");
			assertEquals(2, registers.size());
			assertEquals("speed", ((Register) registers.get(1)).getDescription());
			// The file has 3 rows of 2 cells, which is 6 cells. The empty cell in "30;" stores no
			// value, which leaves 5.
			assertEquals(5, data.loadKids(aspro.getTable(), GValue.class).size(), "no value for an empty cell");
		});
	}
}
