package ru.telbeza.planner.component.aspro.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Empty icon of the size of a BevelArrowIcon, keeping unsorted header buttons aligned.
 */
public class BlankIcon implements Icon {
	/**
	 * This must equal the size of BevelArrowIcon (11), or headers with and without an arrow no
	 * longer line up.
	 */
	private static final int DEFAULT_SIZE = 11;

	private final int size;

	public BlankIcon() {
		size = DEFAULT_SIZE;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// nothing to draw
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
