package ru.telbeza.planner.component.flow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.component.command.DiffCommandBuilder;
import ru.telbeza.core.foundation.application.console.OutputListConsole;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.gcomponent.GContext;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDataSource;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDataBase;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.utils.ElementPasteOptions;
import ru.telbeza.planner.data.utils.FileNodePasteOption;
import ru.telbeza.utils.Translator;

/**
 * Copy, paste, duplicate, delete, move to folder, enlarge space and actual size on the flow chart
 * of a project on the test server. Paste, delete, move, enlarge space and actual size ask a
 * question first (a modal dialog): the test calls the project model that the command calls after
 * the answer, or answers it. A folder opened on a data board lists its
 * nodes.
 */
class ElementCommandsTest extends PlannerClientTestBase {

	private Node root;

	@BeforeEach
	void open() throws Exception {
		root = c.model.getProject();
	}

	private Node add(String type) throws Exception {
		Node n = c.model.addNode(root, type, 10, 10);
		assertNotNull(n);
		assertTrue(PlannerTestClient.await(() -> c.model.getNode(n.getId()) != null));
		return c.model.getNode(n.getId());
	}

	@Test
	void copiedFolderIsPastedUnderANewName() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			c.model.setSelection(List.of(folder));
			CopyElementCommandBuilder copy = new CopyElementCommandBuilder();
			assertTrue(copy.isApplicableTo(c.ctx));
			assertTrue(copy.buildCommand(c.ctx).execute().isOK());
			assertEquals(List.of(folder), c.model.getCopyNodes());

