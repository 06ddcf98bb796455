/*
 * Builds a command that opens a dialog with one checkbox per column of a spreadsheet's table
 * model, letting the user hide or reveal columns. isApplicableTo and buildCommand both look for a
 * SpreadSheet among the context inputs. execute notes which columns are visible when the dialog
 * opens, and the OK listener compares each checkbox against that snapshot. Hiding saves the
 * column's index in its TableColumnProperties and removes it from the Swing column model;
 * revealing appends it and moves it back to the saved index. Hidden and revealed columns are then
 * reported through the controller as HIDE_COLUMN_SIGNAL and REVEAL_COLUMN_SIGNAL.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.JCheckBoxObject;
import ru.telbeza.utils.Translator;

public class SpreadSheetVisibleColumnCommandBuilder extends CommandBuilder
{        
    
    public SpreadSheetVisibleColumnCommandBuilder()
    {
        init();
    }
    
    /**
     * Initializes this class.
     */
    private void init() 
    {
        setLabel("");
        setImage(ImageIconService.getGaiaIcon("table_column.png").getImage());
        setDescription(Translator.translate("VISIBLE_COLUMNS"));                
    }

    @Override
    public boolean isApplicableTo(ContextI context) 
    {
        SpreadSheet ss = context.getInput(SpreadSheet.class);
        return ss != null;
    }

    @Override
    public CommandI buildCommand(ContextI context) 
    {
        SpreadSheet ss = context.getInput(SpreadSheet.class);
        // Returns null when no spreadsheet is in the context, matching the false result of
        // isApplicableTo.
        return ss != null ?
            new SpreadSheetVisibleColumnCommand(ss) :
                null;
    }

    @Override
    public KeyStroke getKeyStroke() 
    {
        return null;
    }

    
    private static class SpreadSheetVisibleColumnCommand implements CommandI
    {               
        
        private SpreadSheet spreadSheet_;
        
        public SpreadSheetVisibleColumnCommand(SpreadSheet ss) 
        {
            spreadSheet_ = ss;
        }

        @Override
        public Status execute() 
        {       
            
            // The dialog's parent is the container found from the spreadsheet's GUI.
            SimpleDialog dialCompo = new SimpleDialog(
                    SpreadSheet.getParentContainer(spreadSheet_.getGUI()),
                    true, false);
            
            SpreadSheetTableModel tableModel = (SpreadSheetTableModel)spreadSheet_.getModel();
            
            Iterator<TableColumn> it = tableModel.getTableColumnPropertiesSet().iterator();
            
            // True only when the model has exactly one column; that column's checkbox is disabled
            // below, so the user cannot hide the last column.
            boolean justOneColumn = false;
            if (tableModel.getColumnCount() == 1)
                justOneColumn = true;
            
            // One grid row per model column and a single grid column, so each checkbox sits on its
            // own row.
            JPanel panel = new JPanel(new GridLayout(tableModel.getColumnCount(), 1));
            
            // Snapshot of the columns visible when the dialog opens. The OK listener compares
            // against this list rather than the live flags, because it rewrites each flag as it
            // goes.
            List<TableColumnProperties> visibleColumn = new ArrayList<TableColumnProperties>();
            
            List<JCheckBoxObject> checkBoxList = new ArrayList<JCheckBoxObject>();
            
            while(it.hasNext())
            {
                TableColumnProperties columnProperties = tableModel.getTableColumnProperties(it.next());
                // The checkbox shows the translated header text and carries the properties object,
                // so the OK listener can map each box back to its column.
                JCheckBoxObject cb = new JCheckBoxObject(Translator.translate(columnProperties.toString()), columnProperties);  
                
                checkBoxList.add(cb);
                
                boolean visible = columnProperties.isVisible();
                cb.setSelected(visible); 

                if(visible)
                    visibleColumn.add(columnProperties);
                
                // Each box is re-enabled first, and only the single visible column of a one-column
                // model is then disabled.
                cb.setEnabled(true);                
                // the only column must stay visible
                if(columnProperties.isVisible() && justOneColumn)
                {
                    cb.setEnabled(false);
                }
                    
                
                panel.add(cb);                
            }
                       
            dialCompo.setContent(panel);
            dialCompo.setVisibleActions("Ok", "Cancel");          
            ((GenericDialog)dialCompo.getGUI()).pack();
            ((GenericDialog)dialCompo.getGUI()).setTitle(Translator.translate("HIDE_REVEAL"));  
            
            // Final copy so the anonymous listener can read the list.
            final List<JCheckBoxObject> cbList = checkBoxList;
            
            
            
            // Only the OK signal is connected here, so closing the dialog any other way leaves
            // column visibility unchanged.
            dialCompo.connectOkSignalTo(new SignalListener() {                
                @Override
                public void signalPerformed(SignalEvent ev) {
                    List<TableColumnProperties> hideCol = new ArrayList<TableColumnProperties>();
                    List<TableColumnProperties> revealCol = new ArrayList<TableColumnProperties>();
                    
                    SpreadSheetPanel gui = (SpreadSheetPanel)spreadSheet_.getGUI();
                    TableColumnModel columnModel = gui.getTable().getColumnModel();
                                        
                    
                    for(JCheckBoxObject cb : cbList)
                    {
                        boolean visibility = cb.isSelected();
                        TableColumnProperties columnProperties = (TableColumnProperties)cb.getUserObject();
                        
                        // The index must be read before removeColumn, because the column is no
                        // longer in the model afterwards; e.g. hiding the column at index 2 stores
                        // 2.
                        if(visibleColumn.contains(columnProperties) && !visibility)
                        {
                            hideCol.add(columnProperties);
                            int pos = columnModel.getColumnIndex(columnProperties.getTableColumn().getIdentifier());
                            columnProperties.setPositionInColumnModel(pos);
                            columnModel.removeColumn(columnProperties.getTableColumn());
                        }
                        else if(!visibleColumn.contains(columnProperties) && visibility)
                        {
                            revealCol.add(columnProperties);
                            // addColumn appends, so the column first lands at the last index. If
                            // the stored index is smaller, it is moved back; e.g. with 5 columns
                            // shown and a stored index of 2, it goes from index 5 to 2. A stored
                            // index at or past the end leaves it last.
                            columnModel.addColumn(columnProperties.getTableColumn());
                            
                            int position = columnModel.getColumnCount() - 1;
                            int newPosition = columnProperties.getPositionInColumnModel();
                            if(newPosition < position)
                                columnModel.moveColumn(position, newPosition);                             
                        }                          
                        // The flag is written for every checkbox, changed or not.
                        columnProperties.setVisible(visibility);
                    }
                    
                    // Signals go out only after all column-model changes are done, and only for
                    // non-empty lists.
                    if(hideCol.size()>0)
                        ((SpreadSheetCtrl)spreadSheet_.getController()).send(
                                SpreadSheetUIAccessorI.HIDE_COLUMN_SIGNAL, 
                                hideCol);                                      
                    
                    if(revealCol.size()>0)
                        ((SpreadSheetCtrl)spreadSheet_.getController()).send(
                                SpreadSheetUIAccessorI.REVEAL_COLUMN_SIGNAL, 
                                revealCol);
                }
            });         
            dialCompo.setVisible(true);                      
            
            // Success is returned whichever way the dialog was closed.
            return Status.DEFAULT_SUCCESS;           
        }

        
        @Override
        public Object[] getInput() {
            // The spreadsheet given at construction is the command's only input.
            return new Object[]{spreadSheet_};
        }

        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public boolean isUndoable() {
            // The command cannot be undone, and undo returns null.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
    }
}
