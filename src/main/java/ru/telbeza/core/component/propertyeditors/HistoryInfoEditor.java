/*
 * Shows the history of a dataset as a property editor: a read-only table with one row per PIV in a
 * HistoryInfo, and below it the input datasets and job text of one PIV. setValue stores the
 * HistoryInfo and calls updateGUI, which rewrites every table row and fills the lower panels for
 * the first PIV; selecting a table row or pressing up/down refills the lower panels for another
 * PIV. historyInfo_, currentPIV_ and context_ are shared by the editor and its controller; the
 * list selection is exposed as URIs through context_ so commands can open the selected input
 * datasets. Widgets exist only after createSource has run initGUI, and context_ only after init,
 * so both must precede setValue and the mouse handlers.
 */
package ru.telbeza.core.component.propertyeditors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.common.data.structure.HistoryAttributes;
import ru.telbeza.core.business.common.data.structure.HistoryInfo;
import ru.telbeza.core.component.properties.Properties;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.menumanager.LateCommandActionListener;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Its GUI is built by createSource through initGUI, it has no model, and HistoryInfoCtrl binds the
 * widgets to its handler methods.
 */
public class HistoryInfoEditor extends GUIComponent implements PropertyEditorI<HistoryInfo> { 

	/**
	 * Property type for history information.
	 */
    public static PropertyType HISTORY_INFO_TYPE =
            PropertyTypes.createCustomPropertyType(HistoryInfoEditor.class, new HistoryInfo());
    
    private static final Logger LOGGER = Logger.getLogger(HistoryInfoEditor.class);
    
    /**
     * Table headers in column order; updateGUI writes the PIV, input trace count, job number,
     * creation date and input dataset count in this same order, so reordering one means reordering
     * the other.
     */
    private static String[] COLUMN_NAME =  new String[] { Translator.translate("DATASET"),
                                                          Translator.translate("TRACE_NUMBER"),
                                                          Translator.translate("JOB_NUMBER"),
                                                          Translator.translate("CREATION_DATE"),
                                                          Translator.translate("INPUT_DATASET_COUNT")};
    /**
     * Preferred widths for the five columns, applied by index in initGUI; the array must not be
     * longer than COLUMN_NAME or getColumn fails.
     */
    private static int[] COLUMN_WIDTH = new int[] { 60, 5, 5, 15, 25 };

    
    private PropertyEditorObserverI master_;
    /**
     * Null until setValue; the table listener and every controller handler read it, so they rely
     * on setValue having run.
     */
    private HistoryInfo historyInfo_;
    private Object userObject_;
    private Properties properties_;
    private ContextI context_;
    /**
     * The PIV whose input datasets and job are currently shown in the lower panels; set by
     * updateGUI and the table selection listener, and the starting point for up/down navigation.
     */
    private U8String currentPIV_;

    /**
     * Adapter that presents the input dataset list selection as URIs; init registers it in
     * context_ under SelectionI, which is where getCommandBuilder and built commands read the
     * selection.
     */
    private SelectionI<URI> selection =  new SelectionI<URI>() {

		@Override
		public URI getSingleSelection() {
            // Returns the first URI that could be parsed, or null when none could, so with a
            // malformed first entry the result is the second selected dataset.
            List<URI> sel = getMultipleSelection();
            return sel.size() > 0 ? sel.get(0) : null;
		}

		@Override
		public int getSelectionCount() {
            // Counts the raw selection, so it can be larger than the size of getMultipleSelection
            // when some URI strings fail to parse.
            Object[] selection = inputDatasetList_.getSelectedValues();
			return selection.length;
		}

		@Override
		public List<URI> getMultipleSelection() {
            Object[] selection = inputDatasetList_.getSelectedValues();

            List<URI> uriSelectedList = new ArrayList<URI>();
            
            for(Object select : selection) {
            	// The cast holds because updateGUI and the table listener only ever put
            	// InputDataset items into the list model.
            	HistoryAttributes.InputDataset sel = (HistoryAttributes.InputDataset)select;
                try {
                	// A malformed entry is logged and skipped instead of failing the whole
                	// selection; with two selected items and one bad string the list has one URI.
                	uriSelectedList.add(new URI(sel.getURIString().toString()));
                } catch (URISyntaxException ex) {
                    LOGGER.error("Cannot create the URI from the string: " + sel.getURIString().toString() + "\n" + ex.getMessage());
                }                    	
            }
            
			return uriSelectedList;
		}
    };
    
