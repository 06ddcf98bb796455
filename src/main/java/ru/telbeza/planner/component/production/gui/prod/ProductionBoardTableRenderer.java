/*
 * Colours and decorates the cells of the production board table, one row per profile. Each cell
 * maps its view row through the table model's getIndexRVAt to pick a profile from the board
 * model's profile list. Column 0 highlights the "user.name" text and shows a reload icon when the
 * board model reports a submitted job for that profile. Columns above 1 are shaded grey when the
 * process manager marks the profile non-applicable for step columnModel-2. Exceptions are logged,
 * and the component is returned as far as it had been configured.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.component.production.view.ProductionBoardTableModel;
import ru.telbeza.planner.data.Profil;

public class ProductionBoardTableRenderer extends DefaultTableCellRenderer {
	private static final Logger logger = Logger.getLogger(ProductionBoardTableRenderer.class);

	/**
	 * Supplies the profile list and the process manager queried for every cell.
	 */
	private ProductionBoardModel  model = null;
	private Color firstRegColor         = Color.WHITE;
	private Color colorNonApplicable    = Color.lightGray;
	
	private ImageIcon _runImage;

	public ProductionBoardTableRenderer(ProductionBoardModel model){
		this.model   = model;
		// Loaded once here and shared by every column-0 cell.
		URL image    = ClassLoader.getSystemResource("images/reload.png");
		_runImage    = new ImageIcon(image);
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object data,
									  	           final boolean isSelected, final boolean hasFocus,
									               final int row, final int column){
		
		try{
		
			// DefaultTableCellRenderer's setBackground also stores the colour it uses for
			// unselected cells. Clearing it first stops a grey set for an earlier cell from
			// carrying over, because super then falls back to the table background.
			setBackground(null);
			super.getTableCellRendererComponent(table, data, isSelected, hasFocus, row, column);
	
			setEnabled( table == null || table.isEnabled() );
	
			ProductionBoardTableModel modelTab = (ProductionBoardTableModel)table.getModel();
	
			// Converting to model order keeps the column rules fixed when the user reorders
			// columns.
			int columnModel = table.convertColumnIndexToModel(column);
			if(columnModel == 0){
	
				// The value is read with the view column, and only the exact text "user.name" gets
				// the highlight colour.
				if(table.getValueAt(row, column).equals("user.name"))
					setForeground(new Color(22,87,134));
				else
					setForeground(null);
				
				List<Profil> profiles = model.getAsproProfiles();
				// The view row is mapped through the table model before indexing the profile list.
				int rindex = modelTab.getIndexRVAt(row);
				Profil profile = profiles.get(rindex);		
				
				boolean submit = model.hasSubmitJob(profile);
				if(submit){
					setIcon(_runImage);
				}else{
					setIcon(null);
				}
				
			}else if(columnModel == 1){
				setIcon(null);
			}else if(columnModel > 1) {
	
				List<Profil> profiles = model.getAsproProfiles();
				int rindex = modelTab.getIndexRVAt(row);
				Profil profile = profiles.get(rindex);
							
				// Model column 2 corresponds to step 0, column 3 to step 1, and so on.
				if(model.getProcessManager().isProfileNonApplicable(profile, columnModel-2)){
						setForeground(null);
					    setBackground(colorNonApplicable);
				 }else{
					    setForeground(null);
				        setBackground(null); 
				 }
			
				setIcon(null);
			}else{		
				setBackground(null); 
				setForeground(null);
				setIcon(null);
			}		
		}catch(Exception ex){
			logger.error("getTableCellRendererComponent ", ex);
		}
		
		return this;
	}

	/**
	 * @return the colorNonApplicable
	 */
	public Color getColorNonApplicable() {
		return colorNonApplicable;
	}

	/**
	 * @param colorNonApplicable the colorNonApplicable to set
	 */
	public void setColorNonApplicable(Color colorNonApplicable) {
		// A null argument is ignored, so the current colour is kept.
		if(colorNonApplicable != null)
			this.colorNonApplicable = colorNonApplicable;
	}

	/**
	 * @return the firstRegColor
	 */
	public Color getFirstRegColor() {
		return firstRegColor;
	}

	/**
	 * @param colorProfiles the firstRegColor to set
	 */
	public void setFirstRegColor(Color colorProfiles) {
		if(colorProfiles != null)
			this.firstRegColor = colorProfiles;
	}
}
