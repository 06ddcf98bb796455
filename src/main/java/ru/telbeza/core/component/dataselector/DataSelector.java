/*
 * Combines a data board, two config editors and a combo box of data stores into one Swing
 * component. The user picks a store, browses its resources, and then selects or defines a URI. The
 * GUIComponent callbacks do the setup: createSource builds the panel and editors,
 * createSubComponent builds a board on a dummy source plus the new and edit store dialogs, and
 * updateView fills the combo from the project and points the board at the selected store.
 * currentURIConfig_ is shared by the board's selection listener, the dialogs, the source edition
 * listener and updateConfigEditor. External double-click listeners are stored so that every board
 * that initDataBoard rebuilds gets them again.
 */
package ru.telbeza.core.component.dataselector;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DataBoardCtrl;
import ru.telbeza.core.component.databoard.DataBoardModel;
import ru.telbeza.core.component.databoard.command.CdCommandBuilder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.implementations.DefaultIOExecutorProvider;
import ru.telbeza.core.component.databoard.implementations.DummyDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.databoard.interfaces.IOExecutorProviderI;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.datastore.DataStoreRenderer;
import ru.telbeza.core.foundation.component.datastore.DatastoreDialog;
import ru.telbeza.core.foundation.component.datastore.EditDatastore;
import ru.telbeza.core.foundation.component.datastore.NewDatastore;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GContext;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

/**
 * A selection component whose state lives in its panel's combo box, a replaceable data board and
 * the current URI config; most public methods read or write the panel directly.
 */
public final class DataSelector extends GUIComponent {

    private static final Logger LOGGER = Logger.getLogger(DataSelector.class);

    /**
     * Both store dialogs stay null until createSubComponent runs, which is why activeNewDatastore
     * checks for null.
     */
    private NewDatastore newEntry_;
    private EditDatastore editEntry_;

    private DataBoard dataBoard_;
    /**
     * Edits the chosen URI; it is editable only in creation mode, as set by updateConfigEditor.
     */
    ConfigEditor uriConfEditor_;
    private ConfigEditor infoConfEditor_;
    /**
     * The URI being selected or built. It is replaced by createURIConfig when a store is chosen,
     * created or edited, and it is updated in place from board selections.
     */
    private URIConfig currentURIConfig_;
    /**
     * Cached dialog; showDialog builds a new one whenever a refresh is forced.
     */
    private DataSelectorDialog dialog_;

    /**
     * Handed to the project in updateView and to every data board built in initDataBoard.
     */
    private ContextI context_;
   
    /**
     * Kept so that each data board built later by initDataBoard can be reconnected to the same
     * listeners.
     */
    private final List<DoubleClickListenerI> dblClickListeners_ = new ArrayList<DoubleClickListenerI>();
    
    /**
     * Runs once when the class loads, so it precedes every DataBoard that an instance creates.
     */
    static
    {
    	DataBoard.initPersistencySystem();
    }
    
    public DataSelector(Container parent, ContextI context) {
        this(parent, null, context);
    }

    public DataSelector(Container parent, DataSelectorConfig model) {
        this(parent, model, null);
    }

    public DataSelector(Container parent, DataSelectorConfig model, ContextI context) {
        this(parent, model, context, true);
    }

    /**
     * Both public paths pass init=true. When no context is given, a fresh GContext gets the shared
     * default IO executor provider as its input, so the boards built later still receive a context
     * carrying an IOExecutorProviderI.
     */
    private DataSelector(Container parent, DataSelectorConfig model, ContextI context, boolean init) {
        super(parent, null, model, false);
        this.context_ = context;
        if (context_ == null) {
            context_ = new GContext(null);
            context_.registerInput(IOExecutorProviderI.class, DefaultIOExecutorProvider.getSharedInstance());
        }
        if (init) {
            this.init();
        }
    }
    
	/**
	 * Does nothing when no controller is set; otherwise it casts the controller to
	 * DataSelectorCtrl.
	 */
	public void connectActivationSlotTo(Component component)
	{
		DataSelectorCtrl ctrl = (DataSelectorCtrl)getController();
		if (ctrl != null)
		{
			ctrl.connectActivationSlotTo(component);
		}
	}
    
