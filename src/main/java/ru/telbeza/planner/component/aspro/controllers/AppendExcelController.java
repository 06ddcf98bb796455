package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.csv.ExcelCSVImporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.AppendExcelGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AppendExcelView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.util.FileChooserAppend;

/*
 * Controleur dans l'attachement d'un fichier excel
 */

public class AppendExcelController extends SubController implements SubscriberI {

	static private final Logger LOGGER = Logger
			.getLogger(AppendExcelController.class);

	// ///////////////////
	// Variables

	// Model asprogaz
	private AsproModel _model = null;

	// file
	private File file_ = null;

	// separateur qui remplace espace sur entree

	private String stringChangeBlank_ = "_";

	// separator
	private String separator_ = null;

	// size of Table asprogaz (registers number
	// desk asproGaz
	private int headerTableLength_ = -1;

	// desk append
	private String[] titlesAppend_ = null;

	// index of first data line
	private int firstDataNumber_ = -1;

	// number of titles append
	private int numTitles_ = -1;

	// vue de preview
	private AppendExcelView _view = null;

	// importeur du fichier
	private GeoImporter _importerXLS = null;

	// data beginning number
	protected int fromDIndex = 0;

	// data end number
	protected int toDIndex = 0;

	// header beginning number
	protected int fromHIndex = 0;

	// header end number
	protected int toHIndex = 0;

	// current line sample index
	private int curindex_ = 0;

	// number end of samples
	private int maxIndex_ = 0;

	public AppendExcelController(final GDContext ctx, final AsproModel model,
			final String parentMaskName) {
		super(ctx, parentMaskName, AppendExcelGUI.class);
		_model = model;
	}

	@Override
	public boolean start() {

		try {

			Message msg = getActivationMessage();

			// The activation message must carry the FileChooserAppend; its file type selects the
			// importer.
			FileChooserAppend choose = (FileChooserAppend) msg.getUserData();
			String format = choose.getTypeFile();

			// initialisation asprogaz model

			file_ = choose.getSelectedFile();
			// The register count is read before the importer starts, because expandTitles,
			// validAppend and getNames compare against it.
			headerTableLength_ = _model.getNbRegisters();

			// initialisation de l'importeur

			Status status = initImporter(format);

			if (status.hasFailed()) {
				return false;
			}

			// Construction du dialog

			initMask();

			return true;
		} catch (Exception e) {
			LOGGER.error("start", e);
			return false;
		}
	}

	protected Status initImporter(String format) {
		if ("xls".equals(format))
			_importerXLS = new ExcelXLSImporter(file_, ".xls");
		else if ("xlsx".equals(format))
			_importerXLS = new ExcelXLSImporter(file_, ".xlsx");
		else if ("csv".equals(format))
			_importerXLS = new ExcelCSVImporter(file_);
		// The blank replacement string is set before initParameters reads rows and builds the
		// first preview page.
		_importerXLS.getDataToTransfert().setStringSeparator(stringChangeBlank_);

		final Status status = initParameters();

		if (status.hasFailed())
			return status;

		return this._importerXLS.initialize();

	}

	/**
	 * 
	 * stop la vue de la boite de dialogue
	 * 
	 */
	@Override
	public boolean stop() {
		// _view is null until initMask has run, so a stop after a failed start only returns true.
		if (_view != null) {
			_view.hideView();
		}
		return true;
	}

	/**
	 * Assigne la virgule ou le point-virgule
	 * 
	 * @param separator
	 *            le séparateur
	 */

	protected void setSeparator(final String separator) {
		separator_ = separator;
	}

	/**
	 * Action du boutton expand
	 * 
	 * @param message
	 *            le message
	 */

	public void expandRadio(final Message message) {

		expandTitles();

	}

	/**
	 * modifie les titres colonnes et registeres comme dans le fichier source
	 * 
	 */

	protected void expandTitles() {

		String[] titles = getTitlesAppend();
		if (titles == null)
			return;

		int headerAppendLength = titles.length;

		JRadioButton expand = (JRadioButton) getMask().getComponent(
				"EXPAND_RADIO_BUTTON");

		if (expand.isSelected()) {
			// Only rows from headerTableLength_ onward, the columns beyond the existing registers,
			// are filled in or cleared; the rows of the existing registers stay as they are.
			for (int i = headerTableLength_; i < headerAppendLength; i++) {

				_view.setValueAt(titles[i], i, 1);
			}
		} else {
			// on vide les titres ajoutes
			for (int i = headerTableLength_; i < headerAppendLength; i++) {

				_view.setValueAt("", i, 1);
			}
		}

	}

