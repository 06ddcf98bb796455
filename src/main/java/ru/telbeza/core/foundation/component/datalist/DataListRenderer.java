package ru.telbeza.core.foundation.component.datalist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.component.datalist.util.LazyWidthJList;

/**
 * Class that implements the ListCellRenderer in order to configure each items of a dataList
 * 
 */
public class DataListRenderer extends JPanel implements ListCellRenderer {
	private static final Logger LOGGER = Logger.getLogger(DataListRenderer.class);

	/**
	 * The configuration of the renderer
	 */
	private GBeanI rendererConfiguration_;
	
	private HashMap<String, List<JLabel>> propertyMap_;
	
	private Color selectedColor = new Color (200, 200, 255);
	private Color focusedColor = selectedColor.darker();
	/**
	 * Alpha 127 is about half opacity, used for selected rows while the list has no focus.
	 */
	private Color dimSelectedColor = new Color (selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), 127);
	
	private JLabel label_;
	private JList list_;
	
	/**
	 * Constructor for the renderer of the given list
	 */
	public DataListRenderer(JList list) {
		setLayout(new BorderLayout ());

		list_ = list;
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		ElementI element = (ElementI) value;

		// Without a property map nothing is filled in and the selection look is left unchanged,
		// but the image is still set.
		if (propertyMap_ != null) {
			for (String property : propertyMap_.keySet()) {
				Comparable comp = element.getElement(property);
				for (JLabel jlabel : propertyMap_.get(property)) {
					// An empty-set sign stands in for a null value so the label never shows
					// "null".
					jlabel.setText(comp == null ? "\u2205" : comp.toString());
				}
			}
			
			if (isSelected) {
				setOpaque(true);
				setBackground(list.hasFocus() ? selectedColor: dimSelectedColor);
			}
			else {
				setOpaque(false);
			}
			
			if (cellHasFocus) {
				setBorder(BorderFactory.createLineBorder(focusedColor, 1));
			}
			else {
				setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
			
		}
		
		// the image is only set once it is completely loaded
		ImageIcon ii = element.getDisplayableImage();
		int loadStatus = ii.getImageLoadStatus();
		// Returns early so a half-loaded image never changes the label or the reference size; the
		// label keeps its previous icon.
		if (loadStatus != MediaTracker.COMPLETE) {
			LOGGER.warn("Tried to display an image which is not loaded yet");
			return this;
		}
		// label_ exists only after setDisplayablePanel has been called; before that this line
		// throws NullPointerException.
		label_.setIcon(ii);

		// updates the reference cell size of the list with the size of this cell
		((LazyWidthJList) list_).updateReferenceCell(getPreferredSize());
		return this;
	}


	/**
	 * Configures the renderer with the gbean configuration
	 * @param gbean the configuration
	 */
	public void setRendererConfig (GBeanI gbean) {
		rendererConfiguration_ = gbean;
		// colors
		GBeanI colors = gbean.getGBean ("General colors");
		if (colors != null) {
			Color bg = (Color) colors.getProperty("Background color");
			selectedColor = (Color) colors.getProperty("Selection background color");
			// The dim and focus colours derive from the selection colour and are rebuilt here so
			// all three stay matched.
			dimSelectedColor = new Color (selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), 127);
			focusedColor = selectedColor.darker();
			list_.setBackground(bg);
		}
	}
	
	public void setDisplayablePanel (JPanel panel, HashMap<String, List<JLabel>> propertyMap) {
		removeAll();
		add(panel, BorderLayout.CENTER);
		label_ = new JLabel();
		add (label_, BorderLayout.WEST);
		propertyMap_ = propertyMap;
		
		// fixed cell sizes assume that all the images have the same size
		list_.setFixedCellHeight(getPreferredSize().height);
		list_.setFixedCellWidth(getPreferredSize().width);
	}
	
	/**
	 * Gets the current GBeanI configuration of the renderer
	 */
	public GBeanI getRendererConfiguration () {
		return rendererConfiguration_;
	}
}
