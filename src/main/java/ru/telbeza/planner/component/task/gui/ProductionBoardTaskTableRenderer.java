/*
 * Renders production-board task table cells by model column. Column 0 shows a run icon when the
 * model reports a submit job for the row's column-1 value. Column 1 shows only the last path
 * segment as an HTML link. Column 2 colours semicolon-ended status tokens by prefix. Selected and
 * unselected rows differ only in column 0: a selected row without a submit job keeps the label's
 * current icon instead of clearing it.
 */
package ru.telbeza.planner.component.task.gui;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import ru.telbeza.planner.component.task.model.ProductionBoardTaskModel;
import ru.telbeza.toolkit.gui.sortfiltertable.ColorTableRenderer;

public class ProductionBoardTaskTableRenderer extends ColorTableRenderer {
	/**
	 * Model queried, per column-0 cell, for whether a submit job exists.
	 */
	ProductionBoardTaskModel _model = null;
	
	public ProductionBoardTaskTableRenderer(ProductionBoardTaskModel model) {
		_model = model;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object data,
			boolean isSelected, boolean hasFocus, final int row, final int column) {
	// Both stripe colours are white, so rows are not alternated.
	setColorEvenRows(Color.WHITE);
	setColorOddRows(Color.WHITE);
	try{

	setEnabled((table == null) || table.isEnabled());
	JLabel component = (JLabel) super.getTableCellRendererComponent(table, data,
			isSelected, hasFocus, row, column);
	// The view column is mapped to the model index so each branch stays tied to its data column
	// when columns are reordered.
	int columnModel = table.convertColumnIndexToModel(column);
	
 	if (!isSelected) {

		if (columnModel == 0) 
		{
			
				
			// The key is the row's value at view column 1 as returned by the table, cast to
			// String.
			boolean submit = _model.hasSubmitJobForModel((String)table.getValueAt(row, 1));
			if(submit){
				final URL image = ClassLoader.getSystemResource("images/run.png");
				component.setIcon(new ImageIcon(image));
			}
			else 
				component.setIcon(null);
		}
		else if(columnModel == 1)
		{
			String value=(String)data;
			value = setHTMLPath(value);

			component.setText(value);
			component.setIcon(null);
		}
		else if(columnModel == 2)
		{
			String value=(String)data;
			value = setHTMLColors(value);
				
			component.setText(value);
			component.setIcon(null);
		}
		else
			component.setIcon(null);

	} else {
		if (columnModel == 0) 
		{	
			
			boolean submit = _model.hasSubmitJobForModel((String)table.getValueAt(row, 1));
			if(submit)
			{
				final URL image = ClassLoader.getSystemResource("images/run.png");
				component.setIcon(new ImageIcon(image));
			}
		}
		else if(columnModel == 1)
		{
			String value=(String)data;
			value = setHTMLPath(value);
			component.setText(value);
			component.setIcon(null);
		}
		else if(columnModel == 2)
		{
			String value=(String)data;
			value = setHTMLColors(value);
				
			component.setText(value);
			component.setIcon(null);
		}
		else
			component.setIcon(null);
		}
		// This renderer is returned itself rather than the label; any exception while rendering
		// also returns the renderer.
		return this;
	}
	catch(Exception e)
	{
		return this;
	}
}

/**
 * Keeps the text after the last '/' inside an HTML anchor: "/a/b/job.txt" shows "job.txt"; without
 * any '/' the whole string is used.
 */
public static String setHTMLPath(String path)
{
	String name="";
	int n=path.lastIndexOf("/");
	if(n!=-1){
		name="<html><a href =>";
		name += path.substring(n+1);
		name += "</a></html>";
	}
	else {
		name="<html><a href =>";
		name += path;
		name += "</a></html>";
	}
	return name;
}
/**
 * Walks val in tokens that end with ';' and keeps each semicolon; text after the last ';' is
 * dropped, and input with no ';' gives "<html></html>". Prefix Err_ is red, Ok_ blue, Sub_ black,
 * anything else uncoloured. A font tag is written only when the colour changes, and any tag after
 * the first is preceded by </font>. "Ok_a;Ok_b;Err_c;" gives "<html><font color=#0000FF>Ok_a;
 * Ok_b;  </font><font color=#FF0000>Err_c;  </html>".
 */
public static String setHTMLColors(String val)
{
	int p=0,k;

	k=val.indexOf(";",p);
	String value="<html>";
	String d,font="",font_color="",font_color_old="";
	boolean first=true;
	while(k!=-1)
	{
		d=val.substring(p,k+1).trim();
		if(d.startsWith("Err_"))
			font_color="<font color=#FF0000>";
		else if(d.startsWith("Ok_"))
			font_color="<font color=#0000FF>";
		else if(d.startsWith("Sub_"))
			font_color="<font color=#000000>";
		else
			font_color="";
		if(font_color_old.equals(font_color))
			font="";
		else{
			if(first){
				font=font_color;
				first=false;
			}
			else
				font="</font>"+font_color;
		}
		value+=font+d+"  ";
		
		p=k+1;
		k=val.indexOf(";",p);
		
		font_color_old=font_color;
	}
	value+="</html>";
	return value;
}
}
