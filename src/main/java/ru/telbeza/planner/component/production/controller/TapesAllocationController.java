/*
 * Runs the Swing dialog that assigns free tapes to the selected profiles and records each
 * assignment either in an Aspro register or in a LIBRI file. start() builds the view, stores its
 * mask and then binds the dialog's buttons, fields and window events to the public handlers of
 * this class by method name. doApply() checks the form and the tapes table, works out a tape count
 * per profile, and keeps only free tapes, optionally starting at a named tape. It then cuts those
 * tapes into numbered runs and, if nothing fails, hands the runs to the model. The _updateText
 * flag stops a combo box from writing back into its text field while a text-field handler is
 * changing that combo.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.production.gui.tapes.TapesAllocationGUI;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.component.production.model.TapesStructure;
import ru.telbeza.planner.component.production.view.TapesAllocationView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.utils.Translator;

/**
 * Controller pour la gestion des affectations sur Aspro et Libri
 */
public class TapesAllocationController extends GenLibriController {

	private static final Logger LOGGER = Logger
			.getLogger(TapesAllocationController.class);

	/**
	 * Cleared by the select* handlers while they change a combo, so the update* handlers, which
	 * Swing fires synchronously from setSelectedItem, do not copy the "User Definition" label back
	 * into the field the user just typed in.
	 */
	private boolean _updateText = true;

	/**
	 * Created by start(); stays null if initialize() fails, which is why stop() and doCancel()
	 * test it before use.
	 */
	private TapesAllocationView _view;

	public TapesAllocationController(GDContext ctx, Mask m, TapesModel model,
			String tapesName, List<Profil> selectedProfiles, int[] selectedModels) {
		// Hands the GUI class to the superclass together with the tapes name and the profile and
		// model selections the dialog will work on.
		super(ctx, m, model, TapesAllocationGUI.class, tapesName, selectedProfiles, selectedModels);
	}

	public boolean start() {
		// When initialize() fails, no view is built and no actions are bound, so the dialog's
		// handlers stay unreachable.
		if (!initialize()) {
			return false;
		}
		_view = new TapesAllocationView(getContext(), _model, _tapes, getModelFile(), get_tapesNode(), _parentMask);
		_view.init();
		// The mask must be set from the fresh view before addActions(), which reads getMask() and
		// getMaskName() to find the components it binds.
		setMask(_view.getMask());
		addActions();

		return true;
	}

	public boolean stop() {
		if (_view != null) {
			_view.hideView();
			// Detaching the view stops later model changes from reaching a dialog that is already
			// hidden.
			_model.deleteObserver(_view);
		}
		return true;
	}

	/**
	 * Ajout des actions
	 */
	private void addActions() {
		// Each handler is bound by its method name as a string, so renaming a public handler
		// method silently breaks its binding. The dialog root is cast to GenericDialog to reach
		// its standard OK, Apply, Cancel and Help buttons.
		Mask mask = getMask();
		String maskName = getMaskName();

		GenericDialog dialog = (GenericDialog) mask.getRootComponent();

		addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
		addTargetAction(dialog.getApplyButton(), ActionListener.class, "doApply");
		addTargetAction(dialog.getCancelButton(), ActionListener.class,	"doCancel");
		addTargetAction(dialog.getHelpButton(), ActionListener.class,	"doHelp");
		addTargetAction(maskName, "TAPES_FROM", ActionListener.class,	"tapesFrom");

		// The window listener goes on the component named after the mask itself, and close()
		// receives the resulting WindowEvent.
		addTargetAction(maskName, maskName, WindowListener.class, "close");

		addTargetAction(maskName, "TAPES_COUNT_TEXT", ActionListener.class,
				"selectTapesCount");

		addTargetAction(maskName, "PROCESSING_TEXT", ActionListener.class,
				"selectTapesProcessing");

		addTargetAction(maskName, "COMMENT_TEXT", ActionListener.class,
				"selectTapesComment");


		addTargetAction(maskName, "TAPES_COMBO", ActionListener.class,
				"updateTapesCount");

		addTargetAction(maskName, "PROCESSING_COMBO", ActionListener.class,
				"updateTapesProcessing");


		addTargetAction(maskName, "COMMENT_COMBO", ActionListener.class,
				"updateTapesComment");

		addTargetAction(maskName, "VSN_ASPRO_BUTTON", ActionListener.class,
				"updateLibriAspro");

		addTargetAction(maskName, "LIBRI_BD_BUTTON", ActionListener.class,
				"updateLibri");

		addTargetAction(maskName, "FLAG_TEXT", ActionListener.class,
				"flagText");

	}

