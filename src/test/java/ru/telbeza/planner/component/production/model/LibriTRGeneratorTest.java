package ru.telbeza.planner.component.production.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.MaskManager;

/**
 * Generating a Libri file (INPTR) for the tapes of a tapes table whose flag (register 20) lies
 * in the limits given, as the libri generator window does.
 */
class LibriTRGeneratorTest {

	private static PlannerTestClient planner;
	private static DataServiceI data;
	private static Node process;
	private static Node model;
	private static Node table;
	private static AsproTable tapes;
	private static File libris;
	/** Tapes of no process, by name, grouped by their R3 value for INMRG. */
	private static Map<String, Profil> grouped = new HashMap<String, Profil>();

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		ProjectModel pm = planner.model;
		process = pm.addNode(pm.getProject(), "process", 10, 10);
		model = pm.addNodeFileWidth(process, "model1", new File(planner.projectDir, "model1").getPath(), "", 10, 40,
				90, 25);
		planner.databaseId(process);
		planner.databaseId(model);
		AsproTable profiles = new AsproTable();
		profiles.setName("tab1");
		data.insert(profiles);
		table = tableNode("tab1", profiles, "profiles");

		tapes = new AsproTable();
		tapes.setName("tapes");
		data.insert(tapes);
		tableNode("tapes", tapes, "tapes");
		Register r2 = register("R2");
		Register r20 = register("R20");
		String[][] rows = { { "T0100", "1" }, { "T0101", "5" }, { "T0102", "6" }, { "T0104", "9" } };
		for (String[] row : rows) {
			Profil p = tape(row[0]);
			value(p, r2, "proc1");
			value(p, r20, row[1]);
		}
		// a group of one tape whose name has no numeric tail, and a group of two whose tails start at unlike offsets
		Register r3 = register("R3");
		String[][] groups = { { "TAPE", "L1" }, { "T1", "L2" }, { "TT2", "L2" } };
		for (String[] row : groups) {
			Profil p = tape(row[0]);
			value(p, r3, row[1]);
			grouped.put(row[0], p);
		}
		// a tape of each of the words of registers 7, 10 and 13, whose limits (the next two registers) are 1 and 10
		String[][] words = { { "W7", "R7", "R8", "R9" }, { "W10", "R10", "R11", "R12" }, { "W13", "R13", "R14", "R15" } };
		for (String[] word : words) {
			Profil p = tape(word[0]);
			value(p, r2, "proc1");
			value(p, register(word[1]), "1");
			value(p, register(word[2]), "1");
			value(p, register(word[3]), "10");
		}
		libris = new File(planner.ctx.getPathManager().getLibriPath(process));
		libris.mkdirs();
	}

	private static Node tableNode(String name, AsproTable t, String subtype) {
		Node node = new Node();
		node.setName(name);
		node.setType("table");
		node.setParentId(process.getId());
		node = (Node) data.insert(node);
		List<Property> properties = new ArrayList<Property>(Arrays.asList(
				new Property("id_oracle", "" + t.getIdent_table(), "string", ".internal"),
				new Property("subtype", subtype, "string", ".internal")));
		for (Property p : properties) {
			p.setParentId(node.getId());
		}
		data.insert(properties);
		return node;
	}

	/** A new tape of that name in the tapes table. */
	private static Profil tape(String name) {
		Profil p = new Profil();
		p.setIdent_table(tapes.getIdent_table());
		p.setName(name);
		data.insert(p);
		return p;
	}

	private static Register register(String name) {
		Register r = new Register();
		r.setIdent_table(tapes.getIdent_table());
		r.setName(name);
		data.insert(r);
		return r;
	}

	private static void value(Profil p, Register r, String v) {
		GValue value = new GValue();
		value.setIdent_table(tapes.getIdent_table());
		value.setIdent_profile(p.getIdent_profile());
		value.setIdent_register(r.getIdent_register());
		value.setValue(v);
		data.insert(value);
	}

	@AfterAll
	static void stop() throws Exception {
		if (planner != null) {
			planner.stop();
		}
	}

	@Test
	void libriListsTheTapesOfTheFlagLimits() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProcessManager mgr = new ProcessManager(planner.ctx, process, table, Collections.singletonList(model));
			TapesModel tapesModel = new TapesModel(planner.ctx, mgr);
			Vector<String> words = new Vector<String>(Arrays.asList("Reg 20", "2", "6", "Flag", ""));
			new LibriTRGenerator(planner.ctx, tapes, tapesModel, "model1", 0, LibriTRGenerator.LEVEL_ALTAIR, "lib1.lib",
					"1", false, "proc1", "ABC", words, "", null);
			File libri = new File(libris, "lib1.lib");
			assertTrue(libri.exists(), libris + ": " + Arrays.toString(libris.list()));
			String text = new String(Files.readAllBytes(libri.toPath()), StandardCharsets.UTF_8);
			assertEquals("PREFIX=T, (ABC101-ABC102),1,", text.trim());
		});
	}

	/** Two words whose tapes have none in common, then a third word, select no tape, where the third word's were taken. */
	@Test
	void wordsWithNoTapeInCommonSelectNoTape() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProcessManager mgr = new ProcessManager(planner.ctx, process, table, Collections.singletonList(model));
			Vector<String> selected = new Vector<String>(Arrays.asList("Reg 20", "2", "6", "Flag", ""));
			LibriTRGenerator generator = new LibriTRGenerator(planner.ctx, tapes, new TapesModel(planner.ctx, mgr),
					"model1", 0, LibriTRGenerator.LEVEL_ALTAIR, "lib5.lib", "1", false, "proc1", "ABC", selected, "", null);
			// the generator selects on the words it was given, as they are when it is asked
			selected.clear();
			selected.addAll(Arrays.asList("Word 7", "1", "10", "wordA", "", "Word 10", "1", "10", "wordB", "",
					"Word 13", "1", "10", "wordC", ""));
			assertEquals(List.of(), generator.createParameters(LibriTRGenerator.LEVEL_ALTAIR));
		});
	}

	/** Two tape names whose tails never both parse at one offset give no range, and the search ends. */
	@Test
	void rangesOfTapesWithUnlikePrefixesEnd() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProcessManager mgr = new ProcessManager(planner.ctx, process, table, Collections.singletonList(model));
			LibriTRGenerator generator = new LibriTRGenerator(planner.ctx, tapes, new TapesModel(planner.ctx, mgr),
					"model1", 0, LibriTRGenerator.LEVEL_ALTAIR, "lib3.lib", "1", false, "proc1", "ABC",
					new Vector<String>(Arrays.asList("Reg 20", "2", "6", "Flag", "")), "", null);
			Vector<Profil> names = new Vector<Profil>();
			for (String name : new String[] { "T1", "TT2" }) {
				Profil p = new Profil();
				p.setName(name);
				names.add(p);
			}
			assertTrue(generator.getRangeTapesForINPTR(names, "ABC").isEmpty());
		});
	}

	/** An R3 group of one tape whose name has no numeric tail gives no INMRG range, and the search ends. */
	@Test
	void mergeRangesOfATapeWithNoNumberEnd() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			assertTrue(mergeGenerator().getRangeTapesForINMRG(new Vector<Profil>(List.of(grouped.get("TAPE"))), "ABC")
					.isEmpty());
		});
	}

	/** An R3 group of two tapes whose tails start at unlike offsets gives no INMRG range, and the search ends. */
	@Test
	void mergeRangesOfTapesWithUnlikePrefixesEnd() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			assertTrue(mergeGenerator().getRangeTapesForINMRG(
					new Vector<Profil>(List.of(grouped.get("T1"), grouped.get("TT2"))), "ABC").isEmpty());
		});
	}

	/** A generator over the tapes table, whose INPTR libri of the flag limits is written on creation. */
	private static LibriTRGenerator mergeGenerator() {
		ProcessManager mgr = new ProcessManager(planner.ctx, process, table, Collections.singletonList(model));
		return new LibriTRGenerator(planner.ctx, tapes, new TapesModel(planner.ctx, mgr), "model1", 0,
				LibriTRGenerator.LEVEL_ALTAIR, "lib4.lib", "1", false, "proc1", "ABC",
				new Vector<String>(Arrays.asList("Reg 20", "2", "6", "Flag", "")), "", null);
	}

	/** Tapes > Generate libri on the production board: the dialog's OK writes the libri file. */
	@Test
	void generateLibriDialogWritesTheFile() throws Exception {
		Assumptions.assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		// a profile of the board's table, selected in the board; inserted first, so that its message has
		// come before the board opens (a later one reloads the board's rows and drops the selection)
		Profil line = new Profil();
		line.setIdent_table(planner.databaseId(table));
		line.setName("L1");
		data.insert(line);
		// the board asks the job manager through rpipe (stubs/cluster on PATH, LOGGER set);
		// it lists the tapes tables of the project's root
		Node rootTapes = tableNode("tapes", tapes, "tapes");
		rootTapes.setParentId(planner.model.getProject().getId());
		data.update(rootTapes);
		assertTrue(PlannerTestClient.await(() -> planner.model.getProjectData().getTableTapes().size() == 1));
		String mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		SwingUtilities.invokeAndWait(() -> {
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(planner.ctx, new JFrame(), process, table, List.of(model), mask);
			view.setVisible(true);
			((ProductionBoardController) view.getPrBoardView().getController()).init();
		});
		assertTrue(PlannerTestClient.await(() -> named("GENERATE_tapes") != null));
		assertTrue(PlannerTestClient.await(() -> ((JTable) named("JOBS_TABLE")).getRowCount() == 1));
		SwingUtilities.invokeAndWait(() -> ((JTable) named("JOBS_TABLE")).selectAll());
		AbstractButton item = (AbstractButton) named("GENERATE_tapes");
		SwingUtilities.invokeLater(item::doClick);
		assertTrue(PlannerTestClient.await(() -> named("FILENAME_TEXT") != null));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named("FILENAME_TEXT")).setText("lib2.lib");
			((JTextField) named("FILE_NUMBER_TEXT")).setText("1");
			((JTextField) named("MIN_FLAG_TEXT")).setText("2");
			((JTextField) named("MAX_FLAG_TEXT")).setText("6");
			((AbstractButton) named("ALTAIR_BUTTON")).setSelected(true);
		});
		SwingUtilities.invokeLater(((AbstractButton) find(named("FILENAME_TEXT"),
				x -> x instanceof JButton && "OK".equals(((JButton) x).getText())))::doClick);
		assertTrue(PlannerTestClient.await(() -> new File(libris, "lib2.lib").exists()), Arrays.toString(libris.list()));
	}

	private static Component named(String name) {
		return PlannerClientTestBase.inWindows(x -> name.equals(x.getName()));
	}

	/** The component of the window of c that p takes. */
	private static Component find(Component c, Predicate<Component> p) {
		return PlannerClientTestBase.find(SwingUtilities.getWindowAncestor(c), p);
	}
}
