/*
 * Shows one model's register values in a dialog, with a row for each profile and a column for each
 * register, and writes cell edits back to the database. The constructor loads the table data, and
 * initView then builds a SpreadSheet over a ModelRegistersTableModel. That table model passes this
 * view in, so every cell edit comes back through setData, which checks the profile lock and writes
 * the change. updateView needs sps, which initView sets, so initView must run first. hideView
 * removes the numbered mask that initView registered.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.filter.Filter;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.gui.prod.ModelRegistersGUI;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * Dialog showing the register values of a model for every profile of the table.
 */
public class ModelRegisterView extends GDView
{
	private static final Logger logger = Logger.getLogger(ModelRegisterView.class);
	private ProductionBoardController _prCont;
	/**
	 * Shared by every instance and appended to the mask name, so each dialog registers its own
	 * mask rather than reusing one.
	 */
	private static int _count = 1;
    private String _modelName = "";
    /**
     * Holds register names, which initView casts to String. It must not be null when initView
     * runs, because size() is called on it.
     */
    private List<Object> _missingRegs = null;
    private SpreadSheet sps;
    private Color _lastColor;
    private ModelRegistersTableModel modelReg;
    /**
     * Maps a model name to a List of Register. The list under _modelName gives the columns, and a
     * column index is a list index, both here and in the table model.
     */
    private Map _modelsData = null;

    public Color getRowColor()
    {
        return _lastColor;
    }

   
      /**
     * Constructor with the specify model and registers.
     * 
     * @param model Value of model
     * @param modelsData registers by model name
     * @param modelName Value of modelName
     * @param missingRegs registers not found in the table
     * @param prCont Value of prCont
     */
    public ModelRegisterView(ProductionBoardModel model,Map modelsData, String modelName,List<Object> missingRegs,ProductionBoardController prCont)
    {
    	super(model,null);
    	// load table 
    	model.loadTableData();
    	_prCont = prCont;
    	_modelName = modelName;
    	_missingRegs = missingRegs;
    	_modelsData = modelsData;
    }
    
	/**
	 * Registers a uniquely named mask and sets it on this view.
	 * 
	 * @param maskName
	 * @param maskClass
	 */
	private void initMask(String maskName, Class maskClass)
	{
		// Registering comes before get so the lookup finds the new mask. For example, with _count
		// at 3 this registers and fetches "MODEL_REGISTER_MASK3", and the next dialog uses 4.
		MaskManager.instance().register(maskName+_count, maskClass);
        setMask(MaskManager.instance().get(maskName+_count));      
        _count++;
	}    

    public void initView()
    {
        JLabel label;  
        try //Safer
        {
        	initMask("MODEL_REGISTER_MASK",ModelRegistersGUI.class);
            
	        // The mask's root is a JDialog. The spreadsheet and the labels below all go into it.
	        JDialog dial = (JDialog)getMask().getRootComponent(); 
	
	        dial.setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
	        String tableName = ((GenericTableModel)getModel()).getTableName();
	        
	        label = (JLabel)getMask().getComponent("ASPRO_TABLE_NAME_LABEL");
	        label.setText(Translator.translate("ASPRO_TABLE")+" : "+tableName);
            
	        label = (JLabel)getMask().getComponent("MODEL_FILE_NAME_LABEL");
	        label.setText("Model File: "+_modelName);
	     
            // Passing this view lets the table model's setValueAt reach setData.
            modelReg = new ModelRegistersTableModel((ProductionBoardModel)getModel(),_modelsData,_modelName,this);
            sps = new SpreadSheet(dial, modelReg);
           
            sps.setVisible(true);
            Sort sortPlugin = new Sort(dial,sps.getTableModel(),sps.getAccessor());
            sps.registerPlugin(sortPlugin,
                SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, false);
            new Filter(dial,sps.getTableModel(), sps.getAccessor());
            sps.getConfig().setHelpButton(false); 
            StandardToolbar toolbarPlugin = new StandardToolbar(dial,sps.getTableModel(),  sps.getAccessor());
            // Cut and row-colour are switched off before the toolbar is registered, so it is built
            // without them.
            toolbarPlugin.getConfig().setCutOption(false);
            toolbarPlugin.getConfig().setRowColorOption(false);
            sps.registerPlugin(toolbarPlugin, SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, true);
            sps.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
            sps.setSelectionAllowed(true, false);
            dial.getContentPane().add(sps.getGUI(),BorderLayout.CENTER);   

            sps.getController().checkEnable(); 
	        
	        JLabel infoMissingRegisters = 
	        	(JLabel)getMask().getComponent("MISSING_REGISTERS_LABEL");
	        // With no missing registers, the message names the model and the table. Otherwise the
	        // missing names are listed.
	        if (_missingRegs.size() == 0)
	        	infoMissingRegisters.setText(String.format(
	        			Translator.translate("REGISTERS_FOUND_IN_TABLE_MSG"),_modelName, tableName));
	        else
	        {
	        	String missingRegisters = "";
	        	for (int i = 0;i < _missingRegs.size();i++)
	        	{
	        		String regName = (String)_missingRegs.get(i);
	        		missingRegisters += regName + ", "; 
	        	}
	        	// This trims the trailing ", ". For example, ["R1","R4"] builds "R1, R4, " and
	        	// becomes "R1, R4". The branch runs only on a non-empty list, so the string holds
	        	// at least two characters.
	        	missingRegisters = missingRegisters.substring(0,missingRegisters.length()-2);
	        	infoMissingRegisters.setText(String.format(
	        			Translator.translate("REGISTERS_NOT_FOUND_IN_TABLE_MSG"),missingRegisters,tableName));
	        }

	        dial.setTitle(String.format(Translator.translate("REGISTERS_OF_MODEL_TITLE"),_modelName));
	        dial.pack();
	        // The dialog is packed first, so centring over the controller's window uses its final
	        // size.
	        dial.setLocationRelativeTo((Component)_prCont.getMask().getRootComponent());

        }
        catch (Exception e)
        {
           // Any failure during setup is logged and not rethrown, so the dialog can end up partly
           // built.
           logger.error("initView :", e);
        }
    }