    /**
     * Both connect methods bind the listener's "propertiesSelected" slot; they differ only in the
     * signal name, creation list here versus selection list below.
     */
    public Connection connectCreationListener(final PropertiesSelectionSignalListener listener) {
    	Controller ctrl = (Controller)getController();
    	return ctrl.addConnection(listener, "propertiesSelected", "URI_CREATION_LIST", PropertiesSelectionSignalEvent.class);
    }
    
    public Connection connectSelectionListener(final PropertiesSelectionSignalListener listener) {
    	Controller ctrl = (Controller)getController();
    	return ctrl.addConnection(listener, "propertiesSelected", "URI_SELECTION_LIST", PropertiesSelectionSignalEvent.class);
    }

    /**
     * The listener is stored and attached at once. If no board exists yet, the attach step does
     * nothing and initDataBoard attaches the stored copy later.
     */
    public void connectDoubleClickListener(DoubleClickListenerI listener)
    {
    	dblClickListeners_.add(listener);
    	
    	connectExternalListeners(Collections.singletonList(listener));
    }
    
    private void connectExternalListeners()
    {
    	connectExternalListeners(dblClickListeners_);
    }

    /**
     * Adds one board signal listener per external listener. On a double click it takes the first
     * selected URI and skips directories of the file scheme, which the cd listener in
     * initDataBoard handles instead.
     */
    private void connectExternalListeners(List<DoubleClickListenerI> listeners)
    {
    	if (dataBoard_ != null)
    	{
	    	 for(final DoubleClickListenerI l : listeners) {
	             // We use the pure signal/slot connection to directly get the data
	             dataBoard_.connectSignalListener("item double-clicked", new SignalListener() {

	                     @Override
	                     public void signalPerformed(SignalEvent ev) {
	                         List<URI> selectedURI = dataBoard_.getSelectedData();
	            		 	 URI uri = selectedURI.get(0);
	            		 	 System.out.println("URI2:= " + uri);
	            		 	 if (uri.getScheme().equals(FileProtocol.instance().getName())) {
	            		 		File f = new File(uri);
	            		 		if (f.isDirectory())
	            		 			return;
	            		 	 }
	            		 	l.itemDoubleClicked(uri);
	                     }
	                 }
	            	);
	         }
    	}
    }

    /**
     * Returns the combo's selected item, which is null when nothing is selected.
     */
    public DBConfig getCurrentDataStore() {
        DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        return (DBConfig) gui.getDataStoreCombo().getSelectedItem();
    }
    
    public void addDataStoreSelectionListener(ActionListener actionListener) {
        DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        gui.getDataStoreCombo().addActionListener(actionListener);
    }

    public void setCurrentDataStore(DBConfig datastore) {
    	DataSelectorPanel gui = (DataSelectorPanel) getGUI();
    	gui.getDataStoreCombo().setSelectedItem(datastore);
    }

    /**
     * Copies the combo model into an array in display order; an empty combo gives an empty array.
     */
    public DBConfig[] getDataStores() {
        DataSelectorPanel gui = (DataSelectorPanel) getGUI();

        ComboBoxModel comboModel = gui.getDataStoreCombo().getModel();
        int n = comboModel.getSize();
        DBConfig[] result = new DBConfig[n];
        for (int i = 0; i < n; i++) {
            result[i] = (DBConfig) comboModel.getElementAt(i);
        }
        return result;
    }

    /**
     * Centres the new-store dialog on its parent and shows it; it does nothing before
     * createSubComponent has created the dialog.
     */
    public void activeNewDatastore() {
    	if (newEntry_!=null)
    	{
	        ((DatastoreDialog)newEntry_.getGUI()).setLocationRelativeTo(newEntry_.getGUI().getParent());
	        newEntry_.setVisible(true);
    	}
    }

    public NewDatastore getNewDatastore() {
        return newEntry_;
    }

