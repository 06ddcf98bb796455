/*
 * Shows a list of ElementModelI items in a scrollable SwingX list and reports what the user does
 * with them as named signals. The holder builds the panel through createSource and later reaches
 * it by casting getGUI(). The inner controller turns final selection changes and mouse clicks into
 * signals that listeners subscribe to through the connect methods. The holder owns the renderer
 * and passes it the context used for tooltips and selectability. The controller owns the red
 * highlighter that the search methods retarget.
 */
package ru.telbeza.core.foundation.component.elementviewer.implementations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.component.elementviewer.ElementHolderViewI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Компонента основанная на списке
 */
public class ElementListHolder extends GUIComponent implements ElementHolderViewI {
	
	private static final Logger LOGGER = Logger.getLogger(ElementListHolder.class);
	
	private ElementListHolderRenderer renderer_;
	
	public ElementListHolder(Container parent, boolean initialise) {
		// The panel from createSource already exists once the superclass constructor returns, so
		// getGUI() can be cast here to install the shared renderer.
		super(parent, true);
		renderer_ = new ElementListHolderRenderer();
		((ElementListHolderPanel) getGUI()).getList().setCellRenderer(renderer_);
		setVisible(true);
	}
	
	@Override
	protected ControllerI createDefaultController() {
		return new ElementListHolderCtrl();
	}

	@Override
	protected ModelI createModel() {
		// No separate model is used: the items live only in the list's GaiaListModel.
		return null;
	}
	
	@Override
	protected Component createSource(Object parent) {
		return new ElementListHolderPanel();
	}

	@Override
	protected void createSubComponent() {		
	}

	@Override
	public JComponent getComponent() {
		return (ElementListHolderPanel) getGUI();
	}
	
	public void clearSelection() {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		JXList list = gui.getList();
		list.clearSelection();
		((ElementListHolderCtrl) getController()).send("DESELECT_ALL_SIGNAL", null);
	}
	
	public void setSelectAll() {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		JXList list = gui.getList();
		list.setSelectionInterval(0, list.getModel().getSize() - 1);
		((ElementListHolderCtrl) getController()).send("SELECT_ALL_SIGNAL", null);
	}

	/**
	 * Items are matched by indexOf, so by equals, and items not in the list are skipped. For
	 * content [A,B,C] and selection [C,X,A], indices become [2,0] with i=2, rows 0 and 2 are
	 * selected, and the view scrolls to row 0, the last found item in selection order rather than
	 * the lowest row.
	 */
	public void setSelection(List<ElementModelI> selection) {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		JXList list = gui.getList();
		GaiaListModel<ElementModelI> model = (GaiaListModel<ElementModelI>) list.getModel();
		int indices[] = new int[selection.size()];
		int i = 0;
		List<ElementModelI> allElements = model.getAllElements();
		for (ElementModelI em : selection) {
			int index = allElements.indexOf(em);
			if (index >= 0) {
				indices[i] = index;
				i++;
			}
		}
		// If no item was found, or the selection is empty, any old selection is cleared and the
		// view does not scroll.
		if (i == 0) list.clearSelection();
		else {
			// only the indices of elements actually found in the list
			list.setSelectedIndices(Arrays.copyOf(indices, i));
			Rectangle rect = list.getCellBounds(indices[i - 1], indices[i - 1]);
			list.scrollRectToVisible(rect);
		}
	}

	/**
	 * Lets the caller pick the signal, such as CHANGE_SELECTION_SIGNAL, SELECT_ALL_SIGNAL or
	 * DESELECT_ALL_SIGNAL, which have no dedicated connect method.
	 */
	public Connection connectSelectionChanged(String signalName, SignalListener listener) {
		return ((ElementListHolderCtrl) getController()).addConnection(listener, "signalPerformed",  signalName, SignalEvent.class);
	}

	public Connection connectDoubleClick(SignalListener listener) {
		return ((ElementListHolderCtrl) getController()).addConnection(listener, "signalPerformed",  "DOUBLE_CLICK_SIGNAL", SignalEvent.class);
	}

	public Connection connectRightClick(SignalListener listener) {
		return ((ElementListHolderCtrl) getController()).addConnection(listener, "signalPerformed",  "RIGHT_CLICK_SIGNAL", SignalEvent.class);
	}
	
