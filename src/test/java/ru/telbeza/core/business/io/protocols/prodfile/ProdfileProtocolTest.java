/*
 * Submits a real job through gdksub from the stubs folder and points the job manager settings at
 * the stubs and a temporary site file. It then lists the production folder through a prodfile
 * database until the job reports END. The job number that gdksub prints ties the listing back to
 * the submitted run. A second test maps a prodfile URI whose path contains a space to a public
 * file URI.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * A production folder listed with, on each job file, the state of its run from the job manager:
 * the job is submitted to the cluster's stand-in (stubs/cluster/gdksub), which runs it on this
 * machine, and the shipped job manager helper (stubs/jobmanager as APPLIDISTRIB) lists it.
 */
class ProdfileProtocolTest {

	@TempDir
	Path dir;

	/**
	 * These settings are JVM-wide system properties, so they are cleared after each test.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty("APPLIDISTRIB");
		System.clearProperty("APPLISITE");
	}

	@Test
	void jobFilesCarryTheStateOfTheirRun() throws Exception {
		// A fresh project name for each run keeps this job apart from others the job manager
		// lists.
		String project = "t" + System.nanoTime();
		// The resolved real path is used both to submit the job and as the database location.
		Path prod = Files.createDirectories(dir.resolve("prod")).toRealPath();
		// The job's only command writes mig.out into the folder, which is checked at the end to
		// show that the job ran.
		Files.writeString(prod.resolve("mig.job"), "echo run > mig.out\n");
		Files.writeString(prod.resolve("mig.log"), "log");
		// The listing must leave this hidden file out. Three entries are expected: mig.job,
		// mig.log and the mig.out that the job creates.
		Files.writeString(prod.resolve(".hidden"), "");
		Process p = new ProcessBuilder(new File("stubs/cluster/gdksub").getAbsolutePath(),
				prod.resolve("mig.job").toString(), "-p", project).redirectErrorStream(true).start();
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		// gdksub's output is passed as the assertion message, so a failed submission shows why it
		// failed.
		assertEquals(0, p.waitFor(), out);
		// The job number is taken from the second space-separated word of gdksub's output.
		int number = Integer.parseInt(out.split(" ")[1]);
		System.setProperty("APPLIDISTRIB", new File("stubs/jobmanager").getAbsolutePath());
		// the site's settings: this machine's logger
		Files.createDirectories(dir.resolve("site"));
		// The logger is this machine's host name, so the helper looks up the jobs that ran here.
		Files.write(dir.resolve("site/JMFetcher.conf"),
				List.of("GDK_LOGGER=" + InetAddress.getLocalHost().getHostName(), "GDK_SITE_NAME=local"));
		System.setProperty("APPLISITE", dir.resolve("site").toString());

		ProdfileDBConfig cfg = new ProdfileDBConfig();
		cfg.setLocation(prod.toString());
		cfg.setProject(project);
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		DataDescription mig = null;
		List<DataDescription> files = null;
		// Polls every 200 ms for up to 20 seconds. Each round lists the folder again and stops
		// once mig.job reports END; if the time runs out, the assertion that follows fails.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Status status = new Status();
			files = db.getCompleteContents(DBRequest.fromType(null), status);
			assertTrue(status.isOK());
			// get() fails the test if mig.job is missing from a listing.
			mig = files.stream().filter(d -> d.getURI().toString().endsWith("mig.job")).findFirst().get();
			if ("END".equals(mig.getProperty("Status"))) {
				break;
			}
		}
		assertEquals("END", mig.getProperty("Status"));
		assertEquals(number, mig.getProperty("Job#"));
		assertEquals(project, mig.getProperty("Project"));
		assertEquals(InetAddress.getLocalHost().getHostName(), mig.getProperty("Host"));
		assertEquals("run\n", Files.readString(prod.resolve("mig.out")));
		assertEquals(3, files.size());
		DataDescription log = files.stream().filter(d -> d.getURI().toString().endsWith("mig.log")).findFirst().get();
		// A file that is not a job carries no job number.
		assertNull(log.getProperty("Job#"));
	}

	@Test
	void aJobPathWithASpaceHasAPublicFileURI() {
		// The space must survive the mapping: getPath returns the decoded path, so it shows a
		// plain space.
		URI uri = ProdfileProtocol.instance().getPublicURI(ProdfileURIEncoder.buildURI("lg", "p1", "/prod/my job.job"));
		assertEquals("file", uri.getScheme());
		assertEquals("/prod/my job.job", uri.getPath());
	}
}
