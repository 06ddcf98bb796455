/*
 * Sets up, for each use, a fresh PostgreSQL database holding the XPS manager schema and one
 * project P1. It writes a config.xps under the given root that points the XPS protocol at that
 * database, and sets XPSROOT last so readers find that file. Tests use it in try-with-resources.
 * The constructor creates the roles and the database, saveHorizon and horizon build and store
 * sample sets through the I/O builder, and close forgets P1's database and drops the database and
 * roles. Without PLANNER_TEST_DB_HOST, the constructor makes the test skipped rather than failed.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Assumptions;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * The shipped XPS stand-in (stubs/xps) loaded into a fresh database of the test server, as stubs/xps/load.sh does,
 * with a project P1 and $XPSROOT/data/config.xps pointing at it. Needs PLANNER_TEST_DB_HOST (see PlannerServerTest).
 */
public class XpsStandIn implements AutoCloseable {

	/**
	 * All three names share one suffix taken from nanoTime, so repeated runs get their own
	 * database and roles. For example, suffix 123456789 gives xps123456789, xpsm123456789 and
	 * x_123456789.
	 */
	public final String host, port, base, manager, account;
	private final String admin;

	public XpsStandIn(Path xpsroot) throws Exception {
		host = System.getenv("PLANNER_TEST_DB_HOST");
		// assumeTrue throws before any connection is tried, so a missing host skips the test.
		Assumptions.assumeTrue(host != null, "PLANNER_TEST_DB_HOST not set");
		port = System.getenv().getOrDefault("PLANNER_TEST_DB_PORT", "5432");
		admin = System.getenv().getOrDefault("PLANNER_TEST_DB_USER", "planner");
		// The modulo keeps the suffix to at most nine digits of the nanosecond clock.
		String suffix = Long.toString(System.nanoTime() % 1000000000L);
		base = "xps" + suffix;
		manager = "xpsm" + suffix;
		account = "x_" + suffix;
		// The roles and the new database are created over an admin connection to the server's own
		// test database. Each role gets its own name as password, which connect and config.xps
		// rely on.
		try (Connection con = connect(System.getenv().getOrDefault("PLANNER_TEST_DB_NAME", "planner"), admin);
				Statement st = con.createStatement()) {
			st.execute("create role " + manager + " login password '" + manager + "'");
			st.execute("create role " + account + " login password '" + account + "'");
			st.execute("create database " + base);
		}
		try (Connection con = connect(base, admin); Statement st = con.createStatement()) {
			// The manager schema is loaded as admin. The manager role's search_path is set to
			// xpsmanager only inside this new database.
			st.execute(Files.readString(Paths.get("stubs/xps/manager.sql")));
			st.execute("alter role " + manager + " in database " + base + " set search_path = xpsmanager");
			st.execute("create schema " + account + " authorization " + account);
			try (PreparedStatement ps = con.prepareStatement(
					"insert into xpsmanager.xpssite (namesit, host, xpsbase, lsnport) values ('s1', ?, ?, ?)")) {
				ps.setString(1, host);
				ps.setString(2, base);
				ps.setInt(3, Integer.parseInt(port));
				ps.execute();
			}
			try (PreparedStatement ps = con.prepareStatement(
					"insert into xpsmanager.projects (project, namesit, xpsaccount, xpspassword) values ('P1', 's1', ?, ?)")) {
				ps.setString(1, account);
				ps.setString(2, account);
				ps.execute();
			}
		}
		// Connected as the account, whose schema of the same name was created above. Under
		// PostgreSQL's default search path, unqualified objects in project.sql go into that
		// schema.
		try (Connection con = connect(base, account); Statement st = con.createStatement()) {
			st.execute(Files.readString(Paths.get("stubs/xps/project.sql")));
		}
		Files.createDirectories(xpsroot.resolve("data"));
		// Only the manager password is written encoded, through encrypt. The other entries are
		// plain.
		Files.write(xpsroot.resolve("data/config.xps"), List.of("xps*server: " + host, "xps*base: " + base,
				"ora*listener: " + port, "xps*manager: " + manager, "xps*password: " + encrypt(manager),
				"db*type: postgresql"));
		// Set only once config.xps exists, so nothing reads an empty XPSROOT.
		System.setProperty("XPSROOT", xpsroot.toString());
	}

