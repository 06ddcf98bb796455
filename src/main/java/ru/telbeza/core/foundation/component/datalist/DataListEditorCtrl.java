/*
 * Runs a Swing editor in which the user lays out up to two lines of display elements. The user
 * drags one of four palette buttons onto a line panel, and the drop creates a UserElement wrapped
 * in a toggle button that joins one shared ButtonGroup. The edit, move and delete actions act on
 * whichever toggle in that group is selected. After changes, updatePreview rebuilds the preview
 * and a GBean configuration by calling getDataListEditorProperties, which reads each line panel's
 * toggles in their current component order. Colour edits are kept on the view as a separate edited
 * config, and the original colours config stays as the fallback.
 */
package ru.telbeza.core.foundation.component.datalist;

import static ru.telbeza.core.foundation.component.datalist.DataListEditorPanel.LABEL_NAMES;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.datalist.DataListEditorComponent.UserObjectToggleButton;
import ru.telbeza.core.foundation.component.datalist.UserElements.GlueElement;
import ru.telbeza.core.foundation.component.datalist.UserElements.PropertyElement;
import ru.telbeza.core.foundation.component.datalist.UserElements.SeparatorElement;
import ru.telbeza.core.foundation.component.datalist.UserElements.TextElement;
import ru.telbeza.core.foundation.component.datalist.UserElements.TypeProperty;
import ru.telbeza.core.foundation.component.datalist.UserElements.UserElement;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class DataListEditorCtrl extends GUIController {

	/**
	 * Used by the drop handler to log transfer failures and unknown element names.
	 */
	private static final Logger LOGGER = Logger.getLogger(DataListEditorCtrl.class);

	/**
	 * Makes the four palette buttons drag sources and the two line panels drop targets, then binds
	 * the toolbar buttons to the handlers below.
	 */
	@Override
	protected void initActions() {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		// The handler exports the button's "text" property, which drop later compares against
		// LABEL_NAMES strings. Returning false from canImport stops the palette buttons from
		// accepting drops themselves.
		TransferHandler transfertHandler = new TransferHandler("text") {
			@Override
			public boolean canImport(JComponent ctrl, DataFlavor[] flavor) {
				return false;
			}
		};

		MouseListener listener = new DragMouseAdapter();
		gui.getPropertyButton().setTransferHandler(transfertHandler);
		gui.getPropertyButton().addMouseListener(listener);
		gui.getTextButton().setTransferHandler(transfertHandler);
		gui.getTextButton().addMouseListener(listener);
		gui.getSeparatorButton().setTransferHandler(transfertHandler);
		gui.getSeparatorButton().addMouseListener(listener);
		gui.getGlueButton().setTransferHandler(transfertHandler);
		gui.getGlueButton().addMouseListener(listener);
		// Each line panel gets its own drop target, and drop uses getComponent() to learn which
		// line receives the new toggle.
		gui.getFirstLinePanel().setDropTarget(new DropTargetComponent());
		gui.getSecondLinePanel().setDropTarget(new DropTargetComponent());

		// Each string matches a public ActionEvent handler in this class, so renaming a handler
		// means changing its string here too.
		addTargetAction(this, "doEdit", gui.getEditbutton());
		addTargetAction(this, "doMoveLeft", gui.getLeftButton());
		addTargetAction(this, "doMoveRight", gui.getRightButton());
		addTargetAction(this, "doDelete", gui.getDeleteButton());
		addTargetAction(this, "doColors", gui.getColorsButton());
	}

	/**
	 * Opens a config editor for the selected toggle's element. The event is never read, and drop
	 * passes null. A ButtonGroup holds at most one selected button, so at most one dialog opens
	 * per call.
	 */
	public void doEdit(ActionEvent e) {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		Enumeration<AbstractButton> enumButton = gui.getButtonGroup().getElements();
		while (enumButton.hasMoreElements()) {
			UserObjectToggleButton toggle = (DataListEditorComponent.UserObjectToggleButton) enumButton.nextElement();
			if (toggle.isSelected()) {
				final UserElement config = (UserElement) toggle.getUserObject();

				ConfigEditor configEditor = new ConfigEditor(getGUI().getParent());
				configEditor.setConfig(config);
				configEditor.setDirectEditionMode(false);
				configEditor.setVisible(true);
				Container parent;
				// 1 - search and initialize a parent component
				for (parent = (DataListEditorPanel) getGUI(); !(parent instanceof Window) && parent != null;) {
					parent = parent.getParent();
				}
				// 2 - display the config editor in generic dialog
				final SimpleDialog dialog = new SimpleDialog(parent, true, true);
				((GenericDialog) dialog.getGUI()).setCenterComponent(configEditor.getGUI());
				dialog.setVisibleActions("Ok", "Cancel");

				// Final copies so the anonymous listener can capture them.
				final ConfigEditor updateConfigEditor = configEditor;
				final UserObjectToggleButton selToggle = toggle;
				// On Ok, the editor's values are written back into the element, and the toggle's
				// text is refreshed because the element's name may have changed.
				dialog.connectOkSignalTo(new SignalListener() {
					public void signalPerformed(SignalEvent ev) {
						updateConfigEditor.updateConfigFromEditor(config);
						selToggle.setText(config.getName());
						selToggle.revalidate();
					}
				});
				((GenericDialog) dialog.getGUI()).pack();
				dialog.setVisible(true);
			}
		}
		// Runs even when nothing was selected or the dialog was cancelled.
		updatePreview();
	}

	/**
	 * Moves the selected toggle one slot earlier in its line panel's component order.
	 * getDataListEditorProperties reads components in that order. For example, index 2 becomes 1
	 * and the left neighbour shifts right. At index 0 it returns without refreshing the preview.
	 */
	public void doMoveLeft(ActionEvent e) {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		Enumeration<AbstractButton> enumButton = gui.getButtonGroup().getElements();
		while (enumButton.hasMoreElements()) {
			UserObjectToggleButton toggle = (DataListEditorComponent.UserObjectToggleButton) enumButton
					.nextElement();
			if (toggle.isSelected()) {
				JPanel panelParent = (JPanel) toggle.getParent();
				int zOrder = panelParent.getComponentZOrder(toggle);
				if (zOrder == 0)
					return;
				panelParent.setComponentZOrder(toggle, zOrder - 1);
				panelParent.revalidate();
				updatePreview();
				return;
			}
		}
	}

	/**
	 * Mirror of doMoveLeft. With 3 components, a toggle at index 2 (count − 1) stays put and the
	 * preview is not refreshed.
	 */
	public void doMoveRight(ActionEvent e) {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		Enumeration<AbstractButton> enumButton = gui.getButtonGroup().getElements();
		while (enumButton.hasMoreElements()) {
			UserObjectToggleButton toggle = (DataListEditorComponent.UserObjectToggleButton) enumButton
					.nextElement();
			if (toggle.isSelected()) {
				JPanel panelParent = (JPanel) toggle.getParent();
				int zOrder = panelParent.getComponentZOrder(toggle);
				if (zOrder == (panelParent.getComponentCount() - 1))
					return;
				panelParent.setComponentZOrder(toggle, zOrder + 1);
				panelParent.revalidate();
				updatePreview();
				return;
			}
		}
	}

	/**
	 * Removes the selected toggle from both the group and its panel. previousButton tracks the
	 * last unselected toggle seen in group order, which is insertion order, not screen position.
	 * That toggle is then selected so a selection survives; removing the group's first toggle
	 * leaves nothing selected.
	 */
	public void doDelete(ActionEvent e) {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		ButtonGroup buttongroup = gui.getButtonGroup();
		Enumeration<AbstractButton> enumButton = buttongroup.getElements();
		AbstractButton previousButton = null;
		while (enumButton.hasMoreElements()) {
			UserObjectToggleButton toggle = (DataListEditorComponent.UserObjectToggleButton) enumButton
					.nextElement();

			if (toggle.isSelected()) {
				JPanel panelParent = (JPanel) toggle.getParent();
				buttongroup.remove(toggle);
				panelParent.remove(toggle);
				if (previousButton != null)
					buttongroup.setSelected(previousButton.getModel(), true);
				panelParent.revalidate();
				// Repaint clears the pixels of the removed button; revalidate alone only re-lays
				// out.
				panelParent.repaint();
				updatePreview();
				return;
			} else
				previousButton = toggle;
		}
	}

	/**
	 * Builds fresh properties and swaps their panel in as the preview's only child. The background
	 * comes from "Background color" inside the "General colors" bean.
	 */
	public void updatePreview() {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		JPanel preview = getDataListEditorProperties().getDisplayablePanel();
		GBeanI gbean = getDataListEditorProperties().getConfiguration();
		GBeanI colorsConfig = (GBeanI) gbean.getProperty("General colors");
		preview.setBackground((Color) colorsConfig.getProperty("Background color"));
		preview.setOpaque(true);
		gui.getPreviewPanel().removeAll();
		gui.getPreviewPanel().add(preview, BorderLayout.CENTER);
		gui.getPreviewPanel().revalidate();
		gui.getPreviewPanel().repaint();
	}

	/**
	 * Edits a copy of the colours, so the view's original colours config is never changed. A null
	 * result means the dialog was cancelled, and the previous edited config is kept.
	 */
	public void doColors(ActionEvent e) {
		DataListEditorComponent component = (DataListEditorComponent) getView();
		ConfigI editedColorsConfig = component.getEditedColorsConfig();

		// if no editedColorsConfig, make it from original colorsConfig
		if (editedColorsConfig == null) {
			GBeanI colorsConfig = component.getColorsConfig().getGBean();
			editedColorsConfig = new Config();
			Config.TransferProperties(new Config(colorsConfig), editedColorsConfig);
		}

		Container window = ((DataListEditorPanel) getGUI()).getTopLevelAncestor();
		ConfigI chosenColorsConfig = ConfigDialogs.askCustomConfig(window, Translator
				.translate("COLOR_SETTINGS"), editedColorsConfig);

		if (chosenColorsConfig != null)
			component.setEditedColorsConfig(chosenColorsConfig);

		updatePreview();
	}

	/**
	 * Result holder pairing the generated bean, which carries "First line elements", "Second line
	 * elements" and "General colors", with the matching preview panel and label map.
	 */
	public static class DataListEditorProperties {
		private GBeanI config_;
		private JPanel panel_;
		/**
		 * Maps each "Available properties" value to every preview label showing that property, so
		 * several elements bound to one property share a list.
		 */
		private HashMap<String, List<JLabel>> labelPropertyKey_;

		public DataListEditorProperties(GBeanI config, JPanel panel,
				HashMap<String, List<JLabel>> labelPropertyKey) {
			config_ = config;
			panel_ = panel;
			labelPropertyKey_ = labelPropertyKey;
		}

		public GBeanI getConfiguration() {
			return config_;
		}

		public JPanel getDisplayablePanel() {
			return panel_;
		}

		public HashMap<String, List<JLabel>> getPropertyMapKey() {
			return labelPropertyKey_;
		}
	}

	/**
	 * Rebuilds the configuration and preview from the toggles currently in the two line panels.
	 * The grid has 2 rows only when both lines hold toggles. For example, 3 toggles on the first
	 * line and none on the second give a 1x1 grid holding only the first line. With both lines
	 * empty, the 1x1 grid stays empty.
	 */
	public DataListEditorProperties getDataListEditorProperties() {
		DataListEditorPanel gui = (DataListEditorPanel) getGUI();
		DataListEditorComponent component = (DataListEditorComponent) getView();
		JPanel panel = null;
		int firstLineObjectCount = gui.getFirstLinePanel().getComponents().length;
		int secondLineCount = gui.getSecondLinePanel().getComponents().length;
		if (firstLineObjectCount > 0 && secondLineCount > 0)
			panel = new JPanel(new GridLayout(2, 1));
		else
			panel = new JPanel(new GridLayout(1, 1));
		panel.setOpaque(false);
		GBeanI gbean = new GBean();
		final HashMap<String, List<JLabel>> labelProperty = new HashMap<String, List<JLabel>>();
		// j = 0 reads the first line panel and j = 1 the second.
		for (int j = 0; j < 2; j++) {
			List<GBeanI> lineGBean = new ArrayList<GBeanI>();
			JPanel linePanel = new JPanel();
			linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.LINE_AXIS));
			linePanel.setOpaque(false);
			Component[] toggles;
			if (j == 0)
				toggles = gui.getFirstLinePanel().getComponents();
			else
				toggles = gui.getSecondLinePanel().getComponents();
			for (int i = 0; i < toggles.length; i++) {

				@SuppressWarnings("unchecked")
				UserObjectToggleButton<UserElement> toggle = (UserObjectToggleButton<UserElement>) toggles[i];
				UserElement userElement = toggle.getUserObject();
				lineGBean.add(userElement.getGBean());
				TypeProperty type = userElement.getType();
				if (TypeProperty.PROPERTY.equals(type)) {
					// A property element previews as its translated name, standing in for the
					// value it will display.
					JLabel label = new JLabel(Translator.translate(userElement.getName()));
					label.setForeground((Color) userElement.getProperty("Foreground color"));
					label.setFont((Font) userElement.getProperty("Font"));
					linePanel.add(label);
					String propName = (String) userElement.getProperty("Available properties");
					List<JLabel> list = labelProperty.get(propName);
					if (list == null) {
						list = new ArrayList<JLabel>();
						list.add(label);
					} else
						list.add(label);
					labelProperty.put(propName, list);
				} else if (TypeProperty.TEXT.equals(type)) {
					JLabel label = new JLabel(Translator.translate((String) userElement.getProperty("Text value")));
					label.setForeground((Color) userElement.getProperty("Foreground color"));
					label.setFont((Font) userElement.getProperty("Font"));
					linePanel.add(label);
				} else if (TypeProperty.SEPARATOR.equals(type))
					linePanel.add(Box.createRigidArea(new Dimension((Integer) userElement
							.getProperty("Separator width"), 0)));
				else if (TypeProperty.GLUE.equals(type))
					linePanel.add(Box.createHorizontalGlue());
			}

			// The list is stored even when empty, so both line keys are always present.
			if (j == 0)
				gbean.setList("First line elements", lineGBean);
			else
				gbean.setList("Second line elements", lineGBean);
			if (toggles.length > 0)
				panel.add(linePanel);
		}

		// Prefers the edited colours so the preview reflects an unsaved colour choice.
		ConfigI colorsConfig = component.getEditedColorsConfig();
		if (colorsConfig == null)
			colorsConfig = component.getColorsConfig();
		gbean.setProperty("General colors", colorsConfig.getGBean());
		return new DataListEditorProperties(gbean, panel, labelProperty);
	}

	/**
	 * Starts a copy drag from whichever palette button is pressed. The cast assumes the listener
	 * is attached only to JButtons, as initActions does. The pressed state is then reset on the
	 * button model.
	 */
	private static class DragMouseAdapter extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			JButton c = (JButton) e.getSource();
			TransferHandler handler = c.getTransferHandler();
			handler.exportAsDrag(c, e, TransferHandler.COPY);
			c.getModel().setPressed(false);
		}
	}

	/**
	 * Inner class, so drop can reach getView, getGUI, doEdit and updatePreview of the enclosing
	 * controller.
	 */
	private class DropTargetComponent extends DropTarget {
		public DropTargetComponent() {
			super();
		}

		@Override
		public synchronized void dragExit(DropTargetEvent dte) {
			super.dragExit(dte);
		}

		@Override
		public synchronized void drop(DropTargetDropEvent dtde) {
			JPanel panel = (JPanel) getComponent();
			String elementName = null;
			try {
				elementName = (String) dtde.getTransferable()
						.getTransferData(dtde.getCurrentDataFlavors()[0]);
			} catch (UnsupportedFlavorException unsupportedException) {
				LOGGER.error("The data falvor is not supported", unsupportedException);
			} catch (IOException ioException) {
				LOGGER.error("Cannot get the transferable", ioException);
			}

			UserElement userElement = null;
			DataListEditorComponent view = (DataListEditorComponent) getView();
			if (LABEL_NAMES.getString("PROPERTY").equals(elementName))
				userElement = new PropertyElement(view.getPropertyList());
			else if (LABEL_NAMES.getString("TEXT").equals(elementName))
				userElement = new TextElement();
			else if (LABEL_NAMES.getString("SEPARATOR").equals(elementName))
				userElement = new SeparatorElement();
			else if (LABEL_NAMES.getString("GLUE").equals(elementName))
				userElement = new GlueElement();
			else {
				LOGGER.error("DataList failed to handle unknown element '" + elementName + "'");
				return;
			}

			// Qualified creation, because UserObjectToggleButton is an inner class of the view and
			// needs that view instance.
			UserObjectToggleButton<UserElement> toggleButton = view.new UserObjectToggleButton<UserElement>(
					userElement);
			toggleButton.setText(userElement.getName());
			if (userElement.getIcon() != null)
				toggleButton.setIcon(userElement.getIcon());

			((DataListEditorPanel) getGUI()).getButtonGroup().add(toggleButton);
			// Selecting the new toggle lets doEdit find it, so its editor opens straight away.
			// doEdit's own preview refresh runs before the toggle is added to the panel, hence the
			// second updatePreview below.
			toggleButton.setSelected(true);
			doEdit(null);

			// New elements always go at the end of the line they were dropped on.
			panel.add(toggleButton);
			panel.revalidate();
			updatePreview();
		}
	}
}
