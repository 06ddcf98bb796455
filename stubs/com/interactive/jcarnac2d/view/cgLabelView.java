// Stand-in for com.interactive.jcarnac2d.view.cgLabelView (commercial 2D plotting toolkit, not served): an axis title.
package com.interactive.jcarnac2d.view;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import com.interactive.jcarnac2d.model.attributes.cgGraphicAttribute;

/** Надпись по центру; у WEST текст повёрнут вертикально. */
public class cgLabelView extends JComponent {
	public static final int NORTH = 1;
	public static final int WEST = 3;

	private final String text;
	private final int orientation;
	private cgGraphicAttribute attribute = new cgGraphicAttribute();

	public cgLabelView(String text, int orientation) {
		this.text = text == null ? "" : text;
		this.orientation = orientation;
	}

	public void setLabelAttribute(cgGraphicAttribute attribute) {
		this.attribute = attribute;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(attribute.getLineColor());
		FontMetrics fm = g2.getFontMetrics();
		int tw = fm.stringWidth(text);
		if (orientation == WEST) {
			g2.translate(getWidth() / 2 + fm.getAscent() / 2 - fm.getDescent(), getHeight() / 2 + tw / 2);
			g2.rotate(-Math.PI / 2);
			g2.drawString(text, 0, 0);
		} else {
			g2.drawString(text, (getWidth() - tw) / 2, (getHeight() + fm.getAscent()) / 2 - fm.getDescent());
		}
		g2.dispose();
	}
}
