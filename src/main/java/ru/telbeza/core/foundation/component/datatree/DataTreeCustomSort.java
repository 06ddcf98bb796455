/*
 * Lets the user choose and reorder the levels of a data tree in a modal dialog. Each time the
 * dialog is shown, setVisible copies the model's properties into items_ and into a two-column
 * table whose rows match it; the arrow buttons move a row in both at once. OK runs apply, which
 * turns the check boxes into visibility, numbers the checked properties in table order and signals
 * the model. Cancel only closes, so the properties keep their previous values.
 */
package ru.telbeza.core.foundation.component.datatree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

/**
 * Dialog choosing the levels of a data tree: which properties are shown (checked) and in which
 * order (top to bottom). OK writes the visibility and the index of each property in the model.
 */
public class DataTreeCustomSort extends JDialog {

	private final DataTreeModel model_;
	private final DefaultTableModel tableModel_;
	private final JTable table_;
	/**
	 * Properties in table-row order: row i of tableModel_ describes items_.get(i), which both move
	 * and apply rely on.
	 */
	private final List<StringIconData> items_ = new ArrayList<StringIconData>();

	public DataTreeCustomSort(Container parent, ModelI model) {
		// With no parent the dialog has no owner window; being application-modal, setVisible(true)
		// blocks until OK or Cancel disposes it.
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent),
				Translator.translate("CUSTOMIZE_TREE_DISPLAY"), ModalityType.APPLICATION_MODAL);
		// A model of any other type makes this cast throw a ClassCastException in the constructor.
		model_ = (DataTreeModel) model;
		tableModel_ = new DefaultTableModel(new Object[] {"", Translator.translate("PROPERTY")}, 0) {
			@Override
			public Class<?> getColumnClass(int column) {
				// Declaring column 0 as Boolean makes JTable render and edit it as a check box.
				return column == 0 ? Boolean.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only the check box can be edited; property names stay read-only.
				return column == 0;
			}
		};
		table_ = new JTable(tableModel_);
		table_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_.getColumnModel().getColumn(0).setMaxWidth(30);

		JPanel moves = new JPanel(new FlowLayout(FlowLayout.LEFT));
		moves.add(button("↑", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(-1);
			}
		}));
		moves.add(button("↓", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(1);
			}
		}));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button(Translator.translate("OK"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// apply runs before dispose so the model is updated and signalled while the dialog
				// still exists.
				apply();
				dispose();
			}
		}));
		buttons.add(button(Translator.translate("CANCEL"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}));
		JPanel south = new JPanel(new BorderLayout());
		south.add(moves, BorderLayout.WEST);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().add(new JScrollPane(table_), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private static JButton button(String label, ActionListener listener) {
		JButton b = new JButton(label);
		b.addActionListener(listener);
		return b;
	}

	/**
	 * Fills the table from the model each time the dialog is shown: visible properties first, in
	 * their order, then the others.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			items_.clear();
			// Visible properties come first in index order; the contains check below, which relies
			// on StringIconData.equals, keeps them from being added a second time.
			items_.addAll(model_.getVisibleItems());
			for (StringIconData item : model_.getListItem()) {
				if (!items_.contains(item)) {
					items_.add(item);
				}
			}
			// Rows from an earlier showing are dropped so they are not duplicated.
			tableModel_.setRowCount(0);
			for (StringIconData item : items_) {
				tableModel_.addRow(new Object[] {item.isVisible(), item.getName()});
			}
		}
		super.setVisible(visible);
	}

	private void move(int delta) {
		int row = table_.getSelectedRow();
		int target = row + delta;
		// Ignores the case with no selection (-1) and moves past either end; for example, row 0
		// with delta -1 gives target -1.
		if (row < 0 || target < 0 || target >= items_.size()) {
			return;
		}
		tableModel_.moveRow(row, row, target);
		// For a step of one row, removing and then inserting at target places the item exactly
		// where moveRow put the table row. For example, with row 2 and delta 1 the item lands at
		// index 3.
		items_.add(target, items_.remove(row));
		// The moved row stays selected, so repeated clicks keep moving the same property.
		table_.setRowSelectionInterval(target, target);
	}

	private void apply() {
		int index = 0;
		for (int i = 0; i < items_.size(); i++) {
			// A null cell counts as unchecked.
			boolean visible = Boolean.TRUE.equals(tableModel_.getValueAt(i, 0));
			items_.get(i).setVisible(visible);
			if (visible) {
				// Indexes are counted among checked rows only: checked, unchecked, checked gives 0
				// and 1. Unchecked properties keep their old index.
				items_.get(i).setIndex(index++);
			}
		}
		model_.fireListItemChanged();
	}
}