    // GUI.
    private JTable summaryTable_;    
    private JList inputDatasetList_;
    private JTextPane jobTextPane_;
    private JToolBar inputToolbar_;
    private JToolBar jobToolbar_;
    private JLabel jobNumberLabel_;
    private JButton exportJobButton_;
    private JButton upDataSetButton_;
    private JButton downDataSetButton_;
    private JPopupMenu contextualMenu_;
    private JMenuItem propertiesMenuItem_;

    public HistoryInfoEditor() {
        super(null, true);
        // The properties panel takes the editor's GUI container as parent and stays visible;
        // doOpenProperties later fills it with the chosen dataset.
        properties_ = new Properties((Container) getGUI(), null);
        properties_.setVisible(true);
    }

    @Override
    protected ControllerI createDefaultController() {
        return new HistoryInfoCtrl();
    }

    @Override
    protected ModelI createModel() {
        // No model: all state lives in the fields of this editor.
        return null;
    }

    @Override
    protected Component createSource(Object parent) {
        return initGUI();
    }

    @Override
    protected void createSubComponent() {
    }

    @Override
    public void allowEdition(boolean b) {
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }

    @Override
    public Component getEditorComponent() {
        return getGUI();
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public HistoryInfo getValue() {
        return historyInfo_;
    }

    @Override
    public boolean hasFixedHeight() {
        return false;
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // initData[0] must be a ContextI, otherwise the cast fails and init throws.
        Object[] initData = pt.getInitData();
        // Wraps the context passed as the first init datum so inputs registered here, like the
        // list selection, stay local to this editor; exceptions from commands run in it go to
        // that context.
        context_ = new CascadedContext((ContextI)initData[0]){

			@Override
			public void handleException(CommandI command, Throwable e) {
				// Exceptions from commands are forwarded to the parent context when there is one;
				// with no parent they are dropped.
				if (parentContext_ != null) {
					parentContext_.handleException(command, e);
				}
			}};
			
        // Registering the adapter here, after the cascaded context exists, keeps the selection
        // visible to commands built on context_ without adding it to the parent.
        context_.registerInput(SelectionI.class, selection);
        master_ = observer;

    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void reset(PropertyType pt, HistoryInfo value) {
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    @Override
    public void setValue(HistoryInfo o) {
        // The value must not be null, since getFirstPIV is called on it; when that returns null,
        // updateGUI only logs, so the new HistoryInfo is stored while the widgets still show the
        // old one.
        historyInfo_ = o;
        U8String piv = historyInfo_.getFirstPIV();
        updateGUI(piv);
        setVisible(true);
        // enable/disable the buttons.
        ((GUIController)getController()).checkEnable();
    }
    
    /**
     * Rewrites all table rows from historyInfo_, then fills the input list, job number and job
     * text for the given PIV and makes it currentPIV_; it does not change which table row is
     * selected.
     */
    private void updateGUI(U8String piv) {
        
        if(piv == null) {
            LOGGER.error("Cannot update the history panel, the PIV is null.");
        } else {
            HistoryAttributes histAtt = historyInfo_.getHistoryAttributes(piv);
            currentPIV_ = piv;
            DefaultTableModel tableModel = (DefaultTableModel)summaryTable_.getModel();
            // Resizing the model to the history size adds or drops rows, e.g. from the initial 3
            // rows to 5 for five PIVs; existing rows are then overwritten in place.
            tableModel.setRowCount(historyInfo_.getHistoryInfoCount());
            
            // table update
            for(int i = 0; i < historyInfo_.getHistoryInfoCount(); i++) {
                U8String currentPIV = historyInfo_.getPIVList().get(i);
                HistoryAttributes currentHistAtt;
                // A null PIV gets an empty HistoryAttributes so its row can still be filled
                // through getProperty.
                if(currentPIV == null) {
                	currentHistAtt = new HistoryAttributes();
                } else {
                	currentHistAtt = historyInfo_.getHistoryAttributes(currentPIV);
                }
                // j advances once per setValueAt, so the column order here is fixed by the order
                // of these five calls.
                int j = 0;
                tableModel.setValueAt(currentPIV, i, j++);
                tableModel.setValueAt(currentHistAtt.getProperty(HistoryAttributes.INPUT_TRACE_COUNT_KEY), i, j++);
                tableModel.setValueAt(currentHistAtt.getProperty(HistoryAttributes.JOB_NUMBER_KEY), i, j++);
                tableModel.setValueAt(currentHistAtt.getProperty(HistoryAttributes.DATASET_CREATION_DATE_KEY), i, j++);
                tableModel.setValueAt(currentHistAtt.getProperty(HistoryAttributes.INPUT_DATASET_COUNT_KEY), i, j++);
            }
            
            // histAtt must be non-null for the PIV passed in; the list is copied before addAll so
            // the list model holds its own ArrayList.
            List<HistoryAttributes.InputDataset> list = (List<HistoryAttributes.InputDataset>)histAtt.getProperty(HistoryAttributes.INPUT_DATASET_KEY); 
            GaiaListModel<HistoryAttributes.InputDataset> listModel = (GaiaListModel<HistoryAttributes.InputDataset>)inputDatasetList_.getModel();
            // Clearing the model also drops the list selection, so commands and the properties
            // item see nothing selected until the user picks again.
            listModel.clear();
            listModel.addAll(new ArrayList<HistoryAttributes.InputDataset>(list));
            
            // Shown in parentheses next to the JOB# label, e.g. job number 42 gives "( 42 )".
            jobNumberLabel_.setText("( " + histAtt.getProperty(HistoryAttributes.JOB_NUMBER_KEY) + " )");
            // JOB_KEY must hold a non-null value here because toString is called on it.
            jobTextPane_.setText(histAtt.getProperty(HistoryAttributes.JOB_KEY).toString());
        }
        
    }

    private JPanel initGUI() {
    	
        // Created once; buildPopupMenu empties and refills this menu on every right-click, while
        // propertiesMenuItem_ is kept and re-added each time.
        contextualMenu_ = new JPopupMenu();
        propertiesMenuItem_ = new JMenuItem(Translator.translate("PROPERTIES"),
                ImageIconService.getScaled(ImageIconService.getGaiaIcon("info.png").getImage(), 16, 16));    	
    	
        JPanel panel = new JPanel(new BorderLayout());
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        Insets inset = new Insets(0, 0, 0, 0);
        upDataSetButton_ = new JButton(ImageIconService.getGaiaIcon("up.png"));
        upDataSetButton_.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        upDataSetButton_.setMargin(inset);
        
        downDataSetButton_ = new JButton(ImageIconService.getGaiaIcon("down.png"));
        downDataSetButton_.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        downDataSetButton_.setMargin(inset);
        
        // Starts with 3 empty rows; updateGUI resets the row count to the number of PIVs.
        summaryTable_ = new JTable(new HistTableModel(COLUMN_NAME, 3));
        // Single selection lets the listener below read exactly one row through getSelectedRow.
        summaryTable_.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        
        summaryTable_.setShowGrid(true);
        summaryTable_.setAlignmentY(Component.CENTER_ALIGNMENT);
        summaryTable_.setPreferredScrollableViewportSize(new Dimension(12, 150));
        // Registered for Object.class, so it renders every cell: column 0 left-aligned, the rest
        // centered.
        summaryTable_.setDefaultRenderer(Object.class, new HistTableCellRenderer());
        
        
        // Fills the lower panels for the selected row, the same way as the second half of
        // updateGUI, without touching the table contents.
        summaryTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                int selectedRow = summaryTable_.getSelectedRow();
                // getSelectedRow is -1 when the selection is emptied, for instance when
                // setRowCount removes the selected row; returning avoids reading row -1.
                if (selectedRow == -1) {
                    return;
                }
                // Column 0 holds the PIV as a U8String, written by updateGUI, which is what this
                // cast relies on.
                U8String currentPIV = (U8String)summaryTable_.getValueAt(selectedRow, 0);
                HistoryAttributes histAtt = historyInfo_.getHistoryAttributes(currentPIV);
                currentPIV_ = currentPIV;
                List<HistoryAttributes.InputDataset> list = (List<HistoryAttributes.InputDataset>)histAtt.getProperty(HistoryAttributes.INPUT_DATASET_KEY); 
                GaiaListModel<HistoryAttributes.InputDataset> listModel = (GaiaListModel<HistoryAttributes.InputDataset>)inputDatasetList_.getModel();
                listModel.clear();
                listModel.addAll(new ArrayList<HistoryAttributes.InputDataset>(list));
                
                jobNumberLabel_.setText("( " + histAtt.getProperty(HistoryAttributes.JOB_NUMBER_KEY) + " )");
                jobTextPane_.setText(histAtt.getProperty(HistoryAttributes.JOB_KEY).toString());                
            }
        });
        
        TableColumnModel columnModel = summaryTable_.getColumnModel();
        // Applies COLUMN_WIDTH by index; there are five entries for the five columns.
        for(int i = 0; i < COLUMN_WIDTH.length; i++) {
            columnModel.getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
        }
        
        JScrollPane scrollPanel = new JScrollPane(summaryTable_);
        scrollPanel.setPreferredSize(new Dimension(12, 150));
        pane.setTopComponent(scrollPanel);
        
        JSplitPane split = new JSplitPane();
        split.setDividerLocation(0.5);
        split.setBorder(new EmptyBorder(10, 0, 0, 0));
        
        // Dataset list.
        JPanel leftPanel = new JPanel(new BorderLayout());
        inputToolbar_ = new JToolBar();
        inputToolbar_.setFloatable(false);
        JLabel label = new JLabel(Translator.translate("INPUT_DATASETS"));
        inputToolbar_.add(label);
        inputToolbar_.setPreferredSize(new Dimension(12, 24));
        // Raw GaiaListModel; updateGUI and the table listener cast it back to hold InputDataset
        // items.
        inputDatasetList_ = new JList(new GaiaListModel());
        // Several datasets can be selected at once; getCommandBuilder then requires them to share
        // protocol and format before offering commands.
        inputDatasetList_.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        leftPanel.add(inputToolbar_, BorderLayout.NORTH);
        leftPanel.add(new JScrollPane(inputDatasetList_), BorderLayout.CENTER);
        split.setLeftComponent(leftPanel);
        
        // Job.
        JPanel rightPanel = new JPanel(new BorderLayout());
        jobToolbar_ = new JToolBar();
        // A line-axis BoxLayout lets the horizontal glue added below push the export button to the
        // right edge of the toolbar.
        jobToolbar_.setLayout(new BoxLayout(jobToolbar_, BoxLayout.LINE_AXIS));
        jobToolbar_.setFloatable(false);
        jobToolbar_.setPreferredSize(new Dimension(12, 24));
        label = new JLabel(Translator.translate("JOB") + "#");
        jobNumberLabel_ = new JLabel();
        
        exportJobButton_ = new JButton(ImageIconService.getGaiaIcon("save.png"));
        exportJobButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        exportJobButton_.setMargin(inset);
        jobToolbar_.add(label);
        jobToolbar_.add(jobNumberLabel_);
        jobToolbar_.add(Box.createHorizontalGlue());
        jobToolbar_.add(exportJobButton_);

        jobTextPane_ = new JTextPane();
        // Monospaced so the job text keeps its column alignment; doExportJob strips the
        // eight-space indent and trailing numbers only in the exported file, not here.
        jobTextPane_.setFont(Font.decode("Monospaced"));
        // Read-only, but with a text cursor so the job text can still be selected and copied.
        jobTextPane_.setEditable(false);
        jobTextPane_.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        rightPanel.add(jobToolbar_, BorderLayout.NORTH);
        rightPanel.add(new JScrollPane(jobTextPane_), BorderLayout.CENTER);
        split.setRightComponent(rightPanel);

        pane.setBottomComponent(split);
        panel.add(pane, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(850, 700));
        return panel;
    }
    
