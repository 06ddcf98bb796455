/*
 * Offers an advanced delete for the versions of an XPS database. The builder applies only when the
 * context's data source is a DBDataSource, whose database is cast to XpsDataBase. Its command
 * opens a non-modal dialog with a read-only table of each version's type, version and size. The
 * table is backed by three parallel column buffers of a BufferSet fetched with the " version "
 * property. Rows the user selects and confirms are passed to
 * DeleteVersionCommandBuilder.deleteXpsVersion, removed from the table, and reloaded together with
 * the project-size label; Refresh re-reads both, and Close disposes the dialog.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.SizeConverter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ConfirmationDialogs;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DeleteVersionByPropertyCommandBuilder extends CommandBuilder 
{
    private static final Logger LOGGER = Logger.getLogger(DeleteVersionByPropertyCommandBuilder.class);
    /**
     * Column headers are translated once, when the class loads. Their order (type, version, size)
     * must match the buffer order in the BufferSet, because getValueAt uses the column index as
     * the buffer index and the delete listener reads the type from column 0 and the version from
     * column 1.
     */
    private static String[] COLUMN_NAME = new String[]{Translator.translate("TYPE"), Translator.translate("VERSION"), Translator.translate("SIZE")};
    
    public DeleteVersionByPropertyCommandBuilder()
    {
        init();
    }
    
    public CommandI buildCommand(ContextI context)
    {
        // Returns null instead of a command when no XPS database is found. The cast of the context
        // to FilteringContext requires callers to pass a FilteringContext.
        XpsDataBase xpsDataBase = getXpsDatabase(context);
        
        return xpsDataBase != null
            ? new DeleteVersionByPropertyCommand((FilteringContext) context, xpsDataBase)
            : null;
    }
    
    /**
     * Only a DBDataSource input yields a database. A DBDataSource holding any other kind of
     * database makes the cast to XpsDataBase throw ClassCastException.
     */
    private XpsDataBase getXpsDatabase(ContextI context)
    {
        DataSourceI dataSource = context.getInput(DataSourceI.class);
        if (dataSource != null && dataSource instanceof DBDataSource) 
        {
            DBDataSource dbDataSource =(DBDataSource)dataSource;
            return (XpsDataBase) dbDataSource.getDataBase();
        }
        
        return null;
    }

    public KeyStroke getKeyStroke() 
    {
        return null;
    }

    public boolean isApplicableTo(ContextI context)
    {
        // Uses the same lookup as buildCommand, so for an unchanged context a true answer means
        // buildCommand returns a command rather than null.
        return getXpsDatabase(context) != null;
    }
    
    private void init()
    {
        // The label is empty; the icon and the translated description identify the action.
        setLabel("");
        setImage(ImageIconService.getGaiaIcon("delete_plus.png").getImage());
        setDescription(Translator.translate("ADVANCED_DELETE_FOR_THE_VERSIONS"));
    }
    
    
    /**
     * Holds the filtering context, which supplies the parent container and is later passed on to
     * deleteXpsVersion, together with the database. execute only builds and shows the dialog; all
     * deletion happens later in the button listeners.
     */
    private class DeleteVersionByPropertyCommand implements CommandI
    {
        private FilteringContext filteringContext_;
        private XpsDataBase      xpsDataBase_;
        
        public DeleteVersionByPropertyCommand(FilteringContext context, XpsDataBase xpsDataBase)
        {
            filteringContext_ = context;
            xpsDataBase_ = xpsDataBase;
        }
        
        public Object[] getInput()
        {
            return null;
        }

        public Object getOutput()
        {
            return null;
        }

        public Status execute()
        {
            // One buffer per table column is returned. The same property literal, spaces included,
            // is used for every reload below so that the columns keep the same layout.
            BufferSet bufferSet = xpsDataBase_.getVersionSortedOutByProperty(" version ");
            
            MyTableModel tableModel = new MyTableModel(bufferSet);

            final JDialog genDial;
            final String title = Translator.translate("ADVANCED_DELETE_OF_THE_VERSIONS")+": " + xpsDataBase_.getLocation();
            Container container = filteringContext_.getContainer();
            // The dialog is owned by the context container, and any container that is not a Frame
            // is cast to Dialog. The false argument makes the dialog non-modal, so execute returns
            // while the dialog stays open.
            if (container instanceof Frame) 
            {
                genDial = new JDialog((Frame)container, title, false);
        	}
                else {
                genDial = new JDialog((Dialog)container, title, false);
                }
            
            final JTable table = new JTable(tableModel);
            
            JLabel labelPName = new JLabel(Translator.translate("PROJECT_NAME") + ": " + xpsDataBase_.getLocation());
            long size = xpsDataBase_.getProjectSize();
            // labelPsize is final so that the delete and refresh listeners can rewrite the size
            // text after the dialog is built.
            final String projectSize = SizeConverter.convertBytesToHumanReadable(size);
            JLabel labelPsizeTitle = new JLabel(Translator.translate("PROJECT_SIZE")+": ");
            final JLabel labelPsize = new JLabel(projectSize);
            JPanel labelPanel = new JPanel();
            labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.LINE_AXIS));
            labelPanel.add(labelPName);
            labelPanel.add(Box.createHorizontalGlue());
            labelPanel.add(labelPsizeTitle);
            labelPanel.add(labelPsize);
            labelPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,2));
            
            JLabel labelSortBy = new JLabel(Translator.translate("SORT_BY")+":  Version " );
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new GridLayout(2,1));
            topPanel.add(labelPanel);
            topPanel.add(labelSortBy);
            topPanel.setBorder(BorderFactory.createEmptyBorder(2,2,10,0));
            
            JButton deleteButton = new JButton(Translator.translate("DELETE"));
            deleteButton.setToolTipText(Translator.translate("DELETE_THE_SELECTED_VERSIONS_FROM_THE_PROJECT"));
            final DeleteVersionCommandBuilder deleteCommandBuilder = new DeleteVersionCommandBuilder();
            deleteButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // JTable returns the selected view rows in ascending order. No row sorter
                        // is set on this table, so they are also model rows, and deleteRows relies
                        // on the ascending order.
                        int[] sel = table.getSelectedRows();
                        if (sel != null && sel.length > 0)
                        {
                            String[] versions;
                            String[] types;
                            String version;
                            String type;
                            int versionCount = sel.length;
                            int typeCount    = sel.length;;
                            versions = new String[versionCount * typeCount];
                            types    = new String[versionCount * typeCount];
                            List<String> info = new ArrayList();
                    		MyTableModel tableModel = (MyTableModel)table.getModel();
                            int i = 0;
                            // Each selected row fills the slots at the same index i in types and
                            // versions, in selection order, so the two arrays stay paired.
                            for (int row : sel )
                            {
                                // Column 1 holds the version and column 0 the type, as laid out by
                                // COLUMN_NAME. The casts expect BufferServices to return Strings
                                // for these two columns.
                                version = (String) tableModel.getValueAt(row, 1);
                                type    = (String) tableModel.getValueAt(row, 0);
                                types[i]    = type;
                                versions[i] = version;
                                LOGGER.info("Deletion of : T = " + type +" and V = " + version);
                                // Each "version - type" line becomes one entry in the confirmation
                                // list.
                                info.add(version + " - " + type);
                                i++;
                            }
                            // Nothing is deleted unless the user confirms. The confirmation is
                            // parented to the context container, not to this dialog.
                            boolean answer = ConfirmationDialogs.showConfirmationDialog(
                                    DeleteVersionByPropertyCommand.this.filteringContext_.getContainer(), 
                                    Translator.translate("DO_U_REALLY_WANT_DELETE_SELECTED_VERSIONS") + " ?", Translator.translate("CONFIRM"), info, false, new DefaultListCellRenderer(), null);
                            if (answer)
                            {
                                try
                                {
                                    // deleteXpsVersion starts a background thread and returns at
                                    // once. The rows are therefore removed from the table below
                                    // before the database deletion finishes, and the later reload
                                    // shows whatever the database holds after the pause.
                                    deleteCommandBuilder.deleteXpsVersion(xpsDataBase_.getLocation(),
                                                                          types, versions,
                                                                          DeleteVersionByPropertyCommand.this.filteringContext_.getContainer(),
                                                                          DeleteVersionByPropertyCommand.this.filteringContext_);
                                    // Removing the same selected indices from all three buffers
                                    // updates the table immediately, without waiting for a reload.
                                    tableModel.deleteRows(sel);
                                    long size = xpsDataBase_.getProjectSize();
                                    labelPsize.setText(SizeConverter.convertBytesToHumanReadable(size));
                                    
                                    // Listeners of the database are told its content changed
                                    // before it is re-read.
                                    xpsDataBase_.notifyContentHasChanged();
                                    // Wait 2 seconds before reloading the table after deletion
                                    Thread.sleep(2000);
                                    // The fresh read replaces the model's buffers. resetData fires
                                    // no event itself, which is why fireTableDataChanged follows.
                                    BufferSet bufferSet = xpsDataBase_.getVersionSortedOutByProperty(" version ");
                                    // Actualize project size
                                    size = xpsDataBase_.getProjectSize();
                                    labelPsize.setText(SizeConverter.convertBytesToHumanReadable(size));
                                    
                                    MyTableModel tabModel = (MyTableModel) table.getModel();
                                    tabModel.resetData(bufferSet);
                                    tabModel.fireTableDataChanged();
                                }
                                catch(Exception ee)
                                {
                                    // Failures are reported to the user, and the table is reloaded
                                    // so rows that were not deleted come back.
                                    ee.printStackTrace();
                                    try
                                    {
                                        tableModel.resetData(xpsDataBase_.getVersionSortedOutByProperty(" version "));
                                        tableModel.fireTableDataChanged();
                                    }
                                    catch(Exception reloadEx)
                                    {
                                        // A reload failure is only logged, so the dialog below
                                        // still shows the original deletion error.
                                        LOGGER.error("Reload of the version table failed", reloadEx);
                                    }
                                    // Shows the text of the deletion exception, not of any reload
                                    // failure.
                                    JOptionPane.showMessageDialog(DeleteVersionByPropertyCommand.this.filteringContext_.getContainer(),
                                                                  ee.toString(),
                                                                  Translator.translate("WARNING"),
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                        else
                        {
                            // Shown when no row is selected; no confirmation or deletion takes
                            // place.
                            JOptionPane.showMessageDialog(DeleteVersionByPropertyCommand.this.filteringContext_.getContainer(),
                                                          Translator.translate("PLEASE_SELECT_AT_LEAST_ONE_VERSION"),
                                                          Translator.translate("WARNING"),
                                                          JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            );

            JButton closeButton = new JButton(Translator.translate("CLOSE"));
            closeButton.addActionListener( 
                                  new ActionListener() 
                                  {
                                      public void actionPerformed(ActionEvent e)
                                      {
                                          // No state survives the dialog; another execute builds a
                                          // new dialog with a fresh table.
                                          genDial.dispose();
                                      } 
                                  });
            
            JButton refreshButton = new JButton(Translator.translate("REFRESH"));
            refreshButton.addActionListener( 
                                            new ActionListener() 
                                            {
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                	
                                                	// Repeats the reload steps that follow a successful
                                                	// delete, but without the change notification and
                                                	// the pause.
                                                	BufferSet bufferSet = xpsDataBase_.getVersionSortedOutByProperty(" version ");

                                    				long size = xpsDataBase_.getProjectSize();
                                    				labelPsize.setText(SizeConverter.convertBytesToHumanReadable(size));
                                                   
                                    				MyTableModel tabModel = (MyTableModel) table.getModel();
                                                    tabModel.resetData(bufferSet);
                                                    tabModel.fireTableDataChanged();
                                                } 
                                            });

            JPanel buttonPanel = new JPanel();
            buttonPanel.add(refreshButton);
            buttonPanel.add(deleteButton);
            buttonPanel.add(closeButton);

            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(topPanel, BorderLayout.NORTH);
            // Added without a constraint, so BorderLayout places the scroll pane in CENTER, where
            // it takes the space left by the top and button panels.
            mainPanel.add(new JScrollPane(table));
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
            
            genDial.getContentPane().add(mainPanel);
            genDial.pack();
            genDial.setLocationRelativeTo(filteringContext_.getContainer());
            genDial.setVisible(true);
            // Success is returned as soon as the dialog is shown; the outcome of any deletion is
            // reported through dialogs, not through this Status.
            return Status.fromSuccess();
        }

        public boolean isUndoable()
        {
            return false;
        }

        public Status undo()
        {
            // The command is not undoable, and undo returns null rather than a Status.
            return null;
        }   
    }
    
    /**
     * Row r of every buffer describes the same version, so one row index addresses all three
     * columns.
     */
    private class MyTableModel extends AbstractTableModel
    {
        private BufferSet bufferSet_;
        
        public MyTableModel(BufferSet bufferSet)
        {
            bufferSet_ = bufferSet;
        }
        public void resetData(BufferSet bufferSet)
        {
        	bufferSet_= bufferSet;
		}
        public int getColumnCount()
        {
            return COLUMN_NAME.length;
        }
        public String getColumnName(int column)
        {
            return COLUMN_NAME[column];
        }

        public int getRowCount()
        {
            // The row count comes from buffer 0 alone, which assumes the three buffers have equal
            // sizes; the long size is narrowed to int.
            BufferI buffer = bufferSet_.getBuffer(0);
            return (int)buffer.getSize();
        }

        public Object getValueAt(int rowIndex, int columnIndex) 
        {
            // The column index doubles as the buffer index; for example, column 2 reads buffer 2,
            // the size.
            BufferI buffer = bufferSet_.getBuffer(columnIndex);
           
            return BufferServices.getDataAsObject(buffer, rowIndex);
        }
        public boolean isCellEditable(int rowIndex, int columnIndex) 
        {
            return false;
        }
        public void deleteRows(int[] rows)
        {
            // We have 3 buffers; remove from the last row so earlier indices stay valid
            for (int k = rows.length - 1; k >= 0; k--)
            {
                // For example, with rows {1, 4}, row 4 is removed first and then row 1, so index 4
                // still names the intended item when it is removed.
                int r = rows[k];
                // The fixed 3 matches the three entries of COLUMN_NAME.
                for (int i = 0; i < 3; i++)
                {
                    BufferI buf = bufferSet_.getBuffer(i);
                    buf.removeItem(r);
                }
            }
            
            // A single change event is fired after all removals are done.
            fireTableDataChanged();
        }
    }
}