    public EditDatastore getEditDatastore() {
        return editEntry_;
    }

    public void setCurrentURIConfig(URIConfig uriConfig) {
        this.currentURIConfig_ = uriConfig;
    }

    public URIConfig getCurrentURIConfig() {
        return this.currentURIConfig_;
    }

    /**
     * Uses the defaults: forced refresh, non-modal.
     */
    public void showDialog(Component parent) {
    	showDialog(parent, true, false);
    }

    public void showDialog(Component parent, boolean forceRefresh) {
    	showDialog(parent, forceRefresh, false);
    }

    /**
     * A missing dialog forces a refresh, so the first display always gets the layout setup below.
     * Each refresh builds a new dialog whose action signals are forwarded to this component's
     * controller under the same name and content.
     */
    public void showDialog(Component parent, boolean forceRefresh, boolean modal) {
        if (forceRefresh || this.dialog_ == null) {
            forceRefresh = true;
            this.dialog_ = new DataSelectorDialog((Container) parent, true, false, this);
            this.dialog_.connectActionSignal(new SignalListener() {

                @Override
                public void signalPerformed(SignalEvent ev) {
                    ((DataSelectorCtrl) DataSelector.this.getController()).send(ev.getName(), ev.getContent());
                }
            });
        }

        if (forceRefresh) {
        	setVisible(true);
            ((GenericDialog) this.dialog_.getGUI()).setLocationRelativeTo(this.getParentGUI());
            ((GenericDialog) this.dialog_.getGUI()).pack();
            // This fixed 1000 by 800 size overrides the size that pack just computed.
            this.dialog_.getGUI().setSize(1000, 800);
            ((GenericDialog) this.dialog_.getGUI()).setTitle(Translator.translate("DATA_SELECTOR_LABEL"));
            ((GenericDialog) this.dialog_.getGUI()).setModal(modal);
        }

        // When modal was requested, this call blocks until the dialog closes, as with any modal
        // Swing dialog.
        this.dialog_.setVisible(true);
    }

   
    /**
     * The project must be initialised with the context before getProject is read. The stores are
     * appended to the combo in project order. The order of the steps matters: updateDataBoard
     * reads the combo's selection, and updateConfigEditor needs the current store to create a
     * fresh URI config.
     */
    @Override
    protected void updateView() {
        DataSelectorConfig configDataSelector = (DataSelectorConfig) this.getModel();
        configDataSelector.initProject(this.context_);
        Project project = configDataSelector.getProject();

        int nbStores = project.getDatastoreCount();
        for (int i = 0; i < nbStores; i++) {
            DBConfig dbConfig = project.getDatastore(i);
            ((DataSelectorPanel) this.getGUI()).getDataStoreCombo().addItem(dbConfig);
        }
        this.updateDataBoard();
        this.updateFilterDataBoard(); 
        this.dataBoard_.update();
        this.updateConfigEditor();
    }

    @Override
    protected ControllerI createDefaultController() {
        return new DataSelectorCtrl();
    }

    /**
     * No default model is made here; getModel is cast to DataSelectorConfig everywhere else.
     */
    @Override
    protected ModelI createModel() {
        return null;
    }

    /**
     * The combo and the remove and edit buttons start disabled. The URI editor runs in
     * direct-edition mode, while the info editor is read-only and shows the resource information.
     */
    @Override
    protected Component createSource(Object parent) {
        DataSelectorPanel gui = new DataSelectorPanel();
        gui.getDataStoreCombo().setEnabled(false);
        gui.getRemoveButton().setEnabled(false);
        gui.getEditButton().setEnabled(false);

        // Create the editor for URI configuration
        this.uriConfEditor_ = new ConfigEditor(gui);
        this.uriConfEditor_.setDirectEditionMode(true);
        Component compo = this.uriConfEditor_.getGUI();
        gui.setEditor(compo);

        // Create the editor for info configuration
        this.infoConfEditor_ = new ConfigEditor(gui);
        this.infoConfEditor_.allowEdition(false);
        gui.setInfoPanel(this.infoConfEditor_.getGUI());

        gui.getDataStoreCombo().setRenderer(new DataStoreRenderer(24, 24));

        return gui;
    }

