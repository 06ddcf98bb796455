/*
 * Drives the dialog that creates a new ASPRO table of profiles or tapes under the parent of the
 * model's node. start resets the form and shows it. Combo, radio and key events go to the handler
 * methods, which show or hide the prefix, suffix and digit fields and, for the tape model or a
 * chosen .aspro file, run an AsproImporter that fills in the register count and register titles.
 * The titles and the file are kept in fields that the handlers share, so the model must be chosen
 * before OK for them to reach the table. doOk runs doApply, which checks the fields, settles on a
 * unique name through repeated prompts, builds the profile names and calls the model's
 * createTable, and the dialog closes only when this succeeds.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.io.aspro.AsproImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.NewTable;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.FileChooserImport;
import ru.telbeza.utils.Translator;

/**
 * Each handler below takes a Message and works on components looked up by name in the mask, so the
 * component names and the handler names used in addTargetActions must match the dialog definition
 * and the method names here.
 */
public class NewTableController extends SubController implements SubscriberI {
	/**
	 * Table type strings passed to the file chooser, the name unicity check and createTable;
	 * doApply picks one by comparing the combo selection with the translated labels.
	 */
	final String TYPE_TAPES = "tapes";
	final String TYPE_PROFILES = "profiles";
	private static final Logger LOGGER = Logger.getLogger(NewTableController.class);
	protected AsproModel _model = null;
	/**
	 * The .aspro file last chosen in radioModel or the tape model set in
	 * radioProfile/radioStandard. start resets it to null, and doApply checks it only when the
	 * ASPRO-model radio is selected.
	 */
	protected File file_ = null;
	/**
	 * Tape names are expected to have prefix length plus digit count equal to this value; for
	 * example, the prefix "AB" leaves 4 digits.
	 */
	private int tape_limit = 6; // standard ASPRO numeric value for tapes
	private String _parentMaskName = null;
	/**
	 * Register titles read from the header of the last imported file. They are replaced only when
	 * an import reports a positive header size, cleared when radioProfile switches away from
	 * tapes, and passed as they are to createTable.
	 */
	Vector<String> nameRegisters = new Vector<String>();
	/**
	 * Header size from the last successful import; when it is positive it is also written into
	 * TEXT_REGISTER.
	 */
	int nameRegistersSize = 0;

	/**
	 * The parent mask name goes to the superclass and is also kept so that doApply can find the
	 * parent mask and enable or disable its tape-limit button.
	 */
	public NewTableController(GDContext ctx, AsproModel model, String parentMaskName) {
		super(ctx, parentMaskName, NewTable.class);
		_model = model;
		_parentMaskName = parentMaskName;
	}

	@Override
	public void addTargetActions() {

		GenericDialog dialog = (GenericDialog) getMask().getRootComponent();

		addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
		addTargetAction(dialog.getCancelButton(), ActionListener.class, "doCancel");

		addTargetAction(dialog, WindowListener.class, "doClose");

		String maskName = getMaskName();

		addTargetAction(maskName, "ASPRO_TYPE_COMBO", ActionListener.class, "radioProfile"); 
		addTargetAction(maskName, "RADIO_AUTOMATIC", ActionListener.class, "radioAutomatic");
		addTargetAction(maskName, "RADIO_ASPRO_MODEL", ActionListener.class, "radioModel");
		addTargetAction(maskName, "RADIO_TAPE_MODEL", ActionListener.class, "radioStandard");
		addTargetAction(maskName, "RADIO_DIGIT", ActionListener.class, "radioDigit");
		// Edits to end, start and prefix recompute the digit count. The suffix field has no key
		// handler, so a suffix edit is only counted in the tape check at the next of these events.
		addTargetAction(maskName, "TEXT_END", KeyListener.class, "keyReleased");
		addTargetAction(maskName, "TEXT_START", KeyListener.class, "keyReleased");
		addTargetAction(maskName, "TEXT_PREFIX", KeyListener.class, "keyReleased");
	} // end addTargetActions

	@Override
	public String getRootMaskName() {
		return "NEW_ASPRO_TABLE_DIALOG";
	} // end getRootMaskName

