package ru.telbeza.planner.component.aspro.views;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.filter.Filter;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.tabletoolbar.TableToolbar;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * 
 * Vue du composant EditRegister
 */
public class EditRegisterView extends GDComponent
{

    /**
     * Model du composant
     */
    private AsproModel model_ = null;
    
    /**
     * Masque du composant
     */
    private Mask _mask = null;

    /**
     * Model associé au SpreadsSheet
     */
    private EditRegisterTableModel editRegTabModel = null;
    
    /**
     * SpreadsSheet dans lequel sont affiché les registres.
     */
    private SpreadSheet sps = null;
    
    /**
     * Dialogue dans lequel sont affiché les registres.
     */
    private GenericDialog dial;
    
	/**
	 * Label affichant le nom de la table
	 */
	private JLabel label = null;

    // *------------------------------------------------------------------------*
    // Méthodes 
    
    /**
     * Constructeur
     * @param ctx L'arbre de composants
     * @param model Le model générique de l'arbre de composants
     * @param maskName Le nom du masque
     */
    public EditRegisterView(GDContext ctx, AsproModel model, String maskName)
    {    
        super(ctx);  
    	setModel(model);   
        model_ = model;
    	// The mask is looked up by name once here; initView, hideView and showView all use it, so
    	// an unknown name only fails later when those run.
    	_mask  = MaskManager.instance().get(maskName);
    }
    
    /**
     * Initialise la vue
     */
    @Override
    public void initView()
    {	
        // Affiche le nom de la table
        label = (JLabel) _mask.getComponent("ASPRO_TABLE_NAME_LABEL");
        // Same text as the AsproTable branch of updateView, so a table rename refreshes this label
        // in the same format.
        label.setText(Translator.translate("ASPRO_TABLE")+" : "+model_.getTableName());
         
        // Récupère la référence vers le dialogue 
        dial = (GenericDialog) _mask.getRootComponent();
        	
        // On réinitialise le Model
        editRegTabModel = new EditRegisterTableModel(model_, this);

    	// Initialise le SpreadSheet
    	sps = new SpreadSheet(dial,editRegTabModel);
        sps.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
        sps.getConfig().setHelpButton(false);
        sps.setVisible(true);
     
        // Add Plugin
        Sort     sortPlugin       = new Sort(dial,sps.getTableModel(),sps.getAccessor());
        // Sort goes in the plugin slot; the two toolbars below share the toolbar slot in
        // registration order.
        sps.registerPlugin(sortPlugin,SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN,false);
        StandardToolbar  toolbarPlugin    = new StandardToolbar(dial,sps.getTableModel(),sps.getAccessor());
        // Cut and row colouring are hidden from the standard toolbar.
        toolbarPlugin.getConfig().setCutOption(false);
        toolbarPlugin.getConfig().setRowColorOption(false);
        sps.registerPlugin(toolbarPlugin,SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR,true);
        TableToolbar tablePlugin = new TableToolbar(dial,sps.getTableModel(),sps.getAccessor());
        // Rows can be deleted but columns can be neither inserted nor deleted, so the register
        // columns stay fixed.
        tablePlugin.getConfig().setDeleteColumn(false);
        tablePlugin.getConfig().setDeleteRow(true);
        tablePlugin.getConfig().setInsertColumn(false);
        sps.registerPlugin(tablePlugin,SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR,true);  
        // The Filter is not registered or kept; it attaches itself through the dialog and
        // accessor.
        new Filter(dial,sps.getTableModel(),sps.getAccessor());
        
        // The GUI is placed only after all plugins are registered so pack sizes the dialog with
        // the toolbars included.
        dial.setCenterComponent(sps.getGUI());
        dial.pack();

    }
    
    public void updateUI(Register register)
    {
    	// Only the row of this register is refreshed; the whole table is not rebuilt.
    	editRegTabModel.update(register);
    	
    	dial.repaint();
    	
	}
    
    @Override
    public void hideView(){
    	_mask.hide();
    	// The spreadsheet GUI is detached on hide because initView builds a new one and adds it
    	// again as the centre component.
    	dial.getContentPane().remove(sps.getGUI());
    }
    @Override
    public void showView(){
    	_mask.show();
    }

	/**
	 * Met à jour la vue
	 */
    @Override
	public void updateView()
	{
    	Message message = getModelMessage();

    	// An UPDATE_DATA payload is a list whose first element decides the action; an empty list
    	// would throw here.
    	if(message != null && message.getType().equals("UPDATE_DATA")){
        	List data = (List) message.getUserData();
        	Object o = data.get(0);
        	if(o instanceof Register){ 
        		// A changed register refreshes its row; a changed table only refreshes the name
        		// label.
        		updateUI((Register) o);
        	} else if(o instanceof AsproTable){
            	label.setText(Translator.translate("ASPRO_TABLE")+" : "+model_.getTableName());
        	} 
    	} else if(message != null && (message.getType().equals("INSERT_DATA") ||  message.getType().equals("DELETE_DATA"))){
        	List data = (List) message.getUserData();
        	Object o = data.get(0);
        	if(o instanceof Register){ 
        		GDContext ctx = (GDContext)getContext();
        		// The returned user is not used.
        		ctx.getUser();
        		getEditRegTabModel().updateRegisters();
        	}
    	}
	}
    
    // *------------------------------------------------------------------------* 
    // Getters & Setters 
    
	/**
     * Retourne le model
     * @return le model
     */
    public EditRegisterTableModel getEditRegTabModel() {
        return editRegTabModel;
    }
    /**
     * Initialise le model
     * @param newEditRegTabModel Le nouveau model
     */
    public void setEditRegTabModel(
            EditRegisterTableModel newEditRegTabModel) {
        editRegTabModel = newEditRegTabModel;
    }
    /**
     * Initialise la source de données 
     */
    @Override
    public boolean initSource() {
        return true;
    }
    /**
     * Crée le controlleur par défaut
     */
    @Override
    protected ControllerI createDefaultController() {
        return null;
    }
    /**
     * Crée la source
     */
    @Override
    protected Component createSource(Object arg0) {
        return null;
    }
    /**
     * Crée les sous vues
     */
    @Override
    protected void createSubComponent() {
        
    }
    /**
     * Crée le model
     */
    @Override
    protected ModelI createModel() {
        return model_;
    }

    /**
     * Getter de l'attribut mask
     */
	public Mask getMask() {
		return _mask;
	}

    /**
     * Setter de l'attribut mask
     */
	public void setMask(Mask mask) {
		this._mask = mask;
	}
}
