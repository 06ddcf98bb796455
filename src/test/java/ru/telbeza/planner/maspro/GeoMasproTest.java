/*
 * Runs GeoMaspro in a child JVM, fed commands on standard input, against a profiles table created
 * once in the in-process planner server. Setup inserts table tab1 with registers R1..R3 and
 * profiles P1 and P2, and fills R1 and R2 for both profiles. It then adds a table node under the
 * project root with two internal properties pointing at the table. Each test starts the program,
 * reads its merged output, and then checks what the server holds or how the process ended.
 */
package ru.telbeza.planner.maspro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;

/**
 * The batch Maspro program, run as masprorun runs it (a separate process, commands on its
 * standard input), on a profiles table of a project of the in-process planner server.
 */
class GeoMasproTest {

	/**
	 * All the tests share this static state, so a register written by one test stays written for
	 * the tests that run after it.
	 */
	private static PlannerTestClient planner;
	private static DataServiceI data;
	private static AsproTable table;
	/**
	 * Filled in insertion order, so index 0 is R1 or P1; value() and valuesOf() address entries by
	 * these indexes, not by idents.
	 */
	private static final List<Register> registers = new ArrayList<Register>();
	private static final List<Profil> profiles = new ArrayList<Profil>();

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		table = new AsproTable();
		table.setName("tab1");
		// Inserted first, because the registers, profiles and values below all copy
		// table.getIdent_table().
		data.insert(table);
		for (String name : new String[] { "R1", "R2", "R3" }) {
			Register r = new Register();
			r.setIdent_table(table.getIdent_table());
			r.setName(name);
			data.insert(r);
			registers.add(r);
		}
		for (String name : new String[] { "P1", "P2" }) {
			Profil p = new Profil();
			p.setIdent_table(table.getIdent_table());
			p.setName(name);
			data.insert(p);
			profiles.add(p);
		}
		// R1 holds 7 for P1 and 9 for P2, and R2 holds 2 and 4; R3 stays empty for the operation
		// test.
		value(0, 0, "7");
		value(0, 1, "2");
		value(1, 0, "9");
		value(1, 1, "4");
		Node root = planner.model.getProject();
		Node node = new Node();
		node.setName("tab1");
		node.setType("table");
		node.setParentId(root.getId());
		// The node returned by insert is kept, because its id becomes the parent of the
		// properties.
		node = (Node) data.insert(node);
		List<Property> properties = new ArrayList<Property>(Arrays.asList(
				new Property("id_oracle", "" + table.getIdent_table(), "string", ".internal"),
				new Property("subtype", "profiles", "string", ".internal")));
		for (Property p : properties) {
			p.setParentId(node.getId());
		}
		// One call inserts both properties: the table ident and the subtype "profiles".
		data.insert(properties);
	}

	private static void value(int profile, int register, String v) {
		GValue value = new GValue();
		value.setIdent_table(table.getIdent_table());
		value.setIdent_profile(profiles.get(profile).getIdent_profile());
		value.setIdent_register(registers.get(register).getIdent_register());
		value.setValue(v);
		data.insert(value);
	}

	@AfterAll
	static void stop() throws Exception {
		// Null when start() failed before the client was opened.
		if (planner != null) {
			planner.stop();
		}
	}

	/**
	 * Uses the same java binary and classpath, sets PLANNER_HOME to the test client's home and
	 * MASPROC_NUM=1, then appends args. Standard error is merged into the output. Closing stdin
	 * after the commands ends the program's input. The output is read to end of stream before
	 * waitFor, and the 60-second timeout reports that output if it fails.
	 */
	private static String run(String commands, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-DPLANNER_HOME=" + PlannerTestClient.home, "-DMASPROC_NUM=1",
				GeoMaspro.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(commands.getBytes(StandardCharsets.UTF_8));
		}
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		return out;
	}

	private static Map<String, String> valuesOf(int register) {
		Map<String, String> values = new TreeMap<String, String>();
		// Each value under the register is labelled P1 when its profile ident matches profile 0,
		// and P2 otherwise.
		for (Object o : data.loadKids(registers.get(register), GValue.class)) {
			GValue v = (GValue) o;
			values.put(v.getIdent_profile() == profiles.get(0).getIdent_profile() ? "P1" : "P2", v.getValue());
		}
		return values;
	}

	@Test
	void operationOnEachProfileOfTheTable() throws Exception {
		// With * taken first, P1 gives 7 + 2 * 2 = 11 and P2 gives 9 + 4 * 2 = 17, written to R3.
		String out = run("mp P1 P2\no R3 = R1 + R2 * 2\nq\n", "rmi://localhost:1552/GeoServer/" + planner.project + "/tab1");
		assertTrue(out.contains("GeoMaspro quit session"), out);
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("P1", "11");
		expected.put("P2", "17");
		assertEquals(expected, valuesOf(2), out);
	}

	@Test
	void aValueTheServerRefusesIsReportedAsNotWritten() throws Exception {
		// longer than the 255 characters a value holds in the database
		String out = run("mp P1 P2\ncr 2 " + "A".repeat(300) + "\nq\n", "rmi://localhost:1552/GeoServer/" + planner.project + "/tab1");
		// A 300-character value is longer than the column allows, so the write fails, the failure
		// is reported, and R2 keeps its setup values 2 and 4.
		assertTrue(out.contains("Cannot update table values"), out);
		Map<String, String> unchanged = new TreeMap<String, String>();
		unchanged.put("P1", "2");
		unchanged.put("P2", "4");
		assertEquals(unchanged, valuesOf(1), out);
	}

	@Test
	void connectionWithThePortAfterAnAtSign() throws Exception {
		// The same session, with '@' instead of ':' before the port; it only has to reach the quit
		// message.
		String out = run("mp P1 P2\no R3 = R1 + R2 * 2\nq\n", "rmi://localhost@1552/GeoServer/" + planner.project + "/tab1");
		assertTrue(out.contains("GeoMaspro quit session"), out);
	}

	@Test
	void unknownTableEndsWithItsCode() throws Exception {
		// Built without MASPROC_NUM, and stdin is closed before any command is sent; a table name
		// absent from the project must end the process with exit code 23.
		List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-DPLANNER_HOME=" + PlannerTestClient.home, GeoMaspro.class.getName(),
				"rmi://localhost:1552/GeoServer/" + planner.project + "/nosuch");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		assertEquals(23, p.exitValue(), out);
	}
}
