/*
 * Builds an import command that lets the user pick a spreadsheet or CSV file, preview it, describe
 * its header and data rows, and load it as a sample set, optionally writing it to an Xps database.
 * buildCommand resolves the window, the project path and the target database from the context,
 * then hands them to an ImportCommand. execute builds a dialog from importExcelDataPanel, whose
 * edit listeners keep the creator model in line with the detected header. On OK, the chosen data
 * structure is given to the shared reader, and doImport initializes the reader and runs a
 * background task that reads, builds a SampleSetData and, with a database, saves it. The system
 * property EXTENSION_FOR_DIALOG is set while the dialog is open and cleared on OK or Cancel; the
 * observer passed at construction receives the resulting data on the UI side.
 */
package ru.telbeza.core.component.command;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.GeoDataFactory;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.datacreator.DataCreator;
import ru.telbeza.core.component.datacreator.DataCreatorModel;
import ru.telbeza.core.component.datapreview.DataPreview;
import ru.telbeza.core.component.datapreview.DataPreviewCtrl;
import ru.telbeza.core.component.datapreview.DataPreviewModel;
import ru.telbeza.core.component.datapreview.DataPreviewPanel;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Import the content of an MS Excel file.
 */
public class ImportAndSaveExcelCommandBuilder extends CommandBuilder {

	private final static Logger LOGGER = Logger.getLogger(ImportAndSaveExcelCommandBuilder.class);
	/**
	 * Protocol names for which isApplicableTo can return true; each is compared by exact string
	 * equality against IOProtocol.getName().
	 */
	private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList(new String[] { "Xps", "Sds" });

	/**
	 * Fixed at construction; when true, buildCommand only yields a command for an XpsDataBase and
	 * returns null for any other or missing database.
	 */
	private boolean isSaveNeeded_;
	/**
	 * Passed to every built command and notified with the imported SampleSetData, which may be
	 * null, once the background work ends.
	 */
	private Observer observer_;
	/**
	 * Only overwritten when the context holds a Project, so a later context without one reuses the
	 * path seen last.
	 */
	private String proj_directory_;

	/**
	 * Constructor.
	 */
	public ImportAndSaveExcelCommandBuilder(boolean isSaveNeeded, Observer observer) {
		isSaveNeeded_ = isSaveNeeded;
		observer_ = observer;
		// Label, icon and description come from translation keys and the icon service; they do not
		// depend on the constructor arguments.
		init();
	}

	/**
	 * Test if the specified DataBase is not null and if it is an XpsDataBase.
	 * 
	 * @param dataBase
	 *            the DataBase to check.
	 * @return <b>true</b> if the DataBase is valid, <b>false</b> otherwise.
	 */
	private boolean isValid(DataBase dataBase) {
		// A missing database is rejected before the type test.
		if (dataBase == null) {
			return false;
		}
		// Only XpsDataBase is accepted, because saveData casts createURIConfig() to XpsURIConfig.
		return (dataBase instanceof XpsDataBase);
	}

	@Override
	public CommandI buildCommand(ContextI context) {
		// Any of these inputs may be absent from the context and then arrives as null.
		Window window = context.getInput(Window.class);
		DataSourceI dataS = context.getInput(DataSourceI.class);
		DataBase db = null;
		Project proj = context.getInput(Project.class);
		if (proj != null) {
			proj_directory_ = proj.getProjectHomePath();
		}
		if (dataS != null) {
			// A database is looked up only when the data source config is a DBConfig; for any
			// other config, or no data source, db stays null.
			ConfigI cfg = dataS.getConfig();
			if (cfg instanceof DBConfig) {
				db = DataBaseManager.instance().getDataBase((DBConfig) cfg);
			}
		}
		if (isSaveNeeded_) {
			// In save mode a null or non-Xps database produces no command at all, rather than
			// falling back to a load-only import.
			return isValid(db) ? (new ImportCommand(window, db, proj_directory_, observer_)) : null;
		}
		// Load-only mode ignores db, so the dialog hides the identification panel and the
		// background task skips saveData.
		return new ImportCommand(window, proj_directory_, observer_);
	}

