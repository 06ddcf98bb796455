/*
 * Pastes file jobs and folders through the project model on the test server. It checks each copy's
 * task id, its job file, and the tables that ProjectData associates with it. createTable adds a
 * table node with two registers and the profiles L1 and L2, then waits until ProjectData can find
 * it by name. copy finds a pasted job by name among the file nodes of the folder that holds the
 * "lines" table. Every test first copies the selection with CopyElementCommandBuilder and then
 * calls pasteAllElements. The assertions wait with await, because pasted nodes, properties and
 * associations appear asynchronously.
 */
package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static ru.telbeza.planner.PlannerTestClient.await;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.ImportTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.utils.ElementPasteOptions;
import ru.telbeza.planner.data.utils.FileNodePasteOption;

/**
 * A file job copied on the flow chart gets a task of its own and, by the paste option, the tables of
 * the original, none, or copies of them beside it (with the profiles and values, or the registers
 * only), which the client that pasted lists as the copy's tables. The test calls the project model as the paste
 * command does after its questions.
 */
class FileJobCopyTest extends PlannerClientTestBase {

	@Test
	void copiesOfAFileJobHaveTheirOwnTaskAndTheTablesOfThePasteOption() {
		assertTimeoutPreemptively(Duration.ofSeconds(90), () -> {
			ProjectData pdata = c.model.getProjectData();
			DataServiceI data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			Node file = c.model.addNodeFile(folder, "job1", new File(c.projectDir, "job1").getPath(), "", 10, 40);
			c.databaseId(folder);
			int task = c.databaseId(file);
			int lines = createTable(folder, "lines", ImportTableController.PROFILES);
			pdata.addAssociation("lines", file);
			// The original job starts with exactly one association, to the "lines" table.
			assertEquals(List.of(lines), pdata.getIdentTableAssociationsForFile(file, true));

			c.model.setSelection(List.of(file));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			// There is one paste per option, and each copy is named after its option so that
			// copy(o.name()) can find it below.
			for (FileNodePasteOption o : FileNodePasteOption.values()) {
				ElementPasteOptions option = new ElementPasteOptions(o);
				option.setNodeType("file");
				c.model.pasteAllElements(folder, "FlowChart", List.of(o.name()), option, new Point(10, 100));
			}
			// There are 5 jobs: the original plus one per option, as the four options used below.
			// There are 3 tables: "lines" plus the two duplicates that the duplicating options
			// create.
			assertTrue(await(() -> kids(folder, "file").size() == 5 && kids(folder, "table").size() == 3));
			HashSet<String> tasks = new HashSet<String>();
			for (Node copy : kids(folder, "file")) {
				assertTrue(await(() -> c.model.getPropertyValue(copy, "id_oracle") != null));
				tasks.add(c.model.getPropertyValue(copy, "id_oracle"));
			}
			// All five id_oracle values must differ, so no copy shares the original's task or
			// another copy's.
			assertEquals(5, tasks.size(), "a task a file job: " + tasks + " (the original's " + task + ")");

			// The sharing paste associates the copy with the original table id itself.
			assertTrue(await(() -> pdata.getIdentTableAssociationsForFile(copy("PasteSharingTable"), true).equals(List.of(lines))));
			assertEquals(List.of(), pdata.getIdentTableAssociationsForFile(copy("PasteWithoutTable"), true));
			// The array holds pairs of a job copy's name and its expected duplicate table's name.
			// The second duplicate gets "2" appended so it stays apart from the first.
			String[] copies = { "PasteDuplicateTableContent", "lines_cpy", "PasteDuplicateTableStruct", "lines_cpy2" };
			for (int i = 0; i < copies.length; i += 2) {
				String name = copies[i + 1];
				Node copiedTable = kids(folder, "table").stream().filter(n -> n.getName().equals(name)).findFirst().get();
				// The duplicate's id is read from its node's id_oracle property and must differ
				// from the original's.
				int id = Integer.parseInt(c.model.getPropertyValue(copiedTable, "id_oracle"));
				assertNotEquals(lines, id);
				Node job = copy(copies[i]);
				assertTrue(await(() -> pdata.getAssociatedTableNameForFile(job).equals(List.of(name))), "Table used: " + name);
				assertEquals(List.of(id), pdata.getIdentTableAssociationsForFile(copy(copies[i]), true));
				AsproTable t = new AsproTable();
				t.setIdent_table(id);
				// Both duplicates keep the original's two registers.
				assertEquals(2, data.loadKids(t, Register.class).size());
				List<String> values = new ArrayList<String>();
				for (Object v : data.loadKids(t, GValue.class)) {
					values.add(((GValue) v).getValue());
				}
				values.sort(null);
				// The values are sorted because loadKids gives no order. Only the content
				// duplicate (i == 0) carries the values L1 and L2. The structure duplicate has
				// none.
				assertEquals(i == 0 ? List.of("L1", "L2") : List.of(), values, name);
			}
		});
	}

