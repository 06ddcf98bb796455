package ru.telbeza.core.component.spreadsheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * <pre>
 * ENTETE DES COLONNES
 * 
 * Pour conserver un header graphique pour le jtable on g√©re 
 * le renderer nous aurons donc en partie haute le label, et en partie basse les options de colonnes 
 * correspondantes.On utilise des boutons pour Obtenir les options de colonnes.
 * 
 * </pre>
 */
public class SpreadSheetHeaderRenderer extends JPanel implements TableCellRenderer {

    /**
     * The owning spreadsheet supplies the plugin manager whose buttons fill each header cell.
     */
    private SpreadSheet spreadSheet_;

    /**
     * View index of the column whose button is drawn pressed; -1 means none.
     */
    private int pushedColumn = -1;
    private String pushedButton = null;
    /**
     * Keyed by the TableColumn object, so a column keeps its HeaderPanel and buttons across
     * repaints and column moves.
     */
    private HashMap headerColumns_ = new HashMap();

    public SpreadSheetHeaderRenderer(SpreadSheet spreadSheet) {
        super();
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        spreadSheet_ = spreadSheet;
    }

    /**
     * ajoute les renderer associ√©s au bouton.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Model index drives read-only state, buttons and title, so hidden or moved columns still
        // map to the right data.
        int indexCol = table.convertColumnIndexToModel(col);
        if (table.isColumnSelected(col) && table.getColumnSelectionAllowed()) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            JTableHeader header = table.getTableHeader();
            setBackground(header.getBackground());
            setForeground(header.getForeground());
        }
        // One renderer instance serves every column, so the previous column's panel is removed
        // before this one is added.
        removeAll();
        setLayout(new BorderLayout());
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) table.getModel();

        // Reusing the cached panel keeps the same JButton instances, so listeners attached to them
        // stay valid.
        HeaderPanel headerPanel = (HeaderPanel) headerColumns_.get(table.getTableHeader().getColumnModel().getColumn(col));
        if (headerPanel == null) {
            headerPanel = new HeaderPanel(value, table, indexCol);
            headerColumns_.put(table.getTableHeader().getColumnModel().getColumn(col), headerPanel);
        }
        else {
            // A cached panel is refreshed instead of rebuilt so button state and title follow the
            // current model.
            headerPanel.resetCompo(table, indexCol);
        }
      
        add(headerPanel, BorderLayout.CENTER);
        headerPanel.revalidate();

        // The header value becomes the panel itself; on later calls value is this panel, which is
        // why a cached panel takes its title from the model, not from value.
        table.getTableHeader().getColumnModel().getColumn(col).setHeaderValue(headerPanel);
        // The identifier is the raw column title taken from the panel's toString().
        table.getTableHeader().getColumnModel().getColumn(col).setIdentifier(headerPanel.toString());
        // Only the button named by pushedButton, in the pushed column, is shown pressed; in the
        // other columns the same-named button is released.
        boolean isPressed = (col == pushedColumn);
        if (pushedButton != null) {
            JButton button = headerPanel.getButton(pushedButton);
            if (button != null) {
                button.getModel().setPressed(isPressed);
                button.getModel().setArmed(isPressed);
            }
        }

        table.getTableHeader().revalidate();

        return this;
    }

    /**
     * positionne la column appuy√©e
     * 
     * @param col
     */
    public void setPressedColumn(int col) {
        // Takes a view index, compared with the renderer's col argument.
        pushedColumn = col;
    }

    /**
     * place le nom du bouton appuy√© si il est pass√© a null alors le bouton
     * appuy√© restera appuy√© tant que la column concerp√©e est appuy√© se qui est
     * int√©ressant car us on ne d√©sire pas onsiderer qu'on reste appuy√©s sur
     * le bouton ind√©finim√©ment.
     * 
     * @param name
     */
    public void setPressedButton(String name) {
        // Matched against each button's action command; null leaves every button as resetCompo set
        // it.
        this.pushedButton = name;
    }

    /**
     * Header cell content: title on row 0 spanning two grid columns, plugin buttons on row 1, one
     * grid column each.
     */
    public class HeaderPanel extends JPanel {

        private String columnTitle_;
        private JButton[] buttons_;

        private JLabel titleLabel_;

        /**
         * Constructeur
         * 
         * @param value
         *                titre de la colonne h√©r√©e.
         * @param table
         *                permet de connaitre quel est le type d'√©dition de la column et
         *                de donner des icone sp√©cifiques aux titres.
         * @param indexCol
         *                indice de la column pour conna√Ætre le titre de la colonne üs
         *                il ce peut que certaines colonnes soient invisibles.
         */
        public HeaderPanel(Object value, JTable table, int indexCol) {
            super();
            // A null value gives an empty title rather than failing on toString().
            columnTitle_ = value == null ? "" : value.toString();

            initComponents(table, indexCol);
        }

