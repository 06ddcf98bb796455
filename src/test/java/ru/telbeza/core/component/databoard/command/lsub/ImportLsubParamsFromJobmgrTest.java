/*
 * Tests the dialog that imports lsub submission parameters from the job manager. The first test
 * presses OK before the parameters have loaded and expects an empty selection with no exception.
 * The second runs only when an executable rpipe is on PATH. It waits for the dialog's tree,
 * selects every row and takes the "exec local" parameter. It then builds an LsubCommandBuilder
 * with that parameter, runs it on a job file in a temporary directory, and polls LReq's job list
 * until the job appears.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static ru.telbeza.core.component.databoard.command.DataBoardCommandsTest.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.jobmanager.LReq;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.model.SelectionI;

/**
 * The lsub commands imported from the job manager: the methods and groups the cluster's logger
 * gives (the stand-in stubs/cluster, on PATH) are offered in the import dialog; the command
 * imported for the local group submits a file, which runs and is listed by the logger.
 */
class ImportLsubParamsFromJobmgrTest {

	@TempDir
	Path dir;

	/**
	 * Searches depth-first, c included, and returns the first JTree found, or null if there is
	 * none.
	 */
	private static JTree tree(Component c) {
		if (c instanceof JTree) {
			return (JTree) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTree t = tree(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void okBeforeTheParametersAreLoadedImportsNothing() throws Exception {
		ImportLsubParamsFromJobmgr dialog = new ImportLsubParamsFromJobmgr(null);
		@SuppressWarnings("unchecked")
		Map<String, List<LsubParam>>[] selected = new Map[1];
		RuntimeException[] failure = new RuntimeException[1];
		// On OK, stores the parameters selected for the User owner type.
		dialog.connectOkSignalTo(ev -> selected[0] = dialog.getSelectedParameters(LsubParam.CommandOwnerType.User));
		// The click is queued ahead of the loader's result, so OK is pressed while the dialog still waits.
		SwingUtilities.invokeLater(() -> {
			SwingUtilities.invokeLater(() -> {
				// A RuntimeException from the click is recorded here rather than thrown on the
				// event thread, where the test would not see it.
				try {
					dialog.getDialogGUI().getOkButton().doClick();
				}
				catch (RuntimeException e) {
					failure[0] = e;
				}
			});
			dialog.showImportDialog();
		});
		// Ends on either a selection or a failure, whichever comes first.
		await(() -> selected[0] != null || failure[0] != null);
		SwingUtilities.invokeAndWait(() -> dialog.getDialogGUI().dispose());
		assertNull(failure[0]);
		assertEquals(Collections.emptyMap(), selected[0]);
	}

	@Test
	void theImportedCommandSubmitsAFile() throws Exception {
		// Skips the test, rather than failing it, when no executable rpipe is found on PATH.
		assumeTrue(Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
				.anyMatch(d -> new File(d, "rpipe").canExecute()), "the cluster stand-in (stubs/cluster) is not on PATH");
		ImportLsubParamsFromJobmgr dialog = new ImportLsubParamsFromJobmgr(null);
		SwingUtilities.invokeLater(dialog::showImportDialog);
		JTree[] tree = new JTree[1];
		// Polls every 200 ms for up to 20 s. A dialog tree with rows means the parameters have
		// arrived.
		for (long end = System.currentTimeMillis() + 20000; tree[0] == null && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && tree(w) != null && tree(w).getRowCount() > 0) {
						tree[0] = tree(w);
					}
				}
			});
		}
		assertNotNull(tree[0], "no choice of submission parameters");
		@SuppressWarnings("unchecked")
		Map<String, List<LsubParam>>[] selected = new Map[1];
		SwingUtilities.invokeAndWait(() -> {
			// getRowCount is read on each pass, so rows shown by expanding earlier ones are
			// expanded as well, before all rows are selected.
			for (int i = 0; i < tree[0].getRowCount(); i++) {
				tree[0].expandRow(i);
			}
			tree[0].setSelectionInterval(0, tree[0].getRowCount() - 1);
			selected[0] = dialog.getSelectedParameters(LsubParam.CommandOwnerType.User);
			SwingUtilities.getWindowAncestor(tree[0]).dispose();
		});
		// The parameter must be in the "exec" group and match this text exactly.
		LsubParam local = selected[0].get("exec").stream().filter(p -> p.getParam().equals("lsub %f exec local"))
				.findFirst().orElse(null);
		assertNotNull(local, "" + selected[0]);

		Path job = dir.resolve("my job.job");
		Files.writeString(job, "echo ran > ran.txt\n");
		LsubCommandBuilder builder = new LsubCommandBuilder();
		builder.setParametersCommand(local.getParam());
		CascadedContext context = new CascadedContext(null) {
			@Override
			public void handleException(CommandI command, Throwable cause) {
				throw new IllegalStateException(cause);
			}
		};
		// The job file is the context's only selection, and the context has no parent.
		context.registerInput(SelectionI.class, new SelectionI<URI>() {
			public List<URI> getMultipleSelection() {
				return Collections.singletonList(job.toUri());
			}

			public URI getSingleSelection() {
				return job.toUri();
			}

			public int getSelectionCount() {
				return 1;
			}
		});
		assertTrue(builder.buildCommand(context).execute().isOK());
		File ran = dir.resolve("ran.txt").toFile();
		// The listed job line must contain this real path between semicolons, together with a
		// ";T;" field.
		String path = job.toRealPath().toString();
		String line = null;
		for (long end = System.currentTimeMillis() + 20000; line == null && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
			line = new LReq().listJobs().stream().filter(l -> l.contains(";" + path + ";") && l.contains(";T;"))
					.findFirst().orElse(null);
		}
		assertNotNull(line, "" + new LReq().listJobs());
		// The job writes ran.txt by a relative name, so this holds only when the job ran in the
		// job file's directory.
		assertEquals(Arrays.asList("ran"), Files.readAllLines(ran.toPath()));
	}
}