    /**
     * Joins the IO config root with "gaia.properties" using the platform separator; a root of /cfg
     * gives /cfg/gaia.properties.
     */
    private String createConfigPath() {
        return IOConfigBuilder.instance().getRoot().toString() + File.separatorChar + "gaia.properties";
    }

    @Override
    protected void createSubComponent() {
    	// This guard lets the body run only once, and only after the panel exists. The board
    	// starts on a dummy source until a store is applied.
    	if (getSource() != null && dataBoard_==null)
    	{
	        this.initDataBoard(null);
	
	        // Listen for the choices made in the edit and new data store dialogs.
	        final DataSelectorConfig configDataSelector = (DataSelectorConfig) this.getModel();
	        Project p = configDataSelector.getProject();
	        Collection<IOProtocol> list = configDataSelector.getAuthorizedProtocols();
	       
	        // Each dialog gets its own copy of the authorized protocol list.
	        editEntry_ = new EditDatastore(this.getParentGUI(),p,new ArrayList<IOProtocol>(list));
	        editEntry_.connectOkSignalTo(new PropertiesSelectionSignalListener() {
	
	            @Override
	            public void propertiesSelected(PropertiesSelectionSignalEvent ev) {
	            	Properties p = ev.getSelection();
	            	DataSelectorPanel gui = (DataSelectorPanel)DataSelector.this.getGUI();
	            	// The edited store arrives under the "DATA_STORE_EDIT" key along with the
	            	// entry it replaces, and the old combo entry is swapped for the new one.
	            	NewDatastore.NewDatastoreModel model = (NewDatastore.NewDatastoreModel)p.get("DATA_STORE_EDIT");
	            	gui.getDataStoreCombo().removeItem(model.getOldDataStore());
	            	gui.getDataStoreCombo().addItem(model.getDataStore());
	            	// Clearing the selection first makes the reselect below a real change, even
	            	// when the new store equals the one that was selected.
	            	gui.getDataStoreCombo().setSelectedIndex(-1);    // change view (update)
	            	gui.getDataStoreCombo().setSelectedItem(model.getDataStore());
	            }

	            @Override
	            public void signalPerformed(SignalEvent ev) {
	            }
	        }
	        );
	        
	        newEntry_ = new NewDatastore(this.getParentGUI(),p, new ArrayList<IOProtocol>(list));
	
	        newEntry_.connectOkSignalTo(new PropertiesSelectionSignalListener() {
	
	            @Override
	            public void propertiesSelected(PropertiesSelectionSignalEvent ev) {
	
	                Properties p = ev.getSelection();
	
	                NewDatastore.NewDatastoreModel modelNewDatastore = (NewDatastore.NewDatastoreModel) p.get("DATA_STORE_NEW");
	                DataSelectorPanel gui = (DataSelectorPanel) DataSelector.this.getGUI();
	
	                DataSelectorConfig configDataSelector = (DataSelectorConfig) DataSelector.this.getModel();
	                Project project = configDataSelector.getProject();
	                // The URI config is created before the store is registered. If this fails, the
	                // error is shown and the store is added neither to the project nor to the
	                // combo.
	                try {
	                    DataSelector.this.currentURIConfig_ = project.getDataBase(modelNewDatastore.getDataStore()).createURIConfig();
	                } catch (IOException e) {
	                	JOptionPane.showMessageDialog(DataSelector.this.getGUI(), e.getMessage(), Translator.translate("DATA_STORE_CREATION_ERROR"), JOptionPane.ERROR_MESSAGE);
	                	return;
	                }
	                project.addDatastore(modelNewDatastore.getDataStore());
	                gui.getDataStoreCombo().addItem(modelNewDatastore.getDataStore());
	                gui.getDataStoreCombo().setSelectedItem(modelNewDatastore.getDataStore());
	            }
	
	            @Override
	            public void signalPerformed(SignalEvent ev) {
	            }
	        }
	        );
    	}
    }
    
