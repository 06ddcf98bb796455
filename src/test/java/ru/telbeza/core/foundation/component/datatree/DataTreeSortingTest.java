/*
 * Exercises DataTreeModel, DataTree and the invert-selection command on configs built by datum,
 * each ordered only by its integer rank. setUp gives every test a model of three properties:
 * Version and Data name are visible with indexes 1 and 0, and Ident is hidden, so the levels start
 * as Data name then Version. The tests check the order of the levels, the tree buildTree makes
 * from them, selection by datum or by exported string, the rebuild after the model fires a change,
 * the invert command run through a context, and the dialog form of the tree.
 */
package ru.telbeza.core.foundation.component.datatree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.datatree.command.InvertSelectionCommandBuilder;

/**
 * Sorting and filtering of a data tree: the levels are the visible properties in index order, the
 * data are grouped by them and ordered by their natural order.
 */
class DataTreeSortingTest {

	/**
	 * Rebuilt before each test by setUp; the three properties below are the model's items, and
	 * tests change them in place.
	 */
	private DataTreeModel model;
	private StringIconData version;
	private StringIconData ident;
	private StringIconData name;

	/** A datum ordered by its "rank" property. */
	private static ConfigI datum(String version, String ident, String name, int rank) {
		// The anonymous subclass overrides compareTo so that the order of data depends on rank
		// alone; the other three properties supply the tree levels.
		Config c = new Config() {
			@Override
			public int compareTo(Object o) {
				return Integer.compare((Integer) getProperty("rank"), (Integer) ((ConfigI) o).getProperty("rank"));
			}
		};
		c.setProperty("Version", version);
		c.setProperty("Ident", ident);
		c.setProperty("Data name", name);
		c.setProperty("rank", rank);
		return c;
	}

	@BeforeEach
	void setUp() {
		model = new DataTreeModel();
		version = new StringIconData("Version", null, true);
		ident = new StringIconData("Ident", null, false);
		name = new StringIconData("Data name", null, true);
		// Data name gets the lower index, so it is expected to be the first level although it is
		// listed last.
		version.setIndex(1);
		name.setIndex(0);
		// Passes a modifiable ArrayList, not the fixed-size view that Arrays.asList returns.
		model.setListItem(new ArrayList<StringIconData>(Arrays.asList(version, ident, name)));
	}

