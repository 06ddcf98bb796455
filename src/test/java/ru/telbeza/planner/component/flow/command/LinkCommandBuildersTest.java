/*
 * Tests the start and end link command builders and the links menu against a context built
 * entirely in memory. setUp registers a data model manager, a service manager whose DATA service
 * is a dynamic proxy that records insert calls, and a flow-chart accessor returning one flow
 * component that holds the test's controller. Each test selects nodes on that controller, runs the
 * builders on the shared context, and then checks the model's start link and the recorded inserts.
 * JUnit makes a new instance for each test, so the recorded list starts empty every time.
 */
package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;

/**
 * Linking two flow-chart nodes: the start link builder keeps the selected node, the end link
 * builder inserts the links to the node selected next.
 */
class LinkCommandBuildersTest {

	/**
	 * Filled by the proxy's insert handler: each element is the first argument of one insert call,
	 * in call order.
	 */
	private final List<Object> inserted = new ArrayList<Object>();
	private GDContext ctx;
	private FlowChartController controller;
	private ProjectModel model;

	@BeforeEach
	void setUp() {
		ctx = new GDContext();
		ctx.registerInput(DataModelManager.class, new DataModelManager());
		ServiceManager services = new ServiceManager();
		DataServiceI data = (DataServiceI) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataServiceI.class }, (proxy, method, args) -> {
					// Only calls named insert are recorded, and the argument is handed back as the
					// call's result.
					if (method.getName().equals("insert")) {
						inserted.add(args[0]);
						return args[0];
					}
					// Every other call answers TRUE when its declared return type is boolean, and
					// null otherwise.
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		services.register("DATA", data);
		ctx.registerInput(ServiceManager.class, services);

		model = new ProjectModel(ctx, null);
		controller = new FlowChartController(ctx, "FLOW_TEST");
		// The controller joins this flow component, and the accessor registered below hands the
		// same component to anything that looks it up in ctx.
		final FlowComponent flow = new FlowComponent(ctx, null, null, model, "FLOW_TEST", false, null);
		flow.addController(controller);
		ctx.registerInput(FlowChartAccessorI.class, new FlowChartAccessorI() {
			public FlowComponent getFlowComponent() {
				return flow;
			}

			public ProjectModel getProjectModel() {
				return model;
			}
		});
	}

	/**
	 * parentId is the folder the node lies in, so node(10, 1) is node 10 in folder 1, typed as a
	 * property file.
	 */
	private static Node node(int id, int parentId) {
		Node n = new Node("N" + id);
		n.setId(id);
		n.setParentId(parentId);
		n.setType(Node.FILE_TYPE_PROP);
		return n;
	}

	@Test
	void linksTwoNodesOfTwoFolders() {
		Node from = node(10, 1);
		Node to = node(20, 2);
		StartLinkCommandBuilder start = new StartLinkCommandBuilder();
		EndLinkCommandBuilder end = new EndLinkCommandBuilder();

		// Once a node is selected the start builder applies, but the end builder does not until a
		// start link is stored.
		controller.setSelectNode(from);
		assertTrue(start.isApplicableTo(ctx));
		assertFalse(end.isApplicableTo(ctx), "no link started yet");
		assertTrue(start.buildCommand(ctx).execute().isOK());
		// Executing the start command stores the very node that was selected as the model's start
		// link.
		assertSame(from, model.getStartLink());

		controller.setSelectNode(to);
		assertTrue(end.isApplicableTo(ctx));
		assertTrue(end.buildCommand(ctx).execute().isOK());

		assertNull(model.getStartLink(), "the started link is ended");
		assertEquals(2, inserted.size(), "one link in each folder");
		for (int i = 0; i < 2; i++) {
			Link link = (Link) inserted.get(i);
			assertEquals(10, link.getFromId());
			assertEquals(20, link.getToId());
			assertEquals(Link.SUB_LINK_KEY, link.getType());
		}
		// The order of the inserts is asserted too: the link in the from node's folder (1) comes
		// first, then the one in the to node's folder (2).
		assertEquals(1, ((Link) inserted.get(0)).getParentId());
		assertEquals(2, ((Link) inserted.get(1)).getParentId());
	}

	/** The links menu offers a command for each link type, in the menu's order. */
	@Test
	void linksMenuOffersEveryLinkType() {
		List<String> types = new ArrayList<String>();
		// The cast to UpdateLinkCommandBuilder means every builder the menu returns must be of
		// that type, or the test fails with a ClassCastException.
		for (CommandBuilder builder : new LinksMenuBuilder().getCommandBuilders(ctx)) {
			types.add(((UpdateLinkCommandBuilder) builder).getLinkType());
		}
		assertEquals(List.of(Link.INFO_LINK_KEY, Link.SUB_LINK_KEY, Link.SUB_WAIT_LINK_KEY, Link.DEP_LINK_KEY, Link.TO2_LINK_KEY), types);
	}

	@Test
	void noStartWithoutSelectedNode() {
		StartLinkCommandBuilder start = new StartLinkCommandBuilder();
		assertFalse(start.isApplicableTo(ctx));
		// With nothing selected, buildCommand returns null rather than a command.
		assertNull(start.buildCommand(ctx));
	}

	@Test
	void nodesOfOneFolderAreNotLinkedByTheEndBuilder() {
		// Both nodes lie in folder 1, so the end command runs yet inserts nothing.
		controller.setSelectNode(node(10, 1));
		CommandI startCommand = new StartLinkCommandBuilder().buildCommand(ctx);
		startCommand.execute();
		controller.setSelectNode(node(11, 1));
		new EndLinkCommandBuilder().buildCommand(ctx).execute();
		assertTrue(inserted.isEmpty());
		// Even with nothing inserted, ending the link still clears the stored start link.
		assertNull(model.getStartLink());
	}
}
