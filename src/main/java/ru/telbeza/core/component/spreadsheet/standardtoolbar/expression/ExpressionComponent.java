package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Компонент выражения
 * 
 */
public class ExpressionComponent extends GUIComponent {

    /**
     * Ссылка на модель представления таблицы.
     */
    private SpreadSheetTableModel tableModel_;

    // Сигналы
    static String SIGNAL_PREVIEWREQUEST = "PreviewRequestSignal";

    /**
     * Конструктор класса
     * 
     * @param parent - компонент
     * @param initialize - флаг инициализации, передается родительскому классу
     * @param tableModel - модель таблицы
     */
    public ExpressionComponent(Container parent, boolean initialize, SpreadSheetTableModel tableModel) {
        // The table model is assigned after the superclass constructor, so anything the superclass
        // builds while initialize is true sees a null tableModel_.
        super(parent, initialize);
        tableModel_ = tableModel;
    }

    protected ControllerI createDefaultController() {
        return new ExpressionComponentCtrl();
    }

    protected Component createSource(Object parent) {
        return new ExpressionPanel();
    }

    protected SpreadSheetTableModel getTableModel() {
        return tableModel_;
    }

    protected void setTableModel(SpreadSheetTableModel tableModel) {
        tableModel_ = tableModel;
    }

    protected void createSubComponent() {
        // В классе не содержится суб компонентов
    }

    /**
     * Returning null means this component has no model; code calling getModel on it must allow for
     * that.
     */
    protected ModelI createModel() {
        // У класса нет своей модели
        return null;
    }

    /**
     * Метод добавления слушателя сигнала
     * 
     * @param listener слушатель
     */
    void connectPreviewRequestListener(SignalListener listener) {
        ExpressionComponentCtrl ctrl = (ExpressionComponentCtrl) getController();
        // Listeners are attached to the controller and called through signalPerformed when it
        // emits the preview-request signal.
        ctrl.addConnection(listener, "signalPerformed", SIGNAL_PREVIEWREQUEST, SignalEvent.class);
    }

    /**
     * Метод добавляет выражения в историю
     * 
     * @param expression - выражение
     */
    void addExpressionToHistory(String expression) {
        ExpressionComponentCtrl ctrl = (ExpressionComponentCtrl) getController();
        ctrl.addExpressionToHistory(expression);
    }
}
