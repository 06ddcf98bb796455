/*
 * Runs the spreadsheet application window: it wires toolbar buttons, menu items and the window's
 * close box to the handler methods below, each paired with an optional boolean check method that
 * reads counts and modified flags from SpreadSheetAppliModel. Handlers change that model (document
 * numbers, current document, loading and failed URIs, modified flags) and ask SpreadSheetAppli to
 * display a document number. Save either writes the current SampleSetData straight to its URI
 * through saveData or opens the save-as selector. Export writes to a file picked in
 * exportfchooser, and import runs a command whose observer registers the result as a new document.
 * initActions must run first, because it creates exportfchooser and the buttons.
 */
package ru.telbeza.core.component.dataspreadsheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.command.ImportAndSaveExcelCommandBuilder;
import ru.telbeza.core.component.datacreator.DataCreator;
import ru.telbeza.core.component.dataselector.DataSelector;
import ru.telbeza.core.component.dataselector.DataSelectorCreationConfig;
import ru.telbeza.core.component.dataselector.DataSelectorSelectionConfig;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.controller.ControllerManager;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.service.app.ApplicationService;
import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;
import ru.telbeza.toolkit.gui.JRadioButtonObjectMenuItem;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * Controller registered under a key with ControllerManager; it also listens to the radio items of
 * the loaded-data menu so that picking one displays that document.
 */
public class SpreadSheetAppliCtrl extends GUIController implements ItemListener {

	private static final Logger logger = Logger.getLogger(SpreadSheetAppliCtrl.class);
	
	/**
	 * Stays null until initComponents builds it from the "projectName" system property and that
	 * project's directory; exportData dereferences it.
	 */
	private PVRFileChooser exportfchooser = null;
	/**
	 * Given the same three format filters as the export chooser in initComponents, but its default
	 * filter is left in place.
	 */
	private JFileChooser importfchooser = new JFileChooser();

	/**
	 * Created in initActions and null before it; exposed through getSaveButton.
	 */
	private JButton saveButton;

	public JButton getSaveButton() {
		return saveButton;
	}

