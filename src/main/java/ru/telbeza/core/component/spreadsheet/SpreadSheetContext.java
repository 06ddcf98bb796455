package ru.telbeza.core.component.spreadsheet;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.utils.Translator;

/**
 * <p><b>Description:</b> Command context of a spreadsheet </p>
 * 
 */
public class SpreadSheetContext extends CascadedContext {

    /** <br> <br> <i>field:</i> spreadSheet for interaction */
    private SpreadSheet spreadSheet_;

    /**
     * <p><b>Description:</b> Customized constructor </p>
     * 
     * @param parent inheretedParentContext
     */
    public SpreadSheetContext(ContextI parent) {

        super(parent);

        // Registers a retriever instead of the object itself. Lookups therefore read spreadSheet_
        // when they run and see the spreadsheet set later by setSpreadSheet, or null before that.
        map_.put(SpreadSheet.class, new ParameterRetriever<SpreadSheet>() {
            @Override
            public SpreadSheet getParameter() {
                return spreadSheet_;
            }
        });
    }

    public SpreadSheetContext() {
        // FIXME понять почему без родительского контекста

        super(null);

        // Same registration as the parent constructor; keep the two in step.
        map_.put(SpreadSheet.class, new ParameterRetriever<SpreadSheet>() {
            @Override
            public SpreadSheet getParameter() {
                return spreadSheet_;
            }
        });
    }

    /**
     * <p><b>Description:</b> Sets the spreadsheet of this context </p>
     * 
     * @param spreadSheet
     */
    public void setSpreadSheet(SpreadSheet spreadSheet) {
        spreadSheet_ = spreadSheet;
    }

    /**
     * <p><b>Description:</b> UpdateContext method </p>
     * 
     * @param classe
     * @param retriever
     */
    public void updateContext(Class<?> classe, ParameterRetriever<?> retriever) {
        // Replaces any retriever already registered for the class, including the SpreadSheet one
        // added by the constructor.
        map_.put(classe, retriever);
    }

    /**
     * <p><b>Description:</b> if some exception occur show some message </p>
     * 
     * @param command CommandI
     * @param e Throwable
     */
    @Override
    public void handleException(CommandI command, Throwable e) {

        // Needs setSpreadSheet to have been called, and the spreadsheet's GUI must be a
        // JComponent, or this line throws inside the exception handler.
        JComponent component = (JComponent) spreadSheet_.getGUI();
        // When the component is not yet in a window this is null, and the dialog then uses a
        // default frame.
        Component parentComponent = component.getTopLevelAncestor();

        // show message dialog
        JOptionPane.showMessageDialog(parentComponent, e.getMessage(), Translator.translate("ERROR"),
                JOptionPane.ERROR_MESSAGE);
    }
}