	public Connection connectMiddleClick(SignalListener listener) {
		return ((ElementListHolderCtrl) getController()).addConnection(listener, "signalPerformed",  "MIDDLE_CLICK_SIGNAL", SignalEvent.class);
	}
	
	public Connection connectCtrlDoubleClick(SignalListener listener) {
		return ((ElementListHolderCtrl) getController()).addConnection(listener, "signalPerformed",  "CTRL_DOUBLE_CLICK_SIGNAL", SignalEvent.class);
	}

	public List<ElementModelI> getSelection() {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		JXList list = gui.getList();
		// getSelectedValues returns the items in ascending row order, and an empty selection gives
		// an empty list.
		Object[] sel = list.getSelectedValues();
		List<ElementModelI> l = new ArrayList<ElementModelI>(sel.length);
		for (Object o : sel) {
			l.add((ElementModelI) o);
		}
		return l;
	}

	public void setContent(List<ElementModelI> content) {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		GaiaListModel<ElementModelI> listModel = (GaiaListModel<ElementModelI>) gui.getList().getModel();
		// addAll replaces the model's list with this one, so the old content is no longer shown.
		listModel.addAll(content);
	}

	public void highlightSearchPattern(Pattern searchPattern) {
		ColorHighlighter highlighter = ((ElementListHolderCtrl) getController()).getHighlighter();
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		// Rows whose first column matches the pattern get the red text colour, and the search then
		// starts from row 0.
		highlighter.setHighlightPredicate(new PatternPredicate(searchPattern, 0));
		gui.getList().getSearchable().search(searchPattern, 0);
	}

	public void hightlightNextOccurrence() {
		ColorHighlighter highlighter = ((ElementListHolderCtrl) getController()).getHighlighter();
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		JXList list = gui.getList();
		int index = list.getSelectedIndex();
		// Nothing happens when the last row is selected. With no selection the index is -1, so the
		// search starts at row 0.
		if (index < list.getModel().getSize() - 1) {
			HighlightPredicate hp = highlighter.getHighlightPredicate();
			// Only a PatternPredicate set by highlightSearchPattern carries a pattern, so before
			// any search the predicate installed in initActions makes this a no-op.
			if (hp instanceof PatternPredicate) {
				Pattern p = ((PatternPredicate) hp).getPattern();
				highlighter.setHighlightPredicate(new PatternPredicate(p, 0));
				int pos = list.getSearchable().search(p, index + 1);
				// When no row after the current one matches, the search wraps around to row 0.
				if (pos == -1) {
					list.getSearchable().search(p, 0);
				}
			}
		}
	}

	public void setContext(ContextI context) {
		renderer_.setContext(context);
		// The repaint makes the renderer redraw every cell with the new context.
		getGUI().repaint();
	}
	
	//*******ElementListHolderCtrl***********************
	public class ElementListHolderCtrl extends GUIController {
		/**
		 * Created in initActions, so getHighlighter returns null before the controller is
		 * initialised.
		 */
		private ColorHighlighter highlighter_;
		
