package ru.telbeza.core.business.io.protocols.xps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * An XPS project on PostgreSQL: the manager account named in $XPSROOT/data/config.xps finds the project's
 * account in projects/xpssite, and the project's horizons are listed from its dictionary tables.
 * Needs PLANNER_TEST_DB_HOST (see PlannerServerTest); a database and an account are made for the test.
 */
class XpsProtocolTest {

	@TempDir
	Path dir;

	private String host, port, admin, base, account;

	private Connection connect(String db, String user) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + db, user, user);
	}

	@AfterEach
	void dropDatabase() throws Exception {
		System.clearProperty("XPSROOT");
		if (base == null)
			return;
		try (Connection con = connect(System.getenv().getOrDefault("PLANNER_TEST_DB_NAME", "planner"), admin);
				Statement st = con.createStatement()) {
			st.execute("drop database if exists " + base + " with (force)");
			st.execute("drop role if exists " + account);
		}
	}

	@Test
	void listsTheHorizonsOfAProject() throws Exception {
		host = System.getenv("PLANNER_TEST_DB_HOST");
		Assumptions.assumeTrue(host != null, "PLANNER_TEST_DB_HOST not set");
		port = System.getenv().getOrDefault("PLANNER_TEST_DB_PORT", "5432");
		admin = System.getenv().getOrDefault("PLANNER_TEST_DB_USER", "planner");
		String suffix = Long.toString(System.nanoTime() % 1000000000L);
		base = "xpstest" + suffix;
		account = "xps" + suffix;
		try (Connection con = connect(System.getenv().getOrDefault("PLANNER_TEST_DB_NAME", "planner"), admin);
				Statement st = con.createStatement()) {
			st.execute("create role " + account + " login password '" + account + "'");
			st.execute("create database " + base + " owner " + account);
		}
		try (Connection con = connect(base, account); Statement st = con.createStatement()) {
			// manager tables
			st.execute("create table xpssite (namesit varchar(32), host varchar(64), xpsbase varchar(32), lsnport integer)");
			st.execute("create table projects (project varchar(32), namesit varchar(32), xpsaccount varchar(32), xpspassword varchar(32))");
			// project dictionary
			st.execute("create table versions (versid integer, type varchar(8), version varchar(32))");
			st.execute("create table tables (tablid integer, versid integer, domain varchar(8), type varchar(16), name varchar(32), istable char(1))");
			st.execute("create table attriviews (tablid integer, attrid integer)");
			st.execute("create table attributes (attrid integer)");
			st.execute("create table idents (idenid integer, ident varchar(32))");
			st.execute("create table vectors (attrid integer, idenid integer, vlength integer, vsize integer, cuser varchar(16), "
					+ "cclient varchar(16), ctime bigint, uuser varchar(16), uclient varchar(16), utime bigint)");
			try (PreparedStatement ps = con.prepareStatement("insert into xpssite values ('s1', ?, ?, ?)")) {
				ps.setString(1, host);
				ps.setString(2, base);
				ps.setInt(3, Integer.parseInt(port));
				ps.execute();
			}
			try (PreparedStatement ps = con.prepareStatement("insert into projects values ('P1', 's1', ?, ?)")) {
				ps.setString(1, account);
				ps.setString(2, account);
				ps.execute();
			}
			st.execute("insert into versions values (1, 'HZ', 'interp'), (2, 'VI', 'vel')");
			st.execute("insert into tables values (10, 1, 'TIME', 'TIME', 'top', 'T'), (20, 2, 'TIME', 'VEL', 'rms', 'T')");
			st.execute("insert into attriviews values (10, 100), (20, 200)");
			st.execute("insert into attributes values (100), (200)");
			st.execute("insert into idents values (7, 'line7'), (8, 'line8')");
			st.execute("insert into vectors values (100, 7, 40, 160, 'ivan', 'app', 1000000000, 'olga', 'app', 1000000100), "
					+ "(100, 8, 60, 240, 'ivan', 'app', 1000000000, 'ivan', 'app', 1000000000), "
					+ "(200, 7, 5, 20, 'ivan', 'app', 1000000000, 'ivan', 'app', 1000000000)");
		}
		Files.createDirectories(dir.resolve("data"));
		Files.write(dir.resolve("data/config.xps"), List.of("# test site", "xps*server: " + host, "xps*base: " + base,
				"ora*listener: " + port, "xps*manager: " + account, "xps*password: " + account, "db*type: postgresql"));
		System.setProperty("XPSROOT", dir.toString());

		XpsDBConfig cfg = new XpsDBConfig();
		cfg.setLocation("P1");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> horizons = db.getCompleteContents(DBRequest.fromType("HZ"), status);
		assertTrue(status.isOK(), status.getShortMsg());
		assertEquals(2, horizons.size());
		DataDescription line7 = horizons.stream().filter(d -> "line7".equals(d.getIdent())).findFirst().get();
		assertEquals("interp", line7.getVersion());
		assertEquals(40, line7.getProperty("Number of records"));
		assertEquals("olga", line7.getProperty("Last user"));
		assertEquals("P1", line7.getProperty("Project"));
	}
}