	@Override
	public KeyStroke getKeyStroke() {
		// No keyboard shortcut is bound to this command.
		return null;
	}

	@Override
	public boolean isApplicableTo(ContextI context) {
		// Without a window or a database in the context the command is offered by default; only a
		// database with a known protocol is checked further.
		Window window = context.getInput(Window.class);
		if (window == null) {
			return true;
		}

		DataBase db = context.getInput(DataBase.class);
		if (db == null) {
			return true;
		}
		IOProtocol protocol = db.getProtocol();
		String name = protocol.getName();
		// For a listed protocol, the resource handler's canImportResource decides; failing to get
		// the handler counts as not applicable.
		if (AVAILABLE_PROTOCOLS.contains(name)) {
			try {
				ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
				if (h.canImportResource()) {
					return true;
				} else {
					LOGGER.info("Cannot import resource: ResourceHandlerI.canImportResource() return false");
					return false;
				}
			} catch (IOException e) {
				return false;
			}
		}
		// Databases whose protocol is not listed in AVAILABLE_PROTOCOLS are never applicable.
		return false;
	}

	/**
	 * Initialize default properties.
	 */
	private void init() {
		setLabel(Translator.translate("IMPORT_FROM_EXCEL_FILE"));
		setImage(ImageIconService.getGaiaIcon("from_xls.png").getImage());
		setDescription(Translator.translate("IMPORT_THE_CONTENT_OF_THE_SELECTED_EXCEL_FILE_TO_THE_PROJECT"));
	}

	/**
	 * Holds the three identification values edited in the dialog and keeps a link to the creator
	 * model so that "Data name" can be derived from the chosen type, domain and attribute set.
	 */
	private static class CreatorConfig extends Config {

		private DataCreatorModel dataCreatorModel_;

		/**
		 * Return the data creator model associated with this creator config.
		 * 
		 * @return the data creator model.
		 */
		public DataCreatorModel getDataCreatorModel() {
			return dataCreatorModel_;
		}

		public CreatorConfig(DataCreatorModel dataCreatorModel) {
			// All three start empty, so in save mode the validator rejects the dialog until
			// Version, Ident and Data name are filled in.
			setProperty("Version", "");
			setProperty("Ident", "");
			setProperty("Data name", "");
			dataCreatorModel_ = dataCreatorModel;
		}

		/**
		 * Return STRING for every property. When the data name is asked for, it is first refreshed from the data
		 * creator model.
		 */
		@Override
		public PropertyType getPropertyType(String propertyName) {
			// For Data name
			if (propertyName.equals("Data name")) {
				// Every call for "Data name" overwrites its value: with no data type chosen it
				// becomes "", otherwise the dictionary table name for the type ID, domain and
				// attribute set key.
				String tableName = null;
				if (dataCreatorModel_.getDataType() != null) {
					String dataType = BusinessTypes.findIDbyLabel(dataCreatorModel_.getDataType());
					String domain = dataCreatorModel_.getDomain();
					String attSetKey = AttributeSetKeys.getKeyFromName(dataCreatorModel_.getAttributeSetName());
					tableName = DataDictionary.getTableName(dataType, domain, attSetKey);
				}
				// A null or empty table name is stored as "" so the validator's isEmpty check
				// never meets null.
				if (tableName == null || tableName.length() <= 0) {
					tableName = "";
				}
				setProperty("Data name", tableName);
			}
			return PropertyTypes.STRING;
		}

	}

	/**
	 * One import run: it owns the dialog components, the reader shared with the preview, and the
	 * data produced by the background task.
	 */
	private static class ImportCommand implements CommandI {