	/** A pasted job gets its own job file in the directory chosen in the paste command's dialog. */
	@Test
	void pastedJobHasItsOwnFileInTheChosenDirectory() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			File model = new File(c.projectDir, "j1.job");
			// The job file's text is checked verbatim after the paste, to show the new file is a
			// copy of it.
			Files.write(model.toPath(), "model #1#\n".getBytes());
			Node file = c.model.addNodeFile(folder, "j1", model.getPath(), "", 10, 40);
			c.databaseId(file);
			c.model.setSelection(List.of(file));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			ElementPasteOptions option = new ElementPasteOptions(FileNodePasteOption.PasteWithoutTable);
			option.setNodeType("file");
			File sub = new File(c.projectDir, "sub");
			// The path property ends with a separator, so it names a directory. The pasted job
			// file is created there as the paste name plus ".job", which is sub/pj0.job.
			option.setPasteProperties(List.of(new Property("path", sub.getPath() + File.separator, "string", ".internal")));
			c.model.pasteAllElements(folder, "FlowChart", List.of("pj0"), option, new Point(10, 100));
			assertTrue(await(() -> kids(folder, "file").size() == 2));
			Node pasted = kids(folder, "file").stream().filter(n -> n.getName().equals("pj0")).findFirst().get();
			assertTrue(await(() -> c.model.getPropertyValue(pasted, "path") != null));
			assertEquals(new File(sub, "pj0.job").getPath(), c.model.getPropertyValue(pasted, "path"));
			assertEquals("model #1#\n", Files.readString(new File(sub, "pj0.job").toPath()));
		});
	}

	/**
	 * A folder pasted with a duplicate option holds a copy of its table, which its job uses, and no tapes
	 * table; a second paste names its copy apart from the project's other tables.
	 */
	@Test
	void pastedFolderHasCopiesOfItsTables() {
		assertTimeoutPreemptively(Duration.ofSeconds(90), () -> {
			ProjectData pdata = c.model.getProjectData();
			Node folder = c.model.addNode(c.model.getProject(), "process", 10, 10);
			Node file = c.model.addNodeFile(folder, "j1", new File(c.projectDir, "j1").getPath(), "", 10, 40);
			c.databaseId(file);
			createTable(folder, "lines", ImportTableController.PROFILES);
			// The "tapes" table is created but never associated with the job. The pasted folders
			// must not get a copy of it.
			createTable(folder, "tapes", ImportTableController.TAPES);
			pdata.addAssociation("lines", file);
			c.model.setSelection(List.of(folder));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			// The same folder is pasted twice, so the second duplicate of "lines" must be named
			// apart from the first.
			for (String name : new String[] { "F1", "F2" }) {
				ElementPasteOptions option = new ElementPasteOptions(FileNodePasteOption.PasteDuplicateTableContent);
				option.setNodeType("process");
				c.model.pasteAllElements(c.model.getProject(), "FlowChart", List.of(name), option, new Point(200, 100));
			}
			String[] copies = { "F1", "lines_cpy", "F2", "lines_cpy2" };
			for (int i = 0; i < copies.length; i += 2) {
				String name = copies[i], table = copies[i + 1];
				assertTrue(await(() -> kids(c.model.getProject(), "process").stream().anyMatch(n -> n.getName().equals(name))));
				Node pasted = kids(c.model.getProject(), "process").stream().filter(n -> n.getName().equals(name)).findFirst().get();
				assertTrue(await(() -> kids(pasted, "file").size() == 1
						&& pdata.getAssociatedTableNameForFile(kids(pasted, "file").get(0)).equals(List.of(table))), name);
				// Each pasted folder holds exactly one table, the copy of "lines", and no tapes
				// table.
				assertEquals(List.of(table), kids(pasted, "table").stream().map(Node::getName).toList());
			}
		});
	}

	/** A table of that subtype in the folder, with two registers and the profiles L1 and L2; its database id. */
	private int createTable(Node folder, String name, String subtype) throws InterruptedException {
		Node table = c.model.addNode(folder, "table", 200, 10);
		int id = c.databaseId(table);
		AsproModel aspro = ModelFactory.createAsproModel(c.ctx, table);
		aspro.setNode(table);
		aspro.createTable("none", name, subtype, new Vector<String>(List.of("line", "depth")), new Vector<String>(List.of("L1", "L2")), 2);
		// The wait lasts until ProjectData finds the table by name, which copy() and the
		// association calls rely on.
		assertTrue(await(() -> c.model.getProjectData().getAsproNode(name) != null));
		return id;
	}

	private Node copy(String name) {
		// The search starts at the parent of the "lines" table, so it needs that table to exist.
		// get() throws if no file node has the name.
		return kids(c.model.getProjectData().getParent(c.model.getProjectData().getAsproNode("lines")), "file").stream()
				.filter(n -> n.getName().equals(name)).findFirst().get();
	}
}
