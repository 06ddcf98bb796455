package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Image;
import java.awt.Rectangle;

import ru.telbeza.core.foundation.component.graphics.Graphic;

/**
 * crée une icone
 *
 */
public class IconGraphic extends Graphic {

	private Image icon_;

	/**
	 * Crée une icône aux coordonnées et dimensions données.
	 *
	 */
	public IconGraphic(int x, int y, int width, int height, Image icon) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
		// The given position and size are stored both in the fields and as the bounds.
		setBounds(new Rectangle(x, y, width, height));
		icon_ = icon;
	}

	public Image getIcon() {
		return icon_;
	}
}
