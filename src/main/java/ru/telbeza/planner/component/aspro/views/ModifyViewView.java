package ru.telbeza.planner.component.aspro.views;

import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;

import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Register;

/**
 * Vue de la modification de vues
 */
public class ModifyViewView extends AddViewView
{
    // *------------------------------------------------------------------------* 
    // Attributs 
	
    /**
     * Le nom de la vue à modifier
     */
    protected String viewName_ = "";
    
    // *------------------------------------------------------------------------* 
    // Méthode

    /**
     * Constructeur
     * @param model le model
     * @param viewName Le nom de la vue à modifier
     * @param maskName le nom du masque
     */
    public ModifyViewView(AsproModel model,String viewName,String maskName)
    {
        super(model,maskName);
        viewName_ = viewName;
    }

    /**
     * Initialise la vue
     */
    @Override
    protected void initView()
    {
		// Parameters from the parent view must be set before initCols, which reads allCols_,
		// regName_ and allColsIndex_.
		List<AsproView> views = ((AsproModel)getModel()).getViews();
		initParameters(views);

        // Mise à jour des listes de champs
        initCols();

        JTextField title = (JTextField) getMask().getComponent("TITLE_TEXT");
        title.setText(viewName_);
    }

    /**
     * Met à jour les listes des champs disponibles et des champs inclus dans la vue. 
     */
    protected void initCols()
    {
		// Récupère les champs inclus dans la vue
        List<Register>  colsSelected = ((AsproModel)getModel()).getColsName(viewName_);

		// Raw Vectors because JList.setListData takes a Vector of display strings.
		Vector selectedData = new Vector();
		Vector allData = new Vector();

		// Les champs de base
		for(int i = 0; i<allCols_.length; i++)
        {
		    String colName = allCols_[i];
            allData.add(colName);
		}

		// Mise à jour des listes
		JList allColsList = (JList) getMask().getComponent("ALL_COL_LIST");
		JList selectedColsList = (JList) getMask().getComponent("SELECTED_COL_LIST");

		// A null list of selected columns leaves every column in the available list.
		for(int i = 0; colsSelected != null && i<colsSelected.size(); i++)
        {
            String col =  colsSelected.get(i).getName();
            String name = regName_.get(col);
            // The label must match the "column : name" format used for allCols_ and allColsIndex_,
            // or the remove finds nothing and the index lookup returns null.
            String refName = col+" : "+name;
			// Moving the entry keeps each column in exactly one of the two lists.
			allData.remove(refName);
			selectedData.add(refName);

            Integer index = allColsIndex_.get(refName);
            // The original position is remembered so the column can go back to its place when
            // deselected.
            selectedColsIndex_.put(refName,index);
		}

		allColsList.setListData(allData);
		selectedColsList.setListData(selectedData);
    }

}
