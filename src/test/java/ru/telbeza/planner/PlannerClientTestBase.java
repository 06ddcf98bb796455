package ru.telbeza.planner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

/**
 * Base of the tests that run each test on a new project, opened by a new planner client on the
 * test server (see PlannerTestClient).
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public abstract class PlannerClientTestBase {

	protected PlannerTestClient c;

	@BeforeEach
	void openClient() throws Exception {
		c = PlannerTestClient.open();
	}

	@AfterEach
	void closeClient() {
		if (c != null) {
			c.close();
		}
	}
}
