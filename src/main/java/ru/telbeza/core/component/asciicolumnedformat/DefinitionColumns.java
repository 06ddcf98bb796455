package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedReader;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.wizard.WizardComponentI;
import ru.telbeza.core.foundation.component.wizard.WizardI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.toolkit.gui.TableUtil;
import ru.telbeza.toolkit.gui.groupabletableheader.RowHeaderAbstractListModel;
import ru.telbeza.toolkit.gui.groupabletableheader.RowHeaderCellRenderer;

/**
 * This is the last wizard step. It shows one table row per column from the config, lets the user
 * set the key, selection, name and type for each, and writes them back to the config on finish.
 */
public 
class DefinitionColumns extends GUIComponent implements WizardComponentI, KeyListener, ActionListener
{
  private static final Logger LOGGER = 
    Logger.getLogger(DefinitionColumns.class); 

  private VariableFormatInFileColumn variableFormat_;
  private WizardI wizard_;
  
 
  /*-----------------------------------------------------------------
   * CONSTRUCTOR
   ----------------------------------------------------------------*/
  
  /**
   * constructor
   * 
   * @param parent : parent container
   * @param model : model object
   */
  public
  DefinitionColumns(Container parent, ModelI model)
  {
    super(parent,null,model,false);
  }
  

   
  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#updateView()
   */
  @Override
public void
  updateView()
  {
    // The view shows the format name and extension from the model; edits go the other way only in
    // processingBeforeFinishAction.
    DefinitionColumnsPanel gui = (DefinitionColumnsPanel)getGUI(); 
    AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();

    // Information summary 
    gui.getFormatNameText().setText(config.getFormatLabel());
    gui.getFormatExtensionText().setText(config.getFormatExtension());
  }
  
 
  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
   */
  @Override
protected void
  createSubComponent()
  {
    // The format dialog is built once with the step's panel and model, and is reused for every
    // row's FORMAT button.
    variableFormat_ = new VariableFormatInFileColumn((Container)getGUI(), 
                                                     (AsciiColumnedFormatConfig)getModel());
  }
 
  
  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
   */
  @SuppressWarnings("synthetic-access") 
  @Override
protected Component
  createSource(Object parent)
  {
    DefinitionColumnsPanel panel = new DefinitionColumnsPanel();
    // Key releases in either field notify the wizard, so it can recheck checkFinishContext while
    // the user types.
    panel.getFormatNameText().addKeyListener(this); 
    panel.getFormatExtensionText().addKeyListener(this); 
    return panel;
  }

  
  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
   */
  @Override
protected ControllerI
  createDefaultController()
  {
    return new DefinitionColumnsCtrl(getModel());
  }
 
 
  /**
   * controller class of basic type, used as default controller if none is explicitely 
   * provided in the constructor
   */
  public 
  class DefinitionColumnsCtrl extends Controller
  {
    
    /**
     * constructor
     * 
     * @param model : model object
     * 
     */
    public
    DefinitionColumnsCtrl(ModelI model)
    {
      // This runs while the outer component builds its default controller and sets the model on
      // the outer component, not on this controller.
      DefinitionColumns.this.setModel(model);
    }

    
    @Override
	protected void
    initActions()
    {
      DefinitionColumnsPanel gui = (DefinitionColumnsPanel)DefinitionColumns.this.getGUI(); 
     
      // Each checkbox in the header runs the doX method with the same name, given the ItemEvent.
      addTargetAction(this, "doChooseAllColumns", gui.getCheckBoxHeaderAll(), ItemEvent.class); 
      addTargetAction(this, "doLikeFirst", gui.getCheckBoxHeaderLikeFirst(), ItemEvent.class); 
    }
    
    /*-----------------------------------------------------------------
    * ACTIONS
    ----------------------------------------------------------------*/
    
    /**
     * Selects all or unselects all columns in the choice table 
     * @param e item event which defines action in the contener.
     */
    @SuppressWarnings("synthetic-access") 
    public void
    doChooseAllColumns(ItemEvent e)
    {
      boolean state = ((JCheckBox)e.getSource()).isSelected();
       
      DefinitionColumnsPanel gui = (DefinitionColumnsPanel)DefinitionColumns.this.getGUI();
      JTable table = gui.getColumnTable();
      // The column is found by its localized header label, so that label has to match the one the
      // panel shows.
      int numCol = table.getColumnModel().getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("ALL"));
      int nbLine = table.getRowCount();
      for (int i = 0; i < nbLine; i++)
      {
         // A checkbox event both selects and deselects, so all rows follow the new state either
         // way.
         table.setValueAt(state, i, numCol);
      }
    }
    