	/**
	 * Lists the user object of each direct child as a string; String.valueOf turns a null user
	 * object into "null".
	 */
	private static List<String> childNames(StringTreeNode node) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			names.add(String.valueOf(((StringTreeNode) node.getChildAt(i)).getUserObject()));
		}
		return names;
	}

	@Test
	void visibleItemsAreTheVisiblePropertiesInIndexOrder() {
		// Ident is hidden at first, so only the two visible items appear, Data name (index 0)
		// before Version (index 1).
		assertEquals(Arrays.asList(name, version), model.getVisibleItems());
		ident.setVisible(true);
		ident.setIndex(1);
		// equal indexes keep the order of the list
		assertEquals(Arrays.asList(name, version, ident), model.getVisibleItems());
	}

	@Test
	void dataAreGroupedByLevelsAndSortedByTheirOrder() {
		ConfigI a = datum("v2", "1", "seis", 3);
		ConfigI b = datum("v1", "2", "well", 2);
		ConfigI c = datum("v1", "3", "seis", 1);
		ConfigI d = datum(null, "4", "well", 4);
		// Tracing the expected shape: seis holds c (v1, rank 1) and a (v2, rank 3), and well holds
		// b (v1, rank 2) and d (no version, rank 4). Each group therefore lists its versions in
		// rank order, and d's null version shows as the string null through childNames.
		StringTreeNode root = DataTree.buildTree(Arrays.asList(a, b, c, d), model.getVisibleItems());

		assertEquals(Arrays.asList("seis", "well"), childNames(root));
		StringTreeNode seis = (StringTreeNode) root.getChildAt(0);
		StringTreeNode well = (StringTreeNode) root.getChildAt(1);
		// A group node carries no datum; the datum sits on the node of the last level, as the
		// checks on c and d show.
		assertNull(seis.getUserInformation());
		assertEquals(Arrays.asList("v1", "v2"), childNames(seis));
		assertEquals(Arrays.asList("v1", "null"), childNames(well));
		assertSame(c, ((StringTreeNode) seis.getChildAt(0)).getUserInformation());
		assertSame(d, ((StringTreeNode) well.getChildAt(1)).getUserInformation());

		// without visible levels the data are leaves of the root, in their order
		StringTreeNode flat = DataTree.buildTree(Arrays.asList(a, b, c), new ArrayList<StringIconData>());
		assertEquals(3, flat.getChildCount());
		assertSame(c, ((StringTreeNode) flat.getChildAt(0)).getUserInformation());
		assertSame(a, ((StringTreeNode) flat.getChildAt(2)).getUserInformation());
	}

	@Test
	void selectionIsReadAndSetThroughTheDataAndTheirExport() {
		// Collects every argument the tree passes to its observers.
		final List<Object> signals = new ArrayList<Object>();
		DataTree tree = new DataTree(new JPanel(), model);
		tree.addObserver((o, arg) -> signals.add(arg));
		// The exporter maps a datum to uri: plus its Ident, so the string uri:2 in the next
		// selection call names datum b.
		tree.setExporter(obj -> "uri:" + ((ConfigI) obj).getProperty("Ident"));
		ConfigI a = datum("v1", "1", "seis", 1);
		ConfigI b = datum("v2", "2", "seis", 2);
		ConfigI c = datum("v1", "3", "well", 3);
		tree.updateTree(Arrays.asList(a, b, c));

		// Mixes a datum and an exported string; the expected result b, c follows the order of the
		// tree, not the order given here (c before uri:2).
		tree.setSelectedInformationList(Arrays.asList(c, "uri:2"));
		assertEquals(Arrays.asList(b, c), tree.getSelectedInformationList());

		// showing the identifier level rebuilds the tree and tells the observers
		ident.setVisible(true);
		ident.setIndex(2);
		// Index 2 places Ident after Version, so the path seis, v1 now ends in an Ident node 1
		// that holds datum a. The signal list must hold exactly that one signal, which means the
		// earlier selection calls sent none.
		model.fireListItemChanged();
		// Reads the rebuilt tree through the Swing JTree of the panel that getGUI returns.
		JTree jtree = ((DataTreePanel) tree.getGUI()).getTree();
		StringTreeNode root = (StringTreeNode) jtree.getModel().getRoot();
		StringTreeNode v1 = (StringTreeNode) root.getChildAt(0).getChildAt(0);
		assertEquals(Arrays.asList("1"), childNames(v1));
		assertSame(a, ((StringTreeNode) v1.getChildAt(0)).getUserInformation());
		assertEquals(Arrays.asList(DataTree.CONTEXT_CHANGED_SIGNAL), signals);
	}

	/** Inverting the selection selects the other rows, never the root row. */
	@Test
	void invertingTheSelectionSelectsTheOtherRowsButNotTheRoot() {
		DataTree tree = new DataTree(new JPanel(), model);
		ConfigI a = datum("v1", "1", "seis", 1);
		ConfigI b = datum("v1", "2", "well", 2);
		tree.updateTree(Arrays.asList(a, b));
		tree.setSelectedInformationList(Arrays.asList(a));
		JTree jtree = ((DataTreePanel) tree.getGUI()).getTree();
		// Row of datum a's node, which the inverted selection must leave out.
		int selected = jtree.getSelectionRows()[0];
		// A context whose handleException rethrows, so a failing command fails the test instead of
		// going to CascadedContext's own handling.
		CascadedContext context = new CascadedContext(null) {
			@Override
			public void handleException(CommandI command, Throwable cause) {
				throw new IllegalStateException(cause);
			}
		};
		// The command built below is expected to find the tree registered as the DataTree input.
		context.registerInput(DataTree.class, tree);

		assertTrue(new InvertSelectionCommandBuilder().buildCommand(context).execute().isOK());
		assertFalse(jtree.isRowSelected(0));
		assertFalse(jtree.isRowSelected(selected));
		// Every row except the root and the previously selected one; for example, six rows leave
		// four selected.
		assertEquals(jtree.getRowCount() - 2, jtree.getSelectionCount());
	}

	/** Asked for its own dialog with a Swing component, the tree is in a dialog, not in the component. */
	@Test
	void aTreeAskedInItsOwnDialogIsShownInADialog() {
		JPanel panel = new JPanel();
		// The second argument asks for the tree in a dialog of its own, so the panel is expected
		// to stay empty.
		DataTree tree = new DataTree(panel, true);
		assertEquals(0, panel.getComponentCount());
		assertTrue(SwingUtilities.getWindowAncestor(tree.getGUI()) instanceof JDialog);
	}
}
