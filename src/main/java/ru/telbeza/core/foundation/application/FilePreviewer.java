/*
 * Draws a thumbnail of the file selected in a JFileChooser. The constructor subscribes to
 * selection changes, propertyChange loads and scales the image into thumbnail_, and paintComponent
 * centres it.
 */
package ru.telbeza.core.foundation.application;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory showing, reduced to fit, the image of the selected file.
 */
public class FilePreviewer extends JComponent implements PropertyChangeListener {

	private static final int SIZE = 100;

	private ImageIcon thumbnail_;

	public FilePreviewer(JFileChooser chooser) {
		setPreferredSize(new Dimension(SIZE, SIZE));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		File f = (File) e.getNewValue();
		thumbnail_ = null;
		if (f != null && f.isFile()) {
			ImageIcon icon = new ImageIcon(f.getPath());
			// An image larger than SIZE on either side is scaled so its longer side becomes SIZE,
			// and -1 keeps the aspect ratio: 400x200 becomes 100x50.
			if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
				boolean wide = icon.getIconWidth() >= icon.getIconHeight();
				icon = new ImageIcon(icon.getImage().getScaledInstance(wide ? SIZE : -1, wide ? -1 : SIZE,
						Image.SCALE_SMOOTH));
			}
			// A non-positive width means nothing could be loaded as an image, so nothing is drawn.
			thumbnail_ = icon.getIconWidth() > 0 ? icon : null;
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail_ != null) {
			// Clamped at 0 so an icon wider than the component starts at its left edge.
			int x = Math.max(0, (getWidth() - thumbnail_.getIconWidth()) / 2);
			int y = Math.max(0, (getHeight() - thumbnail_.getIconHeight()) / 2);
			thumbnail_.paintIcon(this, g, x, y);
		}
	}
}
