package ru.telbeza.planner.component.parameter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;

/**
 * A parameter (commons) table: created with its number of commons, then appended to. The
 * controllers read the name and the numbers in their dialogs; the test calls the parameter model
 * as they do on OK.
 */
class NewTableParameterControllerTest extends PlannerClientTestBase {

	@Test
	void createsThenAppendsCommons() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node added = c.model.addNode(c.model.getProject(), "parameter", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
					&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
			Node node = c.model.getNode(added.getId());
			ParameterModel parameters = ModelFactory.createParameterModel(c.ctx, node);

			parameters.createParameterTable("params", "", 2);
			parameters.addCommons(3, 4);

			DataServiceI data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
			List<String> names = new ArrayList<String>();
			for (Object o : data.loadKids(parameters.getTable(), Common.class)) {
				names.add(((Common) o).getName());
			}
			names.sort(null);
			assertEquals(List.of("C1", "C2", "C3", "C4"), names);
			assertTrue(PlannerTestClient.await(() -> "params".equals(c.model.getNode(added.getId()).getName())));
			assertEquals("none", c.model.getPropertyValue(node, "import path"));
		});
	}
}