	/**
	 * Choosing Aspro allocation clears the LIBRI file name, because the Aspro branch of doApply
	 * never reads it.
	 */
	public void updateLibriAspro(Message message) {
		JTextField libri = (JTextField) getMask().getComponent("LIBRI_TEXT");
		libri.setText("");
	}

	public void updateLibri(Message message) {
		JTextField libri = (JTextField) getMask().getComponent("LIBRI_TEXT");
		// Choosing a LIBRI file puts a default name pattern in the field. doApply trims this field
		// and refuses to allocate when it is empty.
		libri.setText("#1#.lbd");
	}

	public void selectTapesCount(Message message) {
		// Pressing Enter in the count field marks the combo as a user value. The flag is reset
		// straight afterwards because the combo's listener has already run by then.
		_updateText = false;
		JComboBox boxTapesCount = (JComboBox) getMask().getComponent(
				"TAPES_COMBO");
		boxTapesCount.setSelectedItem("User Definition");
		_updateText = true;

	}

	public void selectTapesProcessing(Message message) {
		_updateText = false;
		JComboBox boxTapesProcessing = (JComboBox) getMask().getComponent(
				"PROCESSING_COMBO");
		boxTapesProcessing.setSelectedItem("User Definition");
		_updateText = true;

	}

	public void selectTapesComment(Message message) {
		_updateText = false;
		JComboBox boxTapesComment = (JComboBox) getMask().getComponent(
				"COMMENT_COMBO");
		boxTapesComment.setSelectedItem("User Definition");
		_updateText = true;

	}

	public void updateTapesCount(Message message) {
		// Copies the chosen combo entry, trimmed and passed through setRegisterName, into the
		// count field. It runs only when the user, not a select* handler, changed the combo.
		if (_updateText) {
		Mask mask = getMask();
		JComboBox boxTapesCount = (JComboBox) mask.getComponent("TAPES_COMBO");
		JTextField tapesCount = (JTextField) mask.getComponent("TAPES_COUNT_TEXT");
		String item = (String) boxTapesCount.getSelectedItem();

		item = item.trim();
		String reg = setRegisterName(item);
		tapesCount.setText(reg);
		}
	}

	public void updateTapesProcessing(Message message) {
		// Copies the chosen processing name unchanged into the text field. It is skipped while
		// selectTapesProcessing is running.
		if (_updateText) {
		Mask mask = getMask();
		JComboBox boxTapesProcessing = (JComboBox) mask.getComponent("PROCESSING_COMBO");
		JTextField tapesProcessing = (JTextField) mask.getComponent("PROCESSING_TEXT");
		String item = (String) boxTapesProcessing.getSelectedItem();

		tapesProcessing.setText(item);
		}
	}

	public void updateTapesComment(Message message) {
		// Copies the chosen comment unchanged into the text field. It is skipped while
		// selectTapesComment is running.
		if (_updateText) {
		Mask mask = getMask();
		JComboBox boxComment = (JComboBox) mask.getComponent("COMMENT_COMBO");
		JTextField tapesComment = (JTextField) mask.getComponent("COMMENT_TEXT");
		String item = (String) boxComment.getSelectedItem();

		tapesComment.setText(item);
		}
	}
	/**
	 * Validation du formulaire
	 * 
	 * @param message
	 */
	public void doOk(Message message) {
		// The dialog is passivated only on success, so after a failed check it stays open with its
		// values kept for correction.
		boolean retour = doApply(message); // si allocation reussie, alors retour =
										// true
		if (retour) {
			passivate();
		}
	}