	/**
	 * Active ou désactive le champ de fin de lignes selon la case cochée
	 * 
	 */
	public void to(Message message) {

		ActionEvent e = (ActionEvent) message.getUserData();

		JCheckBox cb = (JCheckBox) e.getSource();

		// One handler serves both TO checkboxes, and the checkbox name selects the header pair or
		// the data pair of fields.
		JTextField tf = cb.getName().equals("TO_HEADER_CHECKBOX") ? (JTextField) getMask()
				.getComponent("TO_HEADER_TEXT")
				: (JTextField) getMask().getComponent("TO_DATA_TEXT");

		JTextField fromtf = cb.getName().equals("TO_HEADER_CHECKBOX") ? (JTextField) getMask()
				.getComponent("FROM_HEADER_TEXT")
				: (JTextField) getMask().getComponent("FROM_DATA_TEXT");

		boolean state = cb.isSelected();
		// When unchecked, the header end goes back to "1" and the data end goes back to empty,
		// which getParametersFromUI reads as -1.
		String ovalue = cb.getName().equals("TO_HEADER_CHECKBOX") ? "1" : "";
		// When checked, the end field starts from the value of the start field.
		String value = state ? fromtf.getText() : ovalue;

		tf.setText(value);
		tf.setEditable(state);
		tf.setEnabled(state);

	}

	/**
	 * Detecte le type de séparateur et met à jour la fenêtre de dialogue, et les
	 * titres attachés
	 * 
	 */

	public void cbox(Message message) {

		// widget

		Mask mask = getMask();
		JCheckBox tab = (JCheckBox) mask.getComponent("TAB_TYPE_CBOX");
		JCheckBox semiCol = (JCheckBox) mask
				.getComponent("SEMICOLON_TYPE_CBOX");
		JCheckBox comma = (JCheckBox) mask.getComponent("COMMA_TYPE_CBOX");
		JCheckBox space = (JCheckBox) mask.getComponent("SPACE_TYPE_CBOX");

		int action = getNumTitles();

		// The checkboxes are tested in this order, so the first selected one wins. For tab,
		// setSeparator gets "tab" but updateFrame gets a string of spaces.
		if (tab.isSelected()) {
			setSeparator("tab");
			updateFrame("   ", action);

		} else if (semiCol.isSelected()) {
			setSeparator(";");
			updateFrame(";", action);

		} else if (comma.isSelected()) {
			setSeparator(",");
			updateFrame(",", action);
		} else if (space.isSelected()) {
			setSeparator(" ");
			updateFrame(" ", action);

		}
	}

	/**
	 * Initialise la mask par les useful data
	 * 
	 */

	protected void initMask() {

		Mask mask = getMask();

		// The separator panel is shown only for CSV. XLS and XLSX files take their separator from
		// the importer.
		if (_importerXLS instanceof ExcelCSVImporter) {

			JPanel panel = (JPanel) mask.getComponent("SEPARATORS_PANEL");

			// Panel visible
			panel.setVisible(true);

			// recherche de la bonne valeur active

			JRadioButton commaSepRadioButton = (JRadioButton) mask
					.getComponent("COMMA_SEP_RADIO_BUTTON");

			if (commaSepRadioButton.isSelected()) {
				separator_ = ",";
			} else {
				separator_ = ";";
			}
			((ExcelCSVImporter) _importerXLS).setCellDelimiter(separator_);

		} else {
			JPanel panel = (JPanel) mask.getComponent("SEPARATORS_PANEL");
			panel.setVisible(false);
			separator_ = _importerXLS.getDataToTransfert().getCellSeparator();

		}

		// Header line

		JTextField headerTF = (JTextField) mask
				.getComponent("FROM_HEADER_TEXT");
		// Defaults: the header is line 1 only, and the data runs from line 2 with an empty end.
		headerTF.setText("1");

		// Data line

		JTextField dataTF = (JTextField) mask.getComponent("FROM_DATA_TEXT");
		dataTF.setText("2");

		JTextField headerTOTF = (JTextField) mask.getComponent("TO_HEADER_TEXT");
		headerTOTF.setText("1");

		JTextField dataTOTF = (JTextField) mask.getComponent("TO_DATA_TEXT");
		dataTOTF.setText("");

		// Replace blank
		final JTextField replaceBlank = (JTextField) getMask().getComponent(
				"REPLACE_BLANK_TEXTFIELD");
		if (replaceBlank != null) {
			replaceBlank.setText(stringChangeBlank_);
		}

		// vue

		_view = new AppendExcelView(_model, new StringBuffer(
				_importerXLS.getSample()), file_, getMaskName());
		_view.init();
		// mettre a jour comme une cbox existe

		setNumTitles(1);

		// numTitles 1 makes updateFrame take the titles from the first sample line.
		updateFrame(separator_, 1);

		_view.showView();

	}

