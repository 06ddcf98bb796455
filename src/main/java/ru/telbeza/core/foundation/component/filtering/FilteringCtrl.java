/*
 * Handles the three toolbar controls of the filtering panel: collapsing or expanding the fields
 * area and announcing the height change, switching the hide-empty-items mode on the Filtering
 * view, and clearing the selection in every element viewer. Widgets come from the FiltertingPanel
 * returned by getGUI, the work is done on the Filtering returned by getView, and the only state
 * kept here is the collapsed flag.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.component.elementviewer.ElementViewer;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerCtrl;
import ru.telbeza.core.foundation.controller.GUIController;

/**
 * Контроллер полей фильтрации
 */
public class FilteringCtrl
    extends GUIController
{

    private static final Logger LOGGER = Logger.getLogger(FilteringCtrl.class);

    /**
     * True while the fields area is collapsed; it starts false to match the panel, which is built
     * expanded with the hide icon.
     */
    private boolean hidden_ = false;

    @Override
    protected void initActions() {

        FiltertingPanel gui = (FiltertingPanel) getGUI();

        addTargetAction(
            this,
            "doHideFilteringPanel",
            gui.getHidePanelButton());

        // Bound with ItemEvent as the event type, matching the parameter of doOnlyDataOption.
        addTargetAction(
            this,
            "doOnlyDataOption",
            gui.getOnlyDataCheckBox(),
            ItemEvent.class);

        addTargetAction(
            this,
            "doClearAllSelection",
            gui.getClearSelectAllButton());

    }

    // Сворачивает/раскрывает панель и сообщает об изменении её высоты
    public void doHideFilteringPanel(ActionEvent e) {

        FiltertingPanel gui = (FiltertingPanel) getGUI();

        // The icon and tooltip describe what the next click will do, so they are chosen from the
        // state before it flips.
        if (hidden_) {
            gui.getHidePanelButton().setIcon(FiltertingPanel.HIDE_ICON);
            gui.getHidePanelButton().setToolTipText(FiltertingPanel.HIDE_TOOLTIP);
        } else {
            gui.getHidePanelButton().setIcon(FiltertingPanel.SHOW_ICON);
            gui.getHidePanelButton().setToolTipText(FiltertingPanel.SHOW_TOOLTIP);
        }

        hidden_ = !hidden_;

        gui.getScrollpane().setVisible(!hidden_);
        gui.getCenterPanel().revalidate();
        gui.getCenterPanel().repaint();
        gui.revalidate();
        gui.repaint();

        int heightSize = gui.getCenterPanel().getSize().height;

        // The sign carries the direction: a 120-pixel center panel sends -120 when collapsing and
        // 120 when expanding.
        if (hidden_) heightSize = -heightSize;

        send(
            "CHANGE_PANEL_SIZE_SIGNAL",
            heightSize);
    }

    // Переключает режим скрытия пустых элементов
    public void doOnlyDataOption(ItemEvent e) {

        LOGGER.debug("Click Only data option");

        Filtering view = (Filtering) getView();
        FiltertingPanel gui = (FiltertingPanel) getGUI();

        if (gui.getOnlyDataCheckBox().isSelected()) {
            view.setOnlydata(true);
        } else {
            view.setOnlydata(false);
        }

        view.updateContentOnlyDataOption(null);
        view.updateStatusBars();

        gui.repaint();
    }

    // Снимает выделение во всех панелях
    public void doClearAllSelection(ActionEvent e) {

        Filtering view = (Filtering) getView();

        ElementViewer[] elementViewers = view.getElementViewers();

        // Slots of the viewer array may be null and are skipped; each present viewer clears its
        // own selection through its controller, with no event passed.
        for (ElementViewer emv : elementViewers) {
            if (emv != null) {
                ((ElementViewerCtrl) emv.getController()).doDeselectAll(null);
            }
        }
    }
}
