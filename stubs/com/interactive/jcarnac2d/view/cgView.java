// Stand-in for com.interactive.jcarnac2d.view.cgView (commercial 2D plotting toolkit, not served): a Java2D view.
package com.interactive.jcarnac2d.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import com.interactive.jcarnac2d.model.interfaces.cgShape;
import com.interactive.jcarnac2d.util.cgTransformation;

/**
 * Вид: показывает часть полного поля устройства (модель, пересчитанная преобразованием), начиная с
 * позиции прокрутки getViewPosition().
 */
public class cgView extends JComponent {
	private cgTransformation transformation;
	private final Point position = new Point();
	private final List<cgShape> overlays = new CopyOnWriteArrayList<cgShape>();

	public Point getViewPosition() {
		return new Point(position);
	}

	void setViewPosition(int x, int y) {
		position.setLocation(x, y);
		repaint();
	}

	public cgTransformation getTransformation() {
		return transformation;
	}

	public void setTransformation(cgTransformation transformation) {
		this.transformation = transformation;
		revalidate();
		repaint();
	}

	/** Размер полного поля устройства, по которому прокручивается вид. */
	public Dimension getScrollableAmount() {
		return getSize();
	}

	/** Фигура, рисуемая поверх модели (обратная связь манипуляторов). */
	public void addOverlay(cgShape shape) {
		overlays.add(shape);
		repaint();
	}

	/** Модель -> пиксели компонента, с учётом прокрутки. */
	protected AffineTransform toDevice() {
		AffineTransform at = AffineTransform.getTranslateInstance(-position.x, -position.y);
		if (transformation != null)
			at.concatenate(transformation);
		return at;
	}

	protected void paintView(Graphics2D g, AffineTransform toDevice) {
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (isOpaque() && getBackground() != null) {
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		AffineTransform toDevice = toDevice();
		paintView(g2, toDevice);
		for (cgShape shape : overlays)
			shape.draw(g2, toDevice);
		g2.dispose();
	}
}
