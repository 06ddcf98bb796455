/*
 * Drives MasproParser over an in-memory table to check how operation commands evaluate register
 * expressions for each profile and what they write back. Table implements AsproTableHandlerI with
 * two profiles, five registers and a list of values. It records only the values passed as inserts
 * to modifyTableValues, keyed as P<profile>.R<register>; every other write or lock hook does
 * nothing. data() builds a MasproData with every profile selected, and each test then parses or
 * processes command lines and calls onQuit before reading the recorded writes.
 */
package ru.telbeza.planner.maspro.parser.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.maspro.parser.AsproTableHandlerI;
import ru.telbeza.planner.maspro.parser.MasproData;
import ru.telbeza.planner.maspro.parser.MasproParser;

class OperationCommandTest {

	/** Table of two profiles and registers R1..R5; R4 and R5 hold no values. */
	static class Table implements AsproTableHandlerI {
		/**
		 * Idents are 1-based to match loadProfiles and loadRegisters; R2 holds 7 for P1 and 9 for
		 * P2, and R3 holds 2 and 4.
		 */
		final List<GValue> values = new ArrayList<GValue>();
		/**
		 * Sorted by key; updates and deletes passed to modifyTableValues never reach it.
		 */
		final Map<String, String> written = new TreeMap<String, String>();

		Table() {
			value(1, 2, "7");
			value(1, 3, "2");
			value(2, 2, "9");
			value(2, 3, "4");
		}

		private void value(int profile, int register, String v) {
			GValue value = new GValue();
			value.setIdent_profile(profile);
			value.setIdent_register(register);
			value.setValue(v);
			values.add(value);
		}

		public List loadProfiles() {
			List<Profil> profiles = new ArrayList<Profil>();
			for (int i = 1; i <= 2; i++) {
				Profil p = new Profil();
				p.setIdent_profile(i);
				p.setName("P" + i);
				profiles.add(p);
			}
			return profiles;
		}

		public List loadRegisters() {
			List<Register> registers = new ArrayList<Register>();
			for (int i = 1; i <= 5; i++) {
				Register r = new Register();
				r.setIdent_register(i);
				r.setName("R" + i);
				registers.add(r);
			}
			return registers;
		}

		/**
		 * Filters values by register ident, so R4 and R5 give an empty list unless a test added
		 * values.
		 */
		public List loadRegisterValues(Object register) {
			List<GValue> list = new ArrayList<GValue>();
			for (GValue v : values)
				if (v.getIdent_register() == ((Register) register).getIdent_register())
					list.add(v);
			return list;
		}

		public List loadProfilValues(Object profil) {
			List<GValue> list = new ArrayList<GValue>();
			for (GValue v : values)
				if (v.getIdent_profile() == ((Profil) profil).getIdent_profile())
					list.add(v);
			return list;
		}

		/**
		 * Returns the first entry of the given list that belongs to the profile, or null when the
		 * profile has none.
		 */
		public GValue getValue(Profil profile, Register register, List<GValue> registerValues) {
			for (GValue v : registerValues)
				if (v.getIdent_profile() == profile.getIdent_profile())
					return v;
			return null;
		}

		public void modifyTableValues(ArrayList<GValue> update, ArrayList<GValue> insert, ArrayList<GValue> delete,
				String user) {
			for (GValue v : insert)
				written.put("P" + v.getIdent_profile() + ".R" + v.getIdent_register(), v.getValue());
		}

		/**
		 * At most two decimals with US symbols whatever the default locale, so 2.5 prints as "2.5"
		 * and 8.0 as "8".
		 */
		public DecimalFormat getFormat() {
			return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		}

		/**
		 * Returns 0 for any request; no session or lock state is kept.
		 */
		public int openMasproSession(String user, boolean lockCommons, boolean lockAllProfiles, ArrayList profiles) {
			return 0;
		}

		public void closeMasproSession(String user) {
		}

		public AsproTable getParameter() {
			return null;
		}

		public void setFormat(DecimalFormat format) {
		}

		public List loadCommons() {
			return new ArrayList();
		}

		public void updateCommon(Common common) {
		}

		public HashMap getSelectedListOfCommons(ArrayList commons) {
			return new HashMap();
		}

		public void reserveCommons(ArrayList commons, String user) {
		}

		public void unlockCommons(List commons, String user) {
		}
	}

