/*
 * Builds the Swing view of the dependency editor: a split pane whose left side holds the job table
 * with Clear and Reset buttons, and whose right side is a card stack. That stack shows the parents
 * editor, a hint for an empty selection, or a warning for an inconsistent selection. Fields are
 * package-visible so the code driving the editor can fill the table, the parents editor panel and
 * the status label, wire the buttons and call flipPanel to switch cards. The two table renderers
 * read each row's DependencyOperation from the table's DependencyModel. They draw changed rows in
 * bold blue and unchanged rows in plain black.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

import ru.telbeza.core.business.io.jobmanager.JobBean;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * view to the dependency table
 */
class DependencyEditorPanel extends JPanel {
	/**
	 * The constructor puts the table panel on the left and the CardLayout panel on the right;
	 * flipPanel relies on that right component staying a JPanel with CardLayout.
	 */
	JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	/**
	 * jobs table, has value {@link JobBean}
	 */
	JTable opsTable = new JTable();
	/**
	 * Created empty in the constructor and placed above the split; nothing in this class sets its
	 * text.
	 */
	JLabel statusLabel;

	JPanel bulkModePanel;
	/**
	 * Holds the DependencyEditor.BulkMode values and starts with no selection, so its renderer
	 * must cope with a null value.
	 */
	JComboBox bulkModeCombo;
	Box southBox;

	JButton runButton, clearButton, resetButton;

	JPanel parentsEditorPanel;

	/**
	 * Card names registered on the right panel; CardLayout.show does nothing for a name that was
	 * never registered, so flipPanel should only get one of these three.
	 */
	static final String KEY_LIST_EDITOR = "ListEditor";
	static final String KEY_EMPTY_SELECTION = "EmptySelection";
	static final String KEY_INCONSISTENT_SELECTION = "InconsistentSelection";
	/**
	 * Loaded once, when the class loads, from the resources folder next to this class;
	 * BulkModeRenderer picks one of the two icons per mode.
	 */
	private static final Icon BULK_REPEAT = new ImageIcon(
			DependencyEditorPanel.class.getResource("resources/bulk_repeat.png"));
	private static final Icon BULK_PARALLEL = new ImageIcon(
			DependencyEditorPanel.class.getResource("resources/bulk_parallel.png"));

	private static final String TEXT_INCONSISTENT_SELECTION = "Inconsistent selection.\n" +
			"\n" +
			"Only two bulk modes are available:\n" +
			"\n" +
			"Parallel: select N children and N parents;\n" +
			"each child will get the parent at same position in list.\n" +
			"\n" +
			"Repeat: select Nc children and Np parents;\n" +
			"each child will get the same list of Np parents";
	private static final String TEXT_EMPTY_SELECTION = "Select items in table to edit their parents.\n" +
			"\n" +
			"Single: select 1 child, edit list of parents on right panel.\n" +
			"\n" +
			"Multiple selection, 2 modes available:\n" +
			"\n" +
			"Parallel: select N children and N parents;\n" +
			"each child will get the parent at same position in list.\n" +
			"\n" +
			"Repeat: select Nc children and Np parents;\n" +
			"each child will get the same list of Np parents";

