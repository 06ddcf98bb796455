/*
 * Builds a grid of per-process controls for defining tape limits and shows it in the mask's root
 * dialog. For each process name the controller supplies, initView adds one row to MAIN_PANEL: a
 * name label, a colour button, a "Draw" checkbox and a "Draw Lines" checkbox. It also registers
 * controller actions for each control by the control's name. The four vectors are parallel: index
 * n in each belongs to row n. showView calls initFrame before the dialog appears, and initFrame
 * reads the checkbox vector that initView fills.
 */
package ru.telbeza.planner.component.aspro.views;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.planner.component.aspro.controllers.TapesLimitDefController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.production.gui.tapes.TapesLimitDefGUI;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.utils.Translator;

/**
 * TAPES LIMITS DEFINITION VIEW 
 */
public class TapesLimitDefView extends GDView
{
    // *------------------------------------------------------------------------* 
    // Attributs  
    
    /**
     * Les labels des processus
     */
    private Vector<JLabel> labels_ = null;
    
    /**
     * Les boutons de couleurs
     */
    private Vector<JButton> buttons_ = null;
    
    /**
     * Les CheckBox de procédés
     */
    private Vector<JCheckBox> checkBoxesProc_ = null;
    
    /**
     * Les CheckBox de lignes
     */
    private Vector<JCheckBox> checkBoxesLines_ = null;
    
	/**
	 * Une liste de couleurs de référence 
	 */
	private ArrayList colorRefList_ = null;
    
    
    // *------------------------------------------------------------------------* 
    // Méthodes 
    
    /**
     * Constructeur
     */
    public TapesLimitDefView(AsproModel model,String maskName)
    {
        super(model,maskName);
        
        // Initialisation
        labels_          = new Vector<JLabel>();
        // Created empty here and filled only by initView, so the getters return empty vectors
        // until initView has run.
        buttons_         = new Vector<JButton>();
        checkBoxesProc_  = new Vector<JCheckBox>();
        checkBoxesLines_ = new Vector<JCheckBox>();
    }
    
    /**
     * Prepares the dialog just before it is displayed: ticks the first process checkbox, sets the
     * translated title and packs the window.
     */
    private void initFrame()
    {
        // Coche la premiere case
        JCheckBox box = checkBoxesProc_.get(0);
        box.setSelected(true);
        
        TapesLimitDefGUI gui = (TapesLimitDefGUI) getMask().getRootComponent();
        gui.setTitle(Translator.translate("LIMITS_DEFINITION"));
        gui.pack();      
        
        // Active le draw de la première case
        TapesLimitDefController ctrl = (TapesLimitDefController) getDefaultController();
        // Calls the controller's process-checkbox handler directly with a null event, right after
        // the first box was ticked, so the controller sees that box as selected.
        ctrl.jCheckBoxProcActionPerformed(null);    
    }
    
    @Override
    public void showView()
    {
        // initFrame runs before the parent shows the view, so the first box is ticked and the
        // window is sized before it appears.
        initFrame();      
        super.showView();
    }
    