    /**
     *  Sets all columns to the same type as the first column.
     * @param e : item event which defines the action in the component listener 
     */
    @SuppressWarnings("synthetic-access") 
    public void
    doLikeFirst(ItemEvent e)
    {
      boolean state = ((JCheckBox)e.getSource()).isSelected();

      // Unticking leaves the types unchanged; only ticking copies row 0's type to every other row.
      if (state)
      {
        DefinitionColumnsPanel gui = (DefinitionColumnsPanel)DefinitionColumns.this.getGUI();
        JTable table = gui.getColumnTable();
        int numCol = table.getColumnModel().getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("LIKE_FIRST"));
        int nbLine = table.getRowCount();
        // Row 0 is read without checking, so the table must have at least one row.
        String label = (String)table.getValueAt(0, numCol);
        for (int i = 1; i < nbLine; i++)
        {
          table.setValueAt(label, i, numCol);
        }
      }
    }
  }



 
  /**
   * initialize panel after the previous step containing the columns choice
   * (initialize table)
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#initInfoAfterPreviousStep()
   */
  @Override
public boolean
  initInfoAfterPreviousStep()
  {
    DefinitionColumnsPanel gui = (DefinitionColumnsPanel)getGUI();
    AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();
    
    JTable table = gui.getColumnTable();
    // Column bounds are read only for tabulated files; for those, the arrays must hold at least
    // getNbColumns() entries.
    int [] infLimit = config.getBorneInfColumn();
    int [] supLimit = config.getBorneSupColumn();
    
    int nbLineTab = config.getNbColumns();
    //Lines update in table
    ((DefaultTableModel)table.getModel()).setRowCount(nbLineTab);
    //Row Headers update (line numbers)
    String rowHeader[] = new String[nbLineTab];
    for (int i =0; i < nbLineTab; i++) 
    {
      // Row headers count from 1, so three columns give "1", "2", "3".
      rowHeader[i] =""+(i+1); 
    }
    
    //Rows header update
    ((RowHeaderAbstractListModel)gui.getRowHeader().getModel()).setHeaderLabel(rowHeader);
    gui.getRowHeader().setCellRenderer(new RowHeaderCellRenderer(table));
    
    // Initialize comboBox  and  checkBox
    String [] inputKeys = getInputKeys();
    String [] typeInfo = {"Integer", "Float", "Double", "String"};
    String[] data = null;
    
    // If an example line is available, it is split into column values
    if (null != config.getExample()) 
    {
     // The example line is split with the reader's own rule, so the values shown match how a file
     // would be parsed. It must give at least one value per column, or data[i] goes out of bounds.
     data = AsciiColumnedReader.splitLine(config, config.getExample());
    }
    int numCol;
    String range;
    
    TableColumnModel columnModel = table.getColumnModel();
    
    // Table initialization
    for (int i =0; i < nbLineTab; i++) 
    {
      //Specification of combobox on first column...
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("INPUT_KEYS"));
      // These are defaults only; the loop near the end overwrites key, selection, name and type
      // with the values held in each column's config.
      table.setValueAt(inputKeys[0], i, numCol);
            
      // Select checkbox for all columns
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("ALL"));
      Boolean value = Boolean.TRUE; 
      //A checkbox is past in table elements:
      table.setValueAt(value, i, numCol);
            
      //Specification of name column for variable format column
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("NAME"));
      table.setValueAt("", i, numCol);
      
      //Lines to be selected are given. There interval is defined. 
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("COLUMNS"));      
      if (config.isTabulated())
      {
         // Tabulated columns show their character bounds, e.g. "[0 9]"; other columns show their
         // 1-based position.
         range = "["+infLimit[i]+" "+supLimit[i]+"]";
      }
      else
      {
        range = ""+(i+1);
      }
      table.setValueAt(range, i, numCol);
            
      // Choice of a column type
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("LIKE_FIRST"));
      table.setValueAt(typeInfo[0], i, numCol);
      
      // for renderer edition definition
      numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("FORMAT"));
      // This text only fills the cell; the button renderer draws the FORMAT cell.
      table.setValueAt("FORMAT", i, numCol);
       // Example field is completed if there is one 
      if (null != data)
      {
        numCol = columnModel.getColumnIndex(DefinitionColumnsPanel.LABEL_NAMES.getString("VALUE"));
        table.setValueAt(data[i], i, numCol);
      }
    }
    
    //Centred renderer for the columns, name and value cells
    TableUtil.CenterLabelRenderer centerRenderer = new TableUtil.CenterLabelRenderer();
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("COLUMNS")).setCellRenderer(centerRenderer);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("NAME")).setCellRenderer(centerRenderer);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("VALUE")).setCellRenderer(centerRenderer);
    
    
    //  ComboBox creation for input key definition
    JComboBox comboKey = new JComboBox(inputKeys);
    // An editable combo lets the user type a key that is not in the list.
    comboKey.setEditable(true); // Possibility adds the key by user
    TableUtil.ComboBoxRenderer renderer = new TableUtil.ComboBoxRenderer(comboKey, inputKeys,table);
    
    comboKey.addItemListener(new ItemListener()
      {
        @Override
		public void itemStateChanged(ItemEvent e) 
        {
          DefinitionColumnsPanel gui = (DefinitionColumnsPanel)DefinitionColumns.this.getGUI();
          JTable table = gui.getColumnTable();
          
          if(e.getStateChange() == ItemEvent.SELECTED) 
          {
            LOGGER.debug("Combobox action selected... ");
            //Action is performed for the current table line
            int row = table.getEditingRow();
            if(row >= 0)
            {
              // The selected key is written to column 2, the name column, of the row being edited,
              // not to the key column. No row is being edited when getEditingRow() is negative.
              table.setValueAt(e.getItem().toString(), row, 2);
            }
            
          }
          else 
          if ( e.getStateChange() == ItemEvent.DESELECTED)
          {
            LOGGER.debug("Combobox action deselected... ");
          }
        }
      });
    
    // Combobox placement in first column
    DefaultCellEditor comboBoxEditor = new DefaultCellEditor(comboKey);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("INPUT_KEYS")).setCellEditor(comboBoxEditor);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("INPUT_KEYS")).setCellRenderer(renderer);
    
    
    // CheckBox for the column choice
    JCheckBox checkBox = new JCheckBox();
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    DefaultCellEditor checkBoxEditor = new DefaultCellEditor(checkBox);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("ALL")).setCellEditor(checkBoxEditor);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("ALL")).setCellRenderer(new TableUtil.CheckboxRenderer());
    
    // ComboBox creation for column type definition
    JComboBox comboType = new JComboBox(typeInfo);
    TableUtil.ComboBoxRenderer comboBoxRender2 = new TableUtil.ComboBoxRenderer(comboType,typeInfo,table);
    DefaultCellEditor comboBoxEditor2 = new DefaultCellEditor(comboType);
    
    //Combobox placement in type column
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("LIKE_FIRST")).setCellEditor(comboBoxEditor2);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("LIKE_FIRST")).setCellRenderer(comboBoxRender2);
    
    
    // Placement of a button to define column format in our table
    TableUtil.ButtonCellEditor buttonEditor = 
      new TableUtil.ButtonCellEditor(new JCheckBox(),this);     
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("FORMAT")).setCellEditor(buttonEditor);
    table.getColumn(DefinitionColumnsPanel.LABEL_NAMES.getString("FORMAT")).setCellRenderer(new TableUtil.ButtonRenderer("FORMAT"));
    
       
    //Initialization of Columns Configurations list
    int nbCol = config.getNbColumns();
    for (int i = 0; i < nbCol; i++)
    {
      AsciiColumnedFormatConfig.ColumnFileConfig colConfig = config.getColumnFileConfig(i);
      // Here and in processingBeforeFinishAction, columns are addressed by fixed indexes: 0 key, 1
      // chosen, 2 name, 4 type. Moving a table column breaks this even though the label lookups
      // above would still work.
      table.setValueAt(colConfig.getInputKey(), i, 0);
      table.setValueAt(colConfig.isChosenColumn(), i, 1);
      table.setValueAt(colConfig.getColumnName(), i, 2);
      table.setValueAt(colConfig.getColumnType(),i,4);
    }

    // The wizard is notified so its buttons reflect this step's filled table.
    wizard_.notify(this);
    return true;
  }


  /** 
   * Method which returns the key list of predefined columns plus keys which are possibly define
   * by user
   * 
   * @return array of  columns keys 
   */
  private 
  String[] getInputKeys()
  {
    AsciiColumnedFormatConfig config =(AsciiColumnedFormatConfig)getModel(); 
    // Definition of column keys defined in AsciiColumnedFormatConfig class 
    String inputKeys[] =AsciiColumnedFormatConfig.getInputKeys();
    // Arrays.asList returns a fixed-size list, so it is copied before keys are added.
    List<String> list = Arrays.asList(inputKeys);
     
    // Copy into a modifiable list
    List<String> new_list = new ArrayList<String>(list);
     
    // Adding column keys which are different from those predefined ones (in new_list)
    int nbCol = config.getNbColumns();
    for ( int i = 0; i < nbCol; i++)
    {
      AsciiColumnedFormatConfig.ColumnFileConfig colConfig = config.getColumnFileConfig(i);
      // Keys from the config that are not predefined are added once each, so user keys reappear in
      // the combo without duplicates.
      if (!new_list.contains(colConfig.getInputKey()))
          new_list.add(colConfig.getInputKey());
    }
     
    // toArray makes a new array of the right size, because the list always has at least one entry
    // when any predefined key exists.
    return new_list.toArray(new String[1]);
  }

  


  /**
   * finish panel customization
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#processingBeforeFinishAction()
   */
  @Override