	/**
	 * Verifie que les tapes sont conformes pour pouvoir etre alloues:
	 * 
	 * - tapes au format 20 - Profils alloues
	 * locifies par l'utilisateur courant - Comptage des bandes donne - Nom du
	 * processus donne
	 * 
	 * Tous ces controles vont permettre de pouvoir constituer la matrice
	 * d'allocation en tenant compte de:
	 * 
	 * - la liste des profils a allouer - le nombre de bandes par profil - le
	 * nombre de profils concernes
	 * 
	 */

	public boolean doApply(Message m) {

		// The checks run in a fixed order, and most failures show a dialog and return false before
		// anything is written. The order is: required fields, tape-format registers, VSN register
		// choice, locks or LIBRI directory, profile count, per-profile counts, free tapes, the
		// starting tape and the series. Any exception is caught at the end, logged, and also
		// returns false.
		try {
			JFrame parent = (JFrame) _parentMask.getRootComponent();

			Mask mask = getMask();
			JTextField tapesCount = (JTextField) mask.getComponent("TAPES_COUNT_TEXT");
			JTextField libri = (JTextField) mask.getComponent("LIBRI_TEXT");
			JTextField tapesProcessing = (JTextField) mask.getComponent("PROCESSING_TEXT");
			JTextField tapesComment = (JTextField) mask.getComponent("COMMENT_TEXT");
			JTextField tapesFlag = (JTextField) mask.getComponent("FLAG_TEXT");
			JComboBox boxTapesType = (JComboBox) mask.getComponent("TAPES_TYPE_COMBO");
			JComboBox boxReturnVSN = (JComboBox) mask.getComponent("VSN_COMBO");
			JTextArea otherParameters = (JTextArea) mask.getComponent("OTHER_TEXT");
			JCheckBox staged = (JCheckBox) mask.getComponent("STAGED_BUTTON");
			JRadioButton AllocatedVSNAspro = (JRadioButton) mask.getComponent("VSN_ASPRO_BUTTON");
			JTextField tapesFrom = (JTextField)mask.getComponent("TAPES_FROM");

			String tapCountField = tapesCount.getText().trim();
			String tapFlagField = tapesFlag.getText().trim();
			String otherParamField = otherParameters.getText().trim();
			String tapTypeField = (String) boxTapesType.getSelectedItem();
			String tapProcessingField = tapesProcessing.getText().trim();
			String tapCommentField = tapesComment.getText().trim();
			String libriPath = "";
			boolean st;
			// The staged checkbox state is passed only to the LIBRI update.
			if (staged.isSelected()) {
				st = true;
			}
			else st = false;


			// An empty count or processing name stops the allocation before any table data is
			// read.
			if (tapCountField.equals("") || tapProcessingField.equals("")) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_COUNT_OF_TAPES_AND_PROCESSING_NAME_A_MANDATORY"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			//Test on the Registers 2,3,4,5,6,20
			String[] namesRegs;
			// R2 to R6 are always required, and R20 is required only when a flag value was typed.
			// For example, an empty flag gives five names to look for, and a flag "X" gives six.
			if (!tapFlagField.equals("")){
				namesRegs = new String[6];
				namesRegs[5] = "R20";
			}
			else namesRegs = new String[5];
			namesRegs[0]= "R2";
			namesRegs[1]= "R3";
			namesRegs[2]= "R4";
			namesRegs[3]= "R5";
			namesRegs[4]= "R6";

			boolean istapes = true;

			List<Register> tapeRegisters = getTapesRegisters();

			// Each required name is searched in the tapes table's registers, and the loop stops at
			// the first name that is missing.
			for (int i = 0; i < namesRegs.length; i++){
				Iterator<Register> iter = tapeRegisters.iterator();
				boolean found = false;
				while (iter.hasNext()){
					Register register = iter.next();
					if (register.getName().equals(namesRegs[i])) {
						found = true;
						break;
					}
				}
				if (!found) istapes = false;
				if (!istapes) break;
			}

			if (!istapes) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_THE_TABLE") + " " + getTapesName() + " " + Translator.translate("HAS_NOT_TAPES_FORMAT_20_REGISTERS"), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (AllocatedVSNAspro.isSelected() && (boxReturnVSN.getSelectedIndex() == 0)) { // ok, pas de selection => message
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_SELECT_ONE_ASPRO_REGISTER_TO_RETURN_VSN_NUMBER"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}


			// Selection des profils
			List<Profil> selectedprofiles = _selectedProfiles;

			// Sorting by name works on the list in _selectedProfiles itself, so the controller's
			// own selection is reordered as well. The list is then replaced by what the process
			// manager returns for the model file.
			Comparator c = new ValueComparator();
			Collections.sort(selectedprofiles, c);

			selectedprofiles = _model.getProcessManager().getProfilesApplicable(selectedprofiles, _modelFile);

			System.out.println("size   =" + selectedprofiles.size());
			// For Aspro allocation, a profile may be used only if its lock is empty or held by the
			// current user. The first profile locked by someone else aborts the whole allocation.
			if (AllocatedVSNAspro.isSelected()) {
				boolean allocate = true;

				Iterator<Profil> iter = selectedprofiles.iterator();

				while (iter.hasNext()) {
					Profil p = iter.next();
					String lock = _model.getProfileLock(p);
					if (!lock.equals(getContext().getUser()) && !(lock.equals("")))  {
						allocate = false;
						break;
					}
				}

				if (!allocate) {
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(),
							Translator.translate("CANNOT_ALLOCATE_TAPES_SOME_PROFILES_A_LOCKED_BY_OTHER_USERS"), Translator.translate(
							"MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else { // Allocation en LIBRI
				// Recuperation du repertoire des libris auquel concatener le nom du fichier saisi
				Node process = _model.getProcessManager().getProcessNode();
				// If the LIBRI path lookup throws, its message is shown and the directory
				// existence check below still runs.
				try {
					libriPath = getContext().getPathManager().getLibriPath(process);
				} catch (GVTProjectException ex){
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), ex.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				}

				File pathLibriFile = new File(libriPath);
				if (!pathLibriFile.exists()){
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("DIRECTOR_MASK_GETNAME_LIBRIS_NOT_FOUND_FOR_THIS_PROJECT"), Translator.translate("ERROR_MESSAGE"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

			// This check follows the lock loop, which does nothing on an empty list.
			if (selectedprofiles.size() == 0) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_NO_VALID_PROFIL_SELECTED"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			// One count is produced per selected profile, in the same order. A null result means
			// the reason was already shown to the user or logged.
			int[] nbCounts = getNbCountForAllProfiles(tapCountField, selectedprofiles, parent);

			if (nbCounts == null) {
				return false;
			}

			// getFreeTapes returns null when reading the Aspro data failed, and an empty list when
			// nothing is free or R1 is absent.
			List<Profil> freeTapes = getFreeTapes();
			if (freeTapes == null || freeTapes.size() == 0) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_NO_FREE_TAPES_TO_ALLOCATE_IN") + " " + getTapesName(), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			//Test  sur  tapesFrom
			if (!tapesFrom.getText().equals("")) {
				// The starting tape must exist in the tapes table. If it exists but is not free,
				// getFreeTapesFrom returns null and the check after this block reports that no
				// free tapes remain.
				boolean isTap = isTapes (tapesFrom.getText());
				if (!isTap) {
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_WRONG_ENTRY_FOR_SELECT_TAPES_FROM") + "  " + getTapesName(), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				freeTapes = getFreeTapesFrom(freeTapes, tapesFrom.getText());
			}
			if (freeTapes == null || freeTapes.size() == 0) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_NO_FREE_TAPES_TO_ALLOCATE_IN") + " " + getTapesName(), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}


			// A series shorter than nbCounts means the free tapes ran out partway through the
			// profile list.
			List series = createAllocationSeries(freeTapes, nbCounts);
			if (series == null || series.size() == 0) {
				JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_NO_FREE_TAPES_TO_ALLOCATE_IN") + " " + getTapesName(), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			int nb = series.size();
			// The earlier check guarantees nb is at least 1, so nb - 1 points at the last profile
			// that received a series. For example, with 4 profiles and 2 series, the dialog offers
			// to allocate up to the second profile.
			if (nb < nbCounts.length) {
				Profil profile = selectedprofiles.get(nb - 1);

				String mess = Translator.translate("CANNOT_ALLOCATE_TAPES_FOR_ALL_SELECTED_PROFILES");

				String[] choi = { Translator.translate("ALLOCATE_THE_TAPES_UNTIL_PROFILE") + " " + profile.getName() + " ?", Translator.translate("STOP_THE_PROCESSUS")};

				int contin = JOptionPane.showOptionDialog((Component) _view.getMask().getRootComponent(),mess, Translator.translate("WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choi, choi[0]);

				// Only the second button stops the process. The first button, or closing the
				// dialog (-1), goes ahead with the partial series.
				switch (contin) {
					case 1:
						return false;
					default:
				}
			}
			// Tape allocation is written to the model only after the R1 check and the empty LIBRI
			// check further down have passed.
			if (AllocatedVSNAspro.isSelected()) {
				// The register name is the trimmed text before the first colon; for example, "R7 :
				// tape" gives "R7". An entry without a colon makes substring throw, and the outer
				// catch turns that into a false return.
				String regAspro = (String) boxReturnVSN.getSelectedItem();
				int n = regAspro.indexOf(":", 0);
				regAspro = regAspro.substring(0,n).trim();
				if (regAspro.equals("R1")) {
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("U_CANNOT_CHANGE_THE_R1_ON_TABLE") + " " + get_tapesNode().getName(), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}

				// Both branches write the tape allocation first and then the target-specific
				// update, passing the full count array and profile list along with the possibly
				// shorter series.
				_model.updateAllocateTapes(_tapes, series, nbCounts, selectedprofiles, tapProcessingField, tapCommentField, tapFlagField);
				_model.updateAllocateAspro(selectedprofiles, regAspro, series, tapTypeField);
			} else{
				String lib = libri.getText().trim();
				if (lib.equals("")){
					JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_ALLOCATE_TAPES_FIELD_LIBRI_IS_EMPTY"), Translator.translate("MESSAGE_ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				_model.updateAllocateTapes(_tapes, series, nbCounts, selectedprofiles, tapProcessingField, tapCommentField, tapFlagField);
				_model.updateAllocateLibri(tapTypeField, selectedprofiles, nameModel, st, series, otherParamField, lib, libriPath, parent);
			}

		} catch (Exception e) {
			LOGGER.error("doApply", e);
			return false;
		}

		return true;
	}

	/**
	 * A tape profile counts as free when every value it holds belongs to R1, or when it holds no
	 * values at all. Tapes are kept in the order the Aspro data returns them.
	 */
	public List<Profil> getFreeTapes() {
		try {
			AsproData asproData = (AsproData) getContext().getInput(
					DataModelManager.class).getDataModel("ASPRO");

			List<Profil> freeTapes = new ArrayList<Profil>();

			List<Register> tapeRegisters = asproData.getRegisters(_tapes);

			List<Profil> tapeProfiles = asproData.getProfiles(_tapes);

			// Without an R1 register, no tape can meet the rule, so an empty list is returned.
			Register r1 = getRegisterByName(tapeRegisters, "R1");

			if (r1 == null) {
				return freeTapes;
			}

			for (Profil profile : tapeProfiles) {
				boolean free = true;

				List<GValue> values = asproData.getProfileValues(profile);

				if (values != null) {
					for (GValue val : values) {
						// Identifiers are compared with !=, which suits numeric ids; one value in
						// any other register marks the tape as used.
						if (val.getIdent_register() != r1.getIdent_register()) {
							free = false;

							break;
						}
					}
				}
				if (free) {
					freeTapes.add(profile);
				}
			}
			return freeTapes;
		} catch (Exception e) {
			LOGGER.error("getFreeTapes", e);
			return null;
		}
	}

	/**
	 * A count starting with "#" names a register whose value is read separately for each profile.
	 * Any other text must be a whole number used for every profile; for example, "4" with three
	 * profiles gives {4, 4, 4}.
	 */
	private int[] getNbCountForAllProfiles(String tapCountField,
			List<Profil> selectedProfiles, JFrame frame) {

		int[] tcount = null;

		if (tapCountField.startsWith("#")) {
			String nameRegister = GeoUtils.getRegisterName(tapCountField)
					.trim();
			if (nameRegister == null) {
				JOptionPane.showMessageDialog((Component) _view.getMask()
						.getRootComponent(), Translator
						.translate("NOT_GOOD_FORMAT_FOR_THE")
						+ " " + tapCountField);
				return null;
			}

			List<Register> registers = _model.getAsproRegisters();
			Register register = getRegisterByName(registers, nameRegister);
			tcount = getAllRegistersValue(register, selectedProfiles,
					nameRegister, frame);
		} else {
			// A parse failure, such as "abc", is logged, reported with the offending text, and
			// makes the method return null.
			try {
				tcount = new int[selectedProfiles.size()];
				int nbCount = Integer.parseInt(tapCountField);
				for (int i = 0; i < selectedProfiles.size(); i++) {
					tcount[i] = nbCount;
				}
			} catch (Exception e) {
				LOGGER.error("getNbCountForAllProfiles", e);
				JOptionPane
						.showMessageDialog(
								(Component) _view.getMask().getRootComponent(),
								Translator
										.translate("CANNOT_ALLOCATE_TAPES_COUNT_OF_TAPES_MUST_BE_INTEGER_VALUE")
										+ " " + tapCountField, Translator
										.translate("MESSAGE_ERROR"),
								JOptionPane.ERROR_MESSAGE);

				return null;
			}

		}

		return tcount;
	}

	/**
	 * For each profile in list order, the first register value whose profile id matches is parsed
	 * as an int into the same slot. A missing value or a non-integer value shows which profile
	 * failed and returns null. Other exceptions are only logged.
	 */
	private int[] getAllRegistersValue(Register register, List selectedProfiles,
			String nameRegister, JFrame frame) {
		try {
			int[] nbCounts = new int[selectedProfiles.size()];
			Iterator iterProfiles = selectedProfiles.iterator();
			int count = 0;

			List<GValue> values = ((AsproData) getContext().getInput(
					DataModelManager.class).getDataModel("ASPRO"))
					.getRegisterValues(register);

			if (values == null) {
				JOptionPane.showMessageDialog(
						(Component) _view.getMask().getRootComponent(),
						Translator.translate("CANNOT_ALLOCATE_TAPES_THE_REGISTER")
								+ " "
								+ nameRegister
								+ " "
								+ Translator.translate("IS_EMPTY_ON_THE_TABLE")
								+ " " + _tableNode.getName(), Translator
								.translate("ERROR_MESSAGE"),
						JOptionPane.ERROR_MESSAGE);

				return null;
			}

			// The register's values are fetched once before this loop, and each profile rescans
			// them from the start.
			while (iterProfiles.hasNext()) {
				Profil profile = (Profil) iterProfiles.next();

				Iterator<GValue> iterValue = values.iterator();
				String val = "";

				boolean found = false;
				while (iterValue.hasNext()) {
					GValue value = iterValue.next();
					if (value.getIdent_profile() == profile.getIdent_profile()) {
						val = value.getValue();
						found = true;
						break;
					}
				}

				AsproData asproData = (AsproData) getContext().getInput(
						DataModelManager.class).getDataModel("ASPRO");

				if (!found) {
					JOptionPane.showMessageDialog((Component) _view.getMask()
							.getRootComponent(), Translator
							.translate("CANNOT_ALLOCATE_TAPES_THE_REGISTER")
							+ " "
							+ nameRegister
							+ " "
							+ Translator
									.translate("NOT_FOUND_FOR_THE_PROFILE")
							+ " "
							+ profile.getName()
							+ "  "
							+ Translator.translate("IN_TABLE")
							+ " "
							+ _tableNode.getName(), Translator
							.translate("ERROR_MESSAGE"),
							JOptionPane.ERROR_MESSAGE);

					return null;
				}
				try {
					int tbCount = Integer.parseInt(val);
					nbCounts[count] = tbCount;
					count++;
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									(Component) _view.getMask()
											.getRootComponent(),
									Translator
											.translate("CANNOT_ALLOCATE_TAPES_THE_REGISTER")
											+ " "
											+ nameRegister
											+ " "
											+ Translator
													.translate("NOT_INTEGER_FORMAT_IN_PROFILE")
											+ " "
											+ profile.getName()
											+ " "
											+ Translator
													.translate("IN_TABLE")
											+ " "
											+ _tableNode.getName(),
									Translator.translate("ERROR_MESSAGE"),
									JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			return nbCounts;
		} catch (Exception e) {
			LOGGER.error("getAllRegistersValue", e);
			return null;
		}
	}

	/**
	 * The name is checked against every tape in the table, free or not, and only an exact string
	 * match counts.
	 */
	boolean isTapes(String tapesFrom){
		AsproData asproData = (AsproData) getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

		List<Profil> tapeProfiles = asproData.getProfiles(_tapes);

		for (Profil profile : tapeProfiles){
			String nameProf = profile.getName();
			if (nameProf.equals(tapesFrom)) return true;
		}
		return false;
	}

	/**
	 * Removes the tapes ahead of the named one from the given list itself and returns that same
	 * list. For example, [T1, T2, T3, T4] with "T3" becomes [T3, T4]. Null is returned when the
	 * name is not in the list.
	 */
	public List<Profil> getFreeTapesFrom(List<Profil> freetapes, String tapesFrom) {
		int n = freetapes.size();
		int index = -1;
		for (int i = 0; i < n; i++) {
			Profil profil = freetapes.get(i);
			String name = profil.getName();
			if (name.equals(tapesFrom)) {
				index =i;
				break;
			}
		}
		if (index == -1)
			return null;

		for (int k = 0; k < index; k++) {
			// Removing index 0 again and again shifts the remaining tapes forward, so index
			// removals drop exactly the tapes before the match.
			freetapes.remove(0);
		}
		return freetapes;
	}




	/**
	 * Walks forward through the free tapes and gives each profile the first window of its count
	 * whose first and last names are numbered count - 1 apart. The result has one entry per
	 * profile, in profile order, and may end early when the tapes run out.
	 */
	private List<TapesStructure> createAllocationSeries(List<Profil> freetapes,
			int[] nbCounts) {
		List<TapesStructure> series = new ArrayList<TapesStructure>();
		try {
			int nbfreeTapes = freetapes.size();

			// Starts at -1 because the search loop increments it before each attempt.
			int indexInFreeTapes = -1;

			/** Loop on profiles */
			for (int i = 0; i < nbCounts.length; i++) {
				int allocationCountForProfile = nbCounts[i];

				List<Profil> tapes = new ArrayList<Profil>();
				TapesStructure tapStr = null;
				// A profile with a count of zero or less gets a null entry in the series and uses
				// no tapes.
				if (allocationCountForProfile > 0) {
					while (tapes.size() == 0) {
						indexInFreeTapes++;

						// Stops when the window would run past the end. For example, with 5 free
						// tapes and a count of 3, start index 2 is tried (2 + 3 < 6), but index 3
						// gives 6 >= 6 and ends the search.
						if (indexInFreeTapes + allocationCountForProfile >= nbfreeTapes + 1) {
							return series;
						}

						tapStr = createSerieForProfil(freetapes,
								allocationCountForProfile, indexInFreeTapes);

						// A null result means an exception was logged while building the window,
						// and the series built so far is returned.
						if (tapStr == null) {
							return series;
						} else{
							tapes = tapStr.getSerie();
						}
					}

					// skip past the tapes just allocated
					indexInFreeTapes += -1 + allocationCountForProfile;


				}
				series.add(tapStr);
			}

			return series;
		} catch (Exception e) {
			LOGGER.error("createAllocationSeries", e);

			return null;
		}

	}

	/**
	 * Returns a structure whose list stays empty unless the numbers in the first and last names of
	 * the window differ by exactly count - 1. The tapes between them are taken without being
	 * checked. The structure also carries the prefix that was stripped from the first name.
	 */
	private TapesStructure createSerieForProfil (List<Profil> freetapes, int allocationCountForProfile, int indexInFreeTapes) {
		int index = 1;
		List<Profil> tapes = new ArrayList<Profil>();

		TapesStructure tapesStr = new TapesStructure(tapes, "");
		String prefix = "";
		try {

			int indexLast = indexInFreeTapes + allocationCountForProfile - 1;

			Profil prFirst = freetapes.get(indexInFreeTapes);
			Profil prLast = freetapes.get(indexLast);

			String vsnFirst = prFirst.getName();
			String vsnLast = prLast.getName();

			int vsnFisrtInt = -1;
			int vsnLastInt = -1;

			// When the names are not plain numbers, leading characters are stripped one at a time
			// until both remainders parse. For example, "A0101" and "A0103" give prefix "A" and
			// numbers 101 and 103, which is a valid run for a count of 3.
			try {
				vsnFisrtInt = Integer.parseInt(vsnFirst);
				vsnLastInt = Integer.parseInt(vsnLast);
			} catch (Exception e) {
				// strip a growing non-numeric prefix until the rest parses
				boolean found = true;
				// The prefix length taken from the first name is also applied to the last name. If
				// no suffix ever parses, both numbers stay -1, which makes a valid run only when
				// the count is 1.
				while (found && index < vsnFirst.length()) {
					try {
						vsnFisrtInt = Integer.parseInt(vsnFirst.substring(index));
						vsnLastInt = Integer.parseInt(vsnLast.substring(index));

						prefix = vsnFirst.substring(0, index);

						vsnFirst = String.valueOf(vsnFisrtInt);
						vsnLast = String.valueOf(vsnLastInt);

						found = false;
					} catch (Exception ex) {
						index++;
					}
				}
			}
			tapesStr.setPrefix(prefix);
			if (vsnLastInt - vsnFisrtInt == allocationCountForProfile - 1) {
				for (int j = indexInFreeTapes; j < indexInFreeTapes + allocationCountForProfile; j++) {
					tapes.add(freetapes.get(j));
				}
				tapesStr.setSerie(tapes);
			}
		} catch (Exception e) {
			LOGGER.error("createSerieForProfil", e);
			return null;
		}

		return tapesStr;
	}




	public void doCancel(Message m) {
		// Passivates the dialog before hiding it, whether or not Apply has already succeeded.
		passivate();

		if (_view != null) _view.hideView();
	}

	public void close(Message m) {
		WindowEvent e = (WindowEvent) m.getUserData();
		// The listener receives every window event, but only a closing request passivates the
		// dialog.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			passivate();
		}
	}

	/**
	 * Orders profiles by plain string comparison of their names, so "T10" sorts before "T9". Any
	 * exception during the comparison is swallowed and the pair is treated as equal.
	 */
	private static class ValueComparator implements Comparator {

		public ValueComparator() {
			super();
		}

		public int compare(Object o1, Object o2) {
			Profil p1 = (Profil) o1;
			Profil p2 = (Profil) o2;
			String value1 = p1.getName();
			String value2 = p2.getName();

			int status = 0;

			try {
				status = value1.compareTo(value2);
			} catch (Exception e) {
			}

			return status;
		}
	}
}