	private static MasproData data(Table table) {
		MasproData data = new MasproData(table, "test");
		data.initData();
		// Selects all profiles up front, so commands apply to P1 and P2 without a selection
		// command.
		data.getCurrentProfiles().putAll(data.getWholeProfiles());
		return data;
	}

	@Test
	void evaluatesWithRegisterValuesOfEachProfile() {
		Table table = new Table();
		MasproData data = data(table);
		// P1: 7 / 2 gives 3 and (7 + 1) : 4 gives 2. P2: 9 / 4 gives 2 and (9 + 1) : 4 gives 2.5.
		MasproParser parser = new MasproParser(new String[] { "o R4 = R2 / R3", "o R5 = (R2 + 1) : 4" }, data);
		assertTrue(parser.parse());
		assertTrue(parser.process());
		data.onQuit();
		// "/" truncates (7/2 gives 3), ":" divides
		assertEquals("3", table.written.get("P1.R4"));
		assertEquals("2", table.written.get("P2.R4"));
		assertEquals("2", table.written.get("P1.R5"));
		assertEquals("2.5", table.written.get("P2.R5"));
	}

	@Test
	void reportsUnknownNames() {
		MasproParser parser = new MasproParser(new String[] { "o R4 = R2 + R9" }, data(new Table()));
		assertFalse(parser.parse());
		// The errors recorded for the first command line are matched by their text.
		assertTrue(parser.getErrors(0).toString().contains("register R9 does not exist"), "" + parser.getErrors(0));

		// R5 exists but has no value: the parser names it as unrecognized and the operation writes nothing.
		Table table = new Table();
		MasproData data = data(table);
		parser = new MasproParser(new String[] { "o R4 = R2 + R5" }, data);
		// Here process is called without parse and still reports success.
		assertTrue(parser.process());
		data.onQuit();
		assertTrue(table.written.isEmpty(), "" + table.written);
	}

	@Test
	void ordersOnARegisterOnlySomeProfilesHold() {
		Table table = new Table();
		// Only P2 holds R4, with value 5; after tp 4, both profiles stay in the whole set and R5 =
		// R2 + 1 gives 8 and 10.
		table.value(2, 4, "5");
		MasproData data = data(table);
		MasproParser parser = new MasproParser(new String[] { "tp 4", "o R5 = R2 + 1" }, data);
		assertTrue(parser.process());
		data.onQuit();
		assertEquals(2, data.getWholeProfiles().size());
		assertEquals("8", table.written.get("P1.R5"));
		assertEquals("10", table.written.get("P2.R5"));
	}

	@Test
	void aProfileWithoutTheRegisterValueGetsNoResultOfTheProfileBefore() {
		Table table = new Table();
		// Only P1 holds R4, with value 5, so P1 gets R5 = 6 and P2 must get no R5 at all, not a
		// value carried over from P1.
		table.value(1, 4, "5");
		MasproData data = data(table);
		MasproParser parser = new MasproParser(new String[] { "o R5 = R4 + 1" }, data);
		assertTrue(parser.process());
		data.onQuit();
		assertEquals("6", table.written.get("P1.R5"));
		assertEquals(null, table.written.get("P2.R5"), "" + table.written);
	}

	@Test
	void writesNothingWhenTheEvaluationFails() {
		Table table = new Table();
		MasproData data = data(table);
		// ABC names no register, so the run ends with a warning and no value written.
		MasproParser parser = new MasproParser(new String[] { "o R4 = R2 + ABC" }, data);
		parser.process();
		data.onQuit();
		assertTrue(table.written.isEmpty(), "" + table.written);
		assertTrue(parser.hasWarning());
	}

	@Test
	void eachAssignmentOfACommaSeparatedOperationWritesItsOwnTarget() {
		Table table = new Table();
		MasproData data = data(table);
		// Each assignment writes its own register: R4 gets 7 + 1 = 8 and 9 + 1 = 10, and R5 gets 2
		// * 2 = 4 and 4 * 2 = 8.
		MasproParser parser = new MasproParser(new String[] { "o R4 = R2 + 1, R5 = R3 * 2" }, data);
		assertTrue(parser.parse(), "" + parser.getErrorListing());
		assertTrue(parser.process());
		data.onQuit();
		assertEquals("8", table.written.get("P1.R4"));
		assertEquals("10", table.written.get("P2.R4"));
		assertEquals("4", table.written.get("P1.R5"));
		assertEquals("8", table.written.get("P2.R5"));
	}
}