		private Window container_;
		private DataBase dataBase_;
		private CreatorConfig creatorConfig_;
		/**
		 * dataPreview_, dataCreator_ and creatorConfig_ are created only in importExcelDataPanel,
		 * so they stay null until execute has built the dialog.
		 */
		private DataPreview dataPreview_;
		private DataCreator dataCreator_;
		private DataStructure extractedDataStruct_;
		private MyObservable postImportObservable_;
		/**
		 * The same reader is handed to the DataPreview, so preview and import read through one
		 * FileExcelReader.
		 */
		private FileExcelReader reader_;
		/**
		 * Written by the background task and read in doUIWork; reset to null when dumping to the
		 * database fails.
		 */
		private SampleSetData data_;
		private String projectHomePath_;

		/**
		 * Creator.
		 * 
		 * @param window
		 *            the window container.
		 * @param database
		 *            the data base to save the imported data ; null if the import will only load the data and not save them to a database.
		 */
		public ImportCommand(Window window, DataBase database, String projectHomePath, Observer observer) {
			// A null database selects load-only behaviour everywhere in this class.
			dataBase_ = database;
			container_ = window;
			reader_ = new FileExcelReader();
			// Always created, even without an observer, so doUIWork can notify unconditionally.
			postImportObservable_ = new MyObservable();
			this.projectHomePath_ = projectHomePath;
			if (observer != null) {
				postImportObservable_.addObserver(observer);
			}
		}

		/**
		 * Creator for an import that only loads the data, without saving them to a database.
		 * 
		 * @param window
		 *            the window container.
		 */
		public ImportCommand(Window window, String projectHomePath, Observer observer) {
			// Delegates with a null database, which disables saving and hides the identification
			// panel.
			this(window, null, projectHomePath, observer);
		}

