package ru.telbeza.core.component.dataspreadsheet;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.datacreator.DataCreator;
import ru.telbeza.core.component.dataselector.DataDumper;
import ru.telbeza.core.component.dataselector.DataSelector;
import ru.telbeza.core.component.dataselector.DataSelectorConfig;
import ru.telbeza.core.component.dataselector.DataSelectorCreationConfig;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.component.spreadsheet.ModelManagerI;
import ru.telbeza.core.component.spreadsheet.MultiModelManager;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.tabletoolbar.TableToolbar;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.app.ApplicationService;
import ru.telbeza.core.foundation.service.docviewer.DesktopDelegateDocViewer;
import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.core.foundation.service.docviewer.JavaHelpDocViewer;
import ru.telbeza.utils.Translator;

/** 
 * Класс - приложение таблица для просмотра данных с SampleSetData.
 * Данное приложение позволяет:
 *  * Открывать / Закрывать / Сохранять SampleSetData.
 *  * Добавлять / Удалять колонки.
 *  * Сортировать данные по столбцам.
 * Данный класс может находиться под управлением ApplicationService.
 *   
 */
public class SpreadSheetAppli extends GUIComponent {

    // Позволяет явно указать имя приложения.
	public static final String APPNAME = "SpreadSheetAppli";
   
    // Имя продукта, в котором производим поиск пропертей приложения.
    public static final String PRODUCTION_NAME = "Altair";
    
    /** The logger. */
    private static final Logger LOGGER = Logger.getLogger(SpreadSheetAppli.class);

    // Ссылка на таблицу.
    private SpreadSheet spreadsheet_;

    // Ссылка на панель выбора данных для открытия.
    private DataSelector openData_;
    
    // Ссылка на панель выбора данных для сохранения.
    private DataSelector saveAsData_;
    
    // Ссылка на панель создания данных.
    private DataCreator newData_;
    
    // Ссылка на тулбар.
    private StandardToolbar standardToolbarPlugin_;
    
    // Ссылка на дампер данных для таблицы.
    private SpreadSheetDataDumper ssDataDumper_;
    
    /**
     * Set to false only by dispose(); isAlive() reports whether the component has been disposed.
     */
    private boolean alive_ = true;
    
    private TableStyle tableStyle_;

    /**
     * Built in createSubComponent() from tableStyle_, so loadSpreadSheetStyle() must run first.
     */
    ModelManagerI modelManager_;
    
    /** Слушатель панели выбора данных для открытия */
    private PropertiesSelectionSignalListener dataSelectorListener_ = new PropertiesSelectionSignalListener() {
    	@SuppressWarnings("unchecked")
    	public void propertiesSelected(PropertiesSelectionSignalEvent ev) {

            Properties selection = ev.getSelection();
            // The selection may lack "URI_LIST"; the null and empty checks below then skip the
            // whole handler.
            ArrayList pathList = (ArrayList) selection.get("URI_LIST");

            if (pathList != null && !pathList.isEmpty()) {
                // Only the "URI_SELECTION_LIST" signal opens files, but checkEnable() still runs
                // for any other signal name that carries a non-empty list.
                if(ev.getName().equals("URI_SELECTION_LIST")){
                    for(int i=0 ; i < pathList.size() ; i++){
                        URI uri = (URI) pathList.get(i);
                        // Each URI loads on its own thread, so several selections load in
                        // parallel, and only the first one to finish becomes the displayed
                        // document.
                        open(uri);
                    }
                }
                getController().checkEnable();
            }
        }
        public void signalPerformed(SignalEvent ev) {
        }
    };
    
