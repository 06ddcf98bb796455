/*
 * Builds the Swing layout of the filtering panel. At the top is a fixed-height toolbar holding the
 * title, the hide-empty-items check box, the clear-all button and, pushed to the right edge, the
 * collapse button. Below it a scroll pane wraps a horizontal row that receives the filter field
 * components. The panel only creates and exposes its widgets; FilteringCtrl reads them through the
 * getters to attach handlers and swap the collapse icon. Status labels are created separately by
 * setFilterNumber and are not placed in the panel here.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * Специализированная панель для полей фильтрации
 */
public class FiltertingPanel
    extends JPanel
{

    /**
     * Shared icons and tooltips for the collapse button: the hide pair is shown while the fields
     * are visible, the show pair while they are collapsed.
     */
    public static Icon HIDE_ICON = ImageIconService.getGaiaIcon("hide.png");
    public static Icon SHOW_ICON = ImageIconService.getGaiaIcon("show.png");

    public static String HIDE_TOOLTIP =
        Translator.translate("FILTERING_COMPONENT_HIDE");
    public static String SHOW_TOOLTIP =
        Translator.translate("FILTERING_COMPONENT_SHOW");

    private JLabel[] selectableLabel_;

    private JLabel titleLabel_;

    private JPanel centerPanel_;

    private JButton hidePanelButton_;

    private JButton clearSelectAllButton_;

    private JCheckBox onlyDataCheckBox_;

    private JScrollPane scrollpane_;

    private int filterNumber_;

    public FiltertingPanel() {
        initComponents();
    }

    /**
     * Replaces the status label array with filterNumber fresh 10-point plain labels;
     * getSelectableLabel works only after this call, for indexes 0 to filterNumber - 1.
     */
    public void setFilterNumber(int filterNumber) {
        filterNumber_ = filterNumber;
        selectableLabel_ = new JLabel[filterNumber_];

        for (int i = 0; i < filterNumber_; i++) {
            JLabel label = new JLabel();
            label.setFont(label.getFont().deriveFont(Font.PLAIN, 10.0f));
            selectableLabel_[i] = label;
        }

    }

    /**
     * Добавляет компонент <code>c</code> на панель
     * 
     * @param c Добавляемый на панель компонент
     */
    public void addComponent(Component c) {

        // A 3-pixel spacer goes in only before the second and later components, so three fields
        // get two gaps and none leads the row.
        if (centerPanel_.getComponentCount() > 0) {
            centerPanel_.add(Box.createRigidArea(new Dimension(3, 0)));
        }
        centerPanel_.add(c);
    }

    /**
     * Возвращает поле, указывающее на фильтруемые записи в полях
     * 
     * @param index Индекс поля
     */
    public JLabel getSelectableLabel(int index) {
        return selectableLabel_[index];
    }

    /**
     * Возвращает панель, где происходит разложение ручек
     */
    protected JPanel getCenterPanel() {
        return centerPanel_;
    }

    public JLabel getTitleLabel() {
        return titleLabel_;
    }

    public JButton getHidePanelButton() {
        return hidePanelButton_;
    }

    public JCheckBox getOnlyDataCheckBox() {
        return onlyDataCheckBox_;
    }

    public JButton getClearSelectAllButton() {
        return clearSelectAllButton_;
    }

    public JScrollPane getScrollpane() {
        return scrollpane_;
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());

        // Toolbar этой панели
        JToolBar titleToolbar = new JToolBar();
        // In the NORTH slot of a BorderLayout only the preferred height counts, so the toolbar
        // stays 25 pixels tall while its width follows the panel.
        titleToolbar.setPreferredSize(new Dimension(100, 25));
        titleToolbar.setFloatable(false);
        titleToolbar.setLayout(new BoxLayout(titleToolbar, BoxLayout.LINE_AXIS));

        // Надпись на тулбаре
        titleLabel_ = new JLabel(Translator.translate("FILTER"));

        // Check-boх "Hide empty items"
        onlyDataCheckBox_ =
            new JCheckBox(Translator.translate("HIDE_EMPTY_ITEMS"));
        onlyDataCheckBox_.setFont(onlyDataCheckBox_.getFont().deriveFont(
            Font.PLAIN));
        onlyDataCheckBox_.setSelected(false);
        onlyDataCheckBox_.setOpaque(false);
        onlyDataCheckBox_.setToolTipText(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(
            Translator.translate("HIDE_EMPTY_ITEMS"),
            Translator.translate("HIDE_EMPTY_ITEMS_TOOLTIP")));

        // Кнопка "Clear selection of all panels"
        clearSelectAllButton_ = new JButton(ImageIconService.getGaiaIcon("clear_select_all.png"));
        clearSelectAllButton_.setToolTipText(Translator.translate("CLEAR_SELECTION_IN_ALL_PANELS"));
        // An empty border lets the icon button sit flat on the toolbar.
        clearSelectAllButton_.setBorder(BorderFactory.createEmptyBorder());

        // Кнопка сворачивания/раскрытия панели "Фильтры"
        hidePanelButton_ = new JButton(HIDE_ICON);
        hidePanelButton_.setToolTipText(HIDE_TOOLTIP);
        hidePanelButton_.setBorder(BorderFactory.createEmptyBorder());
        hidePanelButton_.setOpaque(false);

        titleToolbar.add(titleLabel_);
        titleToolbar.add(Box.createRigidArea(new Dimension(30, 0)));
        titleToolbar.add(onlyDataCheckBox_);
        titleToolbar.add(Box.createRigidArea(new Dimension(20, 0)));
        titleToolbar.add(clearSelectAllButton_);
        // The glue absorbs all spare width, pinning the collapse button to the right end of the
        // toolbar.
        titleToolbar.add(Box.createHorizontalGlue());
        titleToolbar.add(hidePanelButton_);

        add(titleToolbar, BorderLayout.NORTH);

        // =================Панель с полями фильтрации========================//
        centerPanel_ = new JPanel();
        // LINE_AXIS lays the filter fields side by side in one row; when their total width exceeds
        // the viewport, the scroll pane scrolls horizontally instead of squeezing them.
        centerPanel_.setLayout(new BoxLayout(
            centerPanel_,
            BoxLayout.LINE_AXIS));
        centerPanel_.setBorder(BorderFactory.createEmptyBorder());

        scrollpane_ = new JScrollPane(centerPanel_);
        // The 5-pixel top inset separates the fields from the toolbar; FilteringCtrl hides this
        // scroll pane, not the center panel, when collapsing.
        scrollpane_.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        add(scrollpane_, BorderLayout.CENTER);
    }
}
