/*
 * Shows a list of DataDescription objects in a DataTree, wrapping each one in a
 * DataDescriptionProxy so the tree can read, sort, describe and export it as configuration data.
 * Construction wires menu entry builders, keyboard shortcuts, focus forwarding and mouse handling
 * onto the tree. Mouse gestures become named controller signals, which connect() routes to a
 * DataHolderEventListener. initHolderProperties must run before the first non-empty setContent,
 * because setContent builds the column list once from the names and positions it stores.
 * getStyleProperties writes those names and positions back in the same shape, and selections go in
 * as URIs and come back as the unwrapped descriptions.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener;
import ru.telbeza.core.component.databoard.interfaces.DataHolderViewI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.TranscriptorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.component.datatree.DataTree;
import ru.telbeza.core.foundation.component.datatree.DataTreeCtrl;
import ru.telbeza.core.foundation.component.datatree.DataTreeModel;
import ru.telbeza.core.foundation.component.datatree.DataTreePanel;
import ru.telbeza.core.foundation.component.datatree.StringExporter;
import ru.telbeza.core.foundation.component.menumanager.CommandEntryPropertiesI;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

public class DataTreeHolder extends DataTree implements DataHolderViewI
{
	private CommandEntryPropertiesI menuEntryProperties_;
	private DataDescriptionExporter exporter_ = new DataDescriptionExporter();
	/**
	 * Parallel to visiblePropertyIndex_: the name at position i has its column position in
	 * visiblePropertyIndex_[i]. Both stay null until initHolderProperties runs.
	 */
	private List<String> visiblePropertyName_;
	private int[] visiblePropertyIndex_;
	/**
	 * Cleared by the first non-empty setContent and never set back to true in this class, so the
	 * columns built from that first content are kept for all later content.
	 */
	private boolean mustInitVisibleProperties_ = true;

	public DataTreeHolder (Container parent, CommandEntryPropertiesI menuEntryProperties, DropImporterI<String> dropHandler)
	{
		super(parent, false);
		initTreeHolder(menuEntryProperties, dropHandler);
	}

	public DataTreeHolder (Container parent, CommandEntryPropertiesI menuEntryProperties, DropImporterI<String> dropHandler, GBeanI initProperties)
	{
		super(parent, false);
		initTreeHolder(menuEntryProperties, dropHandler);
		if (initProperties != null)
		{
			loadContextGBean(initProperties);
		}
	}

	private void initTreeHolder (CommandEntryPropertiesI menuEntryProperties, DropImporterI<String> dropHandler)
	{
		menuEntryProperties_ = menuEntryProperties;
		// The same builder list is registered with the menu builder under the "DataTree" key and
		// is read again below for its keyboard bindings.
		getMenuBuilder().addListEntryBuilder(menuEntryProperties_.getMenuEntryBuilderList(), "DataTree");
		setParentContext(menuEntryProperties_.getContext());
		List<MenuEntryBuilderI> menuEntryBuilderList = menuEntryProperties_.getMenuEntryBuilderList();
		Map<KeyStroke, Action> commandEntryMap = menuEntryProperties_.getCommandEntryMap();
		init();

		DataTreePanel gui = (DataTreePanel)getGUI();
		final JTree tree = gui.getTree();
		// Focus given to the panel is passed on to the tree, so the key bindings installed on the
		// tree work when the panel itself is focused.
		gui.addFocusListener(new FocusListener()
		{
			public void focusGained (FocusEvent e)
			{
				tree.requestFocusInWindow();
			}

			public void focusLost (FocusEvent e)
			{}
		});

		final DataTreeCtrl ctrl = (DataTreeCtrl)getController();

		InputMap inputMap = tree.getInputMap();
		ActionMap actionMap = tree.getActionMap();

		// On associe les raccourcis claviers aux nouvelles actions
		int actionIndex = 0;
		for (Iterator it = menuEntryBuilderList.iterator(); it.hasNext();)
		{
			MenuEntryBuilderI menuEntryBuilder = (MenuEntryBuilderI)it.next();
			Map<KeyStroke, Action> keyActionMap = menuEntryBuilder.getKeyActionMap(menuEntryProperties_.getContext());
			for (Iterator<Map.Entry<KeyStroke, Action>> keyActionIterator = keyActionMap.entrySet().iterator(); keyActionIterator.hasNext();)
			{
				Map.Entry<KeyStroke, Action> entry = keyActionIterator.next();
				String link = "KeyAction" + actionIndex;
				inputMap.put(entry.getKey(), link);
				actionMap.put(link, entry.getValue());
				actionIndex++;
			}
		}

		// On associe les raccourcis claviers aux commandes
		for (Iterator it = commandEntryMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<KeyStroke, Action> entry = (Map.Entry<KeyStroke, Action>)it.next();
			String link = "KeyAction" + actionIndex;
			inputMap.put(entry.getKey(), link);
			actionMap.put(link, entry.getValue());
			actionIndex++;
		}
		// getInputMap() with no argument returns the WHEN_FOCUSED map. Installing the same map
		// object as the ancestor map also makes the bindings fire when a child of the tree has
		// focus.
		tree.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
		tree.setActionMap(actionMap);

		// Listener du double-click on search the mouse position from a middle-click. If the
		// mouse position is like a selected item, this item is announced via a signal
		tree.addMouseListener(new MouseListener()
		{
			public void mouseClicked (MouseEvent e)
			{
				// Swing reports a click count of 1 for the first click of a double-click, so a
				// left double-click sends "selection changed" before "item double-clicked".
				if (e.getClickCount() == 2)
				{
					ctrl.send("item double-clicked", e.getSource());
				}
				else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON2)
				{
					// We set the row corresponding to the clic point as the selected row
					Point ptClick = e.getPoint();
					// getRowForLocation gives the row under the pointer, so a middle click selects
					// that row before the signal is sent.
					int index = tree.getRowForLocation(ptClick.x, ptClick.y);
					tree.setSelectionRow(index);
					ctrl.send("item middle-clicked", e.getSource());
				}
				else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
				{
					Object[] obj = new Object[] {e.getSource(), Boolean.FALSE};
					ctrl.send("selection changed", obj);
				}
			}

			public void mousePressed (MouseEvent e)
			{}

			public void mouseReleased (MouseEvent e)
			{}

			public void mouseEntered (MouseEvent e)
			{}

			public void mouseExited (MouseEvent e)
			{}
		});

		// The transcriptor supplies the detail text for each item, the caller's drop handler
		// becomes the importer, and the URI exporter below becomes the exporter.
		setVisible(true);
		setTranscriptorInformation(new DataTreeHolderTranscriptor());
		setImporter(dropHandler);
		setExporter(exporter_);
	}

	/**
	 * Sets a new selection for the component
	 */
	public void setSelection (List<DataDescription> selection)
	{
		// The tree selects items by URI, so only each description's URI is passed on, in the order
		// given.
		List<URI> uris = new ArrayList<URI>();
		for (int i = 0; i < selection.size(); i++)
		{
			DataDescription d = selection.get(i);
			URI uri = d.getURI();
			uris.add(uri);
		}
		setSelectedInformationList(uris);
	}

	public void connectContextChanged (Observer observer)
	{
		addObserver(observer);
	}

	/**
	 *
	 * @return the list of gbeans that contain the properties for the columns sorting
	 */
	public List<GBeanI> getSortingColumnGbeans ()
	{
		return super.getSortingColumnGbeans();
	}

	public void setSortingColumnGBeans (List<GBeanI> sortingColumnGBeans)
	{
		//unimplemented yet
	}

	/**
	 * Sets the list of the data to display
	 */
	public void setContent (List<DataDescription> content)
	{
		List<ConfigI> configList;
		if (content != null && content.size() > 0)
		{
			// Requires initHolderProperties to have run; otherwise visiblePropertyName_ is null
			// here.
			if (mustInitVisibleProperties_)
			{
				// Updates all the columns name
				DataDescription dataDesc = content.get(0);
				// The property count only presizes the list; the columns come from the first
				// description's keys.
				int i = dataDesc.getPropertyCount();
				Iterator<String> it = dataDesc.getKeys();
				List<StringIconData> listItems = new ArrayList<StringIconData>(i);
				StringIconData node;
				boolean visible;
				int pos = 0;
				String propertyName;
				while (it.hasNext())
				{
					propertyName = it.next();
					visible = false;
					if (visiblePropertyName_.contains(propertyName))
					{
						visible = true;
						// The index of the name in visiblePropertyName_ selects its position. With
						// the defaults, key "Ident" is found at index 1 and gets position
						// visiblePropertyIndex_[1] = 1, while a key such as "Size" is added as a
						// hidden column.
						pos = visiblePropertyName_.indexOf(propertyName);
					}
					node = new StringIconData(propertyName, dataDesc.getIconProperty(propertyName), visible);
					if (visible)
					{
						node.setIndex(visiblePropertyIndex_[pos]);
					}
					listItems.add(node);
				}
				((DataTreeModel)getModel()).setListItem(listItems);
				mustInitVisibleProperties_ = false;
			}

			int dataDescCount = content.size();

			configList = new ArrayList<ConfigI>(dataDescCount);
			for (int i = 0; i < dataDescCount; i++)
			{
				// Each description is wrapped so the tree handles it through the ConfigI
				// interface; getDetailedSelection unwraps it again.
				configList.add(new DataDescriptionProxy(content.get(i)));
			}
		}
		else // content == null || content.size() == 0
		{
			// Null and empty content both reach updateTree as an empty list.
			configList = new ArrayList<ConfigI>(0);
		}

		updateTree(configList);
	}

	/**
	 * Returns a List containing the selected DataDescription in the database
	 */
	public List<DataDescription> getSelection ()
	{
		return getDetailedSelection();
	}

	public List<DataDescription> getDetailedSelection ()
	{
		// Each selected user object is cast to DataDescriptionProxy, as setContent puts only
		// proxies in the tree. Null entries are skipped, so the result can be shorter than the
		// selection.
		List userObjectList = getSelectedInformationList();
		int userObjectCount = userObjectList.size();

		List<DataDescription> list = new ArrayList<DataDescription>(userObjectCount);
		for (int i = 0; i < userObjectCount; i++)
		{
			DataDescriptionProxy dataDescProxy = (DataDescriptionProxy)userObjectList.get(i);
			if (dataDescProxy != null)
			{
				list.add(dataDescProxy.getDataDescription());
			}
		}
		return list;
	}

	/**
	 * Connects an entity to the events of the tree
	 */
	public void connect (DataHolderEventListener listener)
	{
		DataTreeCtrl ctrl = (DataTreeCtrl)getController();
		// Maps each controller signal name to the listener method of the given name. The
		// double-click, middle-click and selection signals are the ones the mouse listener above
		// sends.
		ctrl.addConnection(listener, "selectionChanged", "selection changed", SignalEvent.class);
		ctrl.addConnection(listener, "focusGained", "focus gained", SignalEvent.class);
		ctrl.addConnection(listener, "focusLost", "focus lost", SignalEvent.class);
		ctrl.addConnection(listener, "doubleClick", "item double-clicked", SignalEvent.class);
		ctrl.addConnection(listener, "middleClick", "item middle-clicked", SignalEvent.class);
	}

	public GBeanI getContextGBean ()
	{
		// Returns a new, empty GBean on every call.
		return new GBean();
	}

	/**
	 * Return the informations about the display to save in the context
	 */
	public GBeanI getStyleProperties ()
	{
		GBeanI gbean = new GBean();
		GBeanI propGbean;
		// One entry per visible column, in model order, holding its name and position under the
		// same keys that initHolderProperties reads, so the saved bean restores the same columns.
		List<StringIconData> visibleItems = ((DataTreeModel)getModel()).getVisibleItems();
		int visibleItemsCount = visibleItems.size();
		List<GBeanI> visiblePropGBean = new ArrayList<GBeanI>(visibleItemsCount);
		StringIconData node;
		for (int i = 0; i < visibleItemsCount; i++)
		{
			propGbean = new GBean();
			node = visibleItems.get(i);
			propGbean.setString("Property name", node.getName());
			propGbean.setInt("Property position", node.getIndex());
			visiblePropGBean.add(propGbean);
		}
		gbean.setList("Visible properties", visiblePropGBean);

		return gbean;
	}

	@Override
	public void loadContextGBean (GBeanI gbean)
	{}

	/**
	 * Perform the component's specific ways of initialisations from the context
	 */
	public void initHolderProperties (GBeanI contextProperties)
	{
		// With no saved list, three columns are shown by default, "Version", "Ident" and "Data
		// name", at positions 0, 1 and 2.
		if (contextProperties == null || contextProperties.getList("Visible properties") == null)
		{
			visiblePropertyName_ = new ArrayList<String>(3);
			visiblePropertyIndex_ = new int[3];

			visiblePropertyName_.add("Version");
			visiblePropertyIndex_[0] = 0;
			visiblePropertyName_.add("Ident");
			visiblePropertyIndex_[1] = 1;
			visiblePropertyName_.add("Data name");
			visiblePropertyIndex_[2] = 2;
		}
		else
		{
			// Rebuilds both parallel structures from the saved entries, keeping their order.
			List<GBeanI> visiblePropBean = contextProperties.getList("Visible properties");

			int visPropCount = visiblePropBean.size();
			visiblePropertyName_ = new ArrayList<String>(visPropCount);
			visiblePropertyIndex_ = new int[visPropCount];

			GBeanI propGbean;
			for (int i = 0; i < visPropCount; i++)
			{
				propGbean = visiblePropBean.get(i);
				visiblePropertyName_.add(propGbean.getString("Property name"));
				visiblePropertyIndex_[i] = propGbean.getInt("Property position");
			}
		}
	}

	/**
	 * Adds a component to display after the Tree.
	 */
	public void setInfoComponent (Component component)
	{
		DataTreePanel gui = (DataTreePanel)getGUI();
		// The component is added at BorderLayout.SOUTH of the tree's panel.
		gui.add(component, BorderLayout.SOUTH);
	}

	/**
	 * Removes current selection in the tree
	 */
	public void clearSelection ()
	{
		DataTreePanel gui = (DataTreePanel)getGUI();
		gui.getTree().clearSelection();
	}

	public void addComponentInHolderToolbarAt (JComponent c, int index)
	{
		DataTreePanel gui = (DataTreePanel)getGUI();
		gui.addComponentInToolbarAt(c, index);
	}

	private static class DataDescriptionExporter implements StringExporter
	{
		public String exportToString (Object obj)
		{
			// Expects the tree's user objects to be proxies. The URI is converted to its public
			// form through IOBuilder, and String.valueOf yields "null" if that returns null.
			DataDescriptionProxy dataDescP = (DataDescriptionProxy)obj;
			URI uri = dataDescP.getDataDescription().getURI();
			uri = IOBuilder.instance().getPublicURI(uri);
			return String.valueOf(uri);
		}
	}

	/**
	 * Not static because compareTo reads the outer holder's model, so sorting follows whichever
	 * columns are visible at the time of the call.
	 */
	private class DataDescriptionProxy implements ConfigI
	{
		private DataDescription dataDescription_;

		public DataDescriptionProxy (DataDescription dataDesc)
		{
			dataDescription_ = dataDesc;
		}

		/**
		 * Compares column by column in visible order, and the first non-zero result decides. For
		 * example, with columns Version and Ident, values (2, "a") against (2, "b") tie on Version
		 * and return a negative result from "a" vs "b". If every column ties, the result is 0.
		 */
		public int compareTo (Object o)
		{
			DataDescriptionProxy other = (DataDescriptionProxy)o;
			List<StringIconData> visibleProperties = ((DataTreeModel)getModel()).getVisibleItems();
			int visiblePropertiesCount = visibleProperties.size();
			Comparable thisValue, otherValue;
			for (int i = 0; i < visiblePropertiesCount; i++)
			{
				// Each property value must be Comparable and comparable with the other item's
				// value for the same column; otherwise the casts or compareTo throw.
				thisValue = (Comparable)dataDescription_.getProperty(visibleProperties.get(i).getName());
				otherValue = (Comparable)other.dataDescription_.getProperty(visibleProperties.get(i).getName());
				// The same reference, including both values being null, counts as a tie for this
				// column. A null value alone sorts after any non-null value.
				if (thisValue != otherValue)
				{
					if (thisValue == null)
					{
						return 1;
					}
					else if (otherValue == null)
					{
						return -1;
					}

					int result = thisValue.compareTo(otherValue);
					if (result != 0)
					{
						return result;
					}
				}
			}
			return 0;
		}

		/**
		 * Equality and hashCode both delegate to the wrapped description, so proxies of equal
		 * descriptions are equal and hash alike.
		 */
		@Override
		public boolean equals (Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (obj.getClass() != getClass())
			{
				return false;
			}
			DataDescriptionProxy other = (DataDescriptionProxy)obj;
			return other.dataDescription_.equals(dataDescription_);
		}

		@Override
		public int hashCode ()
		{
			int hash = 0x20DBC9;
			hash ^= dataDescription_.hashCode();
			return hash;
		}

		public void init (GBeanI source)
		{
			dataDescription_.init(source);
		}

		public GBeanI getGBean ()
		{
			return dataDescription_.getGBean();
		}

		public void setProperty (String key, Object value)
		{
			dataDescription_.setProperty(key, value);
		}

		public Object getProperty (String key)
		{
			return dataDescription_.getProperty(key);
		}

		public Iterator getKeys ()
		{
			return dataDescription_.getKeys();
		}

		public String buildPersistentID ()
		{
			return dataDescription_.buildPersistentID();
		}

		public PropertyType getPropertyType (String propertyName)
		{
			return dataDescription_.getPropertyType(propertyName);
		}

		public boolean isPropertyModifiable (String propertyName)
		{
			return dataDescription_.isPropertyModifiable(propertyName);
		}

		public DataDescription getDataDescription ()
		{
			return dataDescription_;
		}
	}

	private static class DataTreeHolderTranscriptor implements TranscriptorI
	{
		public String getDataInfo (Object userInformation)
		{
			// Lists every property except the three default column names, one "key : value" line
			// each, ended by CRLF; for example, keys Version, Ident and Size=10 give "Size :
			// 10\r\n".
			DataDescriptionProxy dataDescProxy = (DataDescriptionProxy)userInformation;
			StringBuffer detail = new StringBuffer();
			for (Iterator<String> it = dataDescProxy.getKeys(); it.hasNext();)
			{
				String key = it.next();
				if (!key.equals("Version") && !key.equals("Ident") && !key.equals("Data name"))
				{
					detail.append(key + " : " + dataDescProxy.getProperty(key) + "\r\n");
				}
			}
			return detail.toString();
		}
	}
}