public boolean
  processingBeforeFinishAction()
  {
    DefinitionColumnsPanel gui = (DefinitionColumnsPanel)getGUI();
    AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig)getModel();
    
    config.setFormatLabel(gui.getFormatNameText().getText());
    config.setFormatExtension(gui.getFormatExtensionText().getText());
    
    JTable table = gui.getColumnTable();
    //Columns Configurations list update:
    int nbCol = config.getNbColumns();
    for (int i = 0; i < nbCol; i++)
    {
      AsciiColumnedFormatConfig.ColumnFileConfig colConfig = config.getColumnFileConfig(i);
      // The casts assume the cells still hold a String and a Boolean; an edited cell of another
      // type throws here.
      colConfig.setInputKey((String)table.getValueAt(i, 0));
      colConfig.setChosenColumn((Boolean)table.getValueAt(i, 1));
      colConfig.setColumnName((String)table.getValueAt(i, 2));
      colConfig.setColumnType((String)table.getValueAt(i, 4));  
    } 
   return true;
  }


  /**
   * processing before the cancel action
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#processingBeforeCancelAction()
   */
  @Override
public boolean
  processingBeforeCancelAction()
  {
    return true;
  }
 
  
  /**
   * validates next step context 
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#checkNextContext()
   */
  @Override
