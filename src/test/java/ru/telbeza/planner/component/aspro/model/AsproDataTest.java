/*
 * Builds one aspro table on the test server through its data service, with two registers, three
 * profiles and two values of R1, then checks the client's cached list of R1's values against a
 * write from the server side. The test loads the table into the cache and takes an iterator over
 * R1's values, reading one element. It then inserts a third value, and waits until the cache lists
 * three values. The iterator taken before the write must still give the second original value.
 */
package ru.telbeza.planner.component.aspro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * The client's cache of aspro tables, on a table of the test server whose changes reach it as the
 * server's messages.
 */
class AsproDataTest {

	private PlannerTestClient planner;
	private DataServiceI data;
	private AsproTable table;
	private final List<Register> registers = new ArrayList<Register>();
	private final List<Profil> profiles = new ArrayList<Profil>();

	@BeforeEach
	void open() throws Exception {
		planner = PlannerTestClient.open();
		// The data service registered as "DATA" writes to the test server, so the cache only
		// learns of these rows through the server's messages.
		data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		table = new AsproTable();
		table.setName("tab1");
		data.insert(table);
		// The registers and profiles read the table's ident only after its insert, so the table
		// goes in first.
		for (String name : new String[] { "R1", "R2" }) {
			Register r = new Register();
			r.setIdent_table(table.getIdent_table());
			r.setName(name);
			data.insert(r);
			registers.add(r);
		}
		for (String name : new String[] { "P1", "P2", "P3" }) {
			Profil p = new Profil();
			p.setIdent_table(table.getIdent_table());
			p.setName(name);
			data.insert(p);
			profiles.add(p);
		}
		// R1 starts with two values, for profiles 0 and 1, so the reader below has a second
		// element left after one next().
		data.insert(value(0, "7"));
		data.insert(value(1, "9"));
	}

	/** A value of R1 for a profile. */
	private GValue value(int profile, String v) {
		GValue value = new GValue();
		value.setIdent_table(table.getIdent_table());
		// The profile argument indexes profiles (0 to 2); the register is always R1, index 0.
		value.setIdent_profile(profiles.get(profile).getIdent_profile());
		value.setIdent_register(registers.get(0).getIdent_register());
		value.setValue(v);
		return value;
	}

	@AfterEach
	void close() throws Exception {
		planner.stop();
	}

	@Test
	void aValueWrittenWhileTheRegisterValuesAreReadLeavesTheReadingWhole() throws Exception {
		// the client's cache, to which the server's messages go
		AsproData aspro = (AsproData) planner.ctx.getInput(DataModelManager.class).getDataModel("ASPRO");
		aspro.loadTableData(table);
		Register r1 = registers.get(0);
		// a reader, such as the statistics task, half way through the values of R1
		Iterator<GValue> reading = aspro.getRegisterValues(r1).iterator();
		reading.next();

		List<GValue> written = new ArrayList<GValue>();
		written.add(value(2, "5"));
		data.insert(written);
		// Waiting for three values means the server's message has reached the cache before the old
		// iterator is read again.
		assertTrue(PlannerTestClient.await(() -> aspro.getRegisterValues(r1).size() == 3));

		// Index 1 of the original values is "9", as inserted in open().
		assertEquals("9", reading.next().getValue());
	}
}
