package ru.telbeza.core.business.io.jobmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job list as the job views fetch it: the helper script named by APPLIDISTRIB is run with the
 * loggers read from $APPLISITE/JMFetcher.conf, and its lines are merged into one entry per job.
 * Also the commands that LREQRunner runs on this machine.
 */
class SystemCommandClientTest {

	@TempDir
	Path dir;

	@AfterEach
	void clearSettings() {
		System.clearProperty("APPLIDISTRIB");
		System.clearProperty("APPLISITE");
	}

	@Test
	void localJobsAreFetchedAndMerged() throws Exception {
		List<InfoObj> jobs = jobsListedBy(
				"[ \"$1 $2 $3 $4\" = \"lg1 - north get_l_jobs\" ] || exit 1",
				"echo '11;42;X;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/mig.job -v;sent;x;/scr;node1;5;20260101100000;20260101113000'",
				"echo '12;42;T;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/mig.job;done;x;/scr;node1;5;20260101100000;20260101113000'",
				"echo '13;43;+;olga;c1;P1;q;1;0;0;/home/olga/stack.job;running;x;/scr;node2;3;20260101120000'",
				"echo 'garbage'");
		assertEquals(2, jobs.size());
		InfoObj mig = jobs.get(0);
		assertEquals(42, mig.getProperty("Job#"));
		assertEquals("XFER", mig.getProperty("Status"));
		assertEquals("sent", mig.getProperty("Message"));
		assertEquals("mig.job", mig.getProperty("Name"));
		assertEquals("01.01.2026 11:30:00", mig.getProperty("End Time"));
		assertEquals("0d 1h30m0sec", mig.getProperty("The working time"));
		InfoObj stack = jobs.get(1);
		assertEquals("ALIVE", stack.getProperty("Status"));
		assertEquals("node2", stack.getProperty("Host"));
		assertEquals(3, stack.getProperty("Priority"));
		assertEquals("", stack.getProperty("End Time"));
	}

	@Test
	void laterAbortObjectUpdatesJobWithoutTimes() throws Exception {
		List<InfoObj> jobs = jobsListedBy(
				"echo '21;60;T;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/a.job;done;x;/scr;node1'",
				"echo '22;60;E;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/a.job;failed;x;/scr;node1'");
		assertEquals(1, jobs.size());
		assertEquals("ABORT", jobs.get(0).getProperty("Status"));
		assertEquals("failed", jobs.get(0).getProperty("Message"));
	}

	/** A local command that writes more than a pipe holds returns all its lines. */
	@Test
	void longOutputOfALocalCommandIsReadWhole() {
		List<String> lines = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> LREQRunner.runCommand(new String[] {"seq", "100000"}));
		assertEquals(100000, lines.size());
		assertEquals("100000", lines.get(99999));
	}

	/** The jobs that the client lists from a job manager helper made of these script lines, on logger lg1 of site north. */
	private List<InfoObj> jobsListedBy(String... script) throws Exception {
		Path helper = Files.createDirectories(dir.resolve("distrib/scripts/gaia/jobmanager")).resolve("LoggersHelper.sh");
		List<String> lines = new ArrayList<>(List.of("#!/bin/sh"));
		lines.addAll(List.of(script));
		Files.write(helper, lines);
		helper.toFile().setExecutable(true);
		Files.createDirectories(dir.resolve("site"));
		Files.write(dir.resolve("site/JMFetcher.conf"), List.of("GDK_LOGGER=lg1", "GDK_SITE_NAME=north"));
		System.setProperty("APPLIDISTRIB", dir.resolve("distrib").toString());
		System.setProperty("APPLISITE", dir.resolve("site").toString());

		return SystemCommandClient.buildStandardInstance().getJobs(false);
	}
}