    /**
     * One renderer instance draws every cell, so alignment is set again on each call instead of
     * once.
     */
    private class HistTableCellRenderer extends DefaultTableCellRenderer {
    	
    	@Override
    	public Component getTableCellRendererComponent(JTable table,
    			Object value, boolean isSelected, boolean hasFocus, int row,
    			int column) {
    		
    		// The superclass call sets the text and the selection and focus colours before
    		// alignment is applied.
    		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    		
    		if (column > 0) {
    			setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    		} else {
    			setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
    		}

    		return this;
    	}
    }    
    
    /**
     * Every cell is read-only, so values change only through setValueAt calls in updateGUI.
     */
    private class HistTableModel extends DefaultTableModel {
    			
		public HistTableModel(Object[] columnNames, int rowCount) {
			super(columnNames, rowCount);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
    
    /**
     * Selection model that pins the selection to row 1: any setSelectionInterval call selects
     * index 1 whatever its arguments, and clearSelection does nothing.
     */
    private class HistTableSelectionModel extends DefaultListSelectionModel {
    	@Override
    	public void clearSelection() {
    	}	
    	
    	@Override
    	public void setSelectionInterval(int index0, int index1) {
    		super.setSelectionInterval(1, 1);
    	}
    }

    /**
     * Binds widget events to the public handler methods below by name; the string names passed to
     * addTargetAction must match those methods when renaming.
     */
    public class HistoryInfoCtrl extends GUIController {

        @Override
        protected void initActions() {
        	addTargetAction(this, "doExportJob", exportJobButton_);

        	// Mouse clicks on the dataset list and key releases on the summary table are routed to
        	// doMouseClick and doKeyClick.
        	addTargetAction(this, "doMouseClick", inputDatasetList_, MouseEvent.class, "mouseClicked" );
        	addTargetAction(this, "doKeyClick", summaryTable_, KeyEvent.class, "keyReleased" );

            // The properties menu item runs doOpenProperties, with checkEnableSelInputDataset
            // named alongside it as its enable check.
            addTargetAction(this, "doOpenProperties", "checkEnableSelInputDataset", propertiesMenuItem_, true);
        }

        /**
         * Reads the PIV in row 1, column 0 and is true when the history has a PIV before it; it
         * reads the table, not currentPIV_.
         */
        public boolean checkEnableUpButton() {
            TableModel tableModel = summaryTable_.getModel();
            U8String piv = (U8String)tableModel.getValueAt(1, 0);
            U8String previousPIV = historyInfo_.getPreviousPIV(piv);
            return previousPIV != null;
        }

        /**
         * Same as the up check but looks for a PIV after the one in row 1.
         */
        public boolean checkEnableDownButton() {
            TableModel tableModel = summaryTable_.getModel();
            U8String piv = (U8String)tableModel.getValueAt(1, 0);
            U8String nextPIV = historyInfo_.getNextPIV(piv);
            return nextPIV != null;
        }
        
        /**
         * True when at least one input dataset is selected.
         */
        public boolean checkEnableSelInputDataset() {
			Object selectedValue = inputDatasetList_.getSelectedValue();
			return selectedValue != null;
        }        

        /**
         * Shows the lower panels for the PIV before the one currently shown; the table itself is left as
         * it is.
         */
        public void doDatasetUp(ActionEvent e) {
            // A null result means currentPIV_ is already the first, and nothing changes; otherwise
            // updateGUI rewrites every table row from historyInfo_ and moves currentPIV_ to the
            // previous PIV.
            U8String previousPIV = historyInfo_.getPreviousPIV(currentPIV_);
            if(previousPIV != null) {
                ((HistoryInfoEditor)getView()).updateGUI(previousPIV);
            }
            // Runs whether or not the PIV changed, so enable states follow the cleared list
            // selection.
            checkEnable();
        }

        /**
         * Mirror of doDatasetUp that moves currentPIV_ to the next PIV, doing nothing when it is
         * already the last.
         */
        public void doDatasetDown(ActionEvent e) {
            U8String nextPIV = historyInfo_.getNextPIV(currentPIV_);
            if(nextPIV != null) {
                ((HistoryInfoEditor)getView()).updateGUI(nextPIV);
            }
            checkEnable();
        }

        /**
         * Exports the job of the selected row, or of row 0 when no row is selected, to a file the
         * user chooses.
         */
        public void doExportJob(ActionEvent e) {
            TableModel tableModel = summaryTable_.getModel();
            int row = summaryTable_.getSelectedRow();
            if (row == -1)
            	row = 0;
            U8String piv = (U8String)tableModel.getValueAt(row, 0);
            final HistoryAttributes hAtt = historyInfo_.getHistoryAttributes(piv);

            // With proj_root set, e.g. /data and a project p1, the chooser opens in /data/p1;
            // without it the chooser gets an empty path.
            String projectRoot = System.getenv("proj_root");
            StringBuffer projectPath = new StringBuffer(projectRoot != null ? projectRoot : "");            
            if (projectPath.length() > 0)
                projectPath.append(File.separator + hAtt.getProperty(HistoryAttributes.PROJECT_KEY));

            JFileChooser fileChooser = new JFileChooser(projectPath.toString());
            fileChooser.setDialogTitle(Translator.translate("EXPORT_JOB_AS"));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // An open dialog is used to pick the target file; nothing is written unless the user
            // approves.
            int returnVal = fileChooser.showOpenDialog(((JPanel)getGUI()).getTopLevelAncestor());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                final File f = fileChooser.getSelectedFile();
                // Writing runs on a separate thread so the event thread is not blocked; hAtt and f
                // are final so the Runnable can capture them, and write errors are only logged.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        BufferedWriter writer = null;
                        try {
                            writer = new BufferedWriter(new FileWriter(f));
                            String jobText = hAtt.getProperty(HistoryAttributes.JOB_KEY).toString();
                            // Each line loses one leading eight-space indent, then a trailing
                            // token after its last space if that token is all digits, e.g. "
                            // MOVE A 120" becomes "MOVE A"; commons-lang 2 treats an empty string
                            // as numeric, so a single trailing space is also dropped.
                            String[] jobTextArr = jobText.split("\n");
                            String result = "";
                            for(int i = 0; i < jobTextArr.length; i++) {
                            	if (jobTextArr[i].startsWith("        ")) {
                            		jobTextArr[i] = jobTextArr[i].replaceFirst("        ", "");
                            	}
                            	int posSp = jobTextArr[i].lastIndexOf(" ");
                            	if (posSp != -1) {
                            		String subStr = jobTextArr[i].substring(posSp + 1);
                            		if (StringUtils.isNumeric(subStr))
                            			jobTextArr[i] = jobTextArr[i].substring(0, posSp);
                            	}
                                // Every line is written with a trailing newline, so the file ends
                                // with one even when the job text does not.
                                result += jobTextArr[i] + "\n";
                            }
                            writer.append(result);
                        } catch (IOException ioe) {
                            LOGGER.error("Cannot write the file: " + f, ioe);
                        } finally {
                            // Closing in finally also flushes the BufferedWriter, so the text
                            // reaches the file even after a write error path.
                            if(writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    LOGGER.error("Cannot close the writer on the file: " + f, e);
                                }
                            }
                        }
                    }
                };
                Thread t = new Thread(r, "Export Job Thread");
                t.start();
            }
        }
        
        public void doMouseClick(MouseEvent e)
        {
           // A double-click runs the command of the first builder for the selection; when
           // getCommandBuilder returns null or an empty list nothing happens.
           if( e.getClickCount() == 2)
           {
        	   List<CommandBuilder> cmdBuilderList = getCommandBuilder();
        	   if (cmdBuilderList != null && cmdBuilderList.size() > 0)
        	   {
        		   CommandBuilder cmdBuilder = cmdBuilderList.get(0);
   	               CommandI cmd = cmdBuilder.buildCommand(context_);
   	               if( cmd != null )
   	                  cmd.execute();
        	   }
           } else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
        	   List<CommandBuilder> builders = getCommandBuilder();
        	   buildPopupMenu(builders != null ? builders : new ArrayList<CommandBuilder>(0));
               contextualMenu_.show(inputDatasetList_, e.getX(), e.getY());
           }
           // Runs after every click so enable states follow the current list selection.
           checkEnable();
        }
        
        public void doKeyClick(KeyEvent e)
        {
           // The key is handled on release, after the table has processed it, and moves the lower
           // panels one PIV back or forward.
           if( e.getKeyCode() == KeyEvent.VK_UP)
           {
        	   doDatasetUp(null);
           } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        	   doDatasetDown(null);
           }
            
        }
        
        public void doOpenProperties(ActionEvent e)
        {
        	// Expects a selected dataset, since getSelectedValue is dereferenced without a null
        	// check.
        	HistoryAttributes.InputDataset inputDataset = (HistoryAttributes.InputDataset)inputDatasetList_.getSelectedValue();
        	U8String uriString = inputDataset.getURIString();
        	URI uri = null;
            // A malformed URI is logged and the properties panel is left as it was.
            try {
                uri = new URI(uriString.toString());
            } catch (URISyntaxException ex) {
                LOGGER.error("Cannot create the uri from the string: " + uriString.toString() + "\n" + ex.getMessage());
                return;
            }
        	List<URI> uriList = new ArrayList<URI>(1);
        	uriList.add(uri);
            properties_.updateProperties(uriList);
        }        
        
        /**
         * Returns an empty list when there is no CommandAssociationConfig in the context or no
         * parsable selection, null when the selected URIs differ in protocol or format, and
         * otherwise the builders configured for the shared protocol and format.
         */
        private List<CommandBuilder> getCommandBuilder() {
            CommandAssociationConfig commandAssConfig = context_.getInput(CommandAssociationConfig.class);
            List<URI> uriSelectedList = selection.getMultipleSelection();
            if (commandAssConfig != null && uriSelectedList != null && uriSelectedList.size() > 0) {
                // Get the first uri to get the type of the selection.
                URI uri = uriSelectedList.get(0);
				IOProtocol protocol = IOBuilder.instance().getProtocol(uri.getScheme());
                // Protocol and format come from the first URI; the loop below also checks that
                // first URI against itself.
                IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);
                // Check if all uris have the same type and format.
    	        for(URI ur : uriSelectedList) {
                    IOProtocol protocol2 = IOBuilder.instance().getProtocol(ur.getScheme());
                    if(!protocol2.equals(protocol)) {
                		LOGGER.error("The selected uris are not homogeneous in the protcols: "
                        		+ protocol + " and " + protocol2);
                		return null;
                	}
	            	IOFormat format2 = IOBuilder.instance().getURIEncoder(ur).getDataFormat(ur);
	            	// A null format for the first URI makes the check fail, so such a selection
	            	// gets null instead of a builder list.
	            	if(format == null || !format2.equals(format)) {
	            		LOGGER.error("The selected uris are not homogeneous in the format: "
	                    		+ format + " and " + format2);
	        			return null;
	            	}
	            }
    	        return commandAssConfig.getCommandListAssociation(protocol, format);
            } else {
            	return new ArrayList<CommandBuilder>(0);
            }        	
        }
        
        /**
         * Rebuilds the popup as Open, an Open with submenu of every builder, a separator, then the
         * properties item.
         */
        private void buildPopupMenu(List<CommandBuilder> commandBuilderList) {
            contextualMenu_.removeAll();
            selection.getMultipleSelection();
            boolean enable = true;

            // With no builders both Open and the Open with submenu are disabled.
            if(commandBuilderList.size() <= 0) {
               enable = false;
            }
            
        	// Add the open menu.
            JMenuItem openMenuItem = new JMenuItem(Translator.translate("OPEN"));
            if (commandBuilderList.size() > 0) {
                // Open uses the first builder, the same command a double-click runs.
                openMenuItem.addActionListener(new LateCommandActionListener(commandBuilderList.get(0), context_));
            }
            openMenuItem.setEnabled(enable);
            contextualMenu_.add(openMenuItem);
            // Add entry "Open with".
            JMenu openMenu = new JMenu(Translator.translate("OPEN_WITH"));
            openMenu.setIcon(ImageIconService.getEmptyIcon(MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
            openMenu.setEnabled(enable);

            for(CommandBuilder builder : commandBuilderList) {
                // Each builder gets an item with its translated label and accelerator, a scaled
                // icon when it has an image, and a tooltip only for a non-blank description.
                JMenuItem item1 = new JMenuItem(Translator.translate(builder.getLabel()));
                item1.setAccelerator(builder.getKeyStroke());
                Image image = builder.getImage();
                if (image != null)  {
                    item1.setIcon(ImageIconService.getScaled(image, MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
                }
                String desc = builder.getDescription();
                if (desc != null)
                    desc = desc.trim();
                if (desc != null && desc.length() > 0) {
                    item1.setToolTipText(desc);
                }
                // Builders not applicable to the current context stay in the submenu but disabled.
                if(builder.isApplicableTo(context_)) {
                    item1.addActionListener(new LateCommandActionListener(builder, context_));
                } else {
                    item1.setEnabled(false);
                }
                openMenu.add(item1);
            }
            contextualMenu_.add(openMenu);
            contextualMenu_.addSeparator();
            // The same properties item is re-added each time; removeAll above has detached it from
            // the previous menu contents.
            contextualMenu_.add(propertiesMenuItem_);
            
        }
        

    }

}
