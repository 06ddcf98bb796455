/*
 * Wraps a DataTable of DataDescription items in a panel that adds a toolbar, icons in the row
 * header, a context menu, key bindings and string-based drag and drop. The constructor builds the
 * table and toolbar, then initMouseListener wires key actions, the size renderer, mouse listeners
 * and the transfer handler onto the inner JTable. Mouse gestures become named signals sent through
 * a private Controller, and connect links those names to listener methods. setContent replaces the
 * rows and rebuilds the columns only when the first item's properties change. It also clears the
 * URI-to-icon cache that the row-header renderer fills lazily.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener;
import ru.telbeza.core.component.databoard.interfaces.DataHolderViewI;
import ru.telbeza.core.foundation.common.GDataSize;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.component.datatable.DataTable;
import ru.telbeza.core.foundation.component.datatable.DataTableFormatI;
import ru.telbeza.core.foundation.component.datatable.RowHeaderRendererI;
import ru.telbeza.core.foundation.component.datatable.impl.GPropertyTableFormat;
import ru.telbeza.core.foundation.component.menumanager.CommandEntryPropertiesI;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;
import ru.telbeza.toolkit.tools.dragndrop.StringTransferHandler;
import ru.telbeza.utils.Translator;

/**
 * Holds Databoard content in its view. Actually a wrapper of jtable
 * Added functionality:
 * The row header contains item icons.
 */
public class DataTableHolder implements DataHolderViewI {

	/** Log4j Logger */
	private static final Logger LOG = Logger
			.getLogger(DataTableHolder.class);

	/** URI to ImageIcon */
	private Map<URI, ImageIcon> imgCache_ = Collections.synchronizedMap(new WeakHashMap<URI, ImageIcon>());
	/** The data table */
	private DDTable dataTable_;
	/**
	 * The signal names sent from the mouse listeners must match the names registered in connect,
	 * or the listener methods are not reached.
	 */
	private MyCtrl ctrl_ = new MyCtrl();
	/** Context menu properties */
	private CommandEntryPropertiesI menuEntryProperties_;
	/** Drop handler */
	private DropImporterI<String> dropHandler_;
	/** A menu builder */
	private MenuBuilder menuBuilder_;
	/** A toolbar */
	private JToolBar toolbar_;

	/**
	 * Constructor 2
	 * 
	 * @param container		the parent gui
	 * @param properties			context menu properties
	 * @param dropHandler		drop handler
	 * @param modal		unused
	 */
	public DataTableHolder(Container container,
			CommandEntryPropertiesI properties,
			DropImporterI<String> dropHandler, boolean modal) {
		// A bare null cannot match the primitive boolean parameter, so this call resolves to the
		// GBeanI constructor.
		this(container, properties, dropHandler, null);
	}

	/**
	 * Constructor 3
	 * 
	 * @param parentGUI		the parent gui
	 * @param properties			context menu properties
	 * @param dropHandler		drop handler
	 * @param holderContext		holder context
	 */
	public DataTableHolder(Container parentGUI,
			CommandEntryPropertiesI properties,
			DropImporterI<String> dropHandler, GBeanI holderContext) {
		// The table must exist before initMouseListener runs, because that method reaches into its
		// JTable and row header.
		dataTable_ = new DDTable();
		// data table
		dataTable_.setRowHeader(new RowHeaderRenderer());
		dataTable_.setDragEnabled(true);
		// table toolbar
		toolbar_ = new JToolBar();
		toolbar_.setFloatable(false);
		// The toolbar sits at the top of the table's panel, which getSource hands out;
		// setInfoComponent uses the bottom of the same panel.
		dataTable_.getGUI().add(toolbar_, BorderLayout.NORTH);
		

		// properties for the context menu
		menuEntryProperties_ = properties;
		// the drop handler for dropping
		dropHandler_ = dropHandler;
		// menu builder
		menuBuilder_ = new MenuBuilder();
		// The builder starts with no entries; initMouseListener then adds the configured builders
		// under the "DataList" subject.
		menuBuilder_.setEntryBuilders(Collections
				.<MenuEntryBuilderI> emptyList());
		// mouse listeners for the context menu
		initMouseListener();
	}
	
	@Override
	public void connectContextChanged(Observer l) {
		dataTable_.connectContextChanged(l);
	}

	