    /** Слушатель панели создания данных */
    private PropertiesSelectionSignalListener dataCreatorListener_ = new PropertiesSelectionSignalListener() {
    	
        public void propertiesSelected(PropertiesSelectionSignalEvent ev) {
            if (ev.getName().equals("DATA_CREATOR_SIGNAL")) {
                @SuppressWarnings("unchecked")
				Properties p = (Properties) ev.getContent();

                GeoData data = (GeoData) p.get("CREATED_DATA_PROPERTY");             
                // instanceof is also false for null, so a missing "CREATED_DATA_PROPERTY" is
                // logged and ignored here, not thrown.
                if (!(data instanceof SampleSetData)) {
                    LOGGER.error("Cannot display this data in the SpreadSheet. The data is not a SampleSetData.");
                    return;
                }
             
                // Ouverture et affichage des données créées
                int docNb = open((SampleSetData) data, true);
                // Displayed even if another document is current, so the newly created data always
                // becomes the visible one.
                displayData(docNb);
            }
        }

		public void signalPerformed(SignalEvent ev) {			
		}		
    };
    
    /** Слушатель, реагирующий на изменение в SpreadSheet.
     * Устанавливает признак того, что данные были изменены и что данные не сохранены.
     * Если произошла вставка / удаление колонок, то запрещается сохранение данных на диск.
     * (Данные можно сохранить только как новый ресурс).
     * Название приложения меняется с "SpreadSheet" на "*SpreadSheet".
     */
    private SignalListener spreadSheetListener_ = new SignalListener() {
        public void signalPerformed(SignalEvent ev) {
            String signalName = ev.getName();
            
            if (signalName.equals("MODIFIED_DATA_SIGNAL") ||
                    signalName.equals("INSERT_COLUMN_SIGNAL") ||
                    signalName.equals("REMOVE_COLUMN_SIGNAL")) {
                ((SpreadSheetAppliModel) getModel()).setCurrentDataModified(true);
                ((SpreadSheetAppliCtrl) getController()).checkEnable();
                SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
                // Inserting or removing columns changes the table layout, so saving over the
                // original resource is disabled and only save-as stays possible.
                if (signalName.equals("INSERT_COLUMN_SIGNAL") || 
                        signalName.equals("REMOVE_COLUMN_SIGNAL")) {
                    gui.getSaveMenuItem().setEnabled(false);
                    ((SpreadSheetAppliModel) getModel()).setCurrentModelModified(true);
                    ((SpreadSheetAppliCtrl) getController()).getSaveButton().setEnabled(false);
                }
                // Keeps save disabled on later cell edits once the current model has been
                // structurally changed; without this a plain edit could not re-enable it, but the
                // flag is sticky per document.
                if (((SpreadSheetAppliModel) getModel()).isCurrentModelModified()) {
                    gui.getSaveMenuItem().setEnabled(false);
                    ((SpreadSheetAppliCtrl) getController()).getSaveButton().setEnabled(false);
                }
                String title = gui.getTitle();
                // Assumes a non-empty title; charAt(0) would throw on an empty string. The check
                // keeps the '*' from being added twice.
                if (title.charAt(0) != '*') {
                    gui.setTitle('*' + gui.getTitle());
                }
            }
        }
    };

    /**
     * Construit le frame principal.
     */
    public SpreadSheetAppli() {
        // The default constructor passes no model, unlike the URI constructor, which builds
        // SpreadSheetAppliModel itself.
        super(null, false);
        initDoc();
        
        ApplicationService.getInstance().registerComponent(this);
    }
    
    /**
     * Construit la frame principal à partir d'URI vers les ressources à charger.
     * @param uri l'uri du document
     * @throws IOException en cas de problèmes de chargemenent
     */
    public SpreadSheetAppli(URI uri) throws IOException {
        // The data is loaded synchronously on the constructing thread, unlike open(URI). An
        // unreadable reader gives -1, and nothing is displayed then.
        super(null, null, new SpreadSheetAppliModel(), true);
        // Chargement de la ressource
        int docNb = loadData(uri);
     
        // Affichage
        if (docNb >= 0)
            displayData(docNb);
        
        initDoc();
        ApplicationService.getInstance().registerComponent(this);
    }

    protected GContextI createContext() {
        GContextI c = super.createContext();
        // Exposes the frame as the Window input so child components can parent their dialogs on
        // it.
        c.registerInput(Window.class, getGUI());
        return c;
    }
    
    private void initDoc() {
        DocViewerService service = DocViewerService.instance();

        service.registerDocViewer(DocViewerService.JAVA_HELP, new JavaHelpDocViewer());
        service.registerDocViewer(DocViewerService.HTML, new DesktopDelegateDocViewer());
        service.registerDocViewer(DocViewerService.PDF, new DesktopDelegateDocViewer());
    }

