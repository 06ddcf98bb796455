package ru.telbeza.planner.component.aspro.views;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.OperationsTableModel;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.maspro.RMIAsproTableHandler;
import ru.telbeza.utils.Translator;

/**
 * Vue générique des opérations sur les registres
 */
public class OperationView extends GDView
{
    // *------------------------------------------------------------------------* 
    // Attributs 
    
    /** Le type de la table courante */
    private String tableType_ = "";
    
    /** 
     * Le handler vers l'assistant contenant 
     * notamment les profils communs
     */
    private RMIAsproTableHandler handler_ = null;
    
    // *------------------------------------------------------------------------* 
    // Méthode 
    
    /**
     * Constructeur
     * @param ctx l'arbre contenant les différents composants
     * @param model le model
     * @param handler le handler de la table
     * @param maskName le nom du masque de cette vue
     */
    public OperationView(GDContext ctx,AsproModel model,RMIAsproTableHandler handler,String maskName)
    { 
        super(model,maskName);
        // The context must be set before initView, which reads the project data model from it.
        setContext(ctx);
        handler_ = handler;        
    }
    
    /**
     * Initialise la vue
     */
    @Override
    protected void initView()
    {
        // Récupère le type de la table
        Node node = ((GenericTableModel)getModel()).getNode();
    	ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        // tableType_ is read by updatePanel, so it must be set before initParameters runs.
        tableType_ = projectData.getPropertyValue(node,"subtype");

    	initParameters();
    }
    
    protected void initParameters()
    {
		// updatePanel depends on tableType_ set just before; its "profiles" test is false while
		// tableType_ is still empty.
		updatePanel();
		initIHM();
    }
    
    protected void initIHM()
    {
        JTextArea msgtxt     = (JTextArea) getMask().getComponent("MSG_TXT");
        JRadioButton radio   = (JRadioButton) getMask().getComponent("NEW_SELEC_RADIO_BUTTON");
        JTable table         = (JTable) getMask().getComponent("MODEL");

        msgtxt.setText("");
        // Each initialisation resets to a new selection with an empty message and an empty
        // operations table.
        radio.setSelected(true);
        
        // Référence le model de la table
        table.setModel(new OperationsTableModel());
    }
    
    /**
     * Permet de mettre à jour la vue
     * Cette méthode est invoquée par le model
     */
    @Override
    public void updateView()
    {    		
    	Message message = getModelMessage();
    	    	    	
    	// Any data change, of any type, refreshes the counts and the table path.
    	if(message != null && (message.getType().equals("INSERT_DATA") ||
    			message.getType().equals("DELETE_DATA") ||
    			message.getType().equals("UPDATE_DATA")))
    	{
    		updatePanel();
    	}
    }  
    
    
    /**
     * Met à jour le panneau d'informations et modifie les différents labels
     */
    protected void updatePanel()
    { 
        // Récupère les nombres de profils verrouillés, profils et régistres
        Node node = ((GenericTableModel)getModel()).getNode();
        // The locked count is always shown as 0 here.
        String nbLocked = "0";
                
        int nbprof = ((GenericTableModel)getModel()).getNbProfiles();
        String nbProfiles = nbprof+"";
        
        String nbRegisters = ""+((GenericTableModel)getModel()).getNbRegisters();
        String nbCommons = "0";
        // Only profile tables ask the handler for common profiles; other types show 0.
        if(tableType_.equals("profiles"))
        {
            // Si la table est une table de profils, on récupère les profils communs 
            List comlist    = handler_.loadCommons();
            // A null or empty list leaves the count at "0".
            if(comlist != null && !comlist.isEmpty())
                nbCommons  = ""+comlist.size();
        } 
            
    	// Mise à jour du nom de la table
        JLabel labelName = (JLabel) getMask().getComponent("LABEL_NAME");
    	ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        String path = projectData.getFullpath(node);
        labelName.setText(path);

       	// Mise à jour du nombre de profils verrouillés
        JLabel locked = (JLabel) getMask().getComponent("LOCKED");
        // Each translated text is a format string taking the count as its one argument, e.g. "%s"
        // with "12" gives "12".
        locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"),nbLocked));
        
       	// Mise à jour du nombre de profils 
        JLabel profiles = (JLabel) getMask().getComponent("PROFILES");
        profiles.setText(String.format(Translator.translate("ASPRO_PROFILES_QTY"),nbProfiles));

       	// Mise à jour du nombre de registres
        JLabel register = (JLabel) getMask().getComponent("REGISTERS");
        register.setText(String.format(Translator.translate("ASPRO_REGISTERS_QTY"),nbRegisters));
                    
       	// Mise à jour du nombre de profils communs
        JLabel commons = (JLabel) getMask().getComponent("COMMONS");
        commons.setText(String.format(Translator.translate("ASPRO_PARAMETERS_QTY"),nbCommons));   
    }
}