    public void updateView()
    {
        // A fresh table model re-reads _modelsData and the board model. The spreadsheet then swaps
        // to it instead of keeping stale rows.
        modelReg = new ModelRegistersTableModel((ProductionBoardModel)getModel(),_modelsData,_modelName,this);

        sps.updateModel(modelReg);
    }
    
    /**
     * Set the new value in database.
     * 
     * @param value new value
     * @param rindex Value of rindex
     * @param cindex Value of cindex
     */
	public void setData(Object value, int rindex, int cindex)
	{
		ProductionBoardModel _model = (ProductionBoardModel)getModel();
	
		// rindex indexes getAsproProfiles() and cindex indexes the register list, the same mapping
		// the table model uses to display the cell.
		Register register = (Register)((List)_modelsData.get(_modelName)).get(cindex);
		Profil profil = _model.getAsproProfiles().get(rindex);
		
        String name = register.getName();
        // An edit is refused only when the lock is non-empty and held by a user other than the
        // context user. A null or empty lock, or the user's own lock, lets the write go ahead.
        String lock = _model.getProfileLock(profil);
        if (lock != null && !lock.equals("") &&
        	!lock.equals(_model.getContext().getUser()))
        {
            JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
                    String.format(Translator.translate("PROFILE_LOCKED_ERROR_MSG"),lock),
                    Translator.translate("INFORMATION"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
        	boolean firstReg = false;
			// Register R1 is special. checkFirstRegistry must return exactly "Ok". Any other text
			// is shown, and the method returns before any lock is taken or data is changed.
			if (name.equals("R1"))
			{
				String message = _model.checkFirstRegistry((String)value, profil);
				if (!message.equals("Ok"))
				{
					JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
	                    message,
	                    Translator.translate("INFORMATION"),
	                    JOptionPane.INFORMATION_MESSAGE);
					
					return;
				}
				else
					firstReg = true;
			}
        	
        	ArrayList<Profil> lockProfiles = new ArrayList<Profil>();
        	lockProfiles.add(profil);
        	// The profile is locked across the whole read-modify-write and unlocked at the end, even
        	// when the write throws.
        	_model.lockValues(lockProfiles);
        	try
        	{

			GValue oldValue = _model.getTableValue(profil, register);
	
			// For R1 the profile takes the new value as its name and is saved before the register
			// value itself.
			if (firstReg)
			{
				profil.setName((String)value);
				_model.updateProfil(profil);
			}
		
        	// An existing value is updated in place, and an empty string deletes the stored value
        	// instead. With no existing value, a new GValue carrying the profile, register and
        	// table identifiers is inserted.
        	if (oldValue != null)
			{
        		oldValue.setValue((String)value);
        		
        		if (value.equals(""))
        			_model.deleteTable(oldValue);
        		else
        			_model.updateTable(oldValue);
			}	
        	else
			{
				GValue valInsert = new GValue();
				valInsert.setIdent_profile(profil.getIdent_profile());
				valInsert.setIdent_register(register.getIdent_register());
				valInsert.setValue((String)value);
				valInsert.setIdent_table(_model.getTable().getIdent_table());
					
				_model.insertTable(valInsert);
			}
        	
        	}
        	finally
        	{
        		_model.unlockValues(lockProfiles);
        	}
        }
	}

    public void hideView()
    {  
    	super.hideView();
        // The mask is removed by its numbered name, so the MaskManager does not keep a mask for
        // each dialog that has been closed.
        MaskManager.instance().removeMask(getMask().getName());      
    }

	public SpreadSheet getSps() {
		return sps;
	}

	public void setSps(SpreadSheet sps) {
		this.sps = sps;
	}
}