	/**
	 * Saves a 3D horizon (inline 1-2, crossline 10-11, times 100 to 130) as the given version and ident of P1, as the
	 * spreadsheet saves a sample set, and returns its URI.
	 */
	public URI saveHorizon(Path dir, String version, String ident) throws Exception {
		// The 2 by 2 grid made by horizon has four points, so the buffer holds four times.
		SampleSet set = horizon(new Buffer(new float[] { 100f, 110f, 120f, 130f }));
		// The horizon is first dumped to a local .horizon file and loaded back as SampleSetData,
		// which then dumps itself to the XPS URI.
		URI file = dir.resolve(ident + ".horizon").toUri();
		((SampleSetWriter) IOBuilder.instance().getWriter(file)).dump(set);
		SampleSetData data = new SampleSetData(file);
		data.loadData();
		// The path holds project:ident:version:HZ:HZ and the fragment ident:3D:. For example,
		// ident "top" and version "v1" give path P1:top:v1:HZ:HZ and fragment top:3D:.
		URI uri = new URI("Xps", null, "localhost", -1, null, "P1:" + ident + ":" + version + ":HZ:HZ", ident + ":3D:");
		data.dumpTo(uri);
		return uri;
	}

	/**
	 * Opens P1 and gives a 3D horizon (inline 1-2, crossline 10-11) whose times are the four values of the buffer.
	 */
	public static SampleSet horizon(Buffer time) throws Exception {
		XpsDBConfig cfg = new XpsDBConfig();
		cfg.setLocation("P1");
		// P1 is registered with the database manager before the set is built, since callers write
		// the result to P1 next.
		DataBaseManager.instance().getAndCreateDataBase(cfg);
		// Two inlines and two crosslines make four points, matching the inline 1-2 and crossline
		// 10-11 of the Javadoc.
		RegularGeometry2D geom = new RegularGeometry2D(1, 2, 1, 10, 2, 1);
		geom.setKeyNames("Inline", "Crossline");
		geom.setAttributeTypeKeys("INL", "CRL");
		time.setName("Time");
		time.setAttributeType("TIME");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(time, geom));
		return set;
	}

	/** A connection to the stand-in as the project account. */
	public Connection project() throws Exception {
		return connect(base, account);
	}

	private Connection connect(String db, String user) throws Exception {
		// The user name doubles as password, as the roles were created that way.
		return DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + db, user, user);
	}

	/** The password as config.xps holds it (README, "Passwords in settings files"). */
	private static String encrypt(String password) {
		// Each byte is XORed with the key byte at i modulo the key length, then the result is
		// Base64-encoded. The key has nine bytes, so data byte 9 reuses key byte 0.
		byte[] data = password.getBytes(StandardCharsets.UTF_8);
		byte[] k = "XPSPASSWD".getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++)
			data[i] ^= k[i % k.length];
		return Base64.getEncoder().encodeToString(data);
	}

	@Override
	public void close() throws Exception {
		// XPSROOT is cleared and P1 removed from the database manager before the drop. This way a
		// later instance's P1 is not served from a config bound to this dropped database.
		System.clearProperty("XPSROOT");
		XpsDBConfig cfg = new XpsDBConfig();
		cfg.setLocation("P1");
		DataBaseManager.instance().deleteDataBase(cfg);
		try (Connection con = connect(System.getenv().getOrDefault("PLANNER_TEST_DB_NAME", "planner"), admin);
				Statement st = con.createStatement()) {
			// "with (force)" drops the database even while connections to it remain open. The
			// roles go after it, since they own objects inside it.
			st.execute("drop database if exists " + base + " with (force)");
			st.execute("drop role if exists " + manager);
			st.execute("drop role if exists " + account);
		}
	}
}
