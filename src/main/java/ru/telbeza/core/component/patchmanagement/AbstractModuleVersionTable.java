/*
 * Base JXTable for module-version tables, with cells rendered by column class over striped rows,
 * and all columns resized together. JLabel-class columns are drawn as colored labels and
 * ImageIcon-class columns as a documentation icon button. Both renderers read a ModuleVersion from
 * the cell value and use its ModuleSpecification for the tooltip or the doc flag. Only the
 * no-argument constructor also wraps the default JButton renderer in JTableButtonRenderer.
 */
package ru.telbeza.core.component.patchmanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;

public abstract class AbstractModuleVersionTable extends JXTable {

	public AbstractModuleVersionTable(final TableModel model) {
		super(model);
		super.setDefaultRenderer(JLabel.class, new LabelRenderer());
		super.setDefaultRenderer(ImageIcon.class, new ButtonRenderer());
		super.setHighlighters(new Highlighter[] { HighlighterFactory.createSimpleStriping() });
		super.setAutoResizeMode((JTable.AUTO_RESIZE_ALL_COLUMNS));
	}

	public AbstractModuleVersionTable() {
		super.setDefaultRenderer(JLabel.class, new LabelRenderer());
		super.setDefaultRenderer(ImageIcon.class, new ButtonRenderer());
		// The current JButton renderer is read before it is replaced, so the wrapper falls back to
		// the renderer that resolved for JButton until then.
		super.setDefaultRenderer(JButton.class, new JTableButtonRenderer(getDefaultRenderer(JButton.class)));
		super.setHighlighters(new Highlighter[] { HighlighterFactory.createSimpleStriping() });
		super.setAutoResizeMode((JTable.AUTO_RESIZE_ALL_COLUMNS));
	}

	public class ButtonRenderer extends JButton implements TableCellRenderer {

		/**
		 * The icon is resolved relative to this class's package through getResource.
		 */
		final ImageIcon doc = new ImageIcon(getClass().getResource("images/doc_16.gif"));

		private String docPath = null;
		private String[] files;


		public ButtonRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		/**
		 * Cell values must be ModuleVersion. One button is reused for every cell and only its icon
		 * changes: it is set when the specification reports documentation and cleared otherwise.
		 */
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object obj, final boolean isSelected, final boolean hasFocus,
				final int row, final int column) {
			boolean hasDoc = false;
			ModuleVersion moduleversion = (ModuleVersion) obj;
			hasDoc = moduleversion.getSpecification().HasDoc();
			setIcon(hasDoc ? doc : null);
			return this;
		}

	}

	class JTableButtonRenderer implements TableCellRenderer {

		private TableCellRenderer __defaultRenderer;


		public JTableButtonRenderer(final TableCellRenderer renderer) {
			__defaultRenderer = renderer;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
				final int row, final int column) {
			// A cell holding a JButton is returned as the component itself, with its background
			// matched to the selection state.
			if (value instanceof JButton) {
				JButton b = (JButton) value;
				if (isSelected) {
					b.setBackground(table.getSelectionBackground());
					b.setOpaque(true);
				}
				else {
					b.setBackground(table.getBackground());
					b.setOpaque(true);
				}
				return b;
			}
			return __defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	public class LabelRenderer extends JLabel implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object moduleversion, final boolean isSelected, final boolean hasFocus,
				final int row, final int column) {
			// An empty cell is rendered with this renderer as a blank label.
			if (moduleversion == null) {
				setText("");
				setToolTipText(null);
				return this;
			}
			else {
				// Non-null values must be ModuleVersion. A new JLabel is built on each call, so
				// this renderer instance itself is only used for blank cells.
				ModuleVersion mv = (ModuleVersion) moduleversion;
				String text = mv.getLabel();
				ModuleVersionScope scope = mv.getScope();
				String desc = " ", descMultiLines = " ";
				desc = mv.getSpecification().getMyDescription();
				// The tooltip is the specification description passed through PatchUtil.wrapText
				// with the argument 50.
				descMultiLines = PatchUtil.wrapText(desc, 50);
				JLabel label;
				// The scope picks the text color: Global black, Site blue, Node cyan, anything
				// else black.
				switch (scope) {
					case Global:
						label = new JLabel();
						label.setToolTipText(descMultiLines);
						label.setText(text);
						label.setForeground(Color.black);
						break;
					case Site:
						label = new JLabel();
						label.setToolTipText(descMultiLines);
						label.setText(text);
						label.setForeground(Color.blue);
						// Site-scope unpatch versions are struck through by rebuilding the label
						// font with the STRIKETHROUGH attribute added.
						if (mv.isUnpatch()) {
							Font font = label.getFont();
							Map Attribs = font.getAttributes();
							Attribs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
							label.setFont(new Font(Attribs));
							label.repaint();
						}
						break;
					case Node:
						label = new JLabel();
						label.setToolTipText(descMultiLines);
						label.setText(text);
						label.setForeground(Color.cyan);
						// Node-scope unpatch versions get the same strike-through; Global and
						// default labels never do.
						if (mv.isUnpatch()) {
							Font font = label.getFont();
							Map Attribs = font.getAttributes();
							Attribs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
							label.setFont(new Font(Attribs));
							label.repaint();
						}
						break;
					default:
						label = new JLabel();
						label.setToolTipText(descMultiLines);
						label.setText(text);
						label.setForeground(Color.black);
						break;
				}
				// Both branches set opaque, because a JLabel is transparent by default and its
				// background would not paint.
				if (isSelected) {
					label.setBackground(table.getSelectionBackground());
					label.setOpaque(true);
				}
				else {
					label.setBackground(table.getBackground());
					label.setOpaque(true);
				}
				return label;
			}
		}
	}

}