		/**
		 * Before building the dialog, EXTENSION_FOR_DIALOG is set to "xlsx:xls:csv"; both the OK
		 * and Cancel listeners reset it to "". The Status returned is the same object the OK
		 * listener later marks successful or failed.
		 */
		@Override
		public Status execute() {

			// Open dedicated dialog.
			System.setProperty("EXTENSION_FOR_DIALOG", "xlsx:xls:csv");
			final SimpleDialog creationData = new SimpleDialog(container_, true, false);

			// With a database the title names its location and the dialog is taller, leaving room
			// for the identification panel that is only shown in that case.
			if (dataBase_ != null) {
				String xpsProject = dataBase_.getLocation();
				creationData.setTitle(Translator.translate("IMPORT_EXCEL_FILE_IN") + " " + xpsProject + " Project");
				((GenericDialog) creationData.getGUI()).setSize(800, 900);
			} else {
				creationData.setTitle(Translator.translate("IMPORT_EXCEL_FILE"));
				((GenericDialog) creationData.getGUI()).setSize(800, 700);
			}

			// Building the content here creates creatorConfig_ and dataPreview_, which the
			// validator and the OK listener read afterwards.
			creationData.setContent(importExcelDataPanel());
			creationData.setVisibleActions("Ok", "Cancel");

			// Execute creation
			final Status executeCreation = new Status();

			// Set the validator.
			creationData.setValidator(new ValidatorI() {
				@Override
				public boolean validate() {
					// Values are read when validation runs, so they reflect the latest edits; all
					// problems are gathered before any is shown.
					String ident = (String) creatorConfig_.getProperty("Ident");
					String version = (String) creatorConfig_.getProperty("Version");
					String dataName = (String) creatorConfig_.getProperty("Data name");
					int fromH = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMinIndex();
					int toH = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMaxIndex();
					int fromD = ((DataPreviewModel) dataPreview_.getModel()).getDataMinIndex();
					int toD = ((DataPreviewModel) dataPreview_.getModel()).getDataMaxIndex();
					int nbRows = ((DataPreviewModel) dataPreview_.getModel()).getPreviewCompModel().getNbrow();
					String message = "";
					boolean status = true;

					// If a data base has been specified, the version, the ident or the data name must not be empty.
					if ((dataBase_ != null) && (ident.isEmpty() || version.isEmpty() || dataName.isEmpty())) {
						message += "\n- " + Translator.translate("PLEASE_FILL_IN_THE_VERSION_IDENT_DATANAME");
						status = false;
					}
					// Check if the maxIndex of the data description is higher than the total number of rows.
					if (toD > nbRows) {
						message += "\n- "
								+ Translator.translate("TAKE_A_LOOK_DATA_DESCRIPTION_MAX_INDEX_IS_HIGHER_THAN_TOTAL_NUMBER")
								+ " :" + nbRows + ")";
						status = false;
					}
					// Check if the minIndex of the data description is higher than the maxIndex.
					if (toD < fromD) {
						message += "\n- "
								+ Translator.translate("TAKE_A_LOOK_DATA_DESCRIPTION_MIN_INDEX_IS_HIGHER_THAN_THE_MAX");
						status = false;
					}
					// Check if the minIndex of the header description is higher than the maxIndex.
					if (toH < fromH) {
						message += "\n- "
								+ Translator.translate("TAKE_A_LOOK_HEADER_DESCRIPTION_MIN_INDEX_IS_HIGHER_THAN_THE_MAX");
						status = false;
					}
					// If the validate process fails, then display a pane explaining the reason
					if (!status) {
						// Every failed check adds a line starting with "- ", so the message lists
						// all reasons at once.
						JOptionPane.showMessageDialog(container_, Translator.translate("CAN_NOT_IMPORT_OR_SAVE_THE_DATA") + message,
								Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					}
					return status;
				}
			});

			// Connect signal CancelSignal to perform cancel.
			creationData.connectCancelSignalTo(new SignalListener() {
				@Override
				public void signalPerformed(SignalEvent ev) {
					// Set the property
					System.setProperty("EXTENSION_FOR_DIALOG", "");
				}
			});

			// Connect signal OKSignal to perform ok.
			creationData.connectOkSignalTo(new SignalListener() {
				@Override
				public void signalPerformed(SignalEvent ev) {
					// The reader must receive its data structure before doImport initializes it
					// with the row ranges.
					DataStructure ds = buildDataStructureFromConfig();
					reader_.setDataStructure(ds);
					// Success reflects only doImport's returned status, which covers reader
					// initialization; reading and saving finish later on the background task.
					Status st = doImport();
					if (st.isOK()) {
						executeCreation.setSuccess(true);
					} else {
						executeCreation.setSuccess(false);
					}
					// Set the property
					System.setProperty("EXTENSION_FOR_DIALOG", "");
				}
			});

			// executeCreation is returned as is; if OK never fires, its success flag is never set
			// here.
			creationData.setVisible(true);

			return executeCreation;
		}

		/**
		 * Converts the 1-based preview indexes to 0-based ones for the reader: header 1..1 and
		 * data 2..100 become init(uri, 0, 0, 1, 99). The background task is started and this
		 * returns at once with the initialization status.
		 */
		private Status doImport() {
			// Tracker
			final ProgressTracker tracker = new ProgressTracker(Translator.translate("IMPORTING_AND_SAVING_DATA") + " ...");
			// Header and data indexes
			int fromD = ((DataPreviewModel) dataPreview_.getModel()).getDataMinIndex();
			int toD = ((DataPreviewModel) dataPreview_.getModel()).getDataMaxIndex();
			int fromH = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMinIndex();
			int toH = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMaxIndex();

			// initialize the reader from the file
			Status status = reader_.init(((DataPreviewModel) dataPreview_.getModel()).getFile().toURI(), fromH - 1, toH - 1,
					fromD - 1, toD - 1);

			// A failed initialization returns before any task or thread is started.
			if (status.hasFailed()) {
				return status;
			}

			// Use a SimpleTaskMonitor to import and (possibly) save
			SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(container_, Translator.translate("IMPORTING_SAMPLESET"),
					tracker);
			// This task loads and possibly saves the data.
			taskMonitor.startBackgroundTask(new BackgroundTaskI() {
				@Override
				public String getName() {
					return "Excel Import";
				}

				@Override
				public void doBackgroundWork() {
					ProgressTracker subtracker = new ProgressTracker(Translator.translate("IMPORTING") + "..");
					reader_.execute(subtracker);
					tracker.setProgress(Translator.translate("DONE_READING") + "...", 80);
					data_ = updateData();
					if (dataBase_ != null) {
						saveData(data_);
					}
					tracker.setProgress(Translator.translate("DONE") + "...", 100);
				}

				@Override
				public void doUIWork() {
					// Observers receive data_, which is null when metadata loading or the database
					// dump failed.
					if (postImportObservable_ != null) {
						postImportObservable_.notifyMyObservers(data_);
					}
				}
			});
			// We build this "fictitious task" because the loading and saving steps are done by the embedded background task.
			Runnable importingTask = taskMonitor.wrapTask(new Runnable() {
				@Override
				public void run() {
					// Do nothing
				}
			});
			// Launch the "fictitious" thread
			Thread importingThread = new Thread(importingTask, "Importing Sampleset");
			importingThread.start();
			return status;
		}

		/**
		 * Clears the importer's transfer ranges and sets them from the raw preview indexes,
		 * without the 1-based to 0-based shift done in doImport; the header range uses the header
		 * max index as both start and end.
		 */
		protected void initIndexesFromUI(DataPreviewModel dataPreviewModel) {
			GeoImporter importer = reader_.getImporter();
			int toHIndex = dataPreviewModel.getHeaderMaxIndex();
			int fromDIndex = dataPreviewModel.getDataMinIndex();
			int toDIndex = dataPreviewModel.getDataMaxIndex();
			importer.getDataToTransfert().reset();
			importer.getDataToTransfert().setHeaderFromTo(toHIndex, toHIndex);
			importer.getDataToTransfert().setDataFromTo(fromDIndex, toDIndex);

		}

		/**
		 * Builds a SampleSetData from the file's absolute URI, the reader, its sample set and the
		 * chosen domain and type; after loadMetaData, Domain and Type in the metadata are
		 * overwritten with the creator model values. Any IOException is logged and null is
		 * returned.
		 */
		protected SampleSetData updateData() {
			SampleSet sampleset = reader_.getSampleSet();
			try {
				URI fileURI = new File(((DataPreviewModel) dataPreview_.getModel()).getFile().getAbsolutePath()).toURI();
				SampleSetData sampleSetdata = new SampleSetData(fileURI);
				sampleSetdata.setReader(reader_);
				sampleSetdata.setDomain(creatorConfig_.getDataCreatorModel().getDomain());
				sampleSetdata.setSampleSet(sampleset);

				String[] keysNames = null;

				// Key fields.
				if (sampleSetdata instanceof SampleSetData) {
					AttributeDesc[] attDescArray = sampleSetdata.getAttributes();
					keysNames = new String[attDescArray.length];
					int i = 0;
					for (AttributeDesc attDesc : attDescArray) {
						if (!attDesc.isDomainKey()) {
							keysNames[i] = attDesc.getAttrType();
							++i;
						}
					}
				}
				// The creator model holds the type as a display label; findIDbyLabel turns it into
				// the type ID stored here and in the metadata.
				sampleSetdata.setType(BusinessTypes.findIDbyLabel(creatorConfig_.getDataCreatorModel().getDataType()));
				sampleSetdata.setSampleSet(sampleset);
				sampleSetdata.loadMetaData();
				sampleSetdata.getMetaData().setProperty("Domain", creatorConfig_.getDataCreatorModel().getDomain());
				sampleSetdata.getMetaData()
						.setProperty("Type", BusinessTypes.findIDbyLabel(creatorConfig_.getDataCreatorModel().getDataType()));
				return sampleSetdata;
			} catch (IOException e) {
				LOGGER.error("Cannot load the metadata", e);
				return null;
			}
		}

		/**
		 * Builds the target URI from the identification fields and the creator model, dumps the
		 * data there and tells the matching database its content changed; each failure is reported
		 * in an error dialog.
		 */
		protected void saveData(SampleSetData sampleSetdata) {
			if ((dataBase_ != null) && (sampleSetdata != null)) {
				String ident = (String) creatorConfig_.getProperty("Ident");
				String version = (String) creatorConfig_.getProperty("Version");
				String dataName = (String) creatorConfig_.getProperty("Data name");
				// The cast holds because buildCommand only passes an XpsDataBase in save mode.
				XpsURIConfig uriConfig = (XpsURIConfig) dataBase_.createURIConfig();
				uriConfig.setVersion(version);
				uriConfig.setIdent(ident);
				uriConfig.setDataName(dataName);
				uriConfig.setType(BusinessTypes.findIDbyLabel(creatorConfig_.getDataCreatorModel().getDataType()));
				uriConfig.setDomain(creatorConfig_.getDataCreatorModel().getDomain());
				// The first format the protocol lists as suitable for the type ID is used.
				uriConfig.setFormat(dataBase_.getProtocol().getSuitableFormats(
						BusinessTypes.findIDbyLabel(creatorConfig_.getDataCreatorModel().getDataType()))[0]);
				uriConfig.setAttrKind(AttributeSetKeys.getKeyFromName(creatorConfig_.getDataCreatorModel().getAttributeSetName()));
				URI uri = dataBase_.createURI(uriConfig);
				WriterI writer = null;
				try {
					writer = IOBuilder.instance().getWriter(uri);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(container_, e.getMessage(), Translator.translate("ERROR"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The writer is only checked for its type; the actual write goes through
				// sampleSetdata.dumpTo(uri).
				if (writer instanceof SampleSetWriter) {
					try {
						sampleSetdata.dumpTo(uri);
						// The database is looked up again from the URI, and created if needed, so
						// that the one holding the new data is notified.
						DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri);
						DataBase db = DataBaseManager.instance().getAndCreateDataBase(dbCfg);
						db.notifyContentHasChanged();
					} catch (IOException e) {
						LOGGER.error("Failed to dump to " + uri, e);
						// Clearing data_ makes the observer receive null for a failed save.
						data_ = null;
						JOptionPane.showMessageDialog(container_, e.getMessage(), Translator.translate("ERROR"),
								JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(container_,
							Translator.translate("CANNOT_WRITE_THIS_DATA_ITS_NOT_A_SAMPLE_SET"), Translator.translate("ERROR"),
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				// Reached when the data is null, for instance when updateData failed to load
				// metadata, since this method is only called with a database set.
				JOptionPane.showMessageDialog(container_, Translator.translate("CAN_NOT_SAVE_THE_DATA"),
						Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);

			}
		}

		/**
		 * Prefers the structure read from the file's header rows; only when none is found does it
		 * build an empty "Untitled 0" GeoData from the creator model's type, domain, key count and
		 * attribute constraints and take its "Data structure" metadata property.
		 */
		public DataStructure buildDataStructureFromConfig() {
			this.extractedDataStruct_ = extractDataStructureIfPossible();
			if (extractedDataStruct_ != null) {
				return extractedDataStruct_;
			}
			DataCreatorModel model = creatorConfig_.getDataCreatorModel();
			GeoData data = GeoDataFactory.createGeoDataFromType(null, null, "Untitled 0",
					BusinessTypes.findIDbyLabel(model.getDataType()), model.getDomain(), model.getNbKeys(),
					model.getAttributeDescConstraintList());
			return (DataStructure) data.getMetaData().getProperty("Data structure");
		}

		/**
		 * Tries single header rows one after another and returns the first structure the preview
		 * model can build. Indexes of 0 become 1, and the scan runs from from-1 to to+1 inclusive:
		 * header 2..3 tries rows 1, 2, 3 and 4. Each try resets the importer's samples, so it is
		 * left on the row last tried.
		 */
		public DataStructure extractDataStructureIfPossible() {
			int from = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMinIndex();
			int to = ((DataPreviewModel) dataPreview_.getModel()).getHeaderMaxIndex();
			if (from == 0) {
				from = 1;
			}
			if (to == 0) {
				to = 1;
			}

			for (int i = from - 1; i <= to + 1; ++i) {
				((DataPreviewModel) dataPreview_.getModel()).getImporter().resetSamples();
				((DataPreviewModel) dataPreview_.getModel()).getImporter().initialize(i, i + 1);
				DataStructure ds = ((DataPreviewModel) dataPreview_.getModel()).buildDataStructureFromHeader();
				if (ds != null) {
					return ds;
				}
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * The input's object for this command are the window and the DataBase.
		 */
		@Override
		public Object[] getInput() {
			// The database entry is null for a load-only import.
			return new Object[] { container_, dataBase_ };
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * The output's object for this command is the selected file.
		 */
		@Override
		public Object getOutput() {
			// Depends on dataPreview_, which only exists after execute has built the dialog.
			return ((DataPreviewModel) dataPreview_.getModel()).getFile();
		}

		/**
		 * Return <b>false</b> because this command cannot be undone.
		 */
		@Override
		public boolean isUndoable() {
			return false;
		}

		/** Undo method does nothing because command cannot be undone. */
		@Override
		public Status undo() {
			return null;
		}

		/**
		 * Stacks three titled panels vertically: file preview, data configuration and
		 * identification. It creates dataPreview_, dataCreator_ and creatorConfig_, and wires
		 * edits of the preview's header and data descriptions to refresh the creator.
		 */
		private JPanel importExcelDataPanel() {
			// Main data import panel : two sub panels, one with table preview, one with data creator
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			// Add the previewTable preview panel
			JPanel inputPanel = new JPanel(new BorderLayout());
			inputPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_INPUT")));
			// The preview gets the command's reader and the project home path.
			dataPreview_ = new DataPreview(container_, reader_, projectHomePath_);
			dataPreview_.setVisible(true);
			inputPanel.add(dataPreview_.getGUI(), BorderLayout.CENTER);
			panel.add(inputPanel);

			// Add the data creator panel
			dataCreator_ = new DataCreator(panel);
			dataCreator_.setVisible(true);
			// Refresh the data creator when the header description is edited.
			dataPreview_.getConfigHeaderDesc_().connectEditionListener(new EditionListener() {
				@Override
				public void propertyEdited(EditionInfo info) {
					// Repaint the data preview with new headers
					DataPreviewPanel gui = (DataPreviewPanel) dataPreview_.getGUI();
					gui.repaint();
					// Update the visibility of the Creator GUI
					dataCreator_.getGUI().getParent().setVisible(true);
					dataPreview_.getController().checkEnable();
					initIndexesFromUI((DataPreviewModel) dataPreview_.getModel());
					initDataCreatorModel();
					((DataPreviewCtrl) dataPreview_.getController()).send("MODIFY_ITEM_SIGNAL", null);
				}
			});
			// Data description edits trigger the same refresh sequence as header edits.
			dataPreview_.getConfigDataDesc_().connectEditionListener(new EditionListener() {
				@Override
				public void propertyEdited(EditionInfo info) {
					// Repaint the data preview with new headers
					DataPreviewPanel gui = (DataPreviewPanel) dataPreview_.getGUI();
					gui.repaint();
					// Update the visibility of the Creator GUI
					dataCreator_.getGUI().getParent().setVisible(true);
					dataPreview_.getController().checkEnable();

					initIndexesFromUI((DataPreviewModel) dataPreview_.getModel());
					initDataCreatorModel();
					((DataPreviewCtrl) dataPreview_.getController()).send("MODIFY_ITEM_SIGNAL", null);

				}
			});
			// Add the data configuration panel
			JPanel dataPanel = new JPanel(new BorderLayout());
			dataPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_CONFIGURATION")));
			dataPanel.add(dataCreator_.getGUI(), BorderLayout.CENTER);
			panel.add(dataPanel);

			// Add data identifier panel
			creatorConfig_ = new CreatorConfig((DataCreatorModel) dataCreator_.getModel());
			ConfigEditor cfgEditor = new ConfigEditor(container_);
			cfgEditor.setConfig(creatorConfig_);
			cfgEditor.setDirectEditionMode(true); // Signals are transmitted immediately
			cfgEditor.setVisible(true);
			JPanel dataIdPanel = new JPanel(new BorderLayout());
			dataIdPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_IDENTIFICATION")));
			dataIdPanel.add(cfgEditor.getGUI(), BorderLayout.CENTER);
			// Editor and panel are shown only with a database, matching the validator, which only
			// then requires the identification fields.
			cfgEditor.setVisible(dataBase_ != null);
			dataIdPanel.setVisible(dataBase_ != null);
			panel.add(dataIdPanel);
			return panel;
		}

		/**
		 * Initialize the Data Creator model. The header description is used to represent the attribute fields.
		 */
		protected void initDataCreatorModel() {
			// Matches the detected header structure against the dictionary: for each data type of
			// the detected domain, the first attribute set whose every constrained attribute
			// appears in the header wins. Example: a 5-field header containing all 3 attributes of
			// a 3-field set selects that set, while a 6-field set is skipped.
			DataStructure struct = extractDataStructureIfPossible();
			String domain = null;
			String dataType = null;
			String attSet = null;
			if (struct != null) {
				List<AttributeDesc> attDescs = Arrays.asList(struct.getAttributeFields());
				domain = DataDictionary.getDomain(struct);
				List<String> domains = new ArrayList<String>();
				domains.add(domain);

				for (String dataT : DataDictionary.getDataTypesForDomain(domains)) {
					for (String attS : DataDictionary.getAttributeSetKeyForDataTypeDomain(dataT, domain)) {
						DataStructureConstraint structC = DataDictionary.getAttributeSetStructure(attS);

						// A set needing more fields than the header has cannot match.
						if (struct.getNbFields() < structC.getNbFields()) {
							continue;
						}
						List<AttributeDescConstraint> attDescConsts = structC.getAttributesDescConstraintList();
						int found = 0;
						for (AttributeDescConstraint attDescConst : attDescConsts) {
							if (attDescs.contains(attDescConst.getAttributeDesc())) {
								++found;
							}
						}
						// found counts the set's attributes present in the header; the set matches
						// only when the count equals its field count.
						if (found == structC.getNbFields()) {
							dataType = dataT;
							attSet = attS;
							break;
						}
					}
					// Stops scanning data types as soon as a type and attribute set pair has been
					// chosen.
					if (dataType != null && attSet != null) {
						break;
					}
				}
			} else {
				((DataCreatorModel) dataCreator_.getModel()).getConfigModel().setProperty("Data Type", null);
				// Without a detected structure the data type is cleared at once, and the domain is
				// later set to null as well.
				dataCreator_.getDbConfEditor().refreshFromConfig();
			}

			// The data type and attribute set are only overwritten when a match was found, while
			// the domain is always written, possibly null.
			if (dataType != null) {
				((DataCreatorModel) dataCreator_.getModel()).getConfigModel().setProperty("Data Type",
						BusinessTypes.getLabel(dataType));
			}

			((DataCreatorModel) dataCreator_.getModel()).getConfigModel().setProperty("Domain", domain);
			if (attSet != null) {
				((DataCreatorModel) dataCreator_.getModel()).getConfigModel().setProperty("Attribute Set Key",
						AttributeSetKeys.getNameFromKey(attSet));
			}

			((DataCreatorModel) dataCreator_.getModel()).initPropertyTableModel();
			// The editor is refreshed after the property table model is rebuilt, so it shows the
			// updated values.
			dataCreator_.getDbConfEditor().refreshFromConfig();
		}

		public SampleSetData getSampleSetData() {
			// Null until the background task has run, and again null if metadata loading or saving
			// failed.
			return data_;
		}

	}

	/**
	 * Observable used to notify the observer given to the command once the data has been imported.
	 */
	private static class MyObservable extends Observable {

		/**
		 * Mark this observable as changed and notify all its observers with the specified argument.
		 * 
		 * @param arg
		 *            the object sent to the observers.
		 */
		private void notifyMyObservers(Object arg) {
			// Observable only notifies after setChanged, so without this call observers would
			// never receive the data.
			setChanged();
			notifyObservers(arg);
		}
	}

}
