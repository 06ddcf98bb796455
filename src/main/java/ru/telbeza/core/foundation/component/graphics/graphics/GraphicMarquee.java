/*
 * Draws a selection outline around another graphic and tests mouse points against its border for
 * resizing. The constructor stores the wrapped graphic and sizes the outline with update(), which
 * must run again whenever that graphic's bounds change. select compares a point with the four
 * edges and then the nearby corners, and records a cursor and resize mode. Callers read these back
 * through getCursor and getResizeMode. A link gets a zero-width outline; any other graphic gets a
 * thick dark-gray one.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.Style;

public class GraphicMarquee extends RectangleGraphic {

	private Graphic _graphic;

	private int _cursor;

	public static final int NO_RESIZE_MODE = 0;

	public static final int NORTH_RESIZE_MODE = 1;

	public static final int SOUTH_RESIZE_MODE = 2;

	public static final int WEST_RESIZE_MODE = 3;

	public static final int EAST_RESIZE_MODE = 4;

	/**
	 * Holds the last mode found by select: 0–4 are the named constants and 5–8 are the corners. It
	 * is reset to NO_RESIZE_MODE each time a point passes the inside test.
	 */
	public int _resizeMode = NO_RESIZE_MODE;


	public GraphicMarquee(Graphic graphic) {
		_graphic = graphic;
		update();
		Style style = new Style();
		setStyle(style);
		// A link's outline is drawn with zero line width, unlike the thick outline used for other
		// graphics.
		if (graphic instanceof LinkGraphic) {
			style.setLineWidth(0);
		} else {
			style.setLineWidth(4);
			style.setLineStyle(2001);
			style.setFgColor(new Color(52, 52, 52));
		}
	}

	public int getResizeMode() {
		return _resizeMode;
	}

	@Override
	public void update() {
		// The outline starts 2 units before the origin and is 5 units larger. For example, bounds
		// of 100×40 give a rectangle at (-2,-2) sized 105×45, leaving a margin around the graphic.
		Rectangle rect = _graphic.getBounds().getBounds();
		setRectangle(-2, -2, rect.width + 5, rect.height + 5);
	}

	public int getCursor() {
		return _cursor;
	}

	/**
	 * Détermine si le point est sur un bord ou un coin de la marquise et
	 * positionne le curseur et le mode de redimensionnement en conséquence.
	 * Les coins utilisent les modes 5 (Sud-Est), 6 (Sud-Ouest),
	 * 7 (Nord-Ouest) et 8 (Nord-Est).
	 */
	public boolean select(int x, int y) {
		boolean status = false;
		double xM = getX();
		double yM = getY();

		// Only the top-left corner is mapped through the transform into the space of x and y;
		// width and height are used unchanged.
		AffineTransform trans = getTransform();
		if (trans != null) {
			Point2D srcPoint = new Point2D.Double(xM, yM);
			Point2D dstPoint = new Point2D.Double();
			trans.transform(srcPoint, dstPoint);
			xM = dstPoint.getX();
			yM = dstPoint.getY();
		}
		double height = getHeight();
		double width = getWidth();

		Rectangle rect = new Rectangle((int) xM, (int) yM, (int) getWidth(),
				(int) getHeight());
		// A point outside the box, or within one unit of its outer edge, returns false and leaves
		// the cursor and mode as they were.
		rect.grow(-1, -1);
		if (!rect.contains(x, y)) {
			return false;
		}
		Line2D line = new Line2D.Double();
		_resizeMode = NO_RESIZE_MODE;
		// Bord Ouest
		line.setLine(xM, yM, xM, yM + height);
		// Edges are tested in the order west, north, east, south, and the first one within 5 units
		// wins. A point near both west and north therefore counts as west, then may be refined to
		// a corner.
		Double dist = Math.abs(line.ptLineDist(x, y));
		if (dist <= 5) {
			status = true;
			_cursor = Cursor.W_RESIZE_CURSOR;
			_resizeMode = WEST_RESIZE_MODE;

			// Coin Sud-Ouest
			line.setLine(xM, yM + height - 5, xM + 5, yM + height);
			// ptLineDist measures distance to the infinite line through this short diagonal. With
			// the marquee at (0,0) and height 100, the line is y = x + 95. Point (1,90) is 6/√2 ≈
			// 4.2 away, so it counts as the south-west corner; point (1,80) is about 11.3 away, so
			// it stays west.
			dist = Math.abs(line.ptLineDist(x, y));
			if (dist <= 5) {
				status = true;
				_cursor = Cursor.SW_RESIZE_CURSOR;
				_resizeMode = 6;
			} else {
				// Coin Nord-Ouest
				line.setLine(xM, yM + 5, xM + 5, yM);
				// Tested only when the south-west diagonal missed, so the south-west corner wins
				// where both are in range.
				dist = Math.abs(line.ptLineDist(x, y));
				if (dist <= 5) {
					status = true;
					_cursor = Cursor.NW_RESIZE_CURSOR;
					_resizeMode = 7;
				}
			}
		} else {
			// Bord Nord
			line.setLine(xM, yM, xM + width, yM);
			dist = Math.abs(line.ptLineDist(x, y));
			if (dist <= 5) {
				status = true;
				_cursor = Cursor.N_RESIZE_CURSOR;
				_resizeMode = NORTH_RESIZE_MODE;

				// Coin Nord-Ouest
				line.setLine(xM, yM + 5, xM + 5, yM);
				dist = Math.abs(line.ptLineDist(x, y));
				if (dist <= 5) {
					status = true;
					_cursor = Cursor.NW_RESIZE_CURSOR;
					_resizeMode = 7;
				} else {
					// Coin Nord-Est
					line.setLine(xM + width - 5, yM, xM + width, yM + 5);
					dist = Math.abs(line.ptLineDist(x, y));
					if (dist <= 5) {
						status = true;
						_cursor = Cursor.NE_RESIZE_CURSOR;
						_resizeMode = 8;
					}
				}
			} else {
				// Bord Est
				line.setLine(xM + width, yM, xM + width, yM + height);
				// Reached only when neither the west nor the north edge matched.
				dist = Math.abs(line.ptLineDist(x, y));
				if (dist <= 5) {
					status = true;
					_cursor = Cursor.E_RESIZE_CURSOR;
					_resizeMode = EAST_RESIZE_MODE;
					// Coin Sud-Est
					line.setLine(xM + width - 5, yM + height, xM + width, yM
							+ height - 5);
					// This diagonal runs from (xM+width-5, yM+height) to (xM+width, yM+height-5),
					// the same corner cut that the south edge tests below.
					dist = Math.abs(line.ptLineDist(x, y));
					if (dist <= 5) {
						status = true;
						_cursor = Cursor.SE_RESIZE_CURSOR;
						_resizeMode = 5;
					} else {
						// Coin Nord-Est
						line.setLine(xM + width - 5, yM, xM + width, yM + 5);
						dist = Math.abs(line.ptLineDist(x, y));
						if (dist <= 5) {
							status = true;
							_cursor = Cursor.NE_RESIZE_CURSOR;
							_resizeMode = 8;
						}
					}
				} else {
					// Bord Sud
					line.setLine(xM, yM + height, xM + width, yM + height);
					// This is the last edge tested; a point that misses it too leaves status false
					// and the mode at NO_RESIZE_MODE.
					dist = Math.abs(line.ptLineDist(x, y));
					if (dist <= 5) {
						status = true;
						_cursor = Cursor.S_RESIZE_CURSOR;
						_resizeMode = SOUTH_RESIZE_MODE;

						// Coin Sud-Est
						line.setLine(xM + width - 5, yM + height, xM
								+ width, yM + height - 5);
						dist = Math.abs(line.ptLineDist(x, y));
						if (dist <= 5) {
							status = true;
							_cursor = Cursor.SE_RESIZE_CURSOR;
							_resizeMode = 5;
						} else {
							// Coin Sud-Ouest
							line.setLine(xM, yM + height - 5, xM + 5,
									yM + height);
							dist = Math.abs(line.ptLineDist(x, y));
							if (dist <= 5) {
								status = true;
								_cursor = Cursor.SW_RESIZE_CURSOR;
								_resizeMode = 6;
							}
						}
					}
				}
			}
		}
		// Returns true only when an edge or corner matched; in that case cursor and mode have been
		// set for the caller.
		return status;
	}
}
