package ru.telbeza.planner.component.aspro.gui;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class TableHeaderSortButtonRenderer extends JButton implements ListCellRenderer {
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;
	private int pushedColumn;
	/**
	 * Maps a view column index to DOWN or UP; setSelectedColumn clears the map first, so it holds
	 * at most one entry.
	 */
	private Hashtable state;
	/**
	 * Plain buttons keyed by the value they show, so cells with equal text share one button.
	 */
	private Hashtable _buttons;
	private JButton downButton;
	private JButton upButton;
	public int _index;
	private JTable table;
	TableHeaderRenderer renderer = null;
	JLabel label;

	public TableHeaderSortButtonRenderer(JTable table, TableHeaderRenderer renderer) {
		this.table = table;
		this.renderer = renderer;

		pushedColumn = -1;
		_index = -1;
		state = new Hashtable();
		_buttons = new Hashtable();

		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(LEFT);
		setIcon(new BlankIcon());
		label = new JLabel(new ImageIcon(this.getClass().getResource("/images/lock.png")));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		// arrow direction: 1 points down, 0 points up
		downButton = new JButton();
		downButton.setMargin(new Insets(0, 0, 0, 0));
		downButton.setHorizontalTextPosition(LEFT);
		downButton.setIcon(new BevelArrowIcon(1, false, false));
		downButton.setPressedIcon(new BevelArrowIcon(1, false, true));
		upButton = new JButton();
		upButton.setMargin(new Insets(0, 0, 0, 0));
		upButton.setHorizontalTextPosition(LEFT);
		upButton.setIcon(new BevelArrowIcon(0, false, false));
		upButton.setPressedIcon(new BevelArrowIcon(0, false, true));
	}

	public Component getListCellRendererComponent(JList list, Object value,
												  int index, boolean isSelected, boolean hasFocus) {

		if (index == 1) {
			// The column being painted comes from the header renderer, which stores it just before
			// the list is drawn.
			int column = renderer.getColumn();
			int col = renderer.getTable().convertColumnIndexToModel(column);

			if (col > 0) {
				JButton firstButton = this;
				setHorizontalAlignment(LEFT);

				// A column with no entry is unsorted, so this renderer itself, with its blank
				// icon, is drawn.
				Object obj = state.get(new Integer(column));
				if (obj != null) {
					if (((Integer) obj).intValue() == DOWN)
						firstButton = downButton;
					else
						firstButton = upButton;
				}
				firstButton.setFont(table.getTableHeader().getFont());
				firstButton.setText((value == null) ? "" : value.toString());
				// The pressed look follows the column last set through setPressedColumn.
				boolean isPressed = (column == pushedColumn);
				firstButton.getModel().setPressed(isPressed);
				firstButton.getModel().setArmed(isPressed);
				return firstButton;
			} else
				return label;

		} else {
			_index = index;

			JButton secondButton = (JButton) _buttons.get(value);

			if (secondButton == null) {
				secondButton = new JButton();
				secondButton.setFont(table.getTableHeader().getFont());
				secondButton.setText((value == null) ? "" : value.toString());
				secondButton.setMargin(new Insets(0, 0, 0, 0));
				secondButton.setHorizontalTextPosition(LEFT);
				secondButton.setHorizontalAlignment(LEFT);
				_buttons.put(value, secondButton);
			}
			return secondButton;
		}

	}

	public int getIndex() {
		return _index;
	}

	public void setPressedColumn(int col) {
		pushedColumn = col;
	}

	/**
	 * Example: the first call for column 2 stores DOWN, a second call stores UP and a third stores
	 * DOWN again; selecting another column drops column 2's state. Negative indexes, which
	 * columnAtPoint returns off any column, are ignored.
	 */
	public void setSelectedColumn(int col) {
		if (col < 0)
			return;

		Integer value = null;
		Object obj = state.get(new Integer(col));
		if (obj == null) {
			value = new Integer(DOWN);
		} else {
			if (((Integer) obj).intValue() == DOWN)
				value = new Integer(UP);
			else
				value = new Integer(DOWN);
		}
		state.clear();
		state.put(new Integer(col), value);
	}

	public int getState(int col) {
		int retValue;
		Object obj = state.get(new Integer(col));
		if (obj == null) {
			retValue = NONE;
		} else {
			if (((Integer) obj).intValue() == DOWN)
				retValue = DOWN;
			else
				retValue = UP;
		}
		return retValue;
	}
}