			CommandBuilder[] paste = new PasteElementMenuBuilder().getCommandBuilders(c.ctx);
			assertTrue(paste.length > 0);
			ElementPasteOptions option = new ElementPasteOptions(
					PasteElementMenuBuilder.getAvailablePasteOptionsForNodeType("process")[0]);
			option.setNodeType("process");
			c.model.pasteAllElements(root, "FlowChart", List.of("pasted"), option, new Point(200, 10));
			assertTrue(PlannerTestClient.await(() -> kids(root, "process").size() == 2), "" + kids(root, "process"));
			assertTrue(kids(root, "process").stream().anyMatch(n -> n.getName().equals("pasted")));
		});
	}

	@Test
	void pastedNodeMovesToAFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node balloon = add("balloon");
			c.model.setSelection(List.of(balloon));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			ElementPasteOptions option = new ElementPasteOptions(
					PasteElementMenuBuilder.getAvailablePasteOptionsForNodeType("balloon")[0]);
			option.setNodeType("balloon");
			c.model.pasteAllElements(root, "FlowChart", List.of("pasted"), option, new Point(200, 10));
			assertTrue(PlannerTestClient.await(() -> kids(root, "balloon").size() == 2));
			Node pasted = kids(root, "balloon").stream().filter(n -> n.getName().equals("pasted")).findFirst().get();
			// the pasted node's properties come with it
			assertTrue(PlannerTestClient.await(() -> c.model.getPropertyValue(pasted, "x") != null));
			int processId = c.databaseId(folder);
			List<Link> links = c.model.getProjectData().getLinks(root);
			assertTrue(c.model.moveToFolder(folder, processId, new Point(0, 0), root, List.of(pasted), links).isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1));
		});
	}

	/** A folder copied after another one is not pasted into itself. */
	@Test
	void folderIsNotPastedIntoItself() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node other = c.model.addNode(root, "process", "a", 10, 10, new AtomicInteger());
			Node folder = c.model.addNode(root, "process", "f", 200, 10, new AtomicInteger());
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(other.getId()) != null && c.model.getNode(folder.getId()) != null));
			c.model.setSelection(List.of(c.model.getNode(other.getId()), c.model.getNode(folder.getId())));
			assertTrue(new CopyElementCommandBuilder().buildCommand(c.ctx).execute().isOK());
			c.model.setSelection(List.of(c.model.getNode(folder.getId())));
			c.popupAt(300, 30);
			PasteElementCommandBuilder paste = new PasteElementCommandBuilder(
					PasteElementMenuBuilder.getAvailablePasteOptionsForNodeType("process")[0]);
			// as the popup menu runs it: a question first, then the refusal
			SwingUtilities.invokeLater(() -> paste.buildCommand(c.ctx).execute());
			click("Yes", x -> true);
			click("OK", x -> x.getMessage().toString().contains(Translator.translate("CANNOT_COPY_ELEMENT_IN_HIMSELF_OR_DESCENDANT")));
			assertTrue(kids(folder, "process").isEmpty());
		});
	}

	/** Enlarge space that cannot store the new places reports a failure. */
	@Test
	void enlargeSpaceWithoutDataServiceFails() {
		failsOnABalloonWithoutDataService("y", new EnlargeSpaceCommandBuilder());
	}

	/** Actual size that cannot store the new sizes reports a failure. */
	@Test
	void actualSizeWithoutDataServiceFails() {
		failsOnABalloonWithoutDataService("height", new ActualSizeCommandBuilder());
	}

	/** Auto size that cannot store the new sizes reports a failure. */
	@Test
	void autoSizeWithoutDataServiceFails() {
		failsOnABalloonWithoutDataService("height", new AutoSizeCommandBuilder());
	}

	/** Enlarge space whose new places the data service does not store (its update answers false) reports a failure. */
	@Test
	void enlargeSpaceThatIsNotStoredFails() {
		failsOnABalloon("y", new EnlargeSpaceCommandBuilder(), notStoring());
	}

	/** Actual size whose new sizes the data service does not store (its update answers false) reports a failure. */
	@Test
	void actualSizeThatIsNotStoredFails() {
		failsOnABalloon("height", new ActualSizeCommandBuilder(), notStoring());
	}

	/** Auto size whose new sizes the data service does not store (its update answers false) reports a failure. */
	@Test
	void autoSizeThatIsNotStoredFails() {
		failsOnABalloon("height", new AutoSizeCommandBuilder(), notStoring());
	}

	/** Services whose data service answers false to every update. */
	private static ServiceManager notStoring() {
		ServiceManager services = new ServiceManager();
		services.register("DATA", (DataServiceI) Proxy.newProxyInstance(DataServiceI.class.getClassLoader(),
				new Class<?>[] { DataServiceI.class }, (proxy, method, args) -> method.getName().equals("update") ? false : null));
		return services;
	}

	/**
	 * The builder's command, run on a new balloon once its property is loaded, with Yes answered and
	 * no data service, reports a failure.
	 */
	private void failsOnABalloonWithoutDataService(String property, CommandBuilder builder) {
		failsOnABalloon(property, builder, new ServiceManager());
	}

	/**
	 * The builder's command, run on a new balloon once its property is loaded, with Yes answered and
	 * these services, reports a failure.
	 */
	private void failsOnABalloon(String property, CommandBuilder builder, ServiceManager services) {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			add("balloon");
			assertTrue(PlannerTestClient.await(() -> c.model.getPropertyValue(kids(root, "balloon").get(0), property) != null));
			assertTrue(answeredYes(builder, services).hasFailed());
		});
	}

	/** The status of the builder's command run as the menu runs it, with Yes answered, with these services. */
	private Status answeredYes(CommandBuilder builder, ServiceManager services) throws Exception {
		GContext context = new GContext(c.ctx, null);
		context.registerInput(ServiceManager.class, services);
		AtomicReference<Status> status = new AtomicReference<Status>();
		SwingUtilities.invokeLater(() -> status.set(builder.buildCommand(context).execute()));
		click("Yes", x -> true);
		assertTrue(PlannerTestClient.await(() -> status.get() != null));
		return status.get();
	}

	/** Clicks the button of that text in the message box that the test takes, once it shows. */
	private static void click(String button, Predicate<JOptionPane> which) throws Exception {
		assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JOptionPane && which.test((JOptionPane) x)) != null));
		JOptionPane box = (JOptionPane) inWindows(x -> x instanceof JOptionPane && which.test((JOptionPane) x));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(box,
				x -> x instanceof AbstractButton && button.equals(((AbstractButton) x).getText()))).doClick());
	}

	@Test
	void duplicatedFileLandsBesideIt() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node file = c.model.addNodeFile(folder, "job1", new File(c.projectDir, "job1").getPath(), "", 10, 10);
			assertTrue(PlannerTestClient.await(() -> kids(folder, "file").size() == 1));
			c.model.setSelection(List.of(kids(folder, "file").get(0)));
			c.popupAt(300, 30);
			DuplicateElementCommandBuilder duplicate = new DuplicateElementCommandBuilder(FileNodePasteOption.PasteSharingTable);
			assertTrue(duplicate.isApplicableTo(c.ctx));
			assertTrue(duplicate.buildCommand(c.ctx).execute().isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "file").size() == 2), "" + kids(folder, "file"));
		});
	}

	@Test
	void duplicatedBalloonLandsBesideIt() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			c.model.addNode(folder, "balloon", 10, 10);
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1));
			c.model.setSelection(kids(folder, "balloon"));
			c.popupAt(300, 30);
			DuplicateElementCommandBuilder duplicate = new DuplicateElementCommandBuilder(FileNodePasteOption.PasteSharingTable);
			// as the popup menu runs it; the copy of a nameless balloon is named in an input box
			SwingUtilities.invokeLater(() -> duplicate.buildCommand(c.ctx).execute());
			assertTrue(PlannerTestClient.await(() -> inWindows(x -> x instanceof JOptionPane) != null));
			JOptionPane box = (JOptionPane) inWindows(x -> x instanceof JOptionPane);
			SwingUtilities.invokeAndWait(() -> {
				((JTextField) find(box, x -> x instanceof JTextField)).setText("b2");
				((AbstractButton) find(box, x -> x instanceof AbstractButton && "OK".equals(((AbstractButton) x).getText()))).doClick();
			});
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 2), "" + kids(folder, "balloon"));
		});
	}

	/** Open with > Diff on two file jobs compares their files (with the shipped jmeld stand-in). */
	@Test
	void openWithDiffComparesTheTwoFiles() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			System.setProperty("TOOLSDIR", new File("stubs").getAbsolutePath());
			Files.write(new File(c.projectDir, "a.txt").toPath(), "one\n".getBytes());
			Files.write(new File(c.projectDir, "b.txt").toPath(), "two\n".getBytes());
			Node folder = add("process");
			c.model.addNodeFile(folder, "a", new File(c.projectDir, "a.txt").getPath(), "", 10, 10);
			c.model.addNodeFile(folder, "b", new File(c.projectDir, "b.txt").getPath(), "", 10, 50);
			assertTrue(PlannerTestClient.await(() -> kids(folder, "file").size() == 2
					&& kids(folder, "file").stream().allMatch(n -> c.model.getPropertyValue(n, "path") != null)));
			c.model.setSelection(kids(folder, "file"));
			c.ctx.getInput(CommandAssociationConfig.class).addAssociation(FileProtocol.instance(),
					new IOFormat("txt", "", null, null), new ArrayList<CommandBuilder>(List.of(new DiffCommandBuilder())));
			OutputListConsole console = new OutputListConsole();
			c.ctx.registerInput(ProcessExec.class, new ProcessExec(console));

			JMenu openWith = (JMenu) new OpenWithMenuItemBuilder().buildMenuEntry(c.ctx);
			JMenuItem diff = (JMenuItem) openWith.getMenuComponent(0);
			assertEquals(Translator.translate("DIFF"), diff.getText());
			assertTrue(PlannerTestClient.await(diff::isEnabled));
			SwingUtilities.invokeAndWait(diff::doClick);
			assertTrue(PlannerTestClient.await(() -> console.getStandardOutput().contains("+two")),
					console.getStandardOutput() + " " + console.getErrorOutput());
		});
	}

	@Test
	void deletedNodeLeavesTheFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node balloon = add("balloon");
			c.model.deleteNode(balloon);
			assertTrue(PlannerTestClient.await(() -> kids(root, "balloon").isEmpty()));
		});
	}

	/** A parameter table whose commons are locked is not deleted: the user is told why. */
	@Test
	void lockedParameterTableIsNotDeleted() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node added = c.model.addNode(root, "parameter", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(added.getId()) != null
					&& c.model.getPropertyValue(c.model.getNode(added.getId()), "subtype") != null));
			Node node = c.model.getNode(added.getId());
			ParameterModel parameters = ModelFactory.createParameterModel(c.ctx, node);
			parameters.createParameterTable("params", "", 2);
			assertTrue(PlannerTestClient.await(() -> {
				parameters.loadData();
				return parameters.getCommons().size() == 2;
			}));
			parameters.lockCommons(parameters.getCommons());
			assertTrue(PlannerTestClient.await(() -> c.model.isParameterLocked(node) == 1));
			SwingUtilities.invokeLater(() -> c.model.deleteNode(node));
			click("OK", x -> x.getMessage().toString().equals(
					String.format(Translator.translate("PARAMETER_DELETE_HAS_LOCKED_PARAMETERS"), node.getName())));
			assertNotNull(c.model.getNode(node.getId()));
		});
	}

	@Test
	void movedNodeChangesFolder() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node balloon = add("balloon");
			int processId = c.databaseId(folder);
			List<Link> links = c.model.getProjectData().getLinks(root);
			assertTrue(c.model.moveToFolder(folder, processId, new Point(0, 0), root, List.of(balloon), links).isOK());
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1));
			assertTrue(kids(root, "balloon").isEmpty());
		});
	}

	/** A selected box moves the nodes that lie inside it to the folder chosen; the box itself stays. */
	@Test
	void boxMovesWhatItHoldsButStays() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = c.model.addNode(root, "process", 600, 10);
			Node box = c.model.addNode(root, "box", 0, 0);
			Node balloon = c.model.addNode(root, "balloon", 40, 40);
			assertTrue(PlannerTestClient.await(() -> c.model.getPropertyValue(balloon, "x") != null
					&& c.model.getPropertyValue(box, "x") != null && c.model.getPropertyValue(folder, "id_oracle") != null));
			c.model.setPropertyValue(box, "width", "300");
			c.model.setPropertyValue(box, "height", "200");
			c.model.setSelection(List.of(c.model.getNode(box.getId())));
			c.popupAt(300, 30);
			MoveToFolderCommandBuilder move = new MoveToFolderCommandBuilder();
			assertTrue(move.isApplicableTo(c.ctx));
			// as the popup menu runs it; the folder is chosen in a dialog
			SwingUtilities.invokeLater(() -> move.buildCommand(c.ctx).execute());
			click("OK", x -> true);
			assertTrue(PlannerTestClient.await(() -> kids(folder, "balloon").size() == 1), "" + kids(folder, "balloon"));
			assertTrue(kids(folder, "box").isEmpty(), "the box is moved too");
			assertEquals(1, kids(root, "box").size());
		});
	}

	@Test
	void folderBoardListsItsNodes() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node job1 = c.model.addNodeFile(folder, "job1", new File(c.projectDir, "job1").getPath(), "", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(job1.getId()) != null));
			// the source that FolderOpenCommandBuilder gives the board
			BeanDataSource source = new BeanDataSource(folder);
			((GDDataBase) source.getDataBase()).setContext(c.ctx);
			List<DataDescription> contents = source.getContents(source.buildFilter(), new Status());
			assertEquals(List.of("job1"), contents.stream().map(DataDescription::getDataName).toList());
			assertEquals("file", contents.get(0).getType());
		});
	}

	/** A node whose name holds a space is listed too. */
	@Test
	void folderBoardListsANodeWithASpaceInItsName() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			Node folder = add("process");
			Node job = c.model.addNodeFile(folder, "job 1", new File(c.projectDir, "job 1").getPath(), "", 10, 10);
			assertTrue(PlannerTestClient.await(() -> c.model.getNode(job.getId()) != null));
			BeanDataSource source = new BeanDataSource(folder);
			((GDDataBase) source.getDataBase()).setContext(c.ctx);
			List<DataDescription> contents = source.getContents(source.buildFilter(), new Status());
			assertEquals(List.of("job 1"), contents.stream().map(DataDescription::getDataName).toList());
		});
	}
}