public boolean
  checkNextContext()
  {
    // This is the last step, so moving to a next step is never allowed.
    return false;
  }



  /**
   * Checking that this step is validated
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#checkFinishContext()
   */
  @Override
public boolean
  checkFinishContext()
  {
    DefinitionColumnsPanel gui =(DefinitionColumnsPanel)getGUI();
    // Checking text fields are correctly filled by the user here we test 
    // file format and extension
    return (gui.getFormatNameText().getText().length() > 0
                  && gui.getFormatExtensionText().getText().length()>0);
  }
  
  
  /**
   * no preparation before a next step, this is the last step
   *
   * @see ru.telbeza.core.foundation.component.wizard.WizardComponentI#prepareInfoBeforeNextStep()
   */
  @Override
public boolean
  prepareInfoBeforeNextStep()
  {
    return false;
  }



  @Override
public void
  setWizard(WizardI wiz)
  {
    wizard_ = wiz;
  }

 

  // Key listener of the format name and extension fields: the wizard is notified on key release
  @Override
public void
  keyPressed(KeyEvent e)
  {
   // No action performed
  }



  @Override
public void
  keyReleased(KeyEvent e)
  {
    wizard_.notify(this);
  }



  @Override
public void
  keyTyped(KeyEvent e)
  {
    // No action performed
  }
  
  // it is called when a format button is hit, the action command holds the row
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   * 
   */
  @Override
public void
  actionPerformed(ActionEvent e)
  {
    // The action command must be the row number as a decimal string, or parseInt throws
    // NumberFormatException.
    int row =  Integer.parseInt(e.getActionCommand());
    
    variableFormat_.setRange(row);    
    variableFormat_.setVisible(true);
  }
  



  @Override
protected ModelI
  createModel()
  {
    return null;
  }



protected String
  createConfigPath()
  {
    return null;
  }


protected ConfigI
  createDefaultConfig()
  {
    return null;
  }



  @Override
public boolean checkBackContext()
  {
    return true;
  }



  @Override
public String getTitle()
  {
    return "Detailed columns configuration";
  }
  
  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#dispose()
   */
  @Override
  public void dispose()
  {
    // The dialog is disposed before super.dispose() and the field is cleared, so dispose must not
    // be called twice.
    variableFormat_.dispose();
    variableFormat_ = null;
    super.dispose();
  }
}
