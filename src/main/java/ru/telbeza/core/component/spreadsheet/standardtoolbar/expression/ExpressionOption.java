package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Диалог вычисления выражения над колонками таблицы: панель выражения и выбор колонки, в которую
 * записывается результат. Вычисление выполняет {@link ExpressionOptionCtrl}.
 */
public class ExpressionOption extends GenericDialogComponent {

    /**
     * Модель таблицы, над которой вычисляется выражение
     */
    private SpreadSheetTableModel tableModel_;

    /**
     * Доступ к представлению таблицы (выделение, позиции колонок)
     */
    private SpreadSheetUIAccessorI ssAccessor_;

    private ExpressionComponent expressionComponent_;

    private DestinationColumnComponent destinationColumnComponent_;

    private ExpressionOptionCtrl ctrl_;

    /**
     * The two sub components are built here, before any controller is asked for, because the
     * controller observes the destination column model.
     */
    public ExpressionOption(Container parent, SpreadSheetTableModel tableModel, SpreadSheetUIAccessorI uiAccessor) {
        // The sub components are built after super(), which takes only the parent, so the parent
        // constructor cannot reach them.
        super(parent, false, false);
        tableModel_ = tableModel;
        ssAccessor_ = uiAccessor;
        expressionComponent_ = new ExpressionComponent(parent, false, tableModel);
        destinationColumnComponent_ = new DestinationColumnComponent(parent, tableModel, uiAccessor);
    }

    @Override
    protected ControllerI createDefaultController() {
        // The controller is built once and reused. Its constructor takes the destination column
        // model, so the destination component must already exist.
        if (ctrl_ == null) {
            ctrl_ = new ExpressionOptionCtrl(
                    (DestinationColumnComponent.DestinationColumnModel) destinationColumnComponent_.getModel());
        }
        return ctrl_;
    }

    /**
     * The dialog is owned by the window holding the table.
     */
    @Override
    protected Component createSource(Object parent) {
        Container owner = GUIComponent.getParentContainer(getParentGUI());
        GenericDialog dlg;
        // The dialog is owned by the frame or dialog that holds the table.
        if (owner instanceof Frame) {
            dlg = new GenericDialog((Frame) owner, Translator.translate("EXPRESSION"), modal_);
        } else if (owner instanceof Dialog) {
            dlg = new GenericDialog((Dialog) owner, Translator.translate("EXPRESSION"), modal_);
        } else {
            // With no window owner, the dialog is created without an owner, and the title is set
            // separately because this constructor takes none.
            dlg = new GenericDialog();
            dlg.setTitle(Translator.translate("EXPRESSION"));
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(expressionComponent_.getGUI(), BorderLayout.NORTH);
        panel.add(destinationColumnComponent_.getGUI(), BorderLayout.CENTER);
        dlg.setCenterComponent(panel);
        return dlg;
    }

    @Override
    protected void createSubComponent() {
        expressionComponent_.setVisible(true);
        destinationColumnComponent_.setVisible(true);
        // Every preview request from the expression panel runs the controller with true.
        expressionComponent_.connectPreviewRequestListener(new SignalListener() {
            public void signalPerformed(SignalEvent ev) {
                ((ExpressionOptionCtrl) getController()).execute(true);
            }
        });
    }

    /**
     * Refreshes the destination column from the current selection and the preview line range
     * before the dialog is shown. The combos are filled before the model is set from the
     * selection: filling them makes the panel write its own state into the model.
     */
    @Override
    protected void updateView() {
        DestinationColumnComponent.DestinationColumnModel destModel = (DestinationColumnComponent.DestinationColumnModel) destinationColumnComponent_
                .getModel();
        destinationColumnComponent_.initComboFromTableModel();
        // This must follow the combo fill. Filling the combos writes the panel's own state into
        // the model, which would overwrite values taken from the selection.
        destModel.initModel();
        destinationColumnComponent_.updateView();

        ExpressionPanel panel = (ExpressionPanel) expressionComponent_.getGUI();
        // The maximum is at least 1 so an empty table still gives a valid range of 1..1. A maximum
        // of 0 below the minimum of 1 would make SpinnerNumberModel throw.
        panel.getPreviewLineSelector().setModel(new SpinnerNumberModel(1, 1, Math.max(1, tableModel_.getRowCount()), 1));
        // The previous result is cleared until the next preview runs.
        panel.getPreviewResultLabel().setText("...");

        GenericDialog gui = (GenericDialog) getGUI();
        // The dialog is packed before it is placed, so the placement uses the packed size.
        gui.pack();
        gui.setLocationRelativeTo(getParentGUI());
    }

    @Override
    public void dispose() {
        // The sub components are released before the dialog that holds them.
        destinationColumnComponent_.dispose();
        expressionComponent_.dispose();
        super.dispose();
    }

    public SpreadSheetTableModel getTableModel() {
        return tableModel_;
    }

    /**
     * The new model is passed on to both sub components. The preview line range is refreshed only
     * by updateView.
     */
    public void setTableModel(SpreadSheetTableModel tableModel) {
        tableModel_ = tableModel;
        expressionComponent_.setTableModel(tableModel);
        destinationColumnComponent_.setTableModel(tableModel);
    }

    public ExpressionComponent getExpressionComponent() {
        return expressionComponent_;
    }

    public DestinationColumnComponent getDestinationColumnComponent() {
        return destinationColumnComponent_;
    }

    public SpreadSheetUIAccessorI getSpreadSheetAccessor() {
        return ssAccessor_;
    }
}