	/**
	 * 
	 * Methode permettant de construire le texte a partir d'un indice Maj du
	 * JTextArea en fonction de l'index courant
	 * 
	 * 
	 */

	private String buildTextFromData() {

		// Pages are 10 rows wide and curindex_ is 1-based, so page 3 reads rows 20 to 30, cut to
		// the row count; with 25 rows, page 3 reads rows 20 to 25.
		int firstdataindex = (curindex_ - 1) * 10;
		int lastIndex = firstdataindex + 10 > _importerXLS.getRowCount(file_) ? _importerXLS
				.getRowCount(file_)
				: firstdataindex + 10;

		StringBuffer samples = new StringBuffer();

		this._importerXLS.readSamples(file_, samples, firstdataindex,
				lastIndex);

		return samples.toString();
	}

	/**
	 * 
	 * Methode permettant de remplir les widget IHM non graphique par défaut
	 * 
	 * 
	 */

	protected Status initParameters() {

		// The preview starts on the first page of 10 rows.
		this.curindex_ = 1;
		this.maxIndex_ = _importerXLS.getRowCount(file_);

		// A file with no rows fails here, so initImporter returns before the importer's initialize
		// is called.
		if (this.maxIndex_ == 0) {
			return Status.fromError("Impossible to initialize importer");
		}

		String text = buildTextFromData();

		JTextArea textArea = (JTextArea) getMask().getComponent("TEXT_DATA");

		textArea.setText(text);

		return Status.fromSuccess();

	}

	/**
	 * Recoit les parametres utilisateur entrés dans la boite de dialogue
	 * 
	 */

	protected boolean getParametersFromUI() {

		Mask mask = getMask();

		// Only the CSV importer takes a cell delimiter from the UI: comma if its radio button is
		// selected, semicolon otherwise.
		if (_importerXLS instanceof ExcelCSVImporter) {

			JRadioButton commaSepRadioButton = (JRadioButton) mask
					.getComponent("COMMA_SEP_RADIO_BUTTON");

			if (commaSepRadioButton.isSelected()) {
				separator_ = ",";
			} else {
				separator_ = ";";
			}

			((ExcelCSVImporter) _importerXLS).setCellDelimiter(separator_);

		}

		final JTextField replaceBlank = (JTextField) getMask().getComponent(
				"REPLACE_BLANK_TEXTFIELD");

		if (replaceBlank != null) {
			replaceBlank.setText(stringChangeBlank_);
		}
		_importerXLS.getDataToTransfert().setStringSeparator(stringChangeBlank_);

		// Lecture des postions du header et data dans le texte

		final JTextField fromHeadertf = (JTextField) getMask().getComponent(
				"FROM_HEADER_TEXT");

		final JTextField toHeadertf = (JTextField) getMask().getComponent(
				"TO_HEADER_TEXT");

		final JTextField fromDatatf = (JTextField) getMask().getComponent(
				"FROM_DATA_TEXT");

		final JTextField toDatatf = (JTextField) getMask().getComponent(
				"TO_DATA_TEXT");

		// The text fields hold 1-based line numbers and the importer takes 0-based indexes, so "1"
		// becomes 0. Integer.parseInt throws NumberFormatException on empty or non-numeric text,
		// except in TO_DATA_TEXT.
		fromHIndex = Integer.parseInt(fromHeadertf.getText()) - 1;
		toHIndex = Integer.parseInt(toHeadertf.getText()) - 1;

		fromDIndex = Integer.parseInt(fromDatatf.getText()) - 1;

		// An empty TO_DATA_TEXT is passed to the importer as -1.
		toDIndex = toDatatf.getText().isEmpty() ? -1 : Integer.parseInt(toDatatf
				.getText()) - 1;

		
		_importerXLS.getDataToTransfert().setHeaderFromTo(fromHIndex, toHIndex);
		_importerXLS.getDataToTransfert().setDataFromTo(fromDIndex, toDIndex);

		
		return true;
	}

