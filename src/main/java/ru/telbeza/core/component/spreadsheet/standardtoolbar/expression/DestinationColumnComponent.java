package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.TableColumnProperties;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Класс компонента для передачи позиции в таблице колонки
 * в которую записывается результат вычисления выражения
 */
public class DestinationColumnComponent extends GUIComponent {

    /**
     * Ссылка на связанную модель таблицы
     */
    private SpreadSheetTableModel tableModel_;

    /**
     * Ссылка на компонент, управляющий отображением таблицы во фреймах SpreadSheet
     */
    private SpreadSheetUIAccessorI ssAccessor_;

    /**
     * Список подключений к сигналам SpreadSheetUIAccessorI
     */
    private ArrayList<Connection> connectionList_;

    /**
     * Внутренний класс, отвечающий на сигналы от SpreadSheetUIAccessorI
     */
    private SpreadSheetUIAccessorListerner listener_;

    /**
     * Типы для представления колонки
     */
    public enum InfoType {

        INTEGER, DOUBLE, FLOAT, LONG, SHORT, STRING
    }

    /**
     * The superclass is built with false, so the view is not initialised there; initView runs
     * below after the model fields are set, because createModel's DestinationColumnModel reads
     * tableModel_ and ssAccessor_ in initModel.
     */
    public DestinationColumnComponent(Container parent, SpreadSheetTableModel tableModel,
            SpreadSheetUIAccessorI uiAccessor) {
        super(parent, false);

        tableModel_ = tableModel;
        ssAccessor_ = uiAccessor;
        listener_ = new SpreadSheetUIAccessorListerner();
        connectionList_ = new ArrayList();
        initView();
        // Connections are kept so dispose can remove each one; the listener is attached only after
        // initView so no signal arrives before the GUI and model exist.
        connectionList_.add(ssAccessor_.connectInsertColumnsListerner(listener_));
        connectionList_.add(ssAccessor_.connectRemoveColumnsListerner(listener_));
        connectionList_.add(ssAccessor_.connectChangeSelectionListerner(listener_));
    }

    /**
     * Removes every accessor connection before the superclass disposal, so the accessor stops
     * calling a listener of a disposed component.
     */
    public void dispose() {
        for (Connection c : connectionList_) {
            ssAccessor_.removeConnection(c);
        }
        super.dispose();
    }

    protected ControllerI createDefaultController() {
        return new DestinationColumnComponentCtrl();
    }

    protected Component createSource(Object parent) {
        return new DestinationColumnPanel();
    }

    protected void createSubComponent() {
        // нет субкомпанентов
    }

    protected ModelI createModel() {
        return new DestinationColumnModel();
    }

    protected void updateView() {

        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();
        final DefaultComboBoxModel comboModel = (DefaultComboBoxModel) gui.getExistingColumnCombo().getModel();

        final DestinationColumnModel model = (DestinationColumnModel) getModel();

        boolean isNewColumn = model.isNewColumnOption();
        // The existing-column option is chosen only when the combo has entries; with an empty
        // table it falls back to the new-column option so setSelectedIndex is never given an index
        // into an empty list.
        if (comboModel.getSize() > 0 && !isNewColumn) {
            gui.getExistingColumnOption().setSelected(!isNewColumn);
            gui.getExistingColumnCombo().setSelectedIndex(model.getColumnNumber());
            // doClick fires the action listeners, so the controller's doChangeOption runs and
            // enables the matching widgets; setSelected alone would not.
            gui.getExistingColumnOption().doClick();
        } else {
            gui.getNewColumnOption().setSelected(isNewColumn);
            gui.getNewColumnOption().doClick();
        }

        // The type stays unset until the user picks one for a new column; the view is refreshed on
        // every model change, so the picked type is shown back.
        gui.getColumnTypeCombo().setSelectedItem(isNewColumn ? model.getColumnType() : null);

        // The same column number serves as the "before" position; if it is past the end of that
        // combo, -1 leaves nothing selected instead of throwing.
        int pos = model.getColumnNumber();
        if (pos >= gui.getBeforeColumnCombo().getModel().getSize()) {
            pos = -1;
        }

        gui.getBeforeColumnCombo().setSelectedIndex(pos);

        getController().checkEnable();
    }

    /**
     * The model is reinitialised before the combos are refilled, so columnNumber_ refers to the
     * new table model.
     */
    protected void setTableModel(SpreadSheetTableModel tableModel) {
        tableModel_ = tableModel;
        // обновление модели
        ((DestinationColumnModel) getModel()).initModel();

        initComboFromTableModel();
    }

    /**
     * Инициализация выпадающих колонок из связанной таблицы модели
     */
    protected void initComboFromTableModel() {

        final DestinationColumnPanel gui = (DestinationColumnPanel) getGUI();
        final DefaultComboBoxModel existingComboModel = (DefaultComboBoxModel) gui.getExistingColumnCombo().getModel();
        // Both combos are emptied and filled from the same set in the same order, so an index in
        // either one is the same table column.
        existingComboModel.removeAllElements();

        final DefaultComboBoxModel beforeComboModel = (DefaultComboBoxModel) gui.getBeforeColumnCombo().getModel();
        beforeComboModel.removeAllElements();

        // With a null property set both combos stay empty, which makes updateView choose the
        // new-column option.
        if (tableModel_.getTableColumnPropertiesSet() != null) {
            Iterator it = tableModel_.getTableColumnPropertiesSet().iterator();
            while (it.hasNext()) {
                TableColumnProperties tabColProp = tableModel_.getTableColumnProperties(it.next());
                existingComboModel.addElement(tabColProp);
                beforeComboModel.addElement(tabColProp);
            }
        }
        gui.revalidate();
    }