		@Override
		protected void initActions() {
			ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
			JXList jxList = gui.getList();
			jxList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// Only the final change is reported, so dragging across rows sends one signal
					// and not one per step.
					if (!e.getValueIsAdjusting()) {
						LOGGER.debug("Change the selection");
						((ElementListHolderCtrl) getController()).send("CHANGE_SELECTION_SIGNAL", null);
					}
				}
			});
			// Routes the list's mouseClicked events to doMouseClick.
			addTargetAction(this, "doMouseClick", jxList, MouseEvent.class, "mouseClicked");
			
			// Red foreground with no background colour, so matching rows keep their normal
			// background.
			highlighter_ = new ColorHighlighter(null, Color.RED);
			
			//Выделяет строки с искомым паттерном
			highlighter_.setHighlightPredicate(new HighlightPredicate(){

				// Highlights nothing until a search installs a PatternPredicate.
				public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
					return false;
				}});
			jxList.setHighlighters(new Highlighter[] {highlighter_});
		}
		
		protected ColorHighlighter getHighlighter() {
			return highlighter_;
		}
		
		public void doMouseClick(MouseEvent e) {
			Point p = e.getPoint();
			ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
			JXList jxList = gui.getList();
			int pos = jxList.locationToIndex(p);
			// The branches are checked in order: Ctrl with a left double click comes first, and
			// any other double click falls to the next branch whatever the button. A single left
			// click sends nothing here, because the selection listener covers it.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && (e.getModifiers() & MouseEvent.CTRL_MASK) > 0) {
				send("CTRL_DOUBLE_CLICK_SIGNAL", jxList.getElementAt(pos));
			} else if (e.getClickCount() == 2) {
				send("DOUBLE_CLICK_SIGNAL", jxList.getElementAt(pos));
			} else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON2) {
				send("MIDDLE_CLICK_SIGNAL", jxList.getElementAt(pos));
			} else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
				// The right click sends the MouseEvent itself rather than the item, so listeners
				// get the point for a popup.
				send("RIGHT_CLICK_SIGNAL", e);
			}
		}
	}
	
	//******ElementListHolderRenderer******
	private static class ElementListHolderRenderer extends JLabel implements ListCellRenderer {

		/**
		 * Stays null until setContext is called, and is passed as is to getTooltip and
		 * isSelectable.
		 */
		private ContextI context_;
		/** Цвет выделения. */
        private Color selectedColor = new Color(189,204,222);
        /**
         * The darker shade draws the one-pixel border of the focused cell.
         */
        private Color focusedColor = selectedColor.darker();
        
		public void setContext(ContextI context) {
			context_ = context;
		}

		/**
		 * A single JLabel is reused for every cell, so each property must be set on every call.
		 * The tooltip and icon are cleared when this element has none.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ElementModelI e = (ElementModelI) value;
			String newName = e.getName();
			// Хардкод для перевода имен xps и sds
			if (newName.contains("Xps:"))
				newName = newName.replace("Xps", Translator.translate("Xps"));
			else if (newName.contains("Sds:"))
				newName = newName.replace("Sds", Translator.translate("Sds"));
			
			this.setText(newName);
			
			String tooltip = e.getTooltip(context_);
			// An empty tooltip counts as none, so the reused label does not keep the previous
			// cell's tooltip.
			if (tooltip != null && tooltip.length() > 0)
				this.setToolTipText(tooltip);
			else
				this.setToolTipText(null);
			Icon icon = e.getIcon();
			this.setIcon(icon);
			Font f = e.getFont();
			if (f != null) {
				this.setFont(f);
			} else {
				// getFont() is the font left by the previous cell. If that cell set a bold 14pt
				// font, this one gets plain 14pt: only the style is reset, not the size or family.
				this.setFont(getFont().deriveFont(Font.PLAIN));
			}
			if (e.isSelectable(context_)) {
				Color fg = e.getForegroundColor();
				if (fg == null) fg = Color.BLACK;
				this.setForeground(fg);
			} else {
				// Items that cannot be selected in the current context are drawn light grey,
				// whatever their own colour.
				this.setForeground(Color.LIGHT_GRAY);
			}
			if (isSelected) {
				setOpaque(true);
				setBackground(selectedColor);
			} else {
				// A transparent label lets the list background show through, so the background
				// colour does not need resetting.
				setOpaque(false);
			}
			if (cellHasFocus) {
	            setBorder(BorderFactory.createLineBorder(focusedColor, 1));
	        } else {
	            // The empty border is as wide as the focus border, so text does not shift when
	            // focus moves.
	            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	        }
			return this;
		}

	}
	
	//*******Panel****************
	private static class ElementListHolderPanel extends JPanel {
		private JXList list_;
		
		public ElementListHolderPanel() {
			initComponents();
		}
		
		public JXList getList() {
			return list_;
		}
		
		private void  initComponents() {
			setLayout(new BorderLayout());
			GaiaListModel<ElementModelI> listModel = new GaiaListModel<ElementModelI>();
			// The model created here is the GaiaListModel that the other methods cast back from
			// getModel().
			list_ = new JXList(listModel);
			add(new JScrollPane(list_), BorderLayout.CENTER);
			// Only a small preferred size is set, so the surrounding layout decides the real size.
			setPreferredSize(new Dimension(60,100));
		}
	}

	public int getElementCount() {
		ElementListHolderPanel gui = (ElementListHolderPanel) getGUI();
		GaiaListModel<ElementModelI> listModel = (GaiaListModel<ElementModelI>) gui.getList().getModel();
		// Counts every item set by setContent, selected or not.
		return listModel.getSize();
	}

	public int getSelectionCount() {
		// Builds the whole selection list just to take its size.
		return getSelection().size();
	}
	
	protected ElementListHolderRenderer getRenderer() {
		return renderer_;
	}
}
