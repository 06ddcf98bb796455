/*
 * Builds a modal dialog for creating a new datastore. Its combo box lists the given protocols that
 * can have a custom database. Picking one asks that protocol to create a DBConfig for the project,
 * and a ConfigEditor shows that config for editing. The inner model keeps the current and previous
 * DBConfig and observes the current one, while the inner controller wires the combo box and the
 * OK, Apply and Cancel buttons. On OK or Apply, updateModel checks the model and, if it passes,
 * sends it under DATA_STORE_NEW to listeners connected through connectOkSignalTo.
 */
package ru.telbeza.core.foundation.component.datastore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

public class NewDatastore extends GUIComponent {
	
	/**
	 * Serves both as the signal name for connections and as the Properties key that carries the
	 * model when the signal is sent.
	 */
	public final static String DATA_STORE_NEW = "DATA_STORE_NEW";
	
	public NewDatastore(Container parent, Project project, List<IOProtocol> availableProtocols) {
		super(parent, null, null, false);
		
		availableProtocols_ = availableProtocols;
		project_ = project;
		init();
	}
	
	/**
	 * Returns null while no controller exists; otherwise it routes the DATA_STORE_NEW signal to
	 * the listener's propertiesSelected method as a PropertiesSelectionSignalEvent.
	 */
	public Connection connectOkSignalTo(PropertiesSelectionSignalListener listener){
		
		Controller ctrl = (Controller)getController();
		return (ctrl!=null)?
			ctrl.addConnection(listener, "propertiesSelected", DATA_STORE_NEW, PropertiesSelectionSignalEvent.class)
		:null;        
			
	}

	/**
	 * Only replaces the list; the combo box keeps its items until updateView or createSource
	 * refills it from this list.
	 */
	public void setAvailableProtocols(List<IOProtocol> list) {
		
		availableProtocols_ = list;
	}

	public class NewDatastoreCtrl extends GenericCtrl {

		@Override
		public void initActions() {

			// Item events from the storage-type combo go to doStorageType, gated by
			// checkStorageTypeAccessibility, which returns true.
			DatastoreDialog gui = (DatastoreDialog) getGUI();

			// gui
			addTargetAction(
				this, 
				"doStorageType", 
				"checkStorageTypeAccessibility",
				gui.getDatastorePanel().getTypeOfStorageCombo(),
				ItemEvent.class, 
				true);
			
			addTargetAction(this, "doOk", gui.getOkButton());
			addTargetAction(this, "doApply", gui.getApplyButton());
			addTargetAction(this, "doCancel", gui.getCancelButton());
			
			addObserver(dbConfEditor_);
		}

		public boolean checkStorageTypeAccessibility() {
			return true;
		}

		/**
		 * The result equals dbConfEditor_.isValid().
		 */
		public boolean doCheckOk() {

			boolean isValide = dbConfEditor_.isValid();
			if (isValide == false) {
				return isValide;
			}

			return true;
		}
		
		/**
		 * The dialog closes only when applyNewDatastore succeeds; on failure it beeps and stays
		 * open.
		 */
		@Override
		public void doOk(ActionEvent e) {
			
			if (applyNewDatastore()==true)
				super.doOk(e);
		}
		
		/**
		 * After a successful send, the model gets a new DBConfig from the same protocol, and the
		 * sent one becomes oldDataStore_, so the editor is ready for another entry.
		 */
		@Override
		public void doApply(ActionEvent e) {

			if (applyNewDatastore()==true){
			
				NewDatastoreModel model = (NewDatastoreModel)((NewDatastore)getView()).getModel();

				updateEditor(model,model.getProtocol());
	        
				dbConfEditor_.setConfig(model.getDataStore());
				// Lays the editor out again, because its config object was just replaced.
				dbConfEditor_.getGUI().validate();
			}
		}
        
		/**
		 * Only changes the model; callers must then pass the new datastore to the editor.
		 */
		protected void updateEditor(NewDatastoreModel model,IOProtocol proto) {
			model.setProtocol(proto);
        }

		public void doStorageType(ItemEvent e) {

	        // Swing fires DESELECTED for the previous item and SELECTED for the new one, and only
	        // SELECTED acts here.
	        if(e.getStateChange() == ItemEvent.SELECTED) {
	        	IOProtocol currentProto = (IOProtocol) e.getItem();
			
	        	NewDatastoreModel model = (NewDatastoreModel)getView().getModel();
	
	        	updateEditor(model,currentProto);
	        
	        	dbConfEditor_.setConfig(model.getDataStore());
	        
	        	DatastoreDialog gui = (DatastoreDialog) getGUI();
	        	// Packs so the dialog fits the editor built for the newly chosen protocol.
	        	gui.pack();
	        }
		}

		/**
		 * Beeps and returns false when updateModel rejects the input; otherwise it sends the model
		 * wrapped in Properties under DATA_STORE_NEW.
		 */
		private boolean applyNewDatastore() {
			
			if (NewDatastore.this.updateModel() == false) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}

			Properties p = new Properties();
			p.put(DATA_STORE_NEW, getView().getModel());
			send(DATA_STORE_NEW, p);
			