	/**
	 * Initialize la vue
	 */
	@Override
	protected void initView()
	{  
	    TapesLimitDefController ctrl = (TapesLimitDefController) getDefaultController();
        // Processes come from a LinkedHashMap, so its key set is iterated in insertion order and
        // the rows keep the order the controller built.
        LinkedHashMap processNames = ctrl.getProcessNames();
        GridBagConstraints gridBagConstraints = null;
        
        // Récupère le panneau principal
        JPanel mainPanel = (JPanel) getMask().getComponent("MAIN_PANEL");
        // Clears the panel's earlier children before the rows are rebuilt.
        mainPanel.removeAll();
        
        colorRefList_ = ctrl.getColorRefList();
                
        Set processSetSet = processNames.keySet();
        Iterator itProcs = processSetSet.iterator();
        // compt is the row index: it sets gridy for all four controls in the row, the name
        // suffixes and the colour choice.
        int compt = 0;
        while(itProcs.hasNext())
        {            
			String processName = (String) itProcs.next();
			
			// Label du processus
			gridBagConstraints = new GridBagConstraints();
			// Grid columns are fixed per row: 0 is the label, 1 the colour button, 2 "Draw" and 3
			// "Draw Lines".
			gridBagConstraints.gridx = 0; 
			gridBagConstraints.gridy = compt;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1;
			
			// Only the first row gets a larger top inset, which sets it apart from the panel edge;
			// later rows use small uniform gaps.
			if(compt==0)
			    gridBagConstraints.insets = new Insets(12, 5, 0, 5);
			else
			    gridBagConstraints.insets = new Insets(4,5,0,5);

			JLabel label = new JLabel();
			label.setText(processName);
			mainPanel.add(label,gridBagConstraints);
			labels_.add(label);
        			
			// Bouton de couleur
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = compt;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			
			if(compt==0)  
                gridBagConstraints.insets = new Insets(7,0,10,0);
			else
			    gridBagConstraints.insets = new Insets(0,0,10,0);
			
			JButton jButton = new JButton();
            // The numeric suffix equals the row's index in the vectors, so a control found by name
            // maps back to its row.
            String buttonName = "COLOR_BUTTON_" + compt;
			jButton.setName(buttonName);
			jButton.setText("Color");
			// Colours repeat in a cycle over the reference list. With three colours, row 4 gives 4
			// % 3 = 1 and takes the second colour. An empty colour list would make this modulo
			// throw ArithmeticException.
			int reste = compt%colorRefList_.size();
            Color buttonColor = (Color) colorRefList_.get(reste);
            jButton.setBackground(buttonColor);
			mainPanel.add(jButton,gridBagConstraints);
			
			// Ajout de l'action 
			ctrl.addTargetAction(getMask().getName(),buttonName,ActionListener.class,"color_ActionPerformed");
			
			buttons_.add(jButton);

			// Case à cocher des procésses
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = compt;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

			if(compt==0)
                gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			else
			    gridBagConstraints.insets = new Insets(5, 10, 5, 5);
			
			JCheckBox jCheckBoxProc = new JCheckBox();
			jCheckBoxProc.setText("Draw");
			jCheckBoxProc.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jCheckBoxProc.setMargin(new Insets(0, 0, 0, 0));
			mainPanel.add(jCheckBoxProc,gridBagConstraints);
            // The same row-index naming is used here and for the line checkbox: CBOX_PROC_n and
            // CBOX_LINE_n.
            String cboxProcName = "CBOX_PROC_" + compt;
			jCheckBoxProc.setName(cboxProcName);
            
            // Ajout de l'action 
            ctrl.addTargetAction(getMask().getName(),cboxProcName,ActionListener.class,"jCheckBoxProcActionPerformed");
			
            checkBoxesProc_.add(jCheckBoxProc);
            
			// Case à cocher des lignes
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = compt;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

            if(compt==0)
                gridBagConstraints.insets = new Insets(10,0,10,10);
			else
			    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
			
			JCheckBox jCheckBoxLines = new JCheckBox();
			jCheckBoxLines.setText("Draw Lines");
			jCheckBoxLines.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jCheckBoxLines.setMargin(new Insets(0, 0, 0, 0));
			mainPanel.add(jCheckBoxLines,gridBagConstraints);
            String cboxLinesName = "CBOX_LINE_" + compt;
			jCheckBoxLines.setName(cboxLinesName);
			
            // Ajout de l'action 
            ctrl.addTargetAction(getMask().getName(),cboxLinesName,ActionListener.class,"jCheckBoxLinesActionPerformed");
			
			checkBoxesLines_.add(jCheckBoxLines);
            compt++;
        }
	
	}

    // *------------------------------------------------------------------------* 
    // Getters & Setters 
	
	/**
	 * Getter de l'attribut checkBoxesLines_
	 */
    public Vector getCheckBoxesLines() {
        // Returns the field itself, so callers share the vector that initView fills.
        return checkBoxesLines_;
    }
	
	/**
	 * Getter de l'attribut checkBoxesProc_
	 */
    public Vector getCheckBoxesProc() {
        return checkBoxesProc_;
    }
    
    /**
     * Getter de l'attribut labels_
     */
    public Vector getLabels() {
        return labels_;
    }
    
    /**
     * Getter de l'attribut buttons_
     */
    public Vector getButtons() {
        return buttons_;
    }
}
