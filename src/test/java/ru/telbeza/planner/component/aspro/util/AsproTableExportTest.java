/*
 * Checks AsproTableExport.buildExportDataFromAspro on entities built in memory, with no server. It
 * joins commons, profiles, registers and values into a DataTransfer, matching each value to its
 * cell by its profile and register ids. The first test checks the header order and the rows: a
 * COMMON row, then one row per profile, with an empty cell where no value exists. The second test
 * builds the same kind of table with "|" as the separator and expects the same cells, plus the
 * titles, info and header size.
 */
package ru.telbeza.planner.component.aspro.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * Export of an aspro table: a header cell a common parameter and a register, a COMMON row with the
 * values of the commons, then a row a profile with its value of each register (empty if none).
 */
class AsproTableExportTest {

	@Test
	void exportsCommonsThenOneRowAProfile() {
		Common common = new Common();
		common.setName("C7");
		common.setDescription("depth");
		common.setValue("12");
		Register r1 = register(1, "R1", "first");
		Register r2 = register(2, "R2", "second");
		Profil p1 = new Profil();
		p1.setIdent_profile(10);
		Profil p2 = new Profil();
		p2.setIdent_profile(20);

		// Profile 10 has values for both registers, but profile 20 has a value only for register
		// 2. This leaves a gap in profile 20's first cell.
		DataTransfer export = AsproTableExport.buildExportDataFromAspro("t.csv", List.of(common), List.of(p1, p2),
				List.of(r1, r2), List.of(value(10, 1, "a"), value(10, 2, "b"), value(20, 2, "d")), ";");

		String header = export.getHeader().toString();
		// The check uses the position of each description in the header text: the common comes
		// first, then the registers in list order. The header is passed as the message so a
		// failure shows it.
		assertTrue(header.indexOf("depth") < header.indexOf("first") && header.indexOf("first") < header.indexOf("second"),
				header);
		String[] rows = export.getDataRows();
		// There is one COMMON row plus one row per profile, so 1 + 2 = 3.
		assertEquals(3, rows.length);
		assertArrayEquals(new String[] { "COMMON", "12" }, export.getDataCells(rows[0]));
		assertArrayEquals(new String[] { "a", "b" }, export.getDataCells(rows[1]));
		// Profile 20 has no value for register 1, so that cell is an empty string rather than
		// missing.
		assertArrayEquals(new String[] { "", "d" }, export.getDataCells(rows[2]));
	}

	@Test
	void aPipeSeparatorIsTakenLiterally() {
		Common common = new Common();
		common.setName("C7");
		common.setDescription("depth");
		common.setValue("12");
		Profil p1 = new Profil();
		p1.setIdent_profile(10);

		DataTransfer export = AsproTableExport.buildExportDataFromAspro("t.csv", List.of(common), List.of(p1),
				List.of(register(1, "R1", "first"), register(2, "R2", "second")),
				List.of(value(10, 1, "a"), value(10, 2, "b")), "|");

		assertArrayEquals(new String[] { "depth", "first", "second" }, export.getTitlesArray());
		// The info row holds the common's name, then each register's ident as text. The titles row
		// holds the descriptions.
		assertArrayEquals(new String[] { "C7", "1", "2" }, export.getInfoArray());
		// The header has one cell for the common and one for each of the two registers, so 1 + 2 =
		// 3.
		assertEquals(3, export.getHeaderSize());
		String[] rows = export.getDataRows();
		assertArrayEquals(new String[] { "COMMON", "12" }, export.getDataCells(rows[0]));
		assertArrayEquals(new String[] { "a", "b" }, export.getDataCells(rows[1]));
	}

	private static Register register(int id, String name, String description) {
		Register r = new Register();
		r.setIdent_register(id);
		r.setName(name);
		r.setDescription(description);
		return r;
	}

	/**
	 * A value is matched to its cell only by these two ids; the value text is what the export
	 * writes.
	 */
	private static GValue value(int profile, int register, String v) {
		GValue g = new GValue();
		g.setIdent_profile(profile);
		g.setIdent_register(register);
		g.setValue(v);
		return g;
	}
}
