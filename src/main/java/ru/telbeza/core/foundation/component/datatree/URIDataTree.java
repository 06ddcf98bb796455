package ru.telbeza.core.foundation.component.datatree;

import java.awt.Container;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.URITranscriptor;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Data tree where user data implements URIConfig.
 * From this tree you can retrieved user data (implementing URIConfig)
 * and/or the selected tempURI.
 */
public class URIDataTree extends DataTree {

	/**
	 * Constructor.
	 * @param parent Parent container.
	 */
	public URIDataTree(Container parent) {
		// Each constructor installs the URI transcriptor and exporter after the superclass
		// constructor, so they replace whatever DataTree set up by default.
		super(parent);
		setTranscriptorInformation(new URITranscriptor());
		setExporter(new URIConfigExporter());
	}

	/**
	 * Constructor.
	 * @param parent Parent container.
	 * @param initialize True to initialize.
	 */
	public URIDataTree(Container parent, boolean initialize) {
		super(parent, initialize);
		setTranscriptorInformation(new URITranscriptor());
		setExporter(new URIConfigExporter());
	}

	/**
	 * Constructor.
	 * @param parent Parent container.
	 * @param model  Model associated to the tree.
	 */
	public URIDataTree(Container parent, ModelI model) {
		super(parent, model);
		setTranscriptorInformation(new URITranscriptor());
		setExporter(new URIConfigExporter());
	}

	/**
	 * Constructor.
	 * @param component Component to synchronize with the tree selection.
	 * @param inFrame True if the tree have to be on it own window.
	 */
	public URIDataTree(JComponent component, boolean inFrame) {
		super(component, inFrame);
		setTranscriptorInformation(new URITranscriptor());
		setExporter(new URIConfigExporter());
	}

	/**
	 * Called from the DataTree constructors, so this tree's model is a URIDataTreeModel rather
	 * than the default one.
	 */
	@Override
	protected ModelI createModel() {
		return new URIDataTreeModel();
	}

	/**
	 * Return the current selected tempURI.
	 */
	public URI getSelectedURI() {
		DataTreePanel gui = (DataTreePanel) this.getGUI();
		JTree tree = gui.getTree();
		// Only the lead selection is used; with several rows selected, the others are ignored
		// here.
		StringTreeNode nodeSelected = (StringTreeNode) tree.getLastSelectedPathComponent();
		if (nodeSelected == null)
			return null;
		// User data is cast without a check, so any node whose data is not a URIConfig raises
		// ClassCastException.
		URIConfig uriConfig = (URIConfig) nodeSelected.getUserInformation();
		// encode the tempURI from this uri config.
		return uriConfig != null ? uriConfig.getProtocol().getUriEncoder().encode(uriConfig) : null;
	}

	/**
	 * Return the list of selected tempURI.
	 */
	public List<URI> getSelectedURIList() {
		// Nodes with no user data, such as grouping levels, are skipped, so the list may be
		// shorter than the selection.
		DataTreePanel gui = (DataTreePanel) this.getGUI();
		JTree tree = gui.getTree();
		TreePath[] path = tree.getSelectionPaths();
		List<URI> list = new ArrayList<URI>();
		// Returns an empty, modifiable list when nothing is selected, never null.
		if (path == null)
			return list;
		for (int i = 0; i < path.length; i++) {
			StringTreeNode nodeSelected = (StringTreeNode) path[i].getLastPathComponent();
			URIConfig uriConfig = (URIConfig)nodeSelected.getUserInformation();
			if (uriConfig != null)
				list.add(uriConfig.getProtocol().getUriEncoder().encode(uriConfig));
		}
		return list;
	}

	/**
	 * Exporter for the URI data tree.
	 */
	private static class URIConfigExporter implements StringExporter {
		/**
		 * Export the data to string.
		 * @param obj The data to be exported.
		 * @return URI formatted string.
		 */
		public String exportToString(Object obj) {
			// The object must be a non-null URIConfig; anything else fails at the cast or
			// dereference.
			URIConfig config = (URIConfig)obj;
			return config.getProtocol().getUriEncoder().encode(config).toString();
		}
	}
}