    /**
     * Only the five boxed numeric classes get their own type; every other class, including null
     * and primitive class objects, maps to STRING.
     */
    InfoType getInfoTypeFromClass(Class classType) {
        InfoType type;
        if (Integer.class.equals(classType)) {
            type = InfoType.INTEGER;
        } else if (Double.class.equals(classType)) {
            type = InfoType.DOUBLE;
        } else if (Float.class.equals(classType)) {
            type = InfoType.FLOAT;
        } else if (Long.class.equals(classType)) {
            type = InfoType.LONG;
        } else if (Short.class.equals(classType)) {
            type = InfoType.SHORT;
        } else {
            type = InfoType.STRING;
        }

        return type;

    }

    /**
     * Возвращает ссылку на реализацию интерфейса SpreadSheetUIAccessorI
     * 
     * @return реализация SpreadSheetUIAccessorI
     */
    SpreadSheetUIAccessorI getSpreadSheetAccessor() {
        return ssAccessor_;
    }

    /**
     * Возвращает ссылку на модель таблицы
     * 
     * @return SpreadSheetTableModel
     */
    SpreadSheetTableModel getSpreadSheetTableModel() {
        return tableModel_;
    }
    /**
     * Внутренний класс listener-ов модели, на которые подписывается DestinationColumnComponent.
     * Получает сигналы от внешней реализации интерфейса SpreadSheetUIAccessorI
     */

    private class SpreadSheetUIAccessorListerner implements SignalListener {

        /**
         * Only column-set and selection signals are handled; any other signal name is ignored.
         */
        public void signalPerformed(SignalEvent ev) {

            final String signalName = ev.getName();

            // Сигналы от внешнего представления
            if (signalName.equals("CHANGE_SELECTION_SIGNAL")
                    || signalName.equals("INSERT_COLUMN_SIGNAL")
                    || signalName.equals("REMOVE_COLUMN_SIGNAL")
                    || signalName.equals("HIDE_COLUMN_SIGNAL")
                    || signalName.equals("REVEAL_COLUMN_SIGNAL")) {

                // обновление модели
                DestinationColumnModel model = (DestinationColumnModel) getModel();
                model.initModel();

                // При изменении состава колонок обновляем выпадающие списки
                if (!signalName.equals("CHANGE_SELECTION_SIGNAL")) {
                    initComboFromTableModel();
                }
            }
        }
    }

    /**
     * Модель компонента
     */

    public class DestinationColumnModel extends Model {

        /**
         * Двоичный признак создания новой колонки
         */
        private boolean newColumnOption_;

        /**
         * Номер колонки куда записывается результат вычисления выражения
         */
        private int columnNumber_;
        /**
         * Заголовок колонки
         */
        private String columnName_;
        /**
         * Тип колонки
         */
        private InfoType columnType_;

        /**
         * initModel runs during construction, so the outer component's tableModel_ and ssAccessor_
         * must already be assigned.
         */
        public DestinationColumnModel() {
            newColumnOption_ = false;
            initModel();
        }

        /**
         * Возвращает заголовок колонки
         * 
         * @return заголовок колонки
         */
        public String getColumnName() {
            return columnName_;
        }

        /**
         * Возвращает номер колонки
         * 
         * @return номер колонки для записи вычисления выражения
         */
        public int getColumnNumber() {
            return columnNumber_;
        }

        /**
         * Возвращает тип результата вычисления выражения 
         * 
         * @return тип результата вычисления выражения
         */
        public InfoType getColumnType() {
            return columnType_;
        }

        /**
         * Возвращает признак создания новой колонки
         * @return true если создается новая колонка для записи результата вычисления выражения
         */
        public boolean isNewColumnOption() {
            return newColumnOption_;
        }

        /**
         * Устанавливает заголовок результирующей колонки
         * 
         * @param columnName заголовок результирующей колонки
         */
        public void setColumnName(String columnName) {
            columnName_ = columnName;
        }

        /**
         * Устанавливает номер результирующей колонки
         * 
         * @param columnNumber номер результирующей колонки
         */
        public void setColumnNumber(int columnNumber) {
            columnNumber_ = columnNumber;
        }

        /**
         * Устнавливает тип результирующей колонки
         * 
         * @param columnType - тип результирующей колонки
         */
        public void setColumnType(InfoType columnType) {
            columnType_ = columnType;
        }

        /**
         * Устанавливает признак создания результат в новой колонке
         * @param newColumnOption - true, результат записывается в новую колонку
         */
        public void setNewColumnOption(boolean newColumnOption) {
            newColumnOption_ = newColumnOption;
        }

        /**
         * Инициализация номера целевой колонки
         */
        protected void initModel() {
            // With zero columns nothing changes and no signal is sent; the fields keep their
            // previous values.
            if (tableModel_.getColumnCount() != 0) {
                int selCol[] = ssAccessor_.getSelectedColumns();
                if (selCol.length > 0) {
                    newColumnOption_ = false;
                    // Only the first selected column is taken, e.g. a selection of {3, 5} gives
                    // column 3; with no selection column 0 is used.
                    columnNumber_ = selCol[0];
                } else {
                    newColumnOption_ = false;
                    columnNumber_ = 0;
                }
                columnName_ = tableModel_.getColumnName(columnNumber_);
                columnType_ = getInfoTypeFromClass(tableModel_.getDataColumnClass(columnNumber_));
                // Listeners learn the new destination index after name and type have been updated.
                notify(DestinationColumnComponentCtrl.SIGNAL_DESTINATIONHASCHANGED, columnNumber_);
            }
        }
    }
}
