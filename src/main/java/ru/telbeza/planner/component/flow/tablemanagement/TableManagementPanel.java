/*
 * Builds a Swing panel with three regions: a search bar at the top, a scrollable list of table
 * nodes in the middle and a row of table action buttons at the bottom. The unfiltered nodes come
 * from the list model passed to setModel. Every edit of the search field calls filterModel, which
 * copies the matching nodes into a fresh list model and puts that model into the list. No action
 * listeners are attached to the buttons here; the getters expose the buttons, field and list so
 * that handlers can be attached outside this class.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXList;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class TableManagementPanel extends JPanel
{
    /**
     * Translation keys passed to Translator.translate for the search label and the button
     * tooltips.
     */
    public final static String SEARCH_KEY                      = "SEARCH";
    public final static String NEXT_TOOLTIP_KEY                = "NEXT_TOOLTIP";
    public final static String CLEAR_TOOLTIP_KEY               = "CLEAR_TOOLTIP";
    public final static String CREATE_TABLE_TOOLTIP_KEY        = "CREATE_TABLE_TOOLTIP";
    public final static String DELETE_TABLE_TOOLTIP_KEY        = "DELETE_TABLE_TOOLTIP";
    public final static String SHARE_TABLE_TOOLTIP_KEY         = "SHARE_TABLE_TOOLTIP";
    public final static String UNSHARE_TABLE_TOOLTIP_KEY       = "UNSHARE_TABLE_TOOLTIP";
    public final static String PRODUCTION_BOARD_TOOLTIP_KEY    = "PRODUCTION_BOARD_TOOLTIP";
    public final static String ASSOCIATED_MODEL_TOOLTIP_KEY    = "ASSOCIATED_MODEL_TOOLTIP";

    private JButton nextSearchButton_;
    private JButton clearSearchButton_;
    private JButton createTableButton_;
    private JButton deleteTableButton_;
    private JButton shareTableButton_;
    private JButton unshareTableButton_;
    private JButton productionBoardButton_;

    private JTextField searchTextField_;
    private JXList list_;

    private JToolBar buttonToolbar_;
    /**
     * Source of every node to filter. The list always shows a filtered copy, so filtering only
     * reads this model. It stays null until setModel is called.
     */
    GaiaListModel<Node> model;

    public TableManagementPanel()
    {
        initComponents();
    }

    public JButton getNextSearchButton()
    {
        return nextSearchButton_;
    }

    public JButton getClearSearchButton()
    {
        return clearSearchButton_;
    }

    public JButton getCreateTableButton()
    {
        return createTableButton_;
    }

    public JButton getDeleteTableButton()
    {
        return deleteTableButton_;
    }

    public JButton getShareTableButton()
    {
        return shareTableButton_;
    }

    public JButton getUnshareTableButton()
    {
        return unshareTableButton_;
    }

    public JButton getProductionBoardButton()
    {
        return productionBoardButton_;
    }

    public JTextField getSearchTextField()
    {
        return searchTextField_;
    }

    public JXList getList()
    {
        return list_;
    }

    /**
     * Runs once, from the constructor, so every getter returns a component created here.
     */
    private void initComponents()
    {
        setLayout(new BorderLayout());
        // Two-pixel empty border on the top, left and right, with none at the bottom.
        setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));

        Insets inset = new Insets(0, 0, 0, 0);

        JToolBar searchPanel = new JToolBar();

        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
        searchPanel.setBackground(new Color(192, 199, 200)); // TODO special gaia constant
        searchPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // search label
        JLabel searchLabel = new JLabel(Translator.translate(SEARCH_KEY));
        searchLabel.setFont(searchLabel.getFont().deriveFont(Font.PLAIN));

        // search text field
        searchTextField_ = new JTextField();
        // Each insertion, removal or attribute change in the field's document re-runs the filter
        // with the whole current text, so the list follows each keystroke.
        searchTextField_.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e)  { updatePattern(); }
                public void removeUpdate(DocumentEvent e)  { updatePattern(); }
                public void changedUpdate(DocumentEvent e) { updatePattern(); }

                private void updatePattern()
                {
                    String str = searchTextField_.getText();
                    filterModel(str);
                }
        });

        // clear button
        clearSearchButton_ = new JButton(ImageIconService.getGaiaIcon("delete.png"));
        clearSearchButton_.setToolTipText(Translator.translate(CLEAR_TOOLTIP_KEY));
        // Zero insets keep the clear button as small as its icon.
        clearSearchButton_.setMargin(inset);

        searchPanel.add(searchLabel);
        // Spacing is 10 pixels between the label and the field, then 2 plus 1 pixels before the
        // clear button.
        searchPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        searchPanel.add(searchTextField_);
        searchPanel.add(Box.createRigidArea(new Dimension(2, 0)));
        searchPanel.add(Box.createRigidArea(new Dimension(1, 0)));
        searchPanel.add(clearSearchButton_);

        add(searchPanel, BorderLayout.NORTH);

        list_ = new JXList();
        // Several separate ranges of rows can be selected at once.
        list_.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        list_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        add(new JScrollPane(list_), BorderLayout.CENTER);

        buttonToolbar_ = new JToolBar();
        buttonToolbar_.setLayout(new FlowLayout());
        // The toolbar cannot be dragged out. FlowLayout centres the buttons in one row and wraps
        // them when the panel is too narrow.
        buttonToolbar_.setFloatable(false);

        createTableButton_ = new JButton(ImageIconService.getGaiaIcon("add.png"));
        createTableButton_.setToolTipText(Translator.translate(CREATE_TABLE_TOOLTIP_KEY));
        buttonToolbar_.add(createTableButton_);

        deleteTableButton_ = new JButton(ImageIconService.getGaiaIcon("delete.png"));
        deleteTableButton_.setToolTipText(Translator.translate(DELETE_TABLE_TOOLTIP_KEY));
        buttonToolbar_.add(deleteTableButton_);

        shareTableButton_ = new JButton(ImageIconService.getGaiaIcon("share_table.png"));
        shareTableButton_.setToolTipText(Translator.translate(SHARE_TABLE_TOOLTIP_KEY));
        buttonToolbar_.add(shareTableButton_);

        unshareTableButton_ = new JButton(ImageIconService.getGaiaIcon("unshare_table.png"));
        unshareTableButton_.setToolTipText(Translator.translate(UNSHARE_TABLE_TOOLTIP_KEY));
        buttonToolbar_.add(unshareTableButton_);

        productionBoardButton_ = new JButton(ImageIconService.getGaiaIcon("prod_board.png"));
        productionBoardButton_.setToolTipText(Translator.translate(PRODUCTION_BOARD_TOOLTIP_KEY));
        buttonToolbar_.add(productionBoardButton_);

        add(buttonToolbar_, BorderLayout.SOUTH);
    }

    /**
     * Shows in the list only the nodes whose name contains the filter (case-insensitive).
     * @param filter
     */
    public void filterModel(String filter)
    {
        // If setModel has not been called, model is null and the loop throws. The catch then
        // prints the stack trace and leaves the list showing its previous model.
        try
        {
            // A fresh model is built on each call, so earlier filters never accumulate and the
            // source model is left as it is.
            GaiaListModel<Node> _model = new GaiaListModel<Node>(new ArrayList<Node>(0));

            for(int i = 0 ; i < model.getSize() ; i++)
            {
                Node s = model.getElementAt(i);
                // A null or empty filter copies every node, which restores the full list.
                if ((filter!=null) && (!filter.isEmpty()))
                {
                    // Case is ignored by upper-casing both sides. For example, the filter "ab"
                    // matches a node named "Tab_1" because "TAB_1" contains "AB". Matches keep
                    // their source order.
                    if (s.getName().toUpperCase().contains(filter.toUpperCase()))
                        _model.add(s);
                }
                else
                    _model.add(s);
            }

            // JList.setModel clears the selection, so every filter change drops the selected rows.
            list_.setModel(_model);
            list_.repaint();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Only stores the source. The list is not refreshed until filterModel runs, for example on the
     * next edit of the search field.
     */
    public void setModel(GaiaListModel m)
    {
        model = m;
    }
}
