/*
 * Acts as a header renderer built from three buttons: itself with a blank icon, plus a down-arrow
 * and an up-arrow button. The per-column sort state picks which button is returned, and
 * pushedColumn draws that column as pressed.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import ru.telbeza.planner.component.aspro.gui.BevelArrowIcon;
import ru.telbeza.planner.component.aspro.gui.BlankIcon;

/**
 * Renders the header cell of the parameter table as a button, with an arrow on the sorted column.
 */
public class ParameterHeaderSortButton extends JButton implements ListCellRenderer {
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;
	private int pushedColumn;
	/**
	 * Maps a column index to DOWN or UP. After setSelectedColumn it holds at most one entry.
	 */
	private Hashtable<Integer, Integer> state;
	private JButton downButton;
	private JButton upButton;
	private JTable table;
	private ParameterHeaderRenderer renderer;

	public ParameterHeaderSortButton(JTable table, ParameterHeaderRenderer renderer) {
		this.table = table;
		this.renderer = renderer;
		// -1 means no column is drawn pressed.
		pushedColumn = -1;
		state = new Hashtable<Integer, Integer>();

		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(LEFT);
		setIcon(new BlankIcon());
		downButton = new JButton();
		downButton.setMargin(new Insets(0, 0, 0, 0));
		downButton.setHorizontalTextPosition(LEFT);
		downButton.setIcon(new BevelArrowIcon(BevelArrowIcon.DOWN, false, false));
		downButton.setPressedIcon(new BevelArrowIcon(BevelArrowIcon.DOWN, false, true));
		upButton = new JButton();
		upButton.setMargin(new Insets(0, 0, 0, 0));
		upButton.setHorizontalTextPosition(LEFT);
		upButton.setIcon(new BevelArrowIcon(BevelArrowIcon.UP, false, false));
		upButton.setPressedIcon(new BevelArrowIcon(BevelArrowIcon.UP, false, true));
	}

	public Component getListCellRendererComponent(JList list, Object value,
												  int index, boolean isSelected, boolean hasFocus) {
		// The column comes from the header renderer, not from the index argument, so the renderer
		// must set its column before each call.
		int column = renderer.getColumn();
		JButton button = this;
		Integer obj = state.get(column);
		if (obj != null) {
			// A column with no state uses this button with its blank icon.
			button = (obj.intValue() == DOWN) ? downButton : upButton;
		}
		button.setHorizontalAlignment(LEFT);
		button.setFont(table.getTableHeader().getFont());
		button.setText((value == null) ? "" : value.toString());
		boolean isPressed = (column == pushedColumn);
		// Pressed and armed are set together, so the button is drawn pushed in.
		button.getModel().setPressed(isPressed);
		button.getModel().setArmed(isPressed);
		return button;
	}

	public void setPressedColumn(int col) {
		pushedColumn = col;
	}

	/**
	 * A column with no state starts as DOWN; later calls on the same column alternate UP and DOWN.
	 * The other columns lose their state.
	 */
	public void setSelectedColumn(int col) {
		if (col < 0)
			return;
		Integer obj = state.get(col);
		// Trace: the first call on column 3 gives DOWN, the second UP, the third DOWN again. A
		// later call on column 5 clears column 3 and starts 5 at DOWN.
		int value = (obj == null || obj.intValue() == UP) ? DOWN : UP;
		state.clear();
		state.put(col, value);
	}

	public int getState(int col) {
		Integer obj = state.get(col);
		// Returns NONE for every column without an entry.
		return (obj == null) ? NONE : obj.intValue();
	}
}
