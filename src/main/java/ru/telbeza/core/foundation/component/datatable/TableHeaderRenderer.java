/*
 * Draws a table header cell in two bands: the upper band holds the translated title with a
 * triangle for sort direction, and the lower band holds the column's filter text or, on hover with
 * no filter, a magnifier glyph. One renderer instance serves every column. Each call to
 * getTableCellRendererComponent copies the header's look and loads that column's sort, filter and
 * hover state into fields. paintComponent then draws from those fields, so each paint depends on
 * the call made just before it. On the first paint the preferred height is reset from the real
 * font metrics.
 */
package ru.telbeza.core.foundation.component.datatable;

import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import ru.telbeza.utils.Translator;

public class TableHeaderRenderer<T> extends DefaultTableCellRenderer {
	final static int MARGIN = 2;
	private final static Color LINE_COLOR = new Color(128, 128, 128);
	private final static Color FILTER_BG_COLOR = Color.WHITE;
	private final static Color FILTER_BG_COLOR_ERROR = new Color(232, 44, 44);
	/**
	 * Null when this column is not sorted, true when sorted ascending (not reversed), false when
	 * reversed.
	 */
	private Boolean sort_;
	/**
	 * Rank of this column in the sorting list, where 0 is the primary sort; it sets the size of
	 * the triangle.
	 */
	private int sortPosition_;
	private String titleText_ , filterText_;
	private boolean filterError_;
	private Map<String, PropertyMatcherI> matcherMap_;
	private RenderingHints hints_ = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
			RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	/**
	 * initSizeDone_ makes initSize run once; rollover_ is true while the mouse is over this
	 * column's header.
	 */
	private boolean initSizeDone_, rollover_;
	private TableComparatorChooser<T> tableComparatorChooser_;
	private FontColorPreferences fontColorPrefs_;
	
	public TableHeaderRenderer(TableComparatorChooser<T> tableComparatorChooser, Map<String, PropertyMatcherI> matcherMap, FontColorPreferences fontColorPrefs) {
		hints_.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints_.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		hints_.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints_.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		setHorizontalAlignment(CENTER);
		setOpaque(true);
		tableComparatorChooser_ = tableComparatorChooser;
		matcherMap_ = matcherMap;
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// The height of 32 is only a starting value until initSize measures the font.
		setPreferredSize(new Dimension(2, 32));
		setFontColorPreferences(fontColorPrefs);
	}
	
	public void setFontColorPreferences(FontColorPreferences fontColorPrefs) {
		fontColorPrefs_ = fontColorPrefs;
	}

