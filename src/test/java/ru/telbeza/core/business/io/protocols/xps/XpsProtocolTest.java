/*
 * Checks that XPS data bases list and delete what the project's dictionary tables hold. Each test
 * opens XpsStandIn in a temp dir and inserts rows over JDBC. versions holds id, name and type.
 * tables points to a version through versid, and tabidents links an ident to a table. The JDBC
 * statement and connection close before projectP1 builds the base, and the test then checks what
 * listing or deleting returns.
 */
package ru.telbeza.core.business.io.protocols.xps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * An XPS project on the shipped PostgreSQL stand-in (stubs/xps): the manager account named in
 * $XPSROOT/data/config.xps finds the project's account in projects/xpssite, and the project's horizons are
 * listed from its dictionary tables as the board's filter asks for them (by the type's label).
 */
class XpsProtocolTest {

	@TempDir
	Path dir;

	@Test
	void listsTheHorizonsOfAProject() throws Exception {
		// Closing XpsStandIn at the end of the block ends each test's project, so tests share no
		// rows.
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			try (Connection con = xps.project(); Statement st = con.createStatement()) {
				// Version 1 ('interp') is of type HZ and version 2 ('vel') of type VI.
				st.execute("insert into versions values (1, 'interp', 'HZ'), (2, 'vel', 'VI')");
				st.execute("insert into tables (tablid, versid, domain, type, name) values (10, 1, '2D', 'HZ', 'top'), "
						+ "(20, 2, '2D', 'VI', 'rms')");
				st.execute("insert into idents values (7, 'line7'), (8, 'line8')");
				// Ident 7 links to table 10 (HZ) and table 20 (VI), and ident 8 links only to
				// table 10. A horizon listing should therefore give ortabid 1 and 2 and leave out
				// 3.
				st.execute("insert into tabidents (ortabid, idenid, tablid, nrows, tbsze, cuser, cclient, ctime, uuser, "
						+ "uclient, utime) values (1, 7, 10, 40, 160, 'ivan', 'app', 1000000000, 'olga', 'app', 1000000100), "
						+ "(2, 8, 10, 60, 240, 'ivan', 'app', 1000000000, 'ivan', 'app', 1000000000), "
						+ "(3, 7, 20, 5, 20, 'ivan', 'app', 1000000000, 'ivan', 'app', 1000000000)");
			}
			DataBase db = projectP1();
			// the board's filter holds the type label
			XpsDBFilter filter = new XpsDBFilter();
			// The type is matched by its label "Horizons", not by the code "HZ" stored in the
			// tables.
			filter.setProperty(XpsDataDescription.DATA_TYPE_KEY, new OperatorValue<>(Comparators.EQUAL_TO, "Horizons"));
			Status status = new Status();
			List<DataDescription> horizons = db.getCompleteContents(filter.getDBRequest(), status);
			assertTrue(status.isOK(), status.getShortMsg());
			// Two results: both links of table 10, one for each ident.
			assertEquals(2, horizons.size());
			DataDescription line7 = horizons.stream().filter(d -> "line7".equals(d.getIdent())).findFirst().get();
			// The version name reaches the result through table 10's versid, which is version 1.
			assertEquals("interp", line7.getVersion());
			// 40 is the nrows value of line7's link to table 10.
			assertEquals(40, line7.getProperty("Number of records"));
			// "Last user" comes from uuser, which differs from cuser only in this row.
			assertEquals("olga", line7.getProperty("Last user"));
			// The project is the location given to the config in projectP1.
			assertEquals("P1", line7.getProperty("Project"));
		}
	}

	@Test
	void deletingAnIdentRemovesItsLinksToEveryTable() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			try (Connection con = xps.project(); Statement st = con.createStatement()) {
				st.execute("insert into versions values (1, 'interp', 'HZ'), (2, 'vel', 'VI')");
				st.execute("insert into tables (tablid, versid, domain, type, name) values (10, 1, '2D', 'HZ', 'top'), "
						+ "(20, 2, '2D', 'VI', 'rms')");
				st.execute("insert into idents values (7, 'line7')");
				// Ident 7 is linked to tables of two different types, so the delete must reach
				// both.
				st.execute("insert into tabidents (ortabid, idenid, tablid) values (1, 7, 10), (3, 7, 20)");
			}
			XpsDataBase db = (XpsDataBase) projectP1();
			// deleteIdent is expected to return 0 here, and then no tabidents row may remain for
			// idenid 7.
			assertEquals(0, db.deleteIdent("line7"));
			try (Connection con = xps.project(); Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select count(*) from tabidents where idenid = 7")) {
				// count(*) always yields exactly one row, but the cursor must be moved onto it
				// before getInt.
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}

	@Test
	void aRepeatedListingAppliesItsOwnFilter() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			try (Connection con = xps.project(); Statement st = con.createStatement()) {
				st.execute("insert into versions values (1, 'interp', 'HZ')");
				st.execute("insert into tables (tablid, versid, domain, type, name) values (10, 1, '2D', 'HZ', 'top')");
				st.execute("insert into idents values (7, 'line7'), (8, 'line8')");
				// Only uuser is filled, so it is the one property that can tell the two links
				// apart.
				st.execute("insert into tabidents (ortabid, idenid, tablid, uuser) values (1, 7, 10, 'olga'), (2, 8, 10, 'ivan')");
			}
			DataBase db = projectP1();
			XpsDBFilter filter = new XpsDBFilter();
			filter.setProperty(XpsDataDescription.DATA_TYPE_KEY, new OperatorValue<>(Comparators.EQUAL_TO, "Horizons"));
			assertEquals(2, db.getCompleteContents(filter.getDBRequest(), new Status()).size());
			// The same filter gets a second property. getDBRequest is called again, so the second
			// listing must narrow from 2 to 1.
			filter.setProperty("Last user", new OperatorValue<>(Comparators.EQUAL_TO, "olga"));
			assertEquals(1, db.getCompleteContents(filter.getDBRequest(), new Status()).size());
		}
	}

	@Test
	void listsHorizonsAndVelocitiesOfOneVersion() throws Exception {
		try (XpsStandIn xps = new XpsStandIn(dir)) {
			try (Connection con = xps.project(); Statement st = con.createStatement()) {
				// The name 'interp' is shared by an HZ version and a VI version, and 'old' is a
				// second VI version.
				st.execute("insert into versions values (1, 'interp', 'HZ'), (2, 'interp', 'VI'), (3, 'old', 'VI')");
				st.execute("insert into tables (tablid, versid, domain, type, name) values (10, 1, '2D', 'HZ', 'top'), "
						+ "(20, 2, '2D', 'VI', 'rms'), (30, 3, '2D', 'VI', 'rms')");
				st.execute("insert into idents values (7, 'line7')");
				st.execute("insert into tabidents (ortabid, idenid, tablid) values (1, 7, 10), (2, 7, 20), (3, 7, 30)");
			}
			DataBase db = projectP1();
			Status status = new Status();
			// "VI||HZ" accepts either type. With the version "interp", tables 10 and 20 match and
			// table 30 ('old') does not, which gives 2.
			List<DataDescription> found = db.getCompleteContents(DBRequest.fromTypeAndVersion("VI||HZ", "interp"), status);
			assertTrue(status.isOK(), status.getShortMsg());
			assertEquals(2, found.size());
		}
	}

	/** The data base of the stand-in's project P1. */
	private static DataBase projectP1() throws Exception {
		// Each call builds a new base from the location alone.
		XpsDBConfig cfg = new XpsDBConfig();
		cfg.setLocation("P1");
		return IOBuilder.instance().buildDataBase(cfg);
	}
}
