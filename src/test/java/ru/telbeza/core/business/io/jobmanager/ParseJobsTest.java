package ru.telbeza.core.business.io.jobmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The job list parsed from the logger's lines: the objects of one job are merged into one entry. */
class ParseJobsTest {

	@Test
	void aJobWhoseFirstObjectAbortedStaysAbortedWhenALaterObjectEnds() {
		List<InfoObj> jobs = ParseJobs.getJobs(List.of(
				"21;60;E;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/a.job;failed;x;/scr;node1",
				"22;60;T;ivan;c1;P1;q;1;0;0;/home/ivan/jobs/a.job;done;x;/scr;node1"), null);
		assertEquals(1, jobs.size());
		assertEquals("ABORT", jobs.get(0).getProperty("Status"));
		assertEquals("failed", jobs.get(0).getProperty("Message"));
	}
}
