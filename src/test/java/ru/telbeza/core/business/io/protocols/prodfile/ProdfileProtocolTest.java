package ru.telbeza.core.business.io.protocols.prodfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** A production folder listed with, on each job file, the state of its latest run from the job manager helper. */
class ProdfileProtocolTest {

	@TempDir
	Path dir;

	@AfterEach
	void clearSettings() {
		System.clearProperty("APPLIDISTRIB");
		System.clearProperty("APPLISITE");
	}

	@Test
	void jobFilesCarryTheStateOfTheirLatestRun() throws Exception {
		Path prod = Files.createDirectories(dir.resolve("prod")).toRealPath();
		Files.writeString(prod.resolve("mig.job"), "run");
		Files.writeString(prod.resolve("mig.log"), "log");
		Files.writeString(prod.resolve(".hidden"), "");
		String job = prod.resolve("mig.job").toString();
		Path helper = Files.createDirectories(dir.resolve("distrib/scripts/gaia/jobmanager")).resolve("LoggersHelper.sh");
		Files.write(helper, List.of("#!/bin/sh",
				"[ \"$4 $5\" = \"get_l_jobs_proj P1\" ] || exit 0",
				"echo '1;42;T;ivan;c1;P1;q;1;0;0;" + job + ";old;x;/scr;node1;5;20260101100000;20260101110000'",
				"echo '2;43;+;ivan;c1;P1;q;1;0;0;" + job + " -x;new;x;/scr;node2;5;20260102080000'"));
		helper.toFile().setExecutable(true);
		Files.createDirectories(dir.resolve("site"));
		Files.write(dir.resolve("site/JMFetcher.conf"), List.of("GDK_LOGGER=lg1"));
		System.setProperty("APPLIDISTRIB", dir.resolve("distrib").toString());
		System.setProperty("APPLISITE", dir.resolve("site").toString());

		ProdfileDBConfig cfg = new ProdfileDBConfig();
		cfg.setLocation(prod.toString());
		cfg.setProject("P1");
		DataBase db = IOBuilder.instance().buildDataBase(cfg);
		Status status = new Status();
		List<DataDescription> files = db.getCompleteContents(DBRequest.fromType(null), status);
		assertTrue(status.isOK());
		assertEquals(2, files.size());
		DataDescription mig = files.stream().filter(d -> d.getURI().toString().endsWith("mig.job")).findFirst().get();
		assertEquals(43, mig.getProperty("Job#"));
		assertEquals("ALIVE", mig.getProperty("Status"));
		assertEquals("node2", mig.getProperty("Host"));
		DataDescription log = files.stream().filter(d -> d.getURI().toString().endsWith("mig.log")).findFirst().get();
		assertNull(log.getProperty("Job#"));
	}
}
