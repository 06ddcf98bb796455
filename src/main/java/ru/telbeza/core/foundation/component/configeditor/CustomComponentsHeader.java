package ru.telbeza.core.foundation.component.configeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import ru.telbeza.utils.Translator;

/**
 * The graphical component of header (group) of one property. 
 * This header can contain the custom buttons which can modifies the property. 
 * </p> The users isn't able to use this component directly. This component is used by {@link ConfigEditor}
 * @see ConfigEditor
 */
public class CustomComponentsHeader {

	private static final Dimension DIMICON = new Dimension(20, 20);

	/**
	 * Stays null unless initResetButton is called, so getResetButton can return null.
	 */
	private JButton resetButton_ = null;

	private JPanel componentPanel_;

	/**
	 * Inits the reset button.
	 */
	void initResetButton() {
		resetButton_ = new JButton(new ImageIcon(CustomComponentsHeader.class
				.getResource("images/reset.png")));
		resetButton_.setPreferredSize(DIMICON);
		resetButton_.setMaximumSize(DIMICON);
		resetButton_.setBorderPainted(false);
		resetButton_.setOpaque(false);
		resetButton_.setBackground(new Color(3));
		resetButton_.setToolTipText(Translator.translate("RESET_TO_INITIAL_VALUE"));
		// Hidden until something outside this class shows it, so the header never shows a reset
		// button by default.
		resetButton_.setVisible(false);
	}

	/**
	 * Sets the panel which contain the editor component.
	 * @param panel the panel which contain the editor component
	 */
	void setComponentPanel(JPanel panel) {
		componentPanel_ = panel;
	}

	/**
	 * Clears the component panel and adds the new component.
	 * @param comp the new component
	 */
	void resetComponentPanel(Component comp) {
		// Requires setComponentPanel to have been called first, or this throws
		// NullPointerException.
		componentPanel_.removeAll();
		componentPanel_.add(comp, BorderLayout.CENTER);
	}

	/**
	 * Gets the reset button.
	 */
	public AbstractButton getResetButton() {
		return resetButton_;
	}



}