        private void initComponents(JTable table, int indexCol) {
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;

            setOpaque(false);

            SpreadSheetTableModel tableModel = (SpreadSheetTableModel) table.getModel();

            // title
            if (tableModel.isReadOnlyColumn(indexCol)) {
                // Read-only columns get a lock icon beside the title.
                titleLabel_ = new JLabel(getTitle(), ImageIconService.getGaiaIcon("lock.png"), SwingConstants.CENTER);
                titleLabel_.setAlignmentX(.5f);
                titleLabel_.setOpaque(false);
            }
            else {
                titleLabel_ = new JLabel(getTitle());
                titleLabel_.setHorizontalAlignment(SwingConstants.CENTER);
            }
            titleLabel_.setOpaque(false);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            c.gridwidth = 2;
            add(titleLabel_, c);

            // on ajoute tous les boutons en dessous de la colonne
            buttons_ = spreadSheet_.getProcessingPluginManager().getJButtonPluginsColumnHeaderAt(indexCol);
            // Null slots are skipped but keep their index, so the grid column of each button
            // matches its position in the array.
            for (int i = 0; i < buttons_.length; i++) {
                JButton button = buttons_[i];
                if (button == null)
                    continue;
                c.insets = new Insets(0, 0, 0, 3);
                c.gridx = i;
                c.gridy = 1;
                c.weightx = 0.5;
                c.weighty = 1;
                c.gridwidth = 1;
                add(button, c);
            }
        }

        /**
         * Returns the first button whose action command equals name, or null if none does.
         */
        public JButton getButton(String name) {
            for (int i = 0; i < buttons_.length; i++) {
                if (buttons_[i] != null && buttons_[i].getActionCommand().equals(name))
                    return buttons_[i];
            }

            return null;
        }

        public String getTitle() {
            // Line breaks in the title are joined with spaces, e.g. "Depth\nm" gives "Depth m".
            String[] titleColumn = columnTitle_.split("\n");
            StringBuffer titleBuf = new StringBuffer();
            for (int i = 0; i < titleColumn.length; i++) {
                titleBuf.append(titleColumn[i]);
                // This test is always true, so a space follows every part; the trim below removes
                // the last one.
                if (i < titleColumn.length)
                    titleBuf.append(" ");
            }
            return titleBuf.toString().trim();
        }

        @Override
        public String toString() {
            return columnTitle_;
        }

        /**
         * Walks the children on the row of the point left to right subtracting widths, e.g.
         * widths 40 and 20 with x=50 give the second child.
         */
        public Component getComponentAtPosition(int xPos, int yPos) {
            Dimension d = getSize();
            if (d != null && (d.getWidth() >= xPos) && d.getHeight() >= yPos) {
                for (int i = 0; i < getComponentCount(); i++) {
                    Component compo = getComponent(i);
                    Dimension d2 = compo.getSize();
                    // Children on another row than the point are skipped, so only widths in the
                    // point's row are compared and subtracted.
                    if (yPos < compo.getY() || yPos > compo.getY() + d2.height) {
                        continue;
                    }
                    if (d2.getWidth() >= xPos) {
                        return compo;
                    }
                    else {
                        xPos -= d2.width;
                    }

                }
                return null;
            }
            return null;
        }

        /**
         * r√©affecte tout les components, car ils pourraient etre recouvert par
         * d'autres components
         */
        public void resetCompo(JTable table, int indexCol) {
            // Fresh buttons from the manager supply the current text and icon; the cached
            // instances keep their identity and listeners.
            JButton[] buttons = spreadSheet_.getProcessingPluginManager().getJButtonPluginsColumnHeaderAt(indexCol);
            // Indexes the fresh array with the cached array's length, so both must have the same
            // length.
            for (int i = 0; i < buttons_.length; i++) {
                if (buttons_[i] == null)
                    continue;
                buttons_[i].getModel().setPressed(false);
                buttons_[i].getModel().setArmed(false);
                buttons_[i].setText(buttons[i].getText());
                buttons_[i].setIcon(buttons[i].getIcon());
            }

            // The title is reread from the model so renamed columns show their new name.
            columnTitle_ = ((SpreadSheetTableModel) table.getModel()).getColumnName(indexCol);
            titleLabel_.setText(getTitle());
        }
    }
}