	/**
	 * cree le panel specifiqiue
	 * 
	 */

	protected void updateFrame(String sep, int numTit) {
		String[] titles = null;
		// numTitles_ starts at -1, so a separator change before initMask has run does nothing
		// here.
		if (sep == null || numTit == -1)
			return;

		// nombre de colonne dans CSV
		int nbColAppend = _importerXLS.getSampleFirstLineSize();

		// nombre de colonnes dans le table

		int nbColTable = _view.getNbColTable();

		// With numTit 0 the columns get the names FREE1 to FREEn; for 3 columns these are FREE1,
		// FREE2, FREE3. The table is updated in this case only when the file has more columns than
		// the table.
		if (numTit == 0) {
			titles = new String[nbColAppend];
			for (int i = 0; i < nbColAppend; i++) {
				titles[i] = "FREE" + (i + 1);
			}
			setTitlesAppend(titles);
			if (nbColTable == nbColAppend)
				// panel
				buildPanel(0);
			else if (nbColTable > nbColAppend) {
				buildPanel(1);

			} else if (nbColTable < nbColAppend) {
				buildPanel(2);
				updateTable(titlesAppend_, nbColAppend);

			}
		} else {
			titles = _importerXLS.getSampleFirstLineTitles();
			setTitlesAppend(titles);
			if (nbColTable == nbColAppend)
				// panel
				buildPanel(0);
			else if (nbColTable > nbColAppend) {
				buildPanel(1);

			} else if (nbColTable < nbColAppend) {
				buildPanel(2);

			}

			// When titles come from the first sample line, the table is always updated, whatever
			// the column comparison gives.
			updateTable(titlesAppend_, nbColAppend);
		}

	}

	/**
	 * Met a jour le panel
	 * 
	 * 
	 * 0 = colunm table = colunm append 1 = colunm table > colunm append 2 =
	 * colunm table < colunm append
	 */

	protected void buildPanel(final int st) {

		Mask mask = getMask();

		JPanel registers = (JPanel) mask.getComponent("REGISTERS");
		JLabel existTableLabel = (JLabel) mask.getComponent("EXIST_TABLE_LABEL");

		JRadioButton expand = (JRadioButton) mask
				.getComponent("EXPAND_RADIO_BUTTON");

		if (st == 0) {
			existTableLabel
					.setText(" Existing table Reg Nb = Appended table Reg Nb");
			expand.setVisible(false);
		} else if (st == 1) {
			existTableLabel
					.setText(" Existing table Reg Nb > Appended table Reg Nb");
			expand.setVisible(false);
		} else if (st == 2) {
			existTableLabel
					.setText(" Existing table Reg Nb < Appended table Reg Nb");
			// The expand choice is shown only when the file has more columns than the existing
			// table.
			expand.setVisible(true);
		} else {
			existTableLabel.setText("");
			expand.setVisible(false);
		}

		// update panel

		registers.repaint();
		// The registers panel is validated and the frame is resized to its preferred layout size,
		// so the dialog grows or shrinks as the label and the expand button change.
		registers.validate();

		JFrame dial = (JFrame) mask.getRootComponent();
		dial.setSize(dial.getLayout().preferredLayoutSize(dial));

	}

	/**
	 * Passe les arguments dans la fonction du channdard update data Table de la
	 * vue correspondant au GUI
	 * 
	 * 
	 */

	protected void updateTable(String[] titles, int nbColAppend) {

		_view.updateTable(titles, nbColAppend);

	}

	/**
	 * Renvoie le vecteur desk append to asproGas model
	 * 
	 * @return vecteur de string a transferer
	 */