    /**
     * Ouvre le document désigné par l'uri spécifié.
     * @param uri l'uri du document à ouvrir.
     */
    public void open(final URI uri) {
        LOGGER.info("Opening <<" + uri + ">>");
        final URI theURI = uri;
        Runnable loader = new Runnable() {
            public void run() {
                int docNb;
                try {
                    docNb = loadData(theURI);
                } catch (IOException e) {
                    LOGGER.error("Cannot load the data from the uri: " + theURI, e);
                    return;
                }
                // Locks on the application object so the check-then-display is atomic against
                // other loader threads and against main(), which holds the same lock while
                // opening.
                synchronized (SpreadSheetAppli.this) {
                    // A document that is already shown is not replaced; later loads are only added
                    // to the list.
                    if (docNb >= 0 && ((SpreadSheetAppliModel) getModel()).getCurrentDocumentNumber() < 0)
                        displayData(docNb);
                }
            }
        };
        // Loading runs off the calling thread so the UI stays responsive; the dialogs and UI
        // updates in loadData therefore run off the Swing event thread.
        Thread thread = new Thread(loader, "SpreadSheetLoad");
        thread.start();
    }
    
    /**
     * Ouvre le document spécifié et l'affiche si aucun document n'est affiché.
     * @param data le document à ouvrir
     * @param dataModified indique si le document est marqué comme modifié
     * @return le numéro du document ouvert
     */
    public int open(SampleSetData data, boolean dataModified) {
        // Unlike loadData, no URI is recorded, so the title falls back to the data name.
        int docNb = addDataToLoaded(data);
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
        model.setDataModified(docNb, dataModified);
        if (model.getCurrentDocumentNumber() < 0)
            displayData(docNb);
        return docNb;
    }
    
    protected ControllerI createDefaultController() {
        return new SpreadSheetAppliCtrl();
    }
 
    protected Component createSource(Object parent) {
        return new SpreadSheetAppliFrame();
    }
    
    protected void createSubComponent() {
        SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();

        // Загружаем стили работы таблицы из property
        loadSpreadSheetStyle();
        // Depends on tableStyle_ having just been loaded by the call above.
        modelManager_ = new MultiModelManager(tableStyle_);
        
        // Creation de la spreadsheet.
        if (model.getLoadedDataCount() >= 1) {
            // Loading default table
            spreadsheet_ = new SpreadSheet(gui, model.getCurrentBufferSetTableModel(),modelManager_);
        }
        else {
            // With no loaded data a shared empty model is shown, so plugins are still built
            // against a valid model.
            spreadsheet_ = new SpreadSheet(gui, SpreadSheetAppliModel.EMPTY_TABLE_MODEL,modelManager_);
        }
        
        // Всегда не на всё окно
        spreadsheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_OFF);
        
        // These casts assume the style store holds Boolean values under these translated keys; a
        // missing key gives null and fails on unboxing.
        spreadsheet_.setShowHorizontalLines((Boolean) tableStyle_.getStyleProperty(Translator.translate("Show horizontal lines")));
        spreadsheet_.setShowVerticalLines((Boolean) tableStyle_.getStyleProperty(Translator.translate("Show vertical lines")));
        spreadsheet_.setVisible(true);
        
        // Plugins de la spreadsheet.
        SpreadSheetUIAccessorI accessor = spreadsheet_.getAccessor();
        // The plugins are bound to the table model current at creation time.
        spreadsheet_.registerPlugin(new Sort(gui, spreadsheet_.getTableModel(), accessor),
                                    SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, 
                                    false);
        standardToolbarPlugin_ = new StandardToolbar(gui, 
                                                     spreadsheet_.getTableModel(), 
                                                     accessor);
        spreadsheet_.registerPlugin(standardToolbarPlugin_,
                                    SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, 
                                    true);
        spreadsheet_.registerPlugin(new TableToolbar(gui, spreadsheet_.getTableModel(), accessor), 
                                    SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR,
                                    true);