	DependencyEditorPanel() {

		super(new BorderLayout());
		JPanel leftPanel = new JPanel(new BorderLayout());

		JPanel rightPanel = new JPanel(new CardLayout());

		JPanel contentCard = new JPanel(new BorderLayout());

		leftPanel.add(new JScrollPane(opsTable), BorderLayout.CENTER);

		leftPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		bulkModeCombo = new JComboBox(DependencyEditor.BulkMode.values());
		// Index -1 leaves no mode chosen until the user picks one.
		bulkModeCombo.setSelectedIndex(-1);
		bulkModeCombo.setRenderer(new BulkModeRenderer());

		bulkModePanel = new JPanel(new BorderLayout());

		JLabel bulkModeLabel = new JLabel(Translator.translate("BULK_MODE"));
		bulkModeLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		bulkModePanel.add(bulkModeLabel, BorderLayout.WEST);
		bulkModePanel.add(bulkModeCombo, BorderLayout.CENTER);

		contentCard.add(bulkModePanel, BorderLayout.NORTH);

		contentCard.setBorder(BorderFactory.createTitledBorder(Translator.translate("EDITING_LIST_OF_PARENTS")));

		parentsEditorPanel = new JPanel(new BorderLayout());

		JToolBar toolbar = new JToolBar();
		// Run goes into the bottom box below the split, not into the toolbar, and starts disabled
		// until other code enables it.
		runButton = new JButton(Translator.translate("RUN"), ImageIconService.getGaiaIcon("run.png"));
		clearButton = new JButton(Translator.translate("CLEAR"));
		resetButton = new JButton(Translator.translate("RESET"));

		toolbar.add(clearButton);
		toolbar.add(resetButton);
		// Fixed 180-by-8 spacer after Clear and Reset, which adds that much to the toolbar's
		// preferred width.
		toolbar.add(Box.createRigidArea(new Dimension(180, 8)));
		toolbar.setFloatable(false);

		leftPanel.add(toolbar, BorderLayout.SOUTH);

		runButton.setEnabled(false);

		contentCard.add(parentsEditorPanel, BorderLayout.CENTER);

		JTextArea emptySelectionMsg = new JTextArea(Translator.translate("SELECT_ITEMS_IN_TABLE_TO_EDIT_THEIR_PARENTS"));
		JTextArea inconsistentSelectionMsg = new JTextArea(Translator.translate("INCONSISTENT_SELECTION_ONLY_TWO_BULK_MODES_A_AVAILABLE"));

		emptySelectionMsg.setEditable(false);
		inconsistentSelectionMsg.setEditable(false);

		// Both help texts get the same nested border: an outer 4-pixel gap, a 3-pixel line and an
		// inner 4-pixel gap. Blue marks the plain hint and red the inconsistent-selection warning.
		emptySelectionMsg.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.BLUE, 3),
						BorderFactory.createEmptyBorder(4, 4, 4, 4))));

		inconsistentSelectionMsg.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.RED, 3),
						BorderFactory.createEmptyBorder(4, 4, 4, 4))));

		southBox = Box.createHorizontalBox();
		southBox.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		southBox.add(runButton);
		southBox.add(Box.createHorizontalGlue());

		// CardLayout would first show the first card added, but the flip at the end of the
		// constructor decides what is visible at start.
		rightPanel.add(contentCard, KEY_LIST_EDITOR);
		rightPanel.add(new JScrollPane(inconsistentSelectionMsg),
				KEY_INCONSISTENT_SELECTION);
		rightPanel.add(new JScrollPane(emptySelectionMsg),
				KEY_EMPTY_SELECTION);

		add(split, BorderLayout.CENTER);
		statusLabel = new JLabel();

		add(statusLabel, BorderLayout.NORTH);
		add(southBox, BorderLayout.SOUTH);
		split.setLeftComponent(leftPanel);
		split.setRightComponent(rightPanel);

		// Starts on the empty-selection hint because the table has no selection yet.
		flipPanel(KEY_EMPTY_SELECTION);
	}// ctor

	/**
	 * uses {@link CardLayout} to flip panels in {@link #split} control's
	 * right side
	 *
	 * @param key one of {@link #KEY_EMPTY_SELECTION}, {@link #KEY_INCONSISTENT_SELECTION} or
	 * {@link #KEY_LIST_EDITOR}
	 */
	void flipPanel(String key) {
		// Casts the split's right component back to the card panel; for example,
		// flipPanel(KEY_LIST_EDITOR) brings the titled parents editor to the front.
		JPanel panel = (JPanel) split.getRightComponent();
		((CardLayout) panel.getLayout()).show(panel, key);
	}// flipPanel

	//=====================================================================
	// renderers
	//=====================================================================

	private static class BulkModeRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// A null value, the combo's initial state, gets no icon and empty text. PARALLEL gets
			// the parallel icon and text, and any other non-null value gets the repeat icon and
			// text.
			setIcon(value == null ? null : (value.equals(DependencyEditor.BulkMode.PARALLEL) ? BULK_PARALLEL : BULK_REPEAT));

			setText(value == null ? "" : (value.equals(DependencyEditor.BulkMode.PARALLEL) ? Translator.translate("PARALLEL_ASSIGN_ITEMS_1_TO_1") : Translator.translate("REPEAT_ASSIGN_WHOLE_LIST_FOR_ALL_CHILDREN")));
			return this;
		}// getListCellRendererComponent

	}// class BulkModeRenderer

	static class DependencyChildRenderer extends DefaultTableCellRenderer {

		/**
		 * Both fonts are derived from the renderer's default font when it is constructed, so a
		 * later change to the table font does not reach them.
		 */
		private Font bold = getFont().deriveFont(Font.BOLD);
		private Font plain = getFont().deriveFont(Font.PLAIN);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// The cell value must be a JobBean, as DependencyModel returns for column 0; the label
			// shows that job's short name.
			JobBean child = (JobBean) value;
			super.getTableCellRendererComponent(table, child.getShortName(), isSelected, hasFocus, row, column);

			// Requires the table's model to be a DependencyModel; the view row is passed straight
			// to getOperation as the model row.
			DependencyModel m = (DependencyModel) table.getModel();

			DependencyOperation op = m.getOperation(row);
			// NOOP rows, where nothing will change, stay plain black; CLEAR and SET rows turn bold
			// blue.
			if (op.getType().equals(DependencyOperation.Type.NOOP)) {
				setForeground(Color.BLACK);
				setFont(plain);
			} else {
				setForeground(Color.BLUE);
				setFont(bold);
			}// edit dependencies
			return this;
		}
	}// class DependencyChildRenderer

	static class DependencyParentsRenderer extends DefaultTableCellRenderer {

		private Font bold = getFont().deriveFont(Font.BOLD);
		private Font plain = getFont().deriveFont(Font.PLAIN);

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// value is same as model getValueAt

			List<JobBean> parents = (List<JobBean>) value;

			// Renders the comma-joined short names rather than the list itself. The value is
			// column 1 of DependencyModel: the new parents, or the old ones if no new list was
			// set.
			super.getTableCellRendererComponent(table,
					toString(parents), isSelected, hasFocus, row, column);

			DependencyModel m = (DependencyModel) table.getModel();

			DependencyOperation op = m.getOperation(row);
			if (op.getType().equals(DependencyOperation.Type.NOOP)) {
				setForeground(Color.BLACK);
				setFont(plain);
			} else {
				setForeground(Color.BLUE);
				setFont(bold);
			}// edit dependencies
			return this;
		}

		/**
		 * Joins short names with commas and then drops the trailing comma, so parents named A and
		 * B give "A,B". A null or empty list gives an empty cell.
		 */
		private String toString(List<JobBean> jobs) {
			if (jobs == null || jobs.size() == 0) {
				return "";
			}// null or zero length
			StringBuilder b = new StringBuilder();
			for (JobBean job : jobs) {
				b.append(job.getShortName()).append(',');
			}
			b.deleteCharAt(b.length() - 1);
			return b.toString();
		}
	}// class DependencyParentsRenderer
}// class DependencyEditorPanel