			return true;
		}
	}

	@Override
	protected void createSubComponent() {
	}
	
	/**
	 * Assigned in createSource, then disposed and set to null in dispose.
	 */
	protected ConfigEditor dbConfEditor_;

	@Override
	protected Component createSource(Object parent) {
			
		// A JComponent parent is replaced by its top-level window, so the dialog's owner is a
		// Dialog or a Frame.
		Object owner = getParentGUI();
		if (owner instanceof JComponent){
			owner = ((JComponent)owner).getTopLevelAncestor();
		}
        
		DatastoreDialog dialog=null;
        
		// Any owner that is not a Dialog is cast to Frame, so a window of another type throws
		// ClassCastException.
		if (owner instanceof Dialog)
			dialog = new DatastoreDialog((Dialog)owner, Translator.translate("NEW_DATASTORE"), true);
		else 
			dialog = new DatastoreDialog((Frame)owner, Translator.translate("NEW_DATASTORE"), true);
			
		if (owner != null)
			dialog.setLocationRelativeTo((Component)owner);

		// Lists only non-null protocols for which canHaveCustomDatabase holds; SetComboBox.addItem
		// also skips a protocol whose toString matches one already listed.
		Iterator<IOProtocol>it = availableProtocols_.iterator();
		SetComboBox box=dialog.getDatastorePanel().getTypeOfStorageCombo();
		dialog.getDatastorePanel().getTypeOfStorageCombo().removeAllItems();
		while (it.hasNext()){
			IOProtocol proto=it.next();
			
			if (proto !=null && proto.canHaveCustomDatabase())
				box.addItem(proto);
		}
		
		dbConfEditor_ = new ConfigEditor(dialog);
		dbConfEditor_.setDirectEditionMode(true);
		
		Component editorComponent = dbConfEditor_.getGUI();
		dialog.getDatastorePanel().setEditor(editorComponent);
		
		return dialog;
	}
	
	
	@Override
	protected ControllerI createDefaultController() {
		return new NewDatastoreCtrl();
	}

	@Override
	protected ModelI createModel() {
		return new NewDatastoreModel();
	}

	protected String createConfigPath() {
		return null;
	}

	/**
	 * Checks the datastore entered by the user.
	 * @return <code>true</code> if a datastore is set, the editor is valid and the datastore's location is not empty, <code>false</code> otherwise
	 */
	@Override
	protected boolean updateModel() {

		NewDatastoreModel model = (NewDatastoreModel) getModel();
		
		DBConfig dataStore = model.getDataStore();
		
		if (dataStore == null) {
			return false;
		}
		if (dbConfEditor_.isValid()==false){
			return false;
		}
		
		// Checks run in order: no datastore, then an invalid editor, then an empty location each
		// give false.
		return dataStore.getLocation().length() > 0;
	}

	@Override
	protected void updateView() {
		// Refills the combo box with the same filter as createSource, then packs and caps the
		// height at 380 while keeping the width; a packed size of 500x520 becomes 500x380.
		DatastoreDialog gui = (DatastoreDialog) getGUI();
		
		Iterator<IOProtocol>it = availableProtocols_.iterator();
		SetComboBox box=gui.getDatastorePanel().getTypeOfStorageCombo();
		
		gui.getDatastorePanel().getTypeOfStorageCombo().removeAllItems();
		
		while (it.hasNext()){
			IOProtocol proto=it.next();
			
			if (proto !=null && proto.canHaveCustomDatabase())
				box.addItem(proto);
		}
		
		gui.pack();
		Dimension d = gui.getSize();
		if (d.getHeight()>380){			
			gui.setSize((int)d.getWidth(), 380);
		}
	}
	
	private List<IOProtocol> availableProtocols_;
	private Project project_;
	
	public class NewDatastoreModel extends Model implements Observer {
		private DBConfig dataStore_;
		private DBConfig oldDataStore_;

		/**
		 * Needs a datastore to be set first, since dataStore_ is dereferenced directly.
		 */
		public IOProtocol getProtocol() {
			return dataStore_.getProtocol();
		}
		
		public void setProtocol(IOProtocol protocol) {
			// Each call makes a new DBConfig for the project, so switching protocols keeps the
			// earlier config only as oldDataStore_.
			DBConfig subModel = protocol.createDataStore(project_);
			
			setDataStore(subModel);
		}		

		public DBConfig getDataStore() {
			return dataStore_;
		}

		/**
		 * The previous current value moves to oldDataStore_, and this model starts observing the
		 * new one; passing null throws at addObserver.
		 */
		public void setDataStore(DBConfig dataStore) {
			oldDataStore_ = dataStore_;
			dataStore_ = dataStore;
			dataStore_.addObserver(this);
		}
		
		public DBConfig getOldDataStore() {
			return oldDataStore_;
		}
		
		public void setOldDataStore(DBConfig dataStore) {
			oldDataStore_ = dataStore;
		}

		@Override
		public void update(Observable o, Object arg) {

			// Every notification argument must be a SignalEvent; an event named edition_formats
			// makes the editor reload the current datastore and lay itself out again.
			SignalEvent ev = (SignalEvent) arg;
			
	        if (ev.getName() == "edition_formats") {
	    		dbConfEditor_.setConfig(dataStore_);
	    		dbConfEditor_.getGUI().validate();
			}
		}
	}

	@Override
	public void showView(){
		((GenericDialog) getGUI()).setLocationRelativeTo(getParentGUI());
	    super.showView();
	}

	@Override
	public void dispose() {
		// The editor is disposed and released before the superclass dispose runs.
		dbConfEditor_.dispose();
		dbConfEditor_ = null;
		super.dispose();
	}
	
	
}
