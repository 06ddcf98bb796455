/*
 * Shows a GenericAppConfig in a list, padded by an empty border, while any other value keeps the
 * default label look.
 */
package ru.telbeza.core.component.application;

import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import ru.telbeza.core.foundation.application.GenericAppConfig;

/**
 * Affiche une application (GenericAppConfig) dans une liste : son nom et son icône en 16x16.
 */
public class GenericAppConfigListCellRenderer extends DefaultListCellRenderer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// super sets colours, font and text, and clears the icon for a value that is not an Icon,
		// so a cell reused for another value never keeps an earlier application icon.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 2));
		if (value instanceof GenericAppConfig) {
			GenericAppConfig appConfig = (GenericAppConfig) value;
			setText(appConfig.getApplicationName());
			// The icon is loaded and scaled again on each call.
			setIcon(new ImageIcon(new ImageIcon(appConfig.getApplicationIcon()).getImage().getScaledInstance(16, 16,
					Image.SCALE_SMOOTH)));
		}
		return this;
	}
}