	/**
	 * Init table toolbar
	 */
	private void initTableToolbar() {
		JButton columnsButton = new JButton(ImageIconService
				.getGaiaIcon("columns.png"));
		columnsButton
				.setToolTipText(Translator
						.translate("SETUP_THE_VISIBLE_COLUMNS"));
		columnsButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		columnsButton.addActionListener(dataTable_.getHeaderController()
				.getColumnButtonListener());
		toolbar_.add(columnsButton);
	}

	/**
	 * Init context menu
	 */
	private void initMouseListener() {
		// menuEntryBuilderList, commandEntryMap
		List<MenuEntryBuilderI> menuEntryBuilderList;
		// Without properties, both collections are empty, so no key bindings are added and the
		// builder-loop body never calls menuEntryProperties_.getContext().
		Map<KeyStroke, Action> commandEntryMap;

		// init
		if (menuEntryProperties_ != null) {
			menuEntryBuilderList = menuEntryProperties_
					.getMenuEntryBuilderList();
			commandEntryMap = menuEntryProperties_.getCommandEntryMap();
		} else {
			menuEntryBuilderList = new ArrayList<MenuEntryBuilderI>(0);
			commandEntryMap = new HashMap<KeyStroke, Action>(0);
		}

		// add DataList subject
		menuBuilder_.addListEntryBuilder(menuEntryBuilderList, "DataList");

		// add all key actions
		InputMap inputMap = dataTable_.getProtectedJTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = dataTable_.getProtectedJTable().getActionMap();

		// convenience variables
		String link;
		// One counter runs across both loops so every action key is unique; two builder actions
		// get KeyAction0 and KeyAction1, and the first command entry gets KeyAction2.
		int keyActionIndex = 0;
		for (MenuEntryBuilderI menuEntryBuilder : menuEntryBuilderList) {
			// process the list entry
			Map<KeyStroke, Action> keyActionMap = menuEntryBuilder
					.getKeyActionMap(menuEntryProperties_.getContext());
			for (Map.Entry<KeyStroke, Action> entry : keyActionMap
					.entrySet()) {
				// add action to the action maps
				link = "KeyAction" + keyActionIndex;
				// InputMap.put replaces an existing binding, so a command entry with the same
				// keystroke as a builder action wins, because command entries are processed later.
				inputMap.put(entry.getKey(), link);
				actionMap.put(link, entry.getValue());
				// update index
				++keyActionIndex;
			}
		}
		// process the command entries
		for (Map.Entry<KeyStroke, Action> entry : commandEntryMap
				.entrySet()) {
			// add action to the action maps
			link = "KeyAction" + keyActionIndex;
			inputMap.put(entry.getKey(), link);
			actionMap.put(link, entry.getValue());
			// update index
			++keyActionIndex;
		}
		// add the action/input maps to the jtable
		dataTable_.getProtectedJTable().setInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
		dataTable_.getProtectedJTable().setActionMap(actionMap);

		// setup to render data size correctly
		dataTable_.getProtectedJTable().setDefaultRenderer(GDataSize.class,
				new DataSizeRenderer());

		// listen for clicks on data table and main component
		MouseListener mouseListener = new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
                // A double-click sends the component that received the event, not the clicked
                // item; a single middle click sends a separate signal.
                if (e.getClickCount() == 2) {
                    ctrl_.send("item double-clicked", e.getSource());
                } else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON2) {
                    ctrl_.send("item middle-clicked", e.getSource());
                }
            }

			@Override
			public void mouseReleased(MouseEvent e) {
				// A left release with a click count of 0 or 1 reports a selection change, passing
				// this holder and whether Ctrl was held; the popup check after it is independent.
				if (e.getClickCount() <= 1 && e.getButton() == MouseEvent.BUTTON1) {
					Object[] obj = new Object[] { DataTableHolder.this, e.isControlDown() };
					ctrl_.send("selection changed", obj);
				}
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Popups are checked on press here and on release above, since platforms differ
				// in which event raises the popup trigger.
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		};
		dataTable_.getProtectedJTable().addMouseListener(mouseListener);
		// Listening on the table's parent as well lets clicks in the container area outside the
		// rows reach the same handler.
		dataTable_.getProtectedJTable().getParent().addMouseListener(mouseListener);
		dataTable_.getProtectedRowHeader().addMouseListener(mouseListener);


		// enable local dnd
		dataTable_.setTransferHandler(new URITableTransferHandler());
	}

	/**
	 * Show popup menu.
	 * 
	 * @param e
	 *            the mouse event
	 */
	private void showPopup(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Without menu properties there is no context for the menu builder, so no menu is shown.
		if (menuEntryProperties_ == null) {
			return;
		}
		// The popup is built anew for each trigger from the current context and shown at the
		// event's coordinates on the component that received it.
		JPopupMenu popup = menuBuilder_.buildPopupMenu(menuEntryProperties_
				.getContext());
		popup.show(e.getComponent(), x, y);
	}

	@Override
	public void update() {
	}

	@Override
	public Object getSource() {
		return dataTable_.getGUI();
	}

	@Override
	public void setContent(List<DataDescription> content) {
		// The cache is cleared so icons of earlier content are not reused for the new rows.
		imgCache_.clear();
		dataTable_.getModel().setSourceList(content);
		// Empty content keeps the previous column format; only the first item decides whether the
		// columns are rebuilt.
		if (content.size() > 0) {
			DataDescription dd = content.get(0);
			StaticProperty[] props = dd.getStaticProperties();
			DataTableFormatI<DataDescription> tf = dataTable_.getModel().getTableFormat();
			if (tf instanceof GPropertyTableFormat) {
                // Arrays.equals compares element by element, so an identical property set keeps
                // the current format and its column setup; any difference rebuilds it from the
                // first item.
                if (!Arrays.equals(((GPropertyTableFormat)tf).getAllProperties(), props)) {
                    updateTableFormat(dd);
                }
            } else {
                updateTableFormat(dd);
            }
		}
	}

    private void updateTableFormat(DataDescription dataDesc) {
        // The new format derives both the column list and the default visible columns from this
        // one item.
        DDTableFormat tf = new DDTableFormat(dataDesc);
		dataTable_.setTableFormat(tf);
    }


	@Override
	public List<DataDescription> getSelection() {
        return dataTable_.getSelection();
    }

	@Override
	public void setSelection(List<DataDescription> selection) {
		dataTable_.setSelection(selection);
	}

	@Override
	public List<GBeanI> getSortingColumnGbeans() {
		return dataTable_.getSortingColumnsGBeans();
	}

	@Override
	public void setSortingColumnGBeans(List<GBeanI> sortingColumnGBeans) {
		dataTable_.setSortingColumnGBeans(sortingColumnGBeans);
	}

	@Override
	public void connect(DataHolderEventListener listener) {
		// Each signal name maps to a listener method that takes a SignalEvent.
		ctrl_.addConnection(listener, "selectionChanged", "selection changed", SignalEvent.class);
		ctrl_.addConnection(listener, "focusGained", "focus gained", SignalEvent.class);
		ctrl_.addConnection(listener, "focusLost", "focus lost", SignalEvent.class);
		ctrl_.addConnection(listener, "doubleClick", "item double-clicked", SignalEvent.class);
		ctrl_.addConnection(listener, "middleClick", "item middle-clicked", SignalEvent.class);
	}

	@Override
	public GBeanI getContextGBean() {
		return dataTable_.getGBean();
	}

	@Override
	public void loadContextGBean(GBeanI gbean) {
		if (dataTable_ != null) {
			dataTable_.loadGBean(gbean);
		} else {
			LOG.error("Trying to load the context but the datatable is null.");
		}
	}
	
	@Override
	public void initHolderProperties(GBeanI contextProperties) {
		// check if the context properties are of the old version
		if (contextProperties == null) {
			return;
		}
		// The key "Auto resize mode" marks context properties in the older format, and only those
		// are routed to initOldHolderProperties.
		if (contextProperties.getProperty("Auto resize mode") != null) {
			initOldHolderProperties(contextProperties);
		}
	}

	private void initOldHolderProperties(GBeanI contextProperties) {
	}


	@Override
	public void setInfoComponent(Component component) {
		dataTable_.getGUI().add(component, BorderLayout.SOUTH);
	}
	
	@Override
	public void clearSelection() {
		dataTable_.clearSelection();
        
	}

	@Override
	public void dispose() {
		// empty
	}

	@Override
	public void addComponentInHolderToolbarAt(JComponent c, int index) {
		// The index is the position among the toolbar's existing children.
		toolbar_.add(c, index);
	}

	/** The renderer which is used for the datasize column */
	private static class DataSizeRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			// align right
			setHorizontalAlignment(SwingConstants.TRAILING);
			return c;
		}
	}

	/** extended data table */
	private static class DDTable extends DataTable<DataDescription> {
		/**
		 * These wrappers let the holder reach the protected JTable and row header of DataTable
		 * from outside the subclass.
		 */
		JTable getProtectedJTable() {
			return getJTable();
		}

		JList getProtectedRowHeader() {
			return getRowHeader();
		}
	}
	
	/** The controller */
	private static class MyCtrl extends Controller {
		@Override
		protected void initActions() {
			// nothing here
		}
	}

	/** Row header renderer */
	private class RowHeaderRenderer extends JLabel implements RowHeaderRendererI {
		private RowHeaderRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				                int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof DataDescription) {
				// create icon from data description
				DataDescription dd = (DataDescription) value;
                URI uri = dd.getURI();
                // check cache
                ImageIcon img = imgCache_.get(uri);
                // On a cache miss, the protocol is chosen by the URI's scheme, its resource
                // builder loads the image, and the image is scaled to 22 by 22 before it is
                // stored; weak keys let entries go once the URI is no longer referenced.
                if (img == null) {
                    Image i = IOBuilder.instance().getProtocol(
                            uri.getScheme()).getResourceBuilder().getResourceImage(uri);
                    img = ImageIconService.getScaled(i, 22, 22);
					imgCache_.put(uri, img);
				}
				setIcon(img);
			}
			return this;
		}

		@Override
		public int preferredHeaderWidth() {
			// The header width is the width of a label holding the folder icon plus 2 pixels; a
			// 16-pixel-wide label gives 18.
			JLabel longestRowLabel = new JLabel(ImageIconService.getGaiaIcon("folder.png"));
			return longestRowLabel.getPreferredSize().width + 2;
		}
	}
	/** The ddtable format */
	private static class DDTableFormat extends GPropertyTableFormat<DataDescription> {
		public DDTableFormat(DataDescription dd) {
			super(getProps(dd), getDefaultIndices(dd), -1, false);
		}
		private static StaticProperty[] getProps(DataDescription dd) {
			return dd.getStaticProperties();
		}

		/**
		 * The default visible columns are the ID properties plus "Modification Date" and "Size";
		 * the properties [Name(ID), Type, Size] give indices [0, 2].
		 */
		private static int[] getDefaultIndices(DataDescription dd) {
			List<Integer> indices = new ArrayList<Integer>();
			StaticProperty[] propArray = dd.getStaticProperties();
			for (int i = 0; i < propArray.length; ++i) {
				StaticProperty p = propArray[i];
				if (p.isID || p.key.equals("Modification Date") || p.key.equals("Size")) {
					indices.add(i);
				}
			}
			int[] result = new int[indices.size()];
			for (int i = 0; i < result.length; ++i) {
				result[i] = indices.get(i);
			}
			return result;
		}
	}
	  /** The uri transfer handler */
    private class URITableTransferHandler extends StringTransferHandler {
        /**
         * Each selected item's URI is converted to its public form, and the URIs are joined with
         * CRLF and no trailing separator; two items give "uriA\r\nuriB".
         */
        protected String exportString(JComponent c) {

            List<DataDescription> selection = dataTable_.getSelection();
            // produce a string which identifies the selection
            int selectionCount = selection.size();
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < selectionCount; i++) {
                DataDescription dd = selection.get(i);
                URI uri = IOBuilder.instance().getPublicURI(dd.getURI());
                buff.append(String.valueOf(uri));
                if (i != selectionCount - 1) {
                    buff.append("\r\n");
                }
            }
            return buff.toString();
        }

        protected void importString(JComponent c, String str) {
            // send string to the importer
            if (dropHandler_ != null) {
                dropHandler_.importData(str);
            }
        }

        protected void cleanup(JComponent c, boolean remove) {
        }
    }

	/**
	 * This exposes the wrapped table itself, so callers can act on it directly as well as through
	 * this holder.
	 */
	public DataTable getDataTable() {
		return dataTable_;
	}
}
