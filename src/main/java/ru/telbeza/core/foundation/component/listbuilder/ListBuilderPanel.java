/*
 * Lays out the builder view: the reorderable list in a scroll pane in the centre, an item-count
 * label above it, and a toolbar below with add, remove, up, down and sort buttons. The widget
 * fields are package-private so that ListBuilder can attach listeners and update the label. The
 * panel only builds and arranges the widgets; it adds no listeners itself.
 */
package ru.telbeza.core.foundation.component.listbuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.ReorderableJList;
import ru.telbeza.utils.Translator;

class ListBuilderPanel extends JPanel {
    /**
     * Shares the model's DefaultListModel, so edits made through list.getModel() also reach the
     * model's observers.
     */
    ReorderableJList list;
    JButton addButton;
    JButton removeButton;
    JButton autoSortButton;
    JButton moveDownButton;
    JButton moveUpButton;
    JLabel itemsCount;

    private JScrollPane scroll;
    private JToolBar toolbar;

    ListBuilderPanel(ListBuilderModel model) {
        // The model has to exist before the panel, because its list model is taken here.
        list = new ReorderableJList(model.getListModel());
        scroll = new JScrollPane();
        toolbar = new JToolBar();
        addButton = new JButton();
        removeButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        autoSortButton = new JButton();

        setLayout(new BorderLayout());

        scroll.setViewportView(list);
        add(scroll, BorderLayout.CENTER);

        toolbar.setBorder(null);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        addButton.setIcon(ImageIconService.getGaiaIcon("add.png"));
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(addButton);

        removeButton.setIcon(ImageIconService.getGaiaIcon("delete.png"));
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(removeButton);

        moveUpButton.setIcon(ImageIconService.getGaiaIcon("up.png"));
        moveUpButton.setFocusable(false);
        moveUpButton.setHorizontalTextPosition(SwingConstants.CENTER);
        moveUpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(moveUpButton);

        moveDownButton.setIcon(ImageIconService.getGaiaIcon("down.png"));
        moveDownButton.setFocusable(false);
        moveDownButton.setHorizontalTextPosition(SwingConstants.CENTER);
        moveDownButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(moveDownButton);

        // Unlike the icon buttons, this one shows translated text.
        autoSortButton.setText(Translator.translate("SORT_BY"));
        autoSortButton.setFocusable(false);
        autoSortButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // The equal minimum and maximum keep the text button at 71 by 28 pixels inside the
        // toolbar's layout.
        autoSortButton.setMaximumSize(new Dimension(71, 28));
        autoSortButton.setMinimumSize(new Dimension(71, 28));
        autoSortButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(autoSortButton);

        // This starting text is replaced by ListBuilder's count text on the first model change.
        itemsCount = new JLabel("0 " + Translator.translate("ELEMENT"));
        itemsCount.setForeground(Color.GRAY);
        itemsCount.setFont(itemsCount.getFont().deriveFont(Font.PLAIN)
                .deriveFont(10f));
        add(itemsCount, BorderLayout.NORTH);

        add(toolbar, BorderLayout.SOUTH);
    }
}
