package ru.telbeza.planner.component.aspro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.ViewRegister;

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
		data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
		Node added = c.model.addNode(c.model.getProject(), "table", 0, 0);
		assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
				&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
		Node node = c.model.getNode(added.getId());
		AsproModel created = ModelFactory.createAsproModel(c.ctx, node);
		created.setNode(node);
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
		assertEquals(0, aspro.lockOrUnlockAllProfile());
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
}