	protected String[] getLines() {
		try {

			String[] deskAppend = _importerXLS.getDataToTransfert()
					.getDataCells(
							_importerXLS.getDataToTransfert().getDataRows()[0]);

			// Empty header cells get names by position: an empty third cell becomes FREE3. Any
			// exception, including having no data rows, gives null.
			for (int i = 0; i < deskAppend.length; i++) {

				if (deskAppend[i].equals(""))
					deskAppend[i] = "FREE" + (i + 1);
			}
			return deskAppend;

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Methode de cancel
	 * 
	 */

	public void cancel(Message message) {

		passivate();

	}

	/**
	 * Methode d'append
	 * 
	 */

	public void append(Message message) {

		// Chargement des parametres du fichier

		getParametersFromUI();

		// Analyse du fichier

		Status mess = this._importerXLS.execute(_importerXLS.getTracker());

		// Fermeture du fichier

		if (mess.hasFailed())
			_importerXLS.finalize(false);
		else
			_importerXLS.finalize(true);

		// Attachement des lignes au model

		if (!mess.hasFailed()) {
			// The dialog closes only when validAppend returns true; a refusal or an error leaves
			// it open.
			boolean retour = validAppend();
			if (retour)
				passivate();

		}

	}

	@Override
	public void receive(Message message) {
	}

	/**
	 * concaténation si validation
	 * 
	 * 
	 */

	public boolean validAppend() {
		try {

			Mask mask = getMask();

			// desk headerTable
			Vector<Vector<String>> data = _importerXLS.getDataToTransfert()
					.buildDataVectors();

			// liste de nouveaux data
			Vector<Vector<String>> dataNew = new Vector<Vector<String>>();

			// Rows whose first cell names a profile that is already in the model are dropped; only
			// the remaining rows are appended.
			for (int i = 0; i < data.size(); i++) {

				Vector<String> dataRow = data.elementAt(i);

				String firstName = dataRow.elementAt(0);
				boolean contains = true;

				contains = _model.containsProfil(firstName);

				if (!contains)
					dataNew.add(dataRow);

			}

			// The confirmation is shown whenever at least one new row exists, even if no row was
			// dropped.
			if (dataNew.size() > 0) {

				int val = JOptionPane
						.showConfirmDialog(
								(Component) mask.getRootComponent(),
								"Some profiles already exist.\n Do you want to import ONLY "
										+ dataNew.size()
										+ " NEW profiles from "
										+ data.size() + " in file?",
								"Warning", JOptionPane.YES_NO_OPTION);

				// 1 is JOptionPane.NO_OPTION, so answering No cancels the append.
				if (val == 1)
					return false;
			} else {

				JOptionPane
						.showMessageDialog(
								(Component) mask.getRootComponent(),
								"There is no new profile to append from file",
								"Error message", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Nombre de registers to append

			Vector<String> names = getNames(titlesAppend_.length,
					headerTableLength_);

			// getNames gives one "R" name for each column past the existing table; with 7 appended
			// titles and 5 registers this is R6 and R7.
			int nbRegApp = names == null ? 0 : names.size();

			int nbRegisters = headerTableLength_;

			// With more appended columns than registers, the expand radio chooses between adding
			// the extra columns as new registers and cutting each row to the existing register
			// count.
			if (titlesAppend_.length > headerTableLength_) {

				// selection de la radio

				JRadioButton expand = (JRadioButton) mask
						.getComponent("EXPAND_RADIO_BUTTON");

				if (expand.isSelected()) {

					Vector<String> desk = modifyTitles(titlesAppend_,
							headerTableLength_);

					nbRegisters += nbRegApp;

					_model.appendFile(nbRegisters, names, desk, dataNew);

					return true;

				} else {

					modifyData(dataNew, headerTableLength_);

					// Rows here have been shortened in place by modifyData to headerTableLength_
					// cells.
					_model.appendFile(headerTableLength_, null, null, dataNew);
					return true;

				}
			} else {
				_model.appendFile(headerTableLength_, null, null, dataNew);
				return true;
			}

		} catch (Exception e) {
			LOGGER.error("validAppend", e);
			return false;
		}

	}

	/**
	 * 
	 * @param data
	 *            data from file
	 * @param index
	 *            headerTableLength_
	 */

	private void modifyData(final Vector data, final int index) {

		for (int i = 0; i < data.size(); i++) {
			Vector dataRow = (Vector) data.elementAt(i);
			int sizeRow = dataRow.size();
			// Vector.setSize cuts longer rows in place, and rows that are already short enough
			// stay as they are.
			if (sizeRow > index)
				dataRow.setSize(index);
		}

	}

	/**
	 * 
	 * get name appropriate
	 * 
	 * @param nbTitles
	 * @param index
	 * @return Nom de registers pour apend fichier on cherche comme dans asprogaz
	 *         champ R nb,...
	 */

	private Vector<String> getNames(final int nbTitles, final int index) {

		Vector<String> names = new Vector<String>();

		// Names are 1-based: the column at index 5 gets the name R6.
		for (int i = index; i < nbTitles; i++)
			names.add("R" + (i + 1));
		return names;
	}

	/**
	 * 
	 * Renvoie les titres a partir de l'index donne
	 * 
	 */

	private Vector<String> modifyTitles(final String[] titles, final int index) {

		Vector<String> desk = new Vector<String>();

		// Only the titles from index onward are kept, matching the names from getNames.
		for (int i = index; i < titles.length; i++) {
			desk.add(titles[i]);
		}

		return desk;
	}

	/**
	 * Renvoie le vecteur desk append to asproGas model
	 * 
	 * @return vecteur de string a transferer
	 */

	protected String[] getTitlesAppend() {
		return titlesAppend_;
	}

	/**
	 * Assigne le vecteur desk append to aspro gaz
	 * 
	 * @param titlesAppend
	 *            liste de description
	 */

	protected void setTitlesAppend(final String[] titlesAppend) {
		titlesAppend_ = titlesAppend;
	}

	/**
	 * Retourne le nombre de titres
	 * 
	 * @return nombre de titres
	 */

	protected int getNumTitles() {
		return numTitles_;
	}

	/**
	 * Assigne le nombre de titres
	 * 
	 * @param numTitles
	 *            nombre des titres
	 */

	protected void setNumTitles(final int numTitles) {
		numTitles_ = numTitles;
	}

	/**
	 * Retourne le numero de ligne data
	 * 
	 * @return numero de premiere ligne de datas
	 */

	protected int getFirstDataNumber() {
		return firstDataNumber_;
	}

	/**
	 * Assigne le numero de premiere ligne de datas
	 * 
	 * @param firstDataNumber
	 *            numero ligne data
	 */

	protected void setFirstDataNumber(final int firstDataNumber) {
		firstDataNumber_ = firstDataNumber;
	}

	@Override
	public void addTargetActions() {

		final String maskName = getMaskName();

		addTargetAction(maskName, "APPEND_BUTTON", ActionListener.class,
				"append");

		addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class,
				"cancel");

		addTargetAction(maskName, "EXPAND_RADIO_BUTTON", ActionListener.class,
				"expandRadio");

		addTargetAction(maskName, "TO_HEADER_CHECKBOX", ActionListener.class,
				"to");

		addTargetAction(maskName, "TO_DATA_CHECKBOX",
				ActionListener.class, "to");

		addTargetAction(maskName, "PREV_BUTTON", ActionListener.class,
				"previous");

		addTargetAction(maskName, "NEXT_BUTTON", ActionListener.class, "next");

	}

	/**
	 * Methode Next
	 * 
	 */

	public void next(Message message) {

		// maxIndex_ holds the row count from initParameters, so paging forward stops once
		// curindex_ reaches that count.
		if (curindex_ >= maxIndex_)
			return;

		curindex_++;

		// construire
		String text = buildTextFromData();

		JTextArea textArea = (JTextArea) getMask().getComponent("TEXT_DATA");

		textArea.setText(text);

	}

	/**
	 * Methode previous
	 * 
	 */

	public void previous(Message message) {

		// Page 1 is the first page, so going back stops there.
		if (curindex_ < 2)
			return;

		curindex_--;
		// construire
		String text = buildTextFromData();

		JTextArea textArea = (JTextArea) getMask().getComponent("TEXT_DATA");

		textArea.setText(text);

	}

	@Override
	public String getRootMaskName() {
		return "APPEND_EXCEL_DIALOG";
	}

}
