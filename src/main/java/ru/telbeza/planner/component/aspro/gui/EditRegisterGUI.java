/*
 * Builds a dialog with the help button hidden and one empty, named label in a left-aligned flow
 * panel at the top.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class EditRegisterGUI extends GenericDialog {

	public EditRegisterGUI() {
		// The cast selects the base constructor that takes a Dialog owner, since a bare null would
		// fit both the Dialog and the Frame overloads; only this constructor sets the window icon.
		super((Dialog) null, Translator.translate("ASPRO_EDIT_REGISTER"), false);
		this.setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
		initComponents();
	}

	public EditRegisterGUI(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		initComponents();
	}

	public void initComponents() {
		this.getHelpButton().setVisible(false);
		
		JPanel panel_title = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panel_title.setName("PANEL_TITLE");
		
		JLabel aspro_table_name = new JLabel();
		aspro_table_name.setName("ASPRO_TABLE_NAME_LABEL");
		
		this.setNorthComponent(panel_title);
		panel_title.add(aspro_table_name);
		
	    
	}

}