    /**
     * Disposes any previous board. A null config gives a DummyDataSource. If opening the store
     * fails, the error is logged and shown, and the method returns without building a new board or
     * connecting listeners.
     */
    void initDataBoard(DBConfig dbconf) {
    	if (this.dataBoard_ != null) {
              this.dataBoard_.dispose();
        }
    	
    	DataSourceI dataSource = null;
    	if (dbconf == null)
    	{
    		dataSource = new DummyDataSource();
    	} else {
    		try {
    			dataSource = new DBDataSource(dbconf);
    		} catch (IOException e)
    		{
    			String msg = Translator.translate("ERROR_WHILE_ACCESSING")+" '"+dbconf.getProtocol()+":"+dbconf.getLocation()+"'";
        		LOGGER.error(msg,e);
        		JOptionPane.showMessageDialog(this.getGUI(), ComponentBuilder.buildMessageBox(msg,e), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
        		return;
    		}
    	}
    	
    	// init runs before any signal is connected; the listeners below depend on the board's
    	// signals and selection.
    	dataBoard_ = new DataBoard((DataSelectorPanel) this.getGUI(), false, this.context_, dataSource, null, null, null, false);
        dataBoard_.setBlockingWaitPanel(true);
        dataBoard_.init();
        
        // Reacts only when exactly one item is selected; the first element of the event content is
        // the board that fired.
        dataBoard_.connectSignalListener("selection changed", new SignalListener() {

            @Override
            public void signalPerformed(SignalEvent ev) {

                Object[] obj = (Object[]) ev.getContent();
                DataBoard dataBoard = (DataBoard) obj[0];

                List<URI> uriList = dataBoard.getSelectedData();

                if (uriList.size() == 1) {
                	System.out.println("URI:= " + uriList.get(0));
                	URI uri = uriList.get(0);
                	URIConfig infoURIConfig;
                	// A real URI is decoded with the encoder for its scheme and merged into
                	// currentURIConfig_. With no URI, the current config itself is used for the
                	// info lookup, and its format is cleared except in creation mode.
                	if (uri!=null)
                	{
                		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
	                    infoURIConfig = encoder.decode(uri);
	                    DataSelector.this.currentURIConfig_.updateConfigFromAnotherConfig(infoURIConfig);
                	} else {
                    	// 3 is the creation (write) selection mode
                    	if (((DataSelectorConfig) DataSelector.this.getModel()).getModeSelection() != DataSelectorCreationConfig.MODE_SELECTION_CREATION)
                    	{
                    		DataSelector.this.currentURIConfig_.setFormat(null);
                    	}
	                    infoURIConfig = DataSelector.this.currentURIConfig_;
                	}
                	// The URI editor always shows currentURIConfig_, while the info editor shows
                	// the resource info the current store's database gives for the decoded config.
                	DataSelector.this.uriConfEditor_.setConfig(DataSelector.this.currentURIConfig_);
                    DataSelectorConfig configDataSelector = (DataSelectorConfig) DataSelector.this.getModel();
                    DBConfig datastore = DataSelector.this.getCurrentDataStore();
                    System.out.println("DBCONFIG:= " + datastore);
                    if (datastore != null) {
                        DataBase dataBase;
						try {
							dataBase = configDataSelector.getProject().getDataBase(datastore);
						} catch (IOException e) {
							LOGGER.error("Failed to get database from project: " + datastore.getLocation(), e);
							// A store that cannot be opened leaves the info editor showing its
							// previous content.
							return;
						}
	                    DataSelector.this.infoConfEditor_.setConfig(dataBase.getResourceInfo(infoURIConfig));
	                    
	                    ((DataSelectorPanel) DataSelector.this.getGUI()).getRightPanel().revalidate();
	                    ((DataSelectorPanel) DataSelector.this.getGUI()).getRightPanel().repaint();
	                    
                    } else {
                        LOGGER.error("No current DataStore");
                    }
                }
            }
        }
        );
        
        // Turns a double click on a file-scheme directory into a cd on the board; a null command
        // from the builder is skipped.
        dataBoard_.connectSignalListener("item double-clicked", new SignalListener() {

            @Override
            public void signalPerformed(SignalEvent ev) {
                List<URI> selectedURI = dataBoard_.getSelectedData();
                URI uri = selectedURI.get(0);
            	
        	    LOGGER.debug("Double click: " + uri);
        	    if (uri.getScheme().equals(FileProtocol.instance().getName())) {
        	    	File f = new File(uri);
        	    	if (f.isDirectory()) {
        	           // Hard-coded: cd
        	           CdCommandBuilder cmdBuilder = new CdCommandBuilder();
        	           CommandI cmd = cmdBuilder.buildCommand(dataBoard_.getDataBoardContext());
        	           if (cmd != null)
        	        	   cmd.execute();
        	        }
    			 }
    		 }
        });
        
        // Reattaches every stored external double-click listener to the new board.
        connectExternalListeners();

        this.dataBoard_.setVisible(true);
        ((DataSelectorPanel) this.getGUI()).setDataBoardPanel(dataBoard_.getGUI());
        // When the board's data source config is edited, the edited DBConfig is added to the combo
        // and selected, and it becomes the board's new data source. The edit is applied and
        // committed, and the URI config is rebuilt from the current store. Finally, a one-shot
        // refresh is scheduled and the controller is told the source changed.
        this.dataBoard_.getDataSourceCfg_().connectEditionListener(new EditionListener() {
			
            @Override
            public void propertyEdited(EditionInfo info) {
            	try {
            		DBConfig dbConfig = (DBConfig) DataSelector.this.dataBoard_.getDataSourceCfg_().getConfig();
            		System.out.println("DBConfig: " + dbConfig);
            		DataSelectorPanel gui = (DataSelectorPanel)DataSelector.this.getGUI();
            		gui.getDataStoreCombo().addItem(dbConfig);
            		gui.getDataStoreCombo().setSelectedItem(dbConfig);
            		gui.getDataStoreCombo().repaint();
            		DataSourceI dataSource = new DBDataSource(dbConfig);
            		DataSelector.this.dataBoard_.getDataBoardModel().setDataSource(dataSource);
            		DataSelector.this.dataBoard_.getDataSourceCfg_().applyEdition();
            		DataSelector.this.dataBoard_.getDataBoardModel().getDataSource().commitConfig();
                    DBConfig datastore = DataSelector.this.getCurrentDataStore();
                    DataBase dataBase = null;
                    if (datastore != null) {
                    	DataSelectorConfig configDataSelector = (DataSelectorConfig) DataSelector.this.getModel();
                        dataBase = configDataSelector.getProject().getDataBase(datastore);
                        DataSelector.this.currentURIConfig_ = dataBase.createURIConfig();
                    }
                   
                    // The refresh runs on the event thread two seconds later, without blocking
                    // the thread that delivered the edition event.
                    Timer refreshTimer = new Timer(2000, new ActionListener() {
                    	 @Override
                    	 public void actionPerformed(ActionEvent evt) {
                    		  DataSelector.this.dataBoard_.update();
                    		  DataSelector.this.dataBoard_.refresh(true);
                    	 }	
                    });
                    // Without this, the timer would update and refresh the board every two
                    // seconds.
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    ((DataBoardCtrl)  DataSelector.this.dataBoard_.getController()).send("source config has changed", DataSelector.this.dataBoard_);
                   
            	} catch(Exception e)
            	{
            		// Any failure, including an IOException from opening the store, skips every
            		// step after it, including the scheduled refresh.
            		e.printStackTrace();
            	}
            }
        });
    }

    /**
     * Builds a fresh URI config for the current store. If no store is selected or opening fails,
     * currentURIConfig_ keeps its previous value and the info editor falls back to an empty
     * Config.
     */
    void updateConfigEditor() {
        DataSelectorConfig configDataSelector = (DataSelectorConfig) this.getModel();
        
        DBConfig datastore = this.getCurrentDataStore();
        DataBase dataBase = null;
        if (datastore != null) {
            try {
				dataBase = configDataSelector.getProject().getDataBase(datastore);
				currentURIConfig_ = dataBase.createURIConfig();
			} catch (IOException e) {
				LOGGER.error("Failed to get database from project", e);
			}
        } else
            LOGGER.debug("No current DataStore");
               
       // 3 is the creation (write) selection mode
       boolean writeMode = configDataSelector.getModeSelection() == DataSelectorCreationConfig.MODE_SELECTION_CREATION;
       // The URI editor is editable only in creation mode; in that mode the config is seeded from
       // the creation config's business model.
       this.uriConfEditor_.allowEdition(writeMode);
       if (writeMode) {
	       if (currentURIConfig_ != null) {
	    	   currentURIConfig_.updateConfigFromModel(((DataSelectorCreationConfig)configDataSelector).getBusinessModel());
       	   } else {
       		LOGGER.error("Current URIConfig is null, this should not happen in 'write' mode");
       	   }
       }
       
      // With no URI config at all, both editors are reset to empty configs rather than keeping
      // stale content.
      if (currentURIConfig_ != null) {
           this.uriConfEditor_.setConfig(currentURIConfig_);
           this.infoConfEditor_.setConfig(dataBase != null ? dataBase.getResourceInfo(currentURIConfig_) : new Config());
       } else {
           this.uriConfEditor_.setConfig(new Config());
           this.infoConfEditor_.setConfig(new Config());
       }
      
       ((DataSelectorPanel) this.getGUI()).getRightPanel().revalidate();
    }

    /**
     * Gives the board a new DBDataSource for the selected store and does nothing when none is
     * selected. On an IOException the board keeps its previous source.
     */
    public void updateDataBoard() {
        try {
        	DBConfig db = (DBConfig) ((DataSelectorPanel) this.getGUI()).getDataStoreCombo().getSelectedItem();
            if (db != null) {
            	db.getProtocol().getName();
                ((DataBoardModel) this.dataBoard_.getModel()).setDataSource(new DBDataSource(db));
            }
        } catch(IOException e)
        {
        	LOGGER.error("The selected data source appears to be unreachable (I/O error)", e);
        }
    }
    
    /**
     * Filters the board on "Data Type" equal to the plural label of the configured type. The lock
     * is applied whenever it is requested, even when no type is set.
     */
    void updateFilterDataBoard() {
    	final DataSelectorConfig configDataSelector = (DataSelectorConfig) this.getModel();
    	if (configDataSelector.getDataType() != null) {
    		this.dataBoard_.addFilterConstraint("Data Type",new OperatorValue<String>(Comparators.EQUAL_TO,
                BusinessTypes.getPluralLabel(configDataSelector.getDataType())));
    	}
    	if (configDataSelector.isDataTypeLocked()) {
            this.dataBoard_.lockFilterProperty("Data Type");
           
        }
    }
    
    DataBoard getDataBoard()
    {
    	return this.dataBoard_;
    }
    
    /**
     * Both style accessors need the board to exist, that is, createSubComponent must have run.
     */
    public GBeanI getDataBoardStyleConfig()
    {
    	return this.getDataBoard().getStyleConfig();
    }
    
    public void setDataBoardStyleConfig(GBeanI style)
    {
    	this.getDataBoard().setStyleConfig(style);
    }

    protected ConfigEditor getURIConfigEditor() {
        return this.uriConfEditor_;
    }

    /**
     * Expects the board and both store dialogs to exist, while the showDialog dialog is optional.
     * Each field is nulled after disposal, and the superclass is disposed last.
     */
    @Override
    public void dispose() {
        dataBoard_.dispose();
        this.dataBoard_ = null;
        if (this.dialog_ != null) {
            this.dialog_.dispose();
            this.dialog_ = null;
        }
        this.editEntry_.dispose();
        this.editEntry_ = null;
        this.newEntry_.dispose();
        this.newEntry_ = null;
        this.uriConfEditor_.dispose();
        this.uriConfEditor_ = null;
        super.dispose();
    }
}