	/**
	 * Fits two text lines plus 12 pixels; for example, a font height of 15 gives 42. Because it
	 * runs once, later font changes do not resize the header.
	 */
	private void initSize(Graphics g) {
		int h = g.getFontMetrics().getHeight();
		setPreferredSize(new Dimension(2, 2 * h + 12));
		initSizeDone_ = true;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		if(!initSizeDone_) initSize(g);
		int width = getWidth(), height = getHeight();
		int textWidth = g.getFontMetrics().stringWidth(titleText_);
		int fontAscent = g.getFontMetrics().getAscent();
		//HEADER
		g.setRenderingHints(hints_);
		g.setColor(Color.BLACK);
		int textStartPosition = startPosition(width, textWidth);
		if(sort_!=null) {
			boolean isAscending = sort_;
			// The triangle shrinks with sort rank: rank 0 gives 5, rank 1 gives 4, and rank 3 or
			// later gives the floor of 2.
			final int step = Math.max(2, 5-sortPosition_);
			// Puts the triangle 2*step+3 pixels left of the title; for example, a title start of
			// 40 and step 5 give 27, so it spans 27 to 37. When the title starts too far left, it
			// clamps to x=1.
			final int xoffset = Math.max(textStartPosition-step-step-2-1, 1);
			// A clamped triangle is pinned to the top. Otherwise its bottom sits about step/2
			// above the title baseline.
			final int yoffset = xoffset==1? 2 : 2+fontAscent-3*step/2;
			final int[] xpoints = {xoffset, xoffset+step, xoffset+step+step};
			final int[] ypoints = isAscending? new int[] {yoffset+step, yoffset, yoffset+step} : new int[] {yoffset, yoffset+step, yoffset};
			g.fillPolygon(xpoints, ypoints, 3);
		}
		g.setColor(Color.BLACK);
		// A baseline at 2+ascent puts the top of the title 2 pixels below the cell top.
		g.drawString(titleText_, textStartPosition, 2 + fontAscent);
		//FILTER
		if(filterText_==null) {
			// With no filter, the lower band keeps the header background unless hovered, where a
			// white band with a centred magnifier appears.
			if(rollover_) {
				g.setColor(FILTER_BG_COLOR);
				g.fillRect(0, height/2, width, height/2);
				g.setColor(Color.DARK_GRAY);
				final int ox = width/2-5, oy = height/2 + 4;
				g.setStroke(new BasicStroke(2));
				g.drawOval(ox, oy, 9, 9);
				g.drawLine(ox+8, oy+8, ox+11, oy+11);
				g.setStroke(new BasicStroke(1));
			}
		}
		else{
			// filterError_ selects the red background.
			g.setColor(filterError_? FILTER_BG_COLOR_ERROR : FILTER_BG_COLOR);
			g.fillRect(0, height/2, width, height/2);
			g.setColor(Color.GRAY);
			textWidth = g.getFontMetrics().stringWidth(filterText_);
			// The filter text baseline sits 2+MARGIN below the divider, centred like the title.
			g.drawString(filterText_, startPosition(width, textWidth), height/2 + 2 + MARGIN + fontAscent);
			g.setStroke(new BasicStroke(1));
			g.setColor(LINE_COLOR);
		}
		// The divider is drawn in whatever colour the branch above left set.
		g.drawLine(0, height/2, width, height/2);
	}

	/**
	 * Centres the text and clamps to 0 when the text is wider than the cell, so overflow is cut on
	 * the right.
	 */
	private int startPosition(int width, int textWidth) {
		return Math.max((width-textWidth)/2, 0);
	}

	/**
	 * DefaultTableCellRenderer.setValue passes the value's string here, so the title is the
	 * translated header value.
	 */
	public void setText(String text) {
		titleText_ = Translator.translate(text);
	}

	@SuppressWarnings("unchecked")
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean selected, boolean focused, int row, int column) {
		final JTableHeader h = table != null ? table.getTableHeader() : null;
		if (h != null) {
			setEnabled(h.isEnabled());
			setComponentOrientation(h.getComponentOrientation());
			setForeground(h.getForeground());
			setBackground(h.getBackground());
			setFont(h.getFont());
		} else {
			setEnabled(true);
			setComponentOrientation(ComponentOrientation.UNKNOWN);
			setForeground(UIManager.getColor("TableHeader.foreground"));
			setBackground(UIManager.getColor("TableHeader.background"));
			setFont(UIManager.getFont("TableHeader.font"));
		}
		// Reset on every call because this same instance renders all columns.
		sort_ = null;
		List<Integer> sortingColumns = tableComparatorChooser_.getSortingColumns();
		if(sortingColumns.size() > 0) {
			for (int i = 0; i < sortingColumns.size(); i++) {
				// Sorting columns are model indices; converting to view indices keeps the match
				// correct after columns are reordered.
				int sci = sortingColumns.get(i), sciView = table.convertColumnIndexToView(sci);
				if (sciView==column) {
					boolean isReverse = tableComparatorChooser_.isColumnReverse(sci);
					sortPosition_ = i;
					sort_ = !isReverse;
					break;
				}
			}
		}
		// The filter matcher is looked up by header value; when there is none, no filter text is
		// shown.
		PropertyMatcherI matcher = matcherMap_.get(value);
		filterError_ = false;
		if(matcher==null) filterText_ = null;
		else filterText_ = matcher.getString();
		final JTableHeader header = table.getTableHeader();
		// getMousePosition is null when the mouse is outside the header, which gives -1, a value
		// that matches no column.
		final Point point = header.getMousePosition();
		final int col = point==null? -1 : header.columnAtPoint(point);
		rollover_ = col==column;
		setValue(value);
		return this;
	}
}
