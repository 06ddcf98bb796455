/*
 * Shows one profile's register values for the model's ASPRO table in a dialog holding a
 * spreadsheet with sort and toolbar plugins, and writes single values back through the model.
 * initView must run first: it registers a uniquely named mask, builds the table model and
 * spreadsheet that updateView later replaces, and shows the dialog. setData is the write path. It
 * refuses when another user holds the profile lock and checks R1 values with the model. It then
 * wraps the insert, update or delete in lockValues and unlockValues. hideView removes the mask
 * from MaskManager.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.filter.Filter;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.planner.component.production.gui.prod.ProfileRegisterGUI;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class ProfileRegisterView extends GDView {
	private static final Logger logger = Logger.getLogger(ProfileRegisterView.class);
	
	private Mask                      _mask;
	
	/**
	 * Shared by all instances of this class and appended to the mask name, so each dialog
	 * registers under its own name, such as PROFILE_REGISTER_MASK1 and then
	 * PROFILE_REGISTER_MASK2.
	 */
	private static int _count = 1;
	
	private Mask _parentMask;
	
	private ProductionBoardModel _model;
	
	private SpreadSheet sps;
	
	/**
	 * Recreated by updateView and passed to sps; it is built with this view as an argument.
	 */
	private ProfileRegisterTableModel modelProfileRegister_ = null;
	private Color _lastColor;
	public Color getRowColor()
	{
		return _lastColor;
	}

	public ProfileRegisterView(ProductionBoardModel model, Mask parentMask,Profil profile) {
		super(model, null);
		
		_model = model;
		_parentMask = parentMask;
		_profile = profile;
	}
	
	/**
	 * Registers the mask class and fetches the mask under the same name, which is why the counter
	 * is only incremented after both calls.
	 */
	private void initMask(String maskName, Class maskClass) {
		MaskManager.instance().register(maskName+_count, maskClass);
		setMask(MaskManager.instance().get(maskName+_count));
		_count++;
	}

	@Override
	public void initView() {

		initMask("PROFILE_REGISTER_MASK", ProfileRegisterGUI.class);

        /* initialize base variables of mask */
		JLabel label = (JLabel) getMask().getComponent("ASPRO_TABLE_NAME_LABEL");
		JPanel panelTitle = (JPanel)getMask().getComponent("PANEL_TITLE");

		
		
		label.setText(Translator.translate("ASPRO_TABLE") + " : "+_model.getTableName());
		label = (JLabel) getMask().getComponent("PROFILE_NAME_LABEL");
		label.setText(Translator.translate("PROFILE") + " : "+_profile.getName());
		
		// The mask's root component is used as a JDialog; the spreadsheet, its plugins and the
		// title panel all attach to it.
		JDialog dial = (JDialog) getMask().getRootComponent();
		
		modelProfileRegister_ = new ProfileRegisterTableModel(_model, _profile, this);

		sps = new SpreadSheet(dial, modelProfileRegister_);
		sps.setVisible(true);

		Sort sortPlugin = new Sort(dial,
				sps.getTableModel(), sps.getAccessor());
		sps.registerPlugin(sortPlugin,
				SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN,false);

		new Filter(dial, sps.getTableModel(),
				sps.getAccessor());
		
		sps.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
		sps.setSelectionAllowed(true, false);

		sps.getConfig().setHelpButton(false);

		sps.getController().checkEnable();

		// Creation of the toolbar plugin
		StandardToolbar toolbarPlugin = new StandardToolbar(dial,
				sps.getTableModel(), sps.getAccessor());

		toolbarPlugin.getConfig().setCutOption(false);
		toolbarPlugin.getConfig().setRowColorOption(false);

		sps.registerPlugin(toolbarPlugin,
				SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN,true);
		
		dial.getContentPane().add(panelTitle, BorderLayout.NORTH);
		dial.getContentPane().add(sps.getGUI(),BorderLayout.CENTER);

		dial.setTitle(Translator.translate("PROFILE") + " : "+_profile.getName());
		// pack runs before setLocationRelativeTo so the dialog's final size is known when it is
		// placed relative to the parent mask's window.
		dial.pack();
		dial.setLocationRelativeTo((Component) _parentMask.getRootComponent());
		getMask().show();
	}

	@Override
	public void updateView() {
		// Needs initView to have run, since sps is only created there; the spreadsheet keeps its
		// plugins and receives a fresh model.
		modelProfileRegister_ = new ProfileRegisterTableModel(_model, _profile, this);
		sps.updateModel(modelProfileRegister_);
	}

	@Override
	public void hideView() {
		super.hideView();
		MaskManager.instance().removeMask(getMask().getName());
	}

	public void setData(Object value, int rindex, int cindex) {
		
		// rindex indexes the ASPRO register list directly, so table rows and registers must stay
		// in the same order.
		List<Register> registers = _model.getAsproRegisters();
		Register register = registers.get(rindex);
		
		String name = register.getName();
		String lock = _model.getProfileLock(_profile);
		
		// A lock held by another user blocks the edit; a null or empty lock, or one held by the
		// current user, lets it through.
		if (lock != null && !lock.equals("") && !lock.equals(_model.getContext().getUser())) 
		{
			JOptionPane.showMessageDialog((Component) getMask().getRootComponent(),
	    			String.format(Translator.translate("PROFILE_LOCKED_ERROR_MSG"), lock),
	    			Translator.translate("INFORMATION"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			// Values for register R1 are validated first; any answer other than the exact string
			// Ok is shown to the user and nothing is written.
			if (name.equals("R1")) {
				String message = _model.checkFirstRegistry((String) value, _profile);
				if (!message.equals("Ok")) {
					JOptionPane.showMessageDialog((Component) getMask().getRootComponent(),
			    			message,
			    			Translator.translate("INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				} 
			}
		    ArrayList<Profil> lockProfiles=new ArrayList<Profil>();
		    lockProfiles.add(_profile);
		    // The profile is locked around the write and unlocked afterwards, even when the write
		    // throws.
		    _model.lockValues(lockProfiles);
		    try {
		
			GValue val = _model.getTableValue(_profile, register);
			// An existing value is overwritten; an empty string deletes the stored value instead
			// of saving it empty.
			if (val != null) {
				val.setValue((String) value);
				if (value.equals("")) {
					_model.deleteTable(val);
				} else {
					_model.updateTable(val);
				}
			} else {
				// With no stored value yet, a new one is built from the profile, register and
				// current table identifiers and inserted.
				GValue valInsert = new GValue();
				valInsert.setIdent_profile(_profile.getIdent_profile());
				valInsert.setIdent_register(register.getIdent_register());
				valInsert.setValue((String) value);
				valInsert.setIdent_table(_model.getTable().getIdent_table());
				_model.insertTable(valInsert);
			}
		    } finally {
		    	_model.unlockValues(lockProfiles);
		    }
		}
	}

	private Profil _profile = null;
}