        // Listener détectant les modifications de la spreadsheet.
        accessor.connectModifiedDataListener(spreadSheetListener_);
        // One listener serves all three signals and tells them apart by signal name.
        accessor.connectInsertColumnsListerner(spreadSheetListener_);
        accessor.connectRemoveColumnsListerner(spreadSheetListener_);
        
        gui.setCenterPanel(spreadsheet_.getGUI());
        
        // Création des datacreator pour une future utilisation.
        newData_ = new DataCreator(gui);
        newData_.connectDataCreatorListener(dataCreatorListener_);
        
        // Création de la sélection des données pour l'importation.
        DataSelectorConfig dselectmodel = new DataSelectorConfig();
        openData_ = new DataSelector(gui, dselectmodel, null);
        openData_.connectSelectionListener(dataSelectorListener_);
        
        // Création de la sélection des données pour l'enregistrement.
        DataSelectorCreationConfig dsmodel = new DataSelectorCreationConfig(model.getCurrentData());
        // The mode value is passed as it stands; its meaning is defined by
        // DataSelectorCreationConfig.
        dsmodel.setModeSelection(DataSelectorCreationConfig.MODE_SELECTION_CREATION);
        saveAsData_ = new DataSelector(gui, dsmodel, null);
        ssDataDumper_ = new SpreadSheetDataDumper();
        saveAsData_.connectCreationListener(ssDataDumper_);
    }
    
    protected SpreadSheet getSpreadSheet() {
        return spreadsheet_;
    }
    
    protected DataSelector getOpenDataSelector() {
        return openData_;
    }

    protected DataSelector getsaveAsDataSelector() {
        return saveAsData_;
    }
    
    protected DataCreator getNewData() {
        return newData_;
    }
    
    protected StandardToolbar getStandardToolbarPlugin() {
        return standardToolbarPlugin_;
    }
    
    protected ModelI createModel() {
        return new SpreadSheetAppliModel();
    }
    
    /**
     * Décode les informations de la chaine de caractères en paramètre : les ':' sont remplacés par des espaces.
     * @param dataInfo la chaine à décoder
     * @return la chaine décodée
     */
    protected String decodeDataInfo(String dataInfo) {
        // Every part, including the last, is followed by a space, so "a:b" becomes "a b " with a
        // trailing space. Trailing empty parts are dropped by split.
        String[] infosSplit = dataInfo.split(":");
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < infosSplit.length; i++) {
            result.append(infosSplit[i]);
            result.append(" ");
        }
        return result.toString();
    }
        
    /**
     * Charge les données se trouvant à l'uri spécifié, ajoute le document à la liste de documents
     * et retourne son numéro.
     * @param uri l'uri des données à charger
     * @return le numéro du document chargé, ou -1 si les données ne sont pas affichables
     * @throws IOException en cas de problèmes de lecture
     */
    @SuppressWarnings("unchecked")
	private int loadData(URI uri) throws IOException {
        // Vérification de l'URI et du Reader pour savoir si la ressource est affichable dans un SpreadSheet.
        ReaderI reader = null;
        try {
            reader = IOBuilder.instance().getReader(uri);
        } catch (IOException e) {
            LOGGER.error("Cannot read the data from the URI: " + uri, e);
            // Unreadable URIs return -1 without registering any loading state.
            return -1;
        }
        if (!(reader instanceof SampleSetReader)) {
            JOptionPane.showMessageDialog(this.getGUI(),
                Translator.translate("CANNOT_DISPLAY_THIS_DATA_IN_A_TABLE"),
                Translator.translate("ERROR"),
                JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
        SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
        // Chargement d'un document.
        if (model.getLoadingDataCount() <= 0) {
            gui.getLoadingDataMenu().setIcon(new ImageIcon(SpreadSheetAppli.class.getResource("resources/images/load-anim.gif")));  
        }

        // Chargement des données.
        model.addLoadingData(uri);
        getController().checkEnable();
        SampleSetData d = new SampleSetData(uri);
        try {
            d.loadData();
        } catch (IOException e) {
            // On failure the URI moves from loading to not-loaded before the exception is
            // rethrown, so the loading count and icon stay consistent.
            model.removeLoadingData(uri);
            if (model.getLoadingDataCount() <= 0) {
                gui.getLoadingDataMenu().setIcon(null);
            }
            model.addNoLoadingData(uri);
            throw e;
        }

        // Ajout du document à la liste de documents.
        int documentNumber = addDataToLoaded(d);
        // The URI is recorded only after a successful load, keyed by the new document number.
        model.addURI(documentNumber, uri);

        model.removeLoadingData(uri);
        // The icon is cleared only when the last concurrent load ends.
        if (model.getLoadingDataCount() <= 0) {
            gui.getLoadingDataMenu().setIcon(null);
        }
        return documentNumber;
    }
    
    /**
     * Ajoute les données spécifiées dans la liste de documents et crée une nouvelle BufferSetTableModel.
     * @param data les données à traiter
     * @return le numéro de document créé
     */
    private int addDataToLoaded(SampleSetData data) {
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
        int documentNumber = model.addSampleSetData(data);
     
        // Only the first sample is shown; data with no sample fails here.
        BufferSet bufferSet = data.getSample(0).asBufferSet();
        BufferSetTableModel tableModel = new BufferSetTableModel(bufferSet);
        // Par défaut, on autorise l'édition du contenu de la table
        tableModel.changeEditionTable(true);       
        model.addBufferSetTableModel(documentNumber, tableModel);
        getController().checkEnable();

        return documentNumber;
    }
    
    /**
     * Met à jour la table avec le document dont le numéro est spécifié.
     * @param documentNumber le numéro du document à afficher
     */
    protected void displayData(int documentNumber) {
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
        // Clears the new-document flag the first time a document is shown.
        if (model.isNewData(documentNumber)) {
            model.setAlreadyDisplayedData(documentNumber);
       }

        model.setDocumentNumberAsCurrentDisplayedData(documentNumber);
    
        // Is null when called from the URI constructor before the subcomponents exist; the model
        // is then picked up in createSubComponent().
        if (spreadsheet_ != null) {
            spreadsheet_.updateModel(model.getBufferSetTableModel(documentNumber));
            // Устанавливаем стиль для модельки.
            ((SpreadSheetTableModel) spreadsheet_.getModel()).setTableStyle(tableStyle_);
        }

        updateTitleAppli();
        
        // Mise à jour des boutons
        getController().checkEnable();
    }
    
    /**
     * Met à jour le titre de la fenêtre du SpreadSheet en fonction du document affiché.
     */
    protected void updateTitleAppli() {
        SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
        SpreadSheetAppliFrame gui = (SpreadSheetAppliFrame) getGUI();
        URI uri = model.getCurrentURI();
        String name = "";
        if (uri != null) {
            URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
            // The data info is shown with its ':' separators turned into spaces.
            name = " - " + decodeDataInfo(encoder.getDataInfo(uri));
        } else if (model.getCurrentData() != null) {
            name = " - " + model.getCurrentData().getDataName();
        }
        if (model.isCurrentDataModified()) {
            gui.setTitle('*' + Translator.translate("SPREAD_SHEET") + name);
        } else {
            gui.setTitle(Translator.translate("SPREAD_SHEET") + name);
        }
    }

    /**
     * Indique si ce composant est visible ou non.
     * @return true si visible, sinon false
     */
    public final boolean isVisible() {
        Component component = getGUI();
        return component != null && component.isVisible();
    }

    // сохраняем логический стиль
    protected void dumpSpreadSheetStyle() {
        TableStyle tableStyle = spreadsheet_.getTableModel().getTableStyle();
        // Writes under the same product and application key that loadSpreadSheetStyle reads from.
        tableStyle.setConfigStore(PRODUCTION_NAME, APPNAME);
        Status st = tableStyle.dump();
        if (st.hasFailed())
        	LOGGER.error("Cannot dump the SpreadSheet Appli style.");  
    }
    
    
    protected void loadSpreadSheetStyle() {
        tableStyle_ = new TableStyle();
        tableStyle_.setConfigStore(PRODUCTION_NAME, APPNAME);
        Status st = tableStyle_.load();	
        // A missing style resource is expected on first run and is not logged.
        if (st.hasFailed() && st.getErrorType() != Status.RESOURCE_NOT_FOUND)
        	LOGGER.error("Cannot load the SpreadSheet Appli style.");  
    }        

	public static void main(String[] args) {
	    LOGGER.debug("On a lance l'application");
	    
	    SpreadSheetAppli mainCompo_ = new SpreadSheetAppli();
	    // Holding the component lock means a loader thread that finishes early waits here before
	    // displaying, until the frame is shown and titled.
	    synchronized (mainCompo_) {
	        // Shown (and so built: model, frame, controller) before the loader threads start, which use them.
	        mainCompo_.setVisible(true);
	        for(int i = 0 ; i < args.length ; i++){
	            String uriString = args[i];
	            URI uri = null;
	            try {
	                uri = new URI(uriString);
	            } catch (URISyntaxException e){
	                LOGGER.error("This data is not an URI : " + uriString);
	                // An invalid argument is skipped; the other arguments still open.
	                continue;
	            }
	            mainCompo_.open(uri);
	        }
	        LOGGER.debug("On a instancie l'application");
	        
	        ((SpreadSheetAppliFrame)mainCompo_.getGUI()).setTitle(Translator.translate("SPREAD_SHEET"));
	        
	        LOGGER.debug("L'application est visible");
	    }
	}

    public SpreadSheetDataDumper getSpreadSheetDataDumper() {
        return ssDataDumper_;
    }
    
    public void dispose() {
        // Subcomponents must exist, so this fails if createSubComponent never ran. After disposal
        // the fields are null and must not be used.
        newData_.dispose();
        newData_ = null;
        openData_.dispose();
        openData_ = null;
        saveAsData_.dispose();
        saveAsData_ = null;
        spreadsheet_.dispose();
        spreadsheet_ = null;
        ((SpreadSheetAppliFrame) getGUI()).dispose();
        alive_ = false;
        super.detachModel();
        ((Controller) getController()).removeAll();
        ApplicationService.getInstance().unRegisterComponent(this);
    }
    
    public boolean isAlive() {
        return alive_;
    }
    
    protected class SpreadSheetDataDumper extends DataDumper {
        /**
         * When false, saving does not rebind the current document to the new URI.
         */
        private boolean updateModel_;
        
        public void setUpdateModel(boolean update) {
            updateModel_ = update;
        }
        
        @SuppressWarnings("unchecked")
        public void propertiesSelected(PropertiesSelectionSignalEvent ev) {
            super.propertiesSelected(ev);
            
            // Mise à jour des données après leur sauvegarde.
            if (updateModel_) {
                Properties selection = ev.getSelection();
                // Assumes at least one entry whose element is a String; only the first path is
                // used.
                ArrayList pathList = (ArrayList) selection.get("URI_LIST");
                URI uri = null;
                try {
                    uri = new URI((String)pathList.get(0));
                    SpreadSheetAppliModel model = (SpreadSheetAppliModel) getModel();
                    // The current document takes the saved resource's URI and identity, so later
                    // saves and the title refer to it.
                    model.addURI(model.getCurrentDocumentNumber(), uri);
                    URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
                    SampleSetData currentData = model.getCurrentData();
                    currentData.setVersion(encoder.getDataVersion(uri));
                    currentData.setIdent(encoder.getDataID(uri));
                    currentData.setDataName(encoder.getDataName(uri));
                } catch (URISyntaxException e) {
                    // The title and controller are still updated even when the URI is invalid.
                    LOGGER.error("Invalid URI: " + pathList.get(0));
                }
                updateTitleAppli();
                ((SpreadSheetAppliCtrl) getController()).updateModelAfterSave();
            }
        }
        
        public void handleDumpFailure(GeoData data, URI uri, Exception e) {
            JOptionPane.showMessageDialog(SpreadSheetAppli.this.getGUI(),
                Translator.translate("CANNOT_DUMP_THE_DATA") + ": " + e.getMessage(),
                Translator.translate("DUMP_ERROR"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
