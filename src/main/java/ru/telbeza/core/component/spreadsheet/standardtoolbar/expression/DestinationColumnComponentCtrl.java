/*
 * Controller that keeps the DestinationColumnModel in step with the panel's widgets. Each user
 * action, whether an option click, a combo selection, a position click or the name field losing
 * focus, ends in updateModel. updateModel reads the current widget state and writes the option,
 * column number, name and type into the model. It then sends SIGNAL_DESTINATIONHASCHANGED with the
 * column index as payload. The two check methods report which radio button is selected; they are
 * used both for enabling widgets and in the action registrations.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;

import ru.telbeza.core.foundation.controller.GUIController;

/**
 * Контроллер класс для передачи момента в таблице
 * (колонки) в которую записывается результат вычисления выражения
 */
public class DestinationColumnComponentCtrl extends GUIController {

    /**
     * Signal name
     */
    final static String SIGNAL_DESTINATIONHASCHANGED = "DestinationColumnHasChanged";

    protected void initActions() {

        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();

        // Both option radio buttons share one handler, which rereads the selection from the group
        // instead of from the event.
        addTargetAction(this, "doChangeOption", gui.getExistingColumnOption());
        addTargetAction(this, "doChangeOption", gui.getNewColumnOption());

        // Each combo and the name field is registered together with the check method of the option
        // its widgets belong to: the existing-column combo with checkEnableExistingOption, the
        // rest with checkEnableNewOption.
        addTargetAction(this, "doUpdateModel", "checkEnableExistingOption", gui.getExistingColumnCombo(),
                ItemEvent.class, false);

        addTargetAction(this, "doUpdateModel", "checkEnableNewOption",
                gui.getColumnTypeCombo(), ItemEvent.class, false);

        addTargetAction(this, "doUpdateModel", "checkEnableNewOption",
                gui.getBeforeColumnCombo(), ItemEvent.class, false);

        // The name is read only on focus loss, so text typed into the field reaches the model only
        // once the field loses focus.
        addTargetAction(this, "doChangeName", "checkEnableNewOption",
                gui.getColumnNameText(), FocusEvent.class, FocusListener.class, "focusLost", false);

        addTargetAction(this, "doChangePosition", gui.getBeforeColumnOption());
        addTargetAction(this, "doChangePosition", gui.getAfterLastColumnOption());

    }

    public boolean checkEnableExistingOption() {
        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();
        return gui.getExistingColumnOption().isSelected();
    }

    public boolean checkEnableNewOption() {
        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();
        return gui.getNewColumnOption().isSelected();
    }

    /**
     * Switching between existing and new column changes widget availability and updates the model
     * from the values already held by the widgets of the selected option. updateView clicks the
     * option the model already holds, so that click leaves the model as it is.
     */
    public void doChangeOption(ActionEvent e) {
        setVisibleOption();
        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();
        final DestinationColumnComponent.DestinationColumnModel model = (DestinationColumnComponent.DestinationColumnModel) getView().getModel();
        // The model is updated only when the selected radio differs from the option the model
        // holds. If the existing-column option is picked, the combo also needs a selection.
        // Example: the model holds a new column and the user picks an existing one while the table
        // combo is empty, so the index is -1; nothing is written, and updateModel never looks up
        // column -1.
        if (model.isNewColumnOption() != checkEnableNewOption()
                && (!checkEnableExistingOption() || gui.getExistingColumnCombo().getSelectedIndex() >= 0)) {
            updateModel();
        }
    }

    public void doChangePosition(ActionEvent e) {
        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();

        // The before-column combo is usable only while the before radio is selected; after-last
        // takes its position from the combo size instead.
        if (gui.getBeforeColumnOption().isSelected()) {
            gui.getBeforeColumnCombo().setEnabled(true);
        } else {
            gui.getBeforeColumnCombo().setEnabled(false);
        }

        updateModel();
    }

    public void doChangeName(FocusEvent f) {
        updateModel();
    }

    public void doUpdateModel(ItemEvent e) {
        // A combo fires DESELECTED for the old item and SELECTED for the new one, so filtering on
        // SELECTED gives one model update per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            updateModel();
        }
    }

    /**
     * Устанавливает видимость и доступность компонентов в зависимости от выбранной опции
     */
    void setVisibleOption() {

        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();

        // If neither radio is selected, this is false, so the new-column widgets are enabled by
        // default.
        boolean existingOp = checkEnableExistingOption();

        gui.getExistingColumnCombo().setEnabled(existingOp);

        gui.getColumnNameText().setEnabled(!existingOp);
        gui.getColumnTypeCombo().setEnabled(!existingOp);
        gui.getBeforeColumnCombo().setEnabled(!existingOp);
        gui.getBeforeColumnOption().setEnabled(!existingOp);
        gui.getAfterLastColumnOption().setEnabled(!existingOp);

    }

    /**
     * Обновляет данные модели
     */
    private void updateModel() {
        final DestinationColumnComponent view = (DestinationColumnComponent) getView();
        final DestinationColumnComponent.DestinationColumnModel model = (DestinationColumnComponent.DestinationColumnModel) view.getModel();
        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();

        Integer colIndex;
        // For an existing column, the combo index is the column number, and the name and type are
        // read from the table model at that index. Any class other than the five numeric wrappers
        // maps to STRING.
        if (gui.getExistingColumnOption().isSelected()) {
            model.setNewColumnOption(false);
            colIndex = gui.getExistingColumnCombo().getSelectedIndex();
            model.setColumnNumber(colIndex);

            model.setColumnName(view.getSpreadSheetTableModel().getColumnName(colIndex));

            DestinationColumnComponent.InfoType type = view.getInfoTypeFromClass(view.getSpreadSheetTableModel().getDataColumnClass(colIndex));
            model.setColumnType(type);

        } else {

            model.setNewColumnOption(true);

            model.setColumnName(gui.getColumnNameText().getText());
            // The type is whatever the type combo holds and can be null if nothing is selected
            // there.
            model.setColumnType((DestinationColumnComponent.InfoType) gui.getColumnTypeCombo().getSelectedItem());
                    
            if (gui.getBeforeColumnOption().isSelected()) {
                // The new column takes the chosen column's index, so it is placed before that
                // column. The index is -1 if the combo has no selection.
                colIndex = gui.getBeforeColumnCombo().getSelectedIndex();
            } else {
                // Добавить в конец таблицы. Номер добавляемой колонки 
                // равен длине комбо бокса со списком существующих колонок
                colIndex = gui.getBeforeColumnCombo().getModel().getSize();
            }
            // With after-last, a table of 4 columns gives index 4, one past the last existing
            // index 3.
            model.setColumnNumber(colIndex);
        }

        // This is the same signal initModel sends, so listeners cannot tell a user change from a
        // reinitialization by its name.
        model.notify(SIGNAL_DESTINATIONHASCHANGED, colIndex);
    }
}