	/**
	 * Any exception during setup is printed and swallowed, so initActions goes on wiring actions
	 * afterwards.
	 */
	private void initComponents() {
		
		try {
			String projName = System.getProperty("projectName");
			String dir = JobManager.getProjDir(projName).getAbsolutePath();
			
			exportfchooser = new PVRFileChooser(dir, projName);
			exportfchooser
					.setDialogTitle(Translator.translate("EXPORT_DATASET"));
			exportfchooser.setApproveButtonText(Translator.translate("EXPORT"));
			exportfchooser.setApproveButtonToolTipText(Translator
					.translate("EXPORT_DATASET"));
			// The chooser's current default filter is removed so the three format filters added
			// next are what it offers; exportData later casts the selected filter to IEFileFilter
			// to read its extension.
			exportfchooser.removeChoosableFileFilter(exportfchooser.getFileFilter());
			exportfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_CSV"), ".csv"));
			exportfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_XLSX"), ".xlsx"));
			exportfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_XLS"), ".xls"));

			importfchooser
					.setDialogTitle(Translator.translate("IMPORT_DATASET"));
			importfchooser.setApproveButtonText(Translator.translate("IMPORT"));
			importfchooser.setApproveButtonToolTipText(Translator
					.translate("IMPORT_DATASET"));
			// Unlike the export chooser, the default filter is not removed here, so it stays
			// listed alongside these three.
			importfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_CSV"), ".csv"));
			importfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_XLSX"), ".xlsx"));
			importfchooser.addChoosableFileFilter(new IEFileFilter(Translator
					.translate("EXTENSION_XLS"), ".xls"));
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	/**
	 * Handlers and enabling checks are named by strings that match public methods of this class,
	 * so renaming one of those methods means changing the string here too; a null check name, as
	 * for Import, gives no check.
	 */
	@Override
	protected void initActions() {
		// Must come before the wiring below, since it prepares the file choosers used by the
		// export handler.
		initComponents();

		SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
		SpreadSheetAppli view = (SpreadSheetAppli) getView();

		StandardToolbar toolbarPlugin = view.getStandardToolbarPlugin();

		// On ajoute un bouton Nouveau
		JButton newButton = new JButton(new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/new.png")));
		newButton.setToolTipText(Translator
				.translate("CREATES_A_NEW_DATA"));
		// Indices 0 to 3 place New, Open, Close and Save in that order ahead of the toolbar
		// plugin's own components.
		toolbarPlugin.insertJComponentAt(newButton, 0);
		addTargetAction(this, "doNew", newButton);

		// On ajoute un bouton Ouvrir
		JButton openButton = new JButton(new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/open.png")));
		openButton.setToolTipText(SpreadSheetAppliFrame.LABEL_NAMES
				.getString("OPEN_TOOLTIP"));
		toolbarPlugin.insertJComponentAt(openButton, 1);
		addTargetAction(this, "doOpen", openButton);

		// On ajoute un bouton fermer
		JButton closeButton = new JButton(new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/fileclose.png")));
		closeButton.setToolTipText(SpreadSheetAppliFrame.LABEL_NAMES
				.getString("CLOSE_TOOLTIP"));
		toolbarPlugin.insertJComponentAt(closeButton, 2);
		// The button's state follows checkEnableCloseButton, so it is usable only while at least
		// one document is loaded.
		addTargetAction(this, "doClose", "checkEnableCloseButton", closeButton,
				false);

		// On ajoute un bouton Sauver
		saveButton = new JButton(new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/save.png")));
		saveButton.setToolTipText(SpreadSheetAppliFrame.LABEL_NAMES
				.getString("SAVE_TOOLTIP"));
			toolbarPlugin.insertJComponentAt(saveButton, 3);
		// Tied to checkEnableSaveItem, so Save is usable only when the current document is
		// modified.
		addTargetAction(this, "doSave", "checkEnableSaveItem", saveButton, false);

		// Nouveau
		addTargetAction(this, "doNew", gui.getNewMenuItem());
		// Keyboard shortcuts Ctrl+N, Ctrl+O and Ctrl+S are set on the menu items only; the toolbar
		// buttons have none.
		gui.getNewMenuItem().setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		// Ouvrir
		addTargetAction(this, "doOpen", gui.getOpenMenuItem());
		gui.getOpenMenuItem().setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		// Fermer
		addTargetAction(this, "doClose", "checkEnableCloseButton", gui
				.getCloseMenuItem(), false);
		// Fermer d'autres
		addTargetAction(this, "doCloseOthers", "checkEnableCloseOthersButton",
				gui.getCloseOthersMenuItem(), false);
		// Sauver
		addTargetAction(this, "doSave", "checkEnableSaveItem", gui
				.getSaveMenuItem(), false);
		gui.getSaveMenuItem().setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		// Sauver sous
		addTargetAction(this, "doSaveAs", "checkEnableLoadedDataMenu", gui
				.getSaveAsMenuItem(), false);
		// Export
		addTargetAction(this, "doExport", "checkEnableLoadedDataMenu", gui
				.getExportMenuItem(), false);

		// Import
		addTargetAction(this, "doImport", null, gui.getImportMenuItem(), false);

		// Quitter
		addTargetAction(this, "doExit", gui.getExitMenuItem());
		// Sauver et quitter
		addTargetAction(this, "doSaveAndExit", gui.getSaveAndExitItem());

		// Afficher les données déjà chargées
		addTargetAction(this, "doDisplayLoadedDataMenu",
				"checkEnableLoadedDataMenu", gui.getLoadedDataMenu(),
				MenuEvent.class, MenuListener.class, "menuSelected", false);

		// Afficher les données en cours de chargement
		addTargetAction(this, "doDisplayLoadingDataMenu",
				"checkEnableLoadingDataMenu", gui.getLoadingDataMenu(),
				MenuEvent.class, MenuListener.class, "menuSelected", false);

		// Aide
		addTargetAction(this, "doHelp", gui.getJavaHelpMenuItem());
		// All three help items call doHelp, which tells the formats apart by each item's action
		// command.
		addTargetAction(this, "doHelp", gui.getHtmlHelpMenuItem());
		addTargetAction(this, "doHelp", gui.getPdfHelpMenuItem());

		// Gestion de la fermeture via la croix de la fenêtre
		gui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE set, the close box does nothing alone; this listener routes it
		// to doExit, so the window stays open when the user cancels the save prompt.
		gui.addWindowListener(new WindowListener() {

			public void windowActivated(WindowEvent e) {

			}

			public void windowClosed(WindowEvent e) {

			}

			public void windowClosing(WindowEvent e) {
				// doExit does not read its event argument, so null is enough here.
				doExit(null);
			}

			public void windowDeactivated(WindowEvent e) {

			}

			public void windowDeiconified(WindowEvent e) {

			}

			public void windowIconified(WindowEvent e) {
				// Pour libérer de la mémoire
				System.gc();
			}

			public void windowOpened(WindowEvent e) {

			}

		});
	}

	/**
	 * True from one loaded document up; also used for the Close menu item.
	 */
	public boolean checkEnableCloseButton() {
		final SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		int loadedDataCount = model.getLoadedDataCount();
		return loadedDataCount > 0;
	}

	/**
	 * Needs at least two documents, because closing the others requires one besides the current.
	 */
	public boolean checkEnableCloseOthersButton() {
		final SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		int loadedDataCount = model.getLoadedDataCount();
		return loadedDataCount > 1;
	}

	/**
	 * Drives both the Save button and the Save menu item.
	 */
	public boolean checkEnableSaveItem() {
		final SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		return model.isCurrentDataModified();
	}

	/**
	 * Same condition as checkEnableCloseButton; it gates Save As, Export and the loaded-data menu.
	 */
	public boolean checkEnableLoadedDataMenu() {
		final SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		return model.getLoadedDataCount() >= 1;
	}

	/**
	 * Counts both URIs still loading and URIs that failed to load, so the menu stays open to show
	 * failures after all loads end.
	 */
	public boolean checkEnableLoadingDataMenu() {
		final SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		return model.getLoadingDataCount() + model.getNoLoadingDataCount() >= 1;
	}

	/**
	 * The action command is the format key; it and doc.properties give the document location, and
	 * any failure, such as an unknown format, is shown as an error dialog with the exception
	 * message.
	 */
	public void doHelp(ActionEvent e) {
		String format = e.getActionCommand();
		try {
			URL docURL = DocViewerService.extractTargetLocation(format,
					SpreadSheetAppliCtrl.class.getResource("resources/properties/doc.properties"));
			DocViewerService.instance().view(docURL, "SpreadSheetUserGuide",
					format);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(getGUI(), ex.getMessage(), Translator
					.translate("CAN_NOT_OPEN_DOC"), JOptionPane.ERROR_MESSAGE);
		}

	}

	public void doNew(ActionEvent e) {
		DataCreator newData = ((SpreadSheetAppli) getView()).getNewData();
		newData.showDialog(getGUI());
	}

	/**
	 * A fresh selection config is set on each call, so multiple selection is restored even if the
	 * shared selector was changed in between.
	 */
	public void doOpen(ActionEvent e) {
		DataSelector openData = ((SpreadSheetAppli) getView())
				.getOpenDataSelector();
		DataSelectorSelectionConfig context = new DataSelectorSelectionConfig();
		context.setModeSelection(DataSelectorSelectionConfig.MODE_MULTIPLE_SELECTION);
		openData.setModel(context);
		openData.showDialog(getGUI());
	}

	/**
	 * The table model is fetched before removal because removeCurrentSampleSetData drops the
	 * current document, after which the view displays whatever the model then reports as current.
	 */
	public void doClose(ActionEvent e) {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		BufferSetTableModel tableModel = model
				.getBufferSetTableModel(model.getCurrentDocumentNumber());
		// Saving is offered only for the current document; after Yes the close stops if the
		// document is still modified, as when the save dialog was cancelled or the save failed.
		if (model.isCurrentDataModified()) {
			// Demande si l'utilisateur veut sauver
			int retour = JOptionPane.showConfirmDialog(getGUI(), Translator
					.translate("DATA_HAVE_BEEN_MODIFIED_DO_U_WANT_SAVE"),
					Translator.translate("CLOSE"), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Si oui...
			if (retour == JOptionPane.YES_OPTION) {
				// For a never-saved document this opens the save-as dialog, so the check below
				// also stops the close when that dialog is cancelled.
				doSave(null);
				if (model.isCurrentDataModified()) {
					return;
				}
				// Si cancel on quitte
			} else if (retour == JOptionPane.CANCEL_OPTION) {
				return;
			}
			// Si non on continue la fermeture
		}

		// Supprimer le model correspondant au doc
		((SpreadSheetAppli) getView()).modelManager_.removeSpreadSheetTableModel(tableModel);
		model.removeCurrentSampleSetData();
		((SpreadSheetAppli) getView()).displayData(model
				.getCurrentDocumentNumber());
		// Refreshes the enabled state of the wired buttons and menu items now that the document
		// count has dropped.
		checkEnable();
	}

	/**
	 * Unlike doClose, no save prompt is shown here, so changes in the other documents are dropped
	 * along with them.
	 */
	public void doCloseOthers(ActionEvent e) {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		int currentDocNb = model.getCurrentDocumentNumber();
		// Document numbers are read once before any removal, and the current one is kept by
		// comparing against the number captured just above.
		Integer[] docNbs = model.getDocumentsNumber();
		for (int i = 0; i < docNbs.length; i++) {
			int docNumber = docNbs[i];
			if (docNumber != currentDocNb) {
				((SpreadSheetAppli) getView()).modelManager_
						.removeSpreadSheetTableModel(model
								.getBufferSetTableModel(docNumber));
				model.removeSampleSetData(docNumber);
			}
		}
		checkEnable();
	}

	/**
	 * A null current URI marks a document never written to a file; it goes through the save-as
	 * selector, while the rest are rewritten in place by saveData.
	 */
	public void doSave(ActionEvent e) {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		// Si le fichier est nouveau
		if (model.getCurrentURI() == null) {

			// On met à jour le model
			((SpreadSheetAppli) getView()).getSpreadSheetDataDumper()
					.setUpdateModel(true);

			saveAsData();
			// Sinon on sauve normalement
		} else {
			saveData(model.getCurrentURI(), model.getCurrentData());
		}
	}

	/**
	 * Save and Save As set the dumper's update-model flag to true, while Export and Import set it
	 * to false.
	 */
	public void doSaveAs(ActionEvent e) {
		((SpreadSheetAppli) getView()).getSpreadSheetDataDumper()
				.setUpdateModel(true);
		saveAsData();
	}

	public void doExport(ActionEvent e) {
		((SpreadSheetAppli) getView()).getSpreadSheetDataDumper()
				.setUpdateModel(false);
		exportData();
	}

	public void doImport(ActionEvent e) {
		((SpreadSheetAppli) getView()).getSpreadSheetDataDumper()
				.setUpdateModel(false);
		importData();
	}

	/**
	 * Precondition: the save-as selector's model is a DataSelectorCreationConfig, or the cast
	 * fails.
	 */
	private void saveAsData() {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		// On récupère le selecteur pour la sauvegarde
		DataSelector saveAsData = ((SpreadSheetAppli) getView())
				.getsaveAsDataSelector();
		// On initialise le modèle du sélecteur pour la création
		DataSelectorCreationConfig context = (DataSelectorCreationConfig) saveAsData
				.getModel();
		SampleSetData samplesetdata = model.getCurrentData();
		try {
			// A metadata load failure is only logged; the dialog still opens with the data as it
			// stands.
			samplesetdata.loadMetaData();
		} catch (IOException ex) {
			logger.error("Cannot load the metadata", ex);
		}
		// On sette le modele métier avec le sampleset courant
		context.setBusinessModel(model.getCurrentData());
		// On l'ouvre
		saveAsData.showDialog(getGUI());
	}	

	/**
	 * The command is built from the view context and run at once; each SampleSetData it reports
	 * reaches updateUI through this observer, and a null argument is ignored there.
	 */
	private void importData() {
		Observer observer = new Observer() {

			@Override
			public void update(Observable o, Object arg) {
				SampleSetData data = (SampleSetData) arg;
				updateUI(data);
			}
		};

		ImportAndSaveExcelCommandBuilder cmdBuilder = new ImportAndSaveExcelCommandBuilder(
				false, observer);
		SpreadSheetAppli view = (SpreadSheetAppli) getView();
		CommandI command = cmdBuilder.buildCommand(view.getContext());
		command.execute();
	}

	/**
	 * Registers one imported data set as a new document: its URI is listed as loading, it gets a
	 * document number, its table model and URI are stored, it is displayed, and only then is it
	 * taken off the loading list.
	 */
	private void updateUI(SampleSetData samplesetdata) {
		if (samplesetdata != null) {
			SpreadSheetAppli view = ((SpreadSheetAppli) getView());
			SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
					.getModel();
			SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
			// On ajoute le model à la liste des fichier en cours d'ouverture
			model.addLoadingData(samplesetdata.getURI());
			// On ajoute un model sur le sampleset pour le spreadsheet
			int documentNumber = model.addSampleSetData(samplesetdata);
			// Dans un premier temps on affiche que les buffers
			BufferSet bufferSet = samplesetdata.getSample(0).asBufferSet();
			// Only the first sample, as a buffer set, backs the table.
			BufferSetTableModel tableModel = new BufferSetTableModel(bufferSet);
			tableModel.changeEditionTable(true);
			model.addBufferSetTableModel(documentNumber, tableModel);
			model.addURI(documentNumber, samplesetdata.getURI());

			// On l'affiche dans la vue
			view.displayData(documentNumber);
			// On l'enlève de la liste des fichiers en cours d'ouverture
			model.removeLoadingData(samplesetdata.getURI());
			// Only when no other load is pending is the loading menu's icon cleared, so a busy
			// indicator stays while imports remain.
			if (model.getLoadingDataCount() <= 0) {
				gui.getLoadingDataMenu().setIcon(null);
			}
		}
	}

	private void exportData() {

		// Even though this is an open dialog, initComponents set its button text to Export.
		int returnVal = exportfchooser.showOpenDialog(((SpreadSheetAppli) getView())
				.getGUI());

		IEFileFilter ffilter = (IEFileFilter) exportfchooser.getFileFilter();
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
			.getModel();

			SampleSetData ssetdata = model.getCurrentData();
			SampleSet sampleset = null;
			File f = null;
			if (ssetdata != null) {
				sampleset = ssetdata.getSampleSet();

				f = exportfchooser.getSelectedFile();
			}
			SampleSetExporter writer = new SampleSetExporter(exportfchooser);		
			
			String filePath = f.getAbsolutePath();
			// With no dot in the name, the selected filter's extension is added: "results" with
			// the XLSX filter becomes "results.xlsx".
			if (f.getName().lastIndexOf(".") < 0 ) {
				filePath += ffilter.getExtension();
			} else {
				
				// The extension is taken from the last dot, so "data.v2.csv" yields ".csv" and
				// passes, while "report.final" yields ".final" and stops the export with a
				// message; an accepted extension need not match the chosen filter, so "a.csv" is
				// kept under the XLS filter.
				String extension = f.getName().substring(f.getName().lastIndexOf("."));
				
				if (!extension.equals(".csv") &&
						!extension.equals(".xls") &&
						!extension.equals(".xlsx")) {
					
					JOptionPane.showMessageDialog((Component) getView()
							.getSource(), Translator
							.translate("THE_FILE_EXTENSION_IS_NOT_CORRECT_IT_SHOULD_MATCH_WITH_CHHOSEN_FORMAT"),
							Translator.translate("EXPORT_ERROR"),
							JOptionPane.INFORMATION_MESSAGE);
					
					return;
				}
				
			}
			
			
			URI fileURI = null;
			try {
				fileURI = new URI("file", "", new File(filePath).toURI().getPath(), null);
			} catch (URISyntaxException ex) {
				logger.error("Cannot create the URI from the path: " + filePath, ex);
				return;
			}
    		
			// A failed status is only logged; the user sees no dialog.
			Status status = writer.doExport(sampleset, fileURI);
			if (!status.isOK()) {
				logger.error(status.getShortMsg());
			}
		}
		
	}

	/**
	 * Teardown order matters: the spreadsheet style is dumped while the view still holds data,
	 * then all data are removed, the controller is unregistered by key, the view disposed and the
	 * component unregistered from the application service.
	 */
	public void doExit(ActionEvent e) {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		// Any modified document triggers the prompt, and Yes saves each modified document in
		// turn, shown as the current one; the exit stops at the first that is still modified.
		if (model.isOneLoadedDataModified()) {
			// Demande si l'utilisateur veut sauver
			int retour = JOptionPane.showConfirmDialog(getGUI(), Translator
					.translate("DATA_HAVE_BEEN_MODIFIED_DO_U_WANT_SAVE"),
					Translator.translate("EXIT"), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Si oui...
			if (retour == JOptionPane.YES_OPTION) {
				// Each doSave may open the save-as dialog for a document that has no URI.
				for (Integer docNb : model.getDocumentsNumber()) {
					if (model.isDataModified(docNb)) {
						((SpreadSheetAppli) getView()).displayData(docNb);
						doSave(null);
						if (model.isCurrentDataModified()) {
							return;
						}
					}
				}

				// Si cancel on quitte
			} else if (retour == JOptionPane.CANCEL_OPTION) {
				return;
			}
			// Si non on quitte quand même
		}
		((SpreadSheetAppli) getView()).dumpSpreadSheetStyle();
		model.removeAllData();
		ControllerManager.instance().unregister(getKey());
		((SpreadSheetAppli) getView()).dispose();
		ApplicationService.getInstance().unRegisterComponent(
				(GUIComponent) getView());
	}

	/**
	 * Saves with no prompt; unlike doExit, teardown continues even when a save leaves a document
	 * modified, for example after a cancelled save-as dialog.
	 */
	public void doSaveAndExit(ActionEvent e) {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		for (Integer docNb : model.getDocumentsNumber()) {
			if (model.isDataModified(docNb)) {
				((SpreadSheetAppli) getView()).displayData(docNb);
				doSave(null);
			}
		}
		((SpreadSheetAppli) getView()).dumpSpreadSheetStyle();
		model.removeAllData();
		ControllerManager.instance().unregister(getKey());
		((SpreadSheetAppli) getView()).dispose();
		ApplicationService.getInstance().unRegisterComponent(
				(GUIComponent) getView());
	}

	/**
	 * Rebuilt each time the menu opens; old items lose this listener before removal, and the cast
	 * assumes the menu only ever holds items added here.
	 */
	public void doDisplayLoadedDataMenu(MenuEvent e) {
		SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		// On récupère le menu
		JMenu loadedDataMenu = gui.getLoadedDataMenu();
		if (loadedDataMenu.getMenuComponentCount() > 0) {
			Component[] compo = loadedDataMenu.getMenuComponents();
			for (int i = 0; i < compo.length; i++) {
				((JRadioButtonObjectMenuItem) compo[i]).removeItemListener(this);
				loadedDataMenu.remove(compo[i]);
			}
		}
		// On récupère la liste des données chargées
		ButtonGroup group = new ButtonGroup();
		Iterator it = model.getDocumentNumberIterator();
		int currentDocNb = model.getCurrentDocumentNumber();
		// Labels are numbered from 1 in iteration order, such as "1: " plus version, ID and name
		// from the URI encoder, or "2: " plus the data name for a document without a URI.
		int i = 1;
		ImageIcon icon;
		ImageIcon newIcon = new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/newLoad.png"));
		ImageIcon modifyIcon = new ImageIcon(SpreadSheetAppliCtrl.class
				.getResource("resources/images/modify.png"));
		String tooltip = "";
		while (it.hasNext()) {
			int docNb = (Integer) it.next();
			// A new document shows the new icon even if it is also modified; the modified icon is
			// used only for data that is not new.
			if (model.isNewData(docNb)) {
				icon = newIcon;
				tooltip = SpreadSheetAppliFrame.LABEL_NAMES
						.getString("DATA_NEVER_SEEN");
			} else if (model.isDataModified(docNb)) {
				icon = modifyIcon;
				tooltip = SpreadSheetAppliFrame.LABEL_NAMES
						.getString("MODIFIED_DATA");
			} else {
				icon = null;
				tooltip = null;
			}

			URI uri = model.getURI(docNb);
			String name;
			if (uri != null) {
				URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
				name = i + ": " + encoder.getDataVersion(uri) + " "
						+ encoder.getDataID(uri) + " "
						+ encoder.getDataName(uri);
			} else {
				name = i + ": "
						+ model.getSampleSetData(docNb).getDataName();
			}

			JRadioButtonObjectMenuItem item = new JRadioButtonObjectMenuItem(
					name, docNb, icon);
			item.setToolTipText(tooltip);

			group.add(item);
			// The current document is selected before this controller is added as listener, so the
			// preselection does not trigger another display.
			if (docNb == currentDocNb) {
				item.setSelected(true);
			}
			item.addItemListener(this);
			loadedDataMenu.add(item);
			i++;
		}

	}

	/**
	 * Only SELECTED events act; the ButtonGroup also fires DESELECTED for the previous item, which
	 * is ignored, and the item's user object is the document number.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			JRadioButtonObjectMenuItem item = (JRadioButtonObjectMenuItem) e
					.getItemSelectable();
			((SpreadSheetAppli) getView()).displayData((Integer) item
					.getUserObject());
		}
	}

	/**
	 * Rebuilt on each opening: URIs still loading get the animated icon, URIs that failed get the
	 * error icon and a tooltip, and each label is version, ID and name passed through the
	 * translator.
	 */
	public void doDisplayLoadingDataMenu(MenuEvent e) {
		SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();
		// On récupère le menu
		JMenu loadingDataMenu = gui.getLoadingDataMenu();
		if (loadingDataMenu.getMenuComponentCount() > 0) {
			Component[] compo = loadingDataMenu.getMenuComponents();
			for (int i = 0; i < compo.length; i++) {
				loadingDataMenu.remove(compo[i]);
			}
		}
		// On ajoute les données en cours de chargement
		Iterator it = model.getLoadingDataIterator();
		while (it.hasNext()) {
			URI uri = (URI) it.next();
			URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
			String name = encoder.getDataVersion(uri) + " "
					+ encoder.getDataID(uri) + " " + encoder.getDataName(uri);
			JMenuItem item = new JMenuItem(Translator.translate(name),
					new ImageIcon(SpreadSheetAppliCtrl.class
							.getResource("resources/images/load-anim.gif")));
			loadingDataMenu.add(item);
		}

		// On ajoute les données non chargées
		it = model.getNoLoadingDataIterator();
		while (it.hasNext()) {
			URI uri = (URI) it.next();
			URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
			String name = encoder.getDataVersion(uri) + " "
					+ encoder.getDataID(uri) + " " + encoder.getDataName(uri);
			JMenuItem item = new JMenuItem(Translator.translate(name),
					new ImageIcon(SpreadSheetAppliCtrl.class
							.getResource("resources/images/error.png")));
			item.setToolTipText(Translator.translate("CANNOT_LOAD_DATA"));
			loadingDataMenu.add(item);
		}
	}

	/**
	 * The writer is only used to check the URI's format; a SampleSetWriter means the data can dump
	 * itself, and the dump is done by dumpTo.
	 */
	protected void saveData(URI uriToSave, SampleSetData sampleSetData) {
		// On récupère le writer
		WriterI writer = null;
		try {
			writer = IOBuilder.instance().getWriter(uriToSave);
		}catch (IOException ex) {
			// Si on arrive pas à trouver le writer on quitte
			JOptionPane.showMessageDialog(getGUI(), ex.getMessage(),Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);			
			return;
		}
		// Si le writer est un SampleSetWriter
		if (writer instanceof SampleSetWriter) {
			try {
				// on dump le sampleset dans le fichier
				sampleSetData.dumpTo(uriToSave);
			} catch (IOException ex) {
				logger.error("Cannot dump the data: " + uriToSave, ex);
				// On a dump failure the modified flag stays set, which is what makes doClose and
				// doExit stop after a failed save.
				return;
			}

			// On met à jour le modèle
			updateModelAfterSave();
		} else {
			// on quitte de suite
			JOptionPane.showMessageDialog( getGUI(),
					Translator.translate("CANNOT_WRITE_THIS_DATA_ITS_NOT_A_SAMPLE_SET"),Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Clears the flag of the current document only, which matches saveData being called with the
	 * current data.
	 */
	protected void updateModelAfterSave() {
		SpreadSheetAppliModel model = (SpreadSheetAppliModel) getView()
				.getModel();

		// On met à jour le model
		model.setCurrentDataModified(false);

		// On change le titre de la fenêtre
		SpreadSheetAppliFrame gui = ((SpreadSheetAppliFrame) getGUI());
		// The title's leading "*" marks unsaved changes, so "*Sheet1" becomes "Sheet1".
		if (gui.getTitle().startsWith("*")) {
			gui.setTitle(gui.getTitle().substring(1));
		}
		
		checkEnable();
	}

	/**
	 * Pairs a display title with one extension; exportData reads that extension back through
	 * getExtension to complete file names.
	 */
	private class IEFileFilter extends FileFilter {
		private String title = null;

		private String extension = null;

		public IEFileFilter(String title, String extension) {
			this.title = title;
			this.extension = extension;
		}

		@Override
		public String getDescription() {
			return title;
		}

		@Override
		public boolean accept(File file) {
			// Directories are always accepted so the user can browse into them.
			if (file.isDirectory()) {
				return true;
			} else if (extension.equals(".*")) {
				// ".*" accepts any name whose last dot is not its first character, so "a.txt"
				// passes and ".profile" does not.
				return file.getName().lastIndexOf(".") > 0;
			} else if (file.getName().endsWith(extension)) {
				return true;
			} else {
				return false;
			}
		}
		
		public String getExtension() { return extension ;}
	}

}
