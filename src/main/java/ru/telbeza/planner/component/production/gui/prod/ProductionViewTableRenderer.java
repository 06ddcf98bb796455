/*
 * Draws the cells of the production table, picking each cell's text and colors from its displayed
 * column name. Date columns are printed as formatted timestamps. Job and list paths become
 * link-styled HTML showing only the last path segment, while marker words are translated.
 * Execution statuses get colors by category. Selected cells get the same text conversions but no
 * custom colors. Any exception while rendering is printed and the renderer is still returned.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Color;
import java.awt.Component;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;

import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.production.view.ProductionViewTableModel;
import ru.telbeza.toolkit.gui.sortfiltertable.ColorTableRenderer;
import ru.telbeza.utils.Translator;

public class ProductionViewTableRenderer extends ColorTableRenderer {

	/**
	 * @uml.property  name="firstRegColor"
	 */
	private Color firstRegColor = Color.WHITE;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object data, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// Configure the component with the specified value
		try {
		
		setEnabled(table == null || table.isEnabled());
		// The base text comes from the superclass's no-color variant, and this method sets the
		// colors itself.
		JLabel component = (JLabel)(super.getTableCellRendererComponentNoColor(table,data,isSelected,hasFocus,row,col));
		
		// The model index is used only in the 17-column check below.
		int columnModel = table.convertColumnIndexToModel(col);
		table.convertRowIndexToModel(row);
		
		String columnName = table.getColumnName(col);
		
		Color Col_background = Color.WHITE;
		Color Col_foreground = Color.BLACK;
			if (!isSelected) {
				
				// Clearing both colors stops an unselected cell from keeping another cell's
				// colors; in AWT a null color makes the label fall back to its parent's color.
				component.setForeground(null);
				component.setBackground(null);
				
				// Run number, job number and the four date columns keep the cleared colors; the
				// date columns also return early.
				if(columnName.equals(ProductionViewTableModel.RUN) || columnName.equals(ProductionViewTableModel.JOB_NB) || 
						columnName.equals(ProductionViewTableModel.START_JOB) || columnName.equals(ProductionViewTableModel.END_JOB) ||
						columnName.equals(ProductionViewTableModel.START_LST) || columnName.equals(ProductionViewTableModel.END_LST)){
					
					if(columnName.equals(ProductionViewTableModel.START_JOB) || columnName.equals(ProductionViewTableModel.END_JOB) ||
							columnName.equals(ProductionViewTableModel.START_LST) || columnName.equals(ProductionViewTableModel.END_LST)) {

						Timestamp t = (Timestamp) data;
						
						if (data!=null){
						// Timestamps are shown as yyyy-MM-dd HH:mm:ss; a null value keeps the
						// superclass text.
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
						component.setText(date);	
						}
						
						return this;
					}
					
				} else {
					
					if(columnName.equals(ProductionViewTableModel.JOB)) {
						Col_background = null;
						Col_foreground = null;
						
						if(data != null) {
							String val = (String) data;
							// Any value other than the "no job" marker is treated as a path, shown
							// as a link of its last segment in dark blue.
							if(!val.equals("no job")){
								val = setHTMLForPath(val);
								Col_foreground = new Color(36, 67, 96);
							} else {
								val = Translator.translate(val);
							}
							
							component.setText(val);
								
							
						}
					} else if(columnName.equals(ProductionViewTableModel.LIST)) {
						Col_background = null;
						Col_foreground = null;
						
						if(data != null) {
							String val = (String) data;
							
							// The "wait" and "no list" markers are translated; anything else is
							// treated as a path.
							if(!val.equals("wait") && !val.equals("no list"))
								val = setHTMLForPath(val);
							else 
								val = Translator.translate(val);
							
							component.setForeground(null);
							component.setBackground(null);
							
							component.setText(val);
								
						}
					} else if(columnModel == 0 && table.getColumnCount() == 17) {
						
						Col_background = null;
					} else if(columnName.equals(ProductionViewTableModel.EXECUTION_TIME)){
						
						Col_background = null;
						Col_foreground = null;
					} else if(columnName.equals(ProductionViewTableModel.EXEC)){
						Col_background = null;
						Col_foreground = null;
						
						String value = (String) data;
						if(value!=null) {
							
							// The error test comes first, so a value beginning with "Err" is red
							// even if it would match a later branch; each status is matched both
							// raw and in its translated form.
							if(value.startsWith("Err") || JobData.errStatusList.contains(value)) {
								Col_foreground = Color.RED;
								Col_background = null;
								} else if(value.equals("Ok_Exec") || value.equals(Translator.translate("STATUS_OK_EXEC")) ) {
									// An alpha of 26 out of 255 gives roughly a 10% green tint
									// over whatever lies beneath.
									Col_background = new Color(58, 159, 2, 26);
								} else if(value.equals("Sub") || value.equals("Sub_auto") || JobData.submittedStatusList.contains(value)) {
									Col_background = new Color(248, 231, 3, 26);
									Col_foreground = Color.BLACK;
									// Auto-submitted jobs get green text on the yellow tint; other
									// submitted statuses stay black.
									if(value.equals("Sub_auto") || value.equals(Translator.translate("STATUS_SUB_AUTO")))
										Col_foreground = new Color(43, 107, 4);
								} else if(value.equals("OK_anal") || value.equals(Translator.translate("STATUS_OK_ANAL"))) {
									Col_foreground = new Color(43, 107, 4);
								} else if(value.equals("lost_u") || value.equals("lost_a") ||  value.equals(Translator.translate("STATUS_LOST_A")) || value.equals(Translator.translate("STATUS_LOST_U"))) {
									Col_foreground = new Color(134, 134, 134);
								} else if(value.equals("ALIVE") || value.equals(Translator.translate("ALIVE"))) {
									Col_background = new Color(95, 231, 226);
								}
							
							String val = Translator.translate(value);
							
							component.setText(val);
							
						}
					} else {
						Col_background = null;
						Col_foreground = null;
					}
							// Applies the colors chosen above; null for both leaves the label's
							// fallback colors.
							component.setBackground(Col_background);
							component.setForeground(Col_foreground);
				}
				
				
			} else {
				
				// A selected cell gets the same text conversions but no custom colors, so the
				// superclass's selection colors remain.
				if(columnName.equals(ProductionViewTableModel.JOB)){
					if(data != null) {
						String val = (String) data;
						if(!val.equals("no job")){
							val = setHTMLForPath(val);
						} else {
							val = Translator.translate(val);
						}
						
						component.setText(val);
					}
								
				} else if(columnName.equals(ProductionViewTableModel.LIST)) {
					if(data != null) {
						String val = (String) data;
						
						if(!val.equals("wait") && !val.equals("no list"))
							val = setHTMLForPath(val);
						else 
							val = Translator.translate(val);
						
						component.setText(val);
					}
				} else {
					
					
					// Any other non-Timestamp value is cast to String and translated; a value of
					// another type throws ClassCastException, which the catch below handles.
					if(data!=null && !(data instanceof Timestamp)) {
						String val = (String) data;
						val = Translator.translate(val);
						component.setText(val);
					}
					
					if(data instanceof Timestamp && data!=null) {
						
						Timestamp t = (Timestamp) data;
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
						component.setText(date);
					}
					
				}
					
					
			}
			// Returns the renderer if rendering throws too, after printing the stack trace.
			return this;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this;
		
	}



	/**
	 * Converts the fullpath string to the html string with the link.
	 */
	
	public static String setHTMLForPath(String path) {
		// Example: "/jobs/daily/run.job" becomes "<html><a href =>run.job</a></html>"; without a
		// slash the whole string is wrapped, and a trailing slash yields empty link text.
		int n;
		String name = "";
		n = path.lastIndexOf("/");
		
		if(n!=-1 ){
			name = "<html><a href =>";
			name += path.substring(n + 1) + "</a></html>";
		} else {
			name = "<html><a href =>";
			name += path + "</a></html>";
		}
		
		
		return name;
	}
	
	/**
	 * Returns the string of job without path.
	 */
	
	public static String setValueForJob(String path) {
		int n;
		// Example: "a/b/c" returns "c"; a string with no slash is returned unchanged.
		n = path.lastIndexOf("/");
		
		if(n!=-1 ){
			path = path.substring(n + 1);
		}
		
		return path;
	}
	

	/**
	 * @uml.property  name="firstRegColor"
	 */
	public Color getFirstRegColor() {
		return firstRegColor;
	}



	/**
	 * @uml.property  name="firstRegColor"
	 */
	public void setFirstRegColor(Color colorProfiles) {
		// A null color is ignored, so the previous color stays.
		if(colorProfiles!=null)
			this.firstRegColor = colorProfiles;
	}

}