	@Override
	public boolean start() {

		initIHM();

		file_ = null;

		Mask mask = getMask();
		Component comp = (Component) mask.getRootComponent();
		comp.setFocusable(true);
		mask.show();

		return true;

	} // end start

	@Override
	public void receive(Message message) {
	} // end receive

	/**
	 * Puts the form back in profile mode: the combo on its first entry, automatic mode selected,
	 * numeric fields at "1", text fields empty, prefix, suffix and digit controls hidden, and the
	 * first and last labels worded for profiles.
	 */
	protected void initIHM() {

		Mask mask = getMask();

		JRadioButton radioAuto = ((JRadioButton) mask.getComponent("RADIO_AUTOMATIC"));
		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));
		typeCombo.setSelectedIndex(0); // Profiles by default
		radioAuto.setSelected(true);

		JTextField textName = ((JTextField) mask.getComponent("TEXT_NAME"));
		JTextField textPrefix = ((JTextField) mask.getComponent("TEXT_PREFIX"));
		JTextField textSufix = ((JTextField) mask.getComponent("TEXT_SUFFIX"));
		JTextField textStart = ((JTextField) mask.getComponent("TEXT_START"));
		JTextField textEnd = ((JTextField) mask.getComponent("TEXT_END"));
		JTextField textIncr = ((JTextField) mask.getComponent("TEXT_INCR"));
		JTextField textFile = ((JTextField) mask.getComponent("TEXT_FILE"));
		JTextField textRegister = ((JTextField) mask.getComponent("TEXT_REGISTER"));
		JTextField textDigit = ((JTextField) mask.getComponent("TEXT_DIGIT"));
		JTextField textGroup = ((JTextField) mask.getComponent("TEXT_GROUP"));

		textName.setText("");
		textPrefix.setText("");
		textSufix.setText("");
		textStart.setText("1");
		textEnd.setText("1");
		textIncr.setText("1");
		textFile.setText("");
		textRegister.setText("1");
		textDigit.setText("1");
		textGroup.setText("1");

		// for profiles
		((JTextField) mask.getComponent("TEXT_PREFIX")).setVisible(false);
		((JLabel) mask.getComponent("LABEL_PREFIX")).setVisible(false);
		((JTextField) mask.getComponent("TEXT_SUFFIX")).setVisible(false);
		((JLabel) mask.getComponent("LABEL_SUFFIX")).setVisible(false);
		((JCheckBox) mask.getComponent("RADIO_DIGIT")).setVisible(false);
		((JTextField) mask.getComponent("TEXT_DIGIT")).setVisible(false);
		((JLabel) mask.getComponent("LABEL_FIRST_VALUE")).setText(Translator.translate("ASPRO_FIRST_PROFILE"));
		((JLabel) mask.getComponent("LABEL_LAST_VALUE")).setText(Translator.translate("ASPRO_LAST_PROFILE"));

	} // end initIHM

	/**
	 * Runs when the type combo changes. The first block only adjusts which fields are visible and
	 * the label wording. The second block handles tapes: it selects the standard tape model and
	 * imports it to get the register titles. Any other type goes back to automatic mode with one
	 * register and no titles.
	 */
	public void radioProfile(Message message) {

		Mask mask = getMask();

		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));
		JRadioButton radio = ((JRadioButton) mask.getComponent("RADIO_TAPE_MODEL"));
		JTextField textPrefix = ((JTextField) mask.getComponent("TEXT_PREFIX"));
		JTextField textDigit = ((JTextField) mask.getComponent("TEXT_DIGIT"));

		JRadioButton asproModelRadio = ((JRadioButton) mask.getComponent("RADIO_ASPRO_MODEL"));
		JRadioButton tapeModelRadio = ((JRadioButton) mask.getComponent("RADIO_TAPE_MODEL"));
		JRadioButton automaticRadio = ((JRadioButton) mask.getComponent("RADIO_AUTOMATIC"));
		JLabel label_file = ((JLabel) mask.getComponent("LABEL_FILE"));
		JTextField text_file = ((JTextField) mask.getComponent("TEXT_FILE"));

		JTextField text_registers = ((JTextField) mask.getComponent("TEXT_REGISTER"));

		if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_PROFILES")) {
			// Profiles without any modification
			((JTextField) mask.getComponent("TEXT_PREFIX")).setVisible(false);
			((JLabel) mask.getComponent("LABEL_PREFIX")).setVisible(false);
			((JTextField) mask.getComponent("TEXT_SUFFIX")).setVisible(false);
			((JLabel) mask.getComponent("LABEL_SUFFIX")).setVisible(false);
			((JCheckBox) mask.getComponent("RADIO_DIGIT")).setVisible(false);
			((JTextField) mask.getComponent("TEXT_DIGIT")).setVisible(false);
			((JLabel) mask.getComponent("LABEL_FIRST_VALUE")).setText(Translator.translate("ASPRO_FIRST_PROFILE"));
			((JLabel) mask.getComponent("LABEL_LAST_VALUE")).setText(Translator.translate("ASPRO_LAST_PROFILE"));
		} else {

			((JTextField) mask.getComponent("TEXT_PREFIX")).setVisible(true);
			((JLabel) mask.getComponent("LABEL_PREFIX")).setVisible(true);
			((JTextField) mask.getComponent("TEXT_SUFFIX")).setVisible(true);
			((JLabel) mask.getComponent("LABEL_SUFFIX")).setVisible(true);
			((JCheckBox) mask.getComponent("RADIO_DIGIT")).setVisible(true);
			((JTextField) mask.getComponent("TEXT_DIGIT")).setVisible(true);
			((JLabel) mask.getComponent("LABEL_FIRST_VALUE")).setText(Translator.translate("ASPRO_FIRST_VALUE"));
			((JLabel) mask.getComponent("LABEL_LAST_VALUE")).setText(Translator.translate("ASPRO_LAST_VALUE"));
		}

		// The tape model is found under the directory given by the APPLIDISTRIB system property.
		// If it is missing or unreadable, the user is warned and the dialog goes back to automatic
		// mode without importing.
		if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_TAPES")) {

			radio.setVisible(true);
			// The digit count fills whatever the prefix leaves of tape_limit: an empty prefix
			// gives 6 and "T" gives 5. A prefix longer than 6 gives a negative count.
			int nbdig = tape_limit - textPrefix.getText().length();
			textDigit.setText("" + nbdig);


			tapeModelRadio.setSelected(true);
			tapeModelRadio.setVisible(true);
			tapeModelRadio.setSelected(true);

			String fname = "tape_model";
			String model = System.getProperty("APPLIDISTRIB") + File.separator + "tape_model.aspro";
			// file_ keeps this path even when the checks below fail and the method returns early.
			file_ = new File(model);
			try {
				if (!file_.exists() || !file_.canRead()) {
					JOptionPane.showMessageDialog((JDialog) mask.getRootComponent(), Translator
									.translate("MODEL_TAPE_FILE_DOESNT_EXIST_OR_CANT_BE_READ")
									+ " : \n" + model, Translator.translate("WARNING"),
									JOptionPane.WARNING_MESSAGE);
					fname = "";
					tapeModelRadio.setSelected(false);
					automaticRadio.setSelected(true);

				}

				// An empty fname is the flag set by the failed file check above. It stops the
				// method before the file row is shown or the importer runs.
				if (fname.length() <= 0) {
					asproModelRadio.setSelected(false);
					tapeModelRadio.setSelected(false);
					automaticRadio.setSelected(true);
					return;
				}

				label_file.setVisible(true);
				text_file.setText(fname);
				text_file.setVisible(true);

				AsproImporter importer = new AsproImporter(file_);
				// On failure the importer is finalized with false and the method returns, so the
				// register count and titles keep their earlier values.
				Status mess = importer.execute(importer.getTracker());
				if (mess.hasFailed()) {
					importer.finalize(false);
					LOGGER.error("importAspro error: ");
					return;
				}
				importer.finalize(true);
				nameRegistersSize = importer.getDataToTransfert().getHeaderSize();

				// A header size of zero or less leaves TEXT_REGISTER and nameRegisters as they
				// were.
				if (nameRegistersSize > 0) {
					text_registers.setText("" + nameRegistersSize);
					nameRegisters = importer.getDataToTransfert().buildTitlesVector();
				}

			} catch (Exception e) {
				LOGGER.error("importAspro", e);
			}

		} else {
			// Leaving tapes drops any imported titles and resets the register count to 1, so a
			// later profile table does not inherit the tape model's registers.
			radio.setVisible(false);
			tapeModelRadio.setVisible(false);
			label_file.setVisible(false);
			text_file.setVisible(false);
			text_registers.setText("1");
			nameRegisters.clear();

			asproModelRadio.setSelected(false);
			tapeModelRadio.setSelected(false);
			automaticRadio.setSelected(true);
		}

	} // end radioProfile

	/**
	 * Lets the user pick an .aspro file and imports its header to fill the register count and
	 * titles. If the chooser is closed without approval, the form goes back to automatic mode.
	 */
	public void radioModel(Message message) {

		Mask mask = getMask();

		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));
		// The type string is passed to the chooser; if the selection matches neither translated
		// label, the empty string is passed.
		String type = "";
		if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_PROFILES"))
			type = TYPE_PROFILES;
		else if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_TAPES"))
			type = TYPE_TAPES;
		try {

			ProjectData projectData = this.getProjectData();
			String name = projectData.getProject().getName();
			String home = projectData.getContext().getPathManager().getProjectPath(projectData.getProject());

			FileChooserImport chooser;
			chooser = new FileChooserImport(this.getContext().getInitStartPaths().getImportAsproDir(), type, home, name);

			int returnVal = chooser.showOpenDialog((JDialog) mask.getRootComponent());

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				file_ = chooser.getSelectedFile();

				String fname = file_.getName();
				// The last six characters are dropped for display, so "base.aspro" shows as
				// "base". A shorter name throws; the outer catch logs it and the file row is left
				// unchanged.
				fname = fname.substring(0, fname.length() - ".aspro".length());


				JLabel label_file = ((JLabel) mask.getComponent("LABEL_FILE"));
				JTextField text_file = ((JTextField) mask.getComponent("TEXT_FILE"));
				label_file.setVisible(true);
				text_file.setText(fname);
				text_file.setVisible(true);

				AsproImporter importer = new AsproImporter(file_);
				
				Status mess = importer.execute(importer.getTracker());
				if (mess.hasFailed()) {
					importer.finalize(false);
					LOGGER.error("importAspro error: ");
					return;
				}
				importer.finalize(true);
				nameRegistersSize = importer.getDataToTransfert().getHeaderSize();

				JTextField text_registers = ((JTextField) mask.getComponent("TEXT_REGISTER"));
				// An empty header returns before the titles are read, so nameRegisters keeps
				// whatever an earlier import left in it.
				if (nameRegistersSize <= 0) return;
				text_registers.setText("" + nameRegistersSize);

				nameRegisters = importer.getDataToTransfert().buildTitlesVector();

			} else {
				JRadioButton automaticRadio = ((JRadioButton) mask.getComponent("RADIO_AUTOMATIC"));
				JRadioButton asproModelRadio = ((JRadioButton) mask.getComponent("RADIO_ASPRO_MODEL"));
				JRadioButton tapeModelRadio = ((JRadioButton) mask.getComponent("RADIO_TAPE_MODEL"));
				asproModelRadio.setSelected(false);
				tapeModelRadio.setSelected(false);
				automaticRadio.setSelected(true);
			}
		} catch (Exception e) {
			LOGGER.error("Cannot choose the aspro file to import", e);
		}

	} // end radioModel

	/**
	 * Selects the standard tape model whatever the combo shows, sets the digit count from
	 * tape_limit and imports the model's header in the same way as the tape branch of
	 * radioProfile.
	 */
	public void radioStandard(Message message) {

		Mask mask = getMask();

		JRadioButton automaticRadio = ((JRadioButton) mask.getComponent("RADIO_AUTOMATIC"));
		JRadioButton asproModelRadio = ((JRadioButton) mask.getComponent("RADIO_ASPRO_MODEL"));
		JRadioButton tapeModelRadio = ((JRadioButton) mask.getComponent("RADIO_TAPE_MODEL"));
		JTextField textDigit = ((JTextField) mask.getComponent("TEXT_DIGIT"));
		JTextField textPrefix = ((JTextField) mask.getComponent("TEXT_PREFIX"));
		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));


		String type = "";
		if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_PROFILES"))
			type = TYPE_PROFILES;
		else if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_TAPES"))
			type = TYPE_TAPES;

		try {

			tapeModelRadio.setVisible(true);
			tapeModelRadio.setSelected(true);

			// With prefix "AB", the digit count is 6 - 2 = 4.
			int nbdig = tape_limit - textPrefix.getText().length();
			textDigit.setText("" + nbdig);

			String fname = "tape_model";

			String model = System.getProperty("APPLIDISTRIB") + File.separator + "tape_model.aspro";
			file_ = new File(model);

			if (!file_.exists() || !file_.canRead()) {
				JOptionPane.showMessageDialog((JDialog) mask.getRootComponent(), 
						Translator.translate("MODEL_TAPE_FILE_DOESNT_EXIST_OR_CANT_BE_READ") + " : \n" + model, 
						Translator.translate("WARNING"), 
						JOptionPane.WARNING_MESSAGE);
				fname = "";
				tapeModelRadio.setSelected(false);
				automaticRadio.setSelected(true);
			}

			// fname is cleared above only when the model file cannot be used, so this branch runs
			// only for a readable model file.
			if (fname.length() > 0) {

				JLabel label_file = ((JLabel) mask.getComponent("LABEL_FILE"));
				JTextField text_file = ((JTextField) mask.getComponent("TEXT_FILE"));
				label_file.setVisible(true);
				text_file.setText(fname);
				text_file.setVisible(true);

				AsproImporter importer = new AsproImporter(file_);
				Status mess = importer.execute(importer.getTracker());
				if (mess.hasFailed()) {
					importer.finalize(false);
					LOGGER.error("importAspro error: ");
					return;
				}
				importer.finalize(true);
				nameRegistersSize = importer.getDataToTransfert().getHeaderSize();

				JTextField text_registers = ((JTextField) mask.getComponent("TEXT_REGISTER"));
				if (nameRegistersSize <= 0) return;
				text_registers.setText("" + nameRegistersSize);

				nameRegisters = importer.getDataToTransfert().buildTitlesVector();

			} else {
				asproModelRadio.setSelected(false);
				tapeModelRadio.setSelected(false);
				automaticRadio.setSelected(true);
			}

		} catch (Exception e) {
			LOGGER.error("radioStandard ", e);
		}

	} // end radioStandard

	/**
	 * Shows the file name row only while one of the two model radios is still selected, and hides
	 * it otherwise.
	 */
	public void radioAutomatic(Message message) {

		Mask mask = getMask();

		JRadioButton asproModelRadio = ((JRadioButton) mask.getComponent("RADIO_ASPRO_MODEL"));
		JRadioButton tapeModelRadio = ((JRadioButton) mask.getComponent("RADIO_TAPE_MODEL"));
		
		JLabel label_file = ((JLabel) mask.getComponent("LABEL_FILE"));
		JTextField text_file = ((JTextField) mask.getComponent("TEXT_FILE"));

		if (!asproModelRadio.isSelected() && !tapeModelRadio.isSelected()) {
			label_file.setVisible(false);
			text_file.setVisible(false);
		} else {

			label_file.setVisible(true);
			text_file.setVisible(true);

		}

	} // end radioAutomatic

	/**
	 * Refills the digit count from the lengths of start and end. The field is editable only while
	 * the checkbox is ticked, and doApply reads it only in that case.
	 */
	public void radioDigit(Message message) {

		Mask mask = getMask();

		JCheckBox rdigit = ((JCheckBox) mask.getComponent("RADIO_DIGIT"));
		JTextField text_digit = ((JTextField) mask.getComponent("TEXT_DIGIT"));

		int nbDig = getNbDigit();

		text_digit.setText("" + nbDig);

		if (!rdigit.isSelected()) {
			text_digit.setEnabled(false);
		} else {
			text_digit.setEnabled(true);
		}
	} // end radioDigit

	/**
	 * Returns the character count of the longer of start and end, without a leading minus sign.
	 * When both have the same length, end is used. For example, start "-12" and end "5" give 2,
	 * and start "1" and end "100" give 3.
	 */
	public int getNbDigit() {

		Mask mask = getMask();

		int nbdig;
		JTextField text_end = ((JTextField) mask.getComponent("TEXT_END"));
		JTextField text_start = ((JTextField) mask.getComponent("TEXT_START"));

		int length_end = text_end.getText().length();
		int length_start = text_start.getText().length();

		if (length_start > length_end) {
			if (text_start.getText().startsWith("-")) {
				nbdig = length_start - 1;
			} else {
				nbdig = length_start;
			}
		} else {
			if (text_end.getText().startsWith("-")) {
				nbdig = length_end - 1;
			} else {
				nbdig = length_end;
			}
		}
		return nbdig;
	} // end getNbDigit

	/**
	 * Checks the form in order: range fields, register count, then name. It shows an error and
	 * returns false at the first problem, which keeps the dialog open through doOk. It returns
	 * true once a unique name is settled, after the table is created when the counts allow it.
	 */
	public boolean doApply(Message message) {
		Mask mask = getMask(); 
		JDialog frame = (JDialog) mask.getRootComponent();
		int start_profile = 0, end_profile = 0, Nb_registers = 0, incr = 0, group = 0;
		String prefix = " ", suffix = "";

		String type = "";
		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));
		if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_PROFILES"))
			type = TYPE_PROFILES;
		else if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_TAPES"))
			type = TYPE_TAPES;

		// =====================================================
		// get the info concerning profile fields
		// =====================================================
		try {
			JTextField text_start = (JTextField) mask.getComponent("TEXT_START");
			JTextField text_end = (JTextField) mask.getComponent("TEXT_END");
			JTextField text_incr = (JTextField) mask.getComponent("TEXT_INCR");
			JTextField text_group = (JTextField) mask.getComponent("TEXT_GROUP");
			JTextField text_prefix = (JTextField) mask.getComponent("TEXT_PREFIX");
			JTextField text_suffix = (JTextField) mask.getComponent("TEXT_SUFFIX");
			// Blank start, end, increment or group fields are reported before any parsing, so that
			// message differs from the one shown for non-numeric text.
			if ((text_start.getText().equals("")) || (text_end.getText().equals(""))
							|| (text_incr.getText().equals(""))
							|| (text_group.getText().equals(""))) {
				JOptionPane.showMessageDialog(frame, Translator
								.translate("ASPRO_EMPTY_PROFILE_VALUES_MSG"), Translator
								.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A non-numeric entry throws here. The exception is logged, the user is told, and the
			// apply stops.
			start_profile = Integer.parseInt(text_start.getText());
			end_profile = Integer.parseInt(text_end.getText());
			incr = Integer.parseInt(text_incr.getText());
			group = Integer.parseInt(text_group.getText());
			if (end_profile < start_profile) {
				JOptionPane.showMessageDialog(frame, Translator
								.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator
								.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Requiring incr >= group keeps each block of group consecutive numbers from running
			// into the next step. For example, incr 3 and group 2 give 1,2 then 4,5, while incr 1
			// and group 2 would repeat every number.
			if ((group < 1) || (incr < 1) || (incr < group)) {
				JOptionPane.showMessageDialog(frame, Translator
								.translate("ASPRO_INCORRECT_GROUP_OR_INCR_VALUES_MSG"), Translator
								.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			prefix = text_prefix.getText();
			suffix = text_suffix.getText();
		} catch (Exception e) {
			LOGGER.error("doApply", e);
			JOptionPane.showMessageDialog(frame, Translator
							.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator
							.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// =====================================================
		// get the info concerning number of registers
		// =====================================================
		try {
			JTextField text_registers = (JTextField) mask.getComponent("TEXT_REGISTER");
			// Zero and negative register counts pass this parse; they are handled by the creation
			// condition below.
			if (text_registers.getText().equals("")) {
				JOptionPane.showMessageDialog(frame, Translator
								.translate("ASPRO_INCORRECT_REGISTERS_NUMBER_NSG"), Translator
								.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			Nb_registers = Integer.parseInt(text_registers.getText());
		} catch (Exception e) {
			LOGGER.error("doApply", e);
			JOptionPane.showMessageDialog(frame, Translator
							.translate("ASPRO_INCORRECT_REGISTERS_NUMBER_NSG"), Translator
							.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// ===========================================================
		// check that table name does not already exist for this level
		// ===========================================================

		JTextField tableNameField = (JTextField) mask.getComponent("TEXT_NAME");
		if (tableNameField.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(frame, Translator.translate("ENTER_NEW_NAME"), Translator
							.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			String tableName = tableNameField.getText();
			ProjectData projectData = this.getProjectData();
			Node parentNode = projectData.getParent(_model.getNode());
			// The loop prompts until the check returns 0. Code -4 offers the name with spaces
			// replaced by underscores, -3 and -1 offer the name with "_copy" added. Cancelling any
			// prompt returns false.
			int checkstat = projectData.checkChildUnicity(parentNode, "table", type, tableName);
			while (checkstat != 0) {
				if (checkstat == -4) {
					tableName = JOptionPane.showInputDialog(frame, String.format(Translator
							.translate("ASPRO_BLANKS_IN_NAME_REPLACEMENT_MSG"), tableName), tableName.replace(" ", "_"));
					if (tableName == null)
						return false;
					checkstat = projectData
							.checkChildUnicity(parentNode, "table", type, tableName);
				}
				if (checkstat == 0)
					break;
				if (checkstat == -3) {
					tableName = JOptionPane.showInputDialog(frame, String.format(Translator
									.translate("ASPRO_TABLE_EXISTS_MSG"), tableName), tableName
									+ "_copy");
					if (tableName == null)
						return false;
					checkstat = projectData.checkChildUnicity(parentNode, "table", type, tableName);
				}
				if (checkstat == 0)
					break;
				if (checkstat == -1) {
					tableName = JOptionPane.showInputDialog(frame, Translator.translate("ELEMENT")
									+ " '" + tableName + "' "
									+ Translator.translate("ALREADY_EXIST_FOR_THIS_LEVEL_ENTER_NEW_NAME"), tableName
									+ "_copy");
					if (tableName == null)
						return false;
					checkstat = projectData.checkChildUnicity(parentNode, "table", "", tableName);
				}
				if (checkstat == 0)
					break;
			} // end while()

			// =========================================================
			// check that start profile <= end profile, Nb_registers > 0 and incr > 0
			// =========================================================
			if ((start_profile <= end_profile) && (Nb_registers > 0) && (incr > 0)) {

				JTextField text_digit = (JTextField) mask.getComponent("TEXT_DIGIT");
				JTextField text_prefix = (JTextField) mask.getComponent("TEXT_PREFIX");
				JCheckBox rdigit = (JCheckBox) mask.getComponent("RADIO_DIGIT");
				int nbdigit = 0;
				Vector<String> nameProfiles = new Vector<String>();
				// When the checkbox is not ticked, nbdigit stays 0, so the names below get no zero
				// padding.
				if (rdigit.isSelected()) {// Numerical values and not characters
					try {
						nbdigit = Integer.parseInt(text_digit.getText());
					} catch (NumberFormatException e) {
						LOGGER.error("doApply", e);
						JOptionPane.showMessageDialog(frame, Translator
										.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator
										.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}

				if (typeCombo.getSelectedItem() == Translator.translate("ASPRO_TYPE_TAPES")) {

					// Only the prefix and digit count are compared with tape_limit here. With
					// prefix "AB" and 3 digits the total is 5, and the user must confirm before
					// going on. Answering No returns false.
					int nbtot = nbdigit + text_prefix.getText().length();
					if (nbtot != tape_limit) {
						int val = JOptionPane.showConfirmDialog(frame, String
								.format(Translator.translate("ASPRO_TAPE_VALUE_NONSTANDARD_LENGTH_MSG"), tape_limit), 
								Translator.translate("WARNING"),
								JOptionPane.YES_NO_OPTION);
						if (val == JOptionPane.NO_OPTION)
							return false;
					}

				}

				// The outer loop steps by incr and each step adds up to group consecutive numbers.
				// With start 1, end 7, incr 3, group 2, prefix "T" and 2 digits, the names are
				// T01, T02, T04, T05, T07.
				for (int i = start_profile; i <= end_profile; i = i + incr) {
					for (int j = 0; j < group; j++) {
						// If numerical values put the good length
						// by adding "0" at the begin if needed
						String textij = "" + (i + j);
						String signe = "", addDigits = "";
						int length = textij.length();
						// The sign is taken out before padding and put back in front of the zeros,
						// so -5 with 3 digits becomes "-005". The number is then appended through
						// Math.abs.
						if (textij.startsWith("-")) {
							signe = "-";
							length = length - 1;
						}
						if (nbdigit > 0 && length < nbdigit) {
							for (int k = 0; k < (nbdigit - length); k++) {
								addDigits = addDigits + "0";
							}
						}
						// prefix starts as a single blank. The first try block replaces it with
						// the field text or stops the apply.
						String profName = prefix + signe + addDigits + Math.abs(i + j);
						profName = profName + suffix;
						nameProfiles.addElement(profName);

						// Stops a group as soon as it reaches end, so the last block never goes
						// past the range.
						if (i + j >= end_profile) {
							break;
						}
					}
				}

				JRadioButton asproModelRadio = ((JRadioButton) mask.getComponent("RADIO_ASPRO_MODEL"));

				// In ASPRO-model mode, a missing file or empty titles returns false with no
				// message, and the dialog stays open.
				if (asproModelRadio.isSelected()) { // Import an aspro file
					if ((nameRegisters.size() == 0) || (file_ == null)) {
						return false;
					}
				}

				_model.createTable("none", tableName, type, nameRegisters, nameProfiles, Nb_registers);
			}

			// The parent mask's tape-limit control is enabled only after a tapes table; a missing
			// mask or component is skipped.
			Mask parentMask = MaskManager.instance().get(_parentMaskName);
			JComponent c = (parentMask == null) ? null : (JComponent) parentMask.getComponent("ASPRO_TAPES_LIMIT_DEF_B");
			if (c != null) {
				boolean allowtapes = false;
				if (type.equals("tapes"))
					allowtapes = true;
				c.setEnabled(allowtapes);
			}

			return true;
		}
	} // end doApply

	/**
	 * Closes the dialog without creating anything.
	 */
	public void doCancel(Message message) {
		passivate();
	}

	/**
	 * The dialog closes only when doApply returns true, so any failed check or cancelled prompt
	 * leaves the form open for correction.
	 */
	public void doOk(Message message) {
		boolean status = doApply(message);
		if (status) passivate();
	} // end doOk

	public void doClose(Message message) {
		// The message's user data is expected to be the window event. Only WINDOW_CLOSING closes
		// the dialog; opening, focus and other window events are ignored.
		WindowEvent e = (WindowEvent) message.getUserData();
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			passivate();
		}
	}

	/**
	 * For profiles, the digit field follows the lengths of start and end. For tapes, it is forced
	 * to tape_limit minus the prefix length. A warning is shown first when the range digits plus
	 * prefix and suffix go over the limit. For example, end "1000" with prefix "AB" and suffix "X"
	 * gives 7 > 6, so the user is warned and the field is set to 4.
	 */
	public void keyReleased(Message message) {

		Mask mask = getMask();

		int nbDigit = getNbDigit();

		JTextField text_digit = ((JTextField) mask.getComponent("TEXT_DIGIT"));
		JTextField text_prefix = ((JTextField) mask.getComponent("TEXT_PREFIX"));
		JTextField text_suffix = ((JTextField) mask.getComponent("TEXT_SUFFIX"));
		JComboBox typeCombo = ((JComboBox) mask.getComponent("ASPRO_TYPE_COMBO"));

		if (typeCombo.getSelectedItem() != Translator.translate("ASPRO_TYPE_TAPES")) {
			text_digit.setText("" + nbDigit);
		} else {
			if ((nbDigit + text_prefix.getText().length() + text_suffix.getText().length()) > tape_limit) {
				JOptionPane.showMessageDialog((JDialog) mask.getRootComponent(), 
						String.format(Translator.translate("ASPRO_TAPE_VALUE_LIMIT_MSG"), tape_limit),
						Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
			}
			nbDigit = tape_limit - text_prefix.getText().length();
			text_digit.setText("" + nbDigit);
		}
	}

}
