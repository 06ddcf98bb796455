/*
 * Edits a list of DBConfig entries as one property value, held in a Swing list model inside a
 * DBConfigListEditorPanel. A read-only ConfigEditor shows the selected entry, and two dialogs,
 * NewDatastore and EditDatastore, add or change entries. The dialogs report back through OK-signal
 * listeners, which update the list, select the affected entry and notify the observer given to
 * init. The project passed in the property type's init data drives which protocols those dialogs
 * offer. The project is also read back by DBConfigListEditorCtrl.
 */
package ru.telbeza.core.foundation.component.configeditor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.datastore.EditDatastore;
import ru.telbeza.core.foundation.component.datastore.NewDatastore;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.project.Project;

/**
 * The property editor of the property, the value of which is a list of DBConfig objects
 */
public class DBConfigListEditor extends GUIComponent implements PropertyEditorI<List<DBConfig>> {

	/**
	 * Creates the property type of the property, the value of which is a list of DBConfig objects.
	 * 
	 * @param project this object will be passed at {@link #init(PropertyEditorObserverI, PropertyType, Object)} as init data. 
	 * 
	 * @return the property type of the DBConfig list property
	 */
	public static PropertyType createDBConfigListPropertyType(Project project) {
		// The property type carries no default value. The project is packed as element 0 of the
		// init data, which is the index init reads it back from.
		PropertyType pptype = PropertyTypes.createCustomPropertyType(DBConfigListEditor.class, null);
		Object[] data = new Object[] {project};
		pptype.setInitData(data);
		return pptype;
	}

	/**
	 * The observer from init that is told of every change to the list. It is assigned only after
	 * init(), so it must not be needed before the dialogs first confirm.
	 */
	private PropertyEditorObserverI master_;

	private ConfigEditor dbConfEditor_;

	private NewDatastore newDatastore_;

	private EditDatastore editDatastore_;

	private Object userObject_;

	private Project project_;

	private boolean allowEdition_;

	/**
	 * Creates the instance of the DBConfigListEditor.
	 */
	public DBConfigListEditor() {
		super(null, null, null, false);

	}

	@Override
	protected ControllerI createDefaultController() {
		return new DBConfigListEditorCtrl();
	}

	/**
	 * Embeds a ConfigEditor with edition off and direct edition mode on, so the selected entry's
	 * settings are displayed but not edited here; changes go through the dialogs.
	 */
	@Override
	protected Component createSource(Object initData) {

		DBConfigListEditorPanel gui = new DBConfigListEditorPanel();
		dbConfEditor_ = new ConfigEditor(gui);
		dbConfEditor_.allowEdition(false);
		Component compo = dbConfEditor_.getGUI();
		dbConfEditor_.setDirectEditionMode(true);

		gui.setEditor(compo);

		return gui;
	}

	@SuppressWarnings("serial")
	@Override
	protected void createSubComponent() {
		// Both dialogs dereference project_ and call getValue(), so project_ and the GUI list must
		// exist before this method runs.
		editDatastore_ = new EditDatastore(getParentGUI(), project_, project_
				.getAvailableProtocols(getValue()));
		editDatastore_.connectOkSignalTo(new PropertiesSelectionSignalListener() {

			@Override
			public void propertiesSelected(PropertiesSelectionSignalEvent ev) {
				// The edited model is read from the selection under the key "DATA_STORE_EDIT"; the
				// new-store listener uses "DATA_STORE_NEW".
				Properties p = ev.getSelection();

				NewDatastore.NewDatastoreModel model = (NewDatastore.NewDatastoreModel) p
				.get("DATA_STORE_EDIT");

				DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
				// Clearing before reselecting turns the reselection into a real selection change,
				// so selection listeners reload the config view even when the edited entry was
				// already selected.
				gui.getDatastoreList().clearSelection();
				gui.getDatastoreList().setSelectedValue(model.getDataStore(), true);
				master_.notifyUpdate(DBConfigListEditor.this, 1);

			}

			@Override
			public void signalPerformed(SignalEvent ev) {

			}
		});
		newDatastore_ = new NewDatastore(getParentGUI(), project_, project_
				.getAvailableProtocols(getValue()));
		newDatastore_.connectOkSignalTo(new PropertiesSelectionSignalListener() {

			@Override
			public void propertiesSelected(PropertiesSelectionSignalEvent ev) {

				Properties p = ev.getSelection();

				NewDatastore.NewDatastoreModel model = (NewDatastore.NewDatastoreModel) p
				.get("DATA_STORE_NEW");

				DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
				DefaultListModel modelList = (DefaultListModel) gui
				.getDatastoreList().getModel();
				// The new entry is appended at the end and selected, with the list scrolled to it,
				// before the observer is notified and the panel laid out again.
				modelList.addElement(model.getDataStore());
				gui.getDatastoreList().setSelectedValue(model.getDataStore(), true);
				master_.notifyUpdate(DBConfigListEditor.this, 1);
				gui.revalidate();
			}

			@Override
			public void signalPerformed(SignalEvent ev) {

			}
		});

	}

	@Override
	protected ModelI createModel() {

		return null;
	}

	@Override
	public Component getEditorComponent() {
		return getGUI();
	}

	/**
	 * Copies the model's entries in list order into a fresh ArrayList; an empty model gives an
	 * empty list. Changes to the returned list do not reach the model.
	 */
	@Override
	public List<DBConfig> getValue() {
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		DefaultListModel modelList = (DefaultListModel) gui.getDatastoreList().getModel();
		List<DBConfig> list = new ArrayList<DBConfig>();
		Enumeration<DBConfig> e = modelList.elements();
		while (e.hasMoreElements()) {
			list.add(e.nextElement());
		}

		return list;
	}

	@Override
	public void setValue(List<DBConfig> o) {
		// A null value leaves the current list, button states and dialog protocols untouched.
		if (o != null) {

			DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
			DefaultListModel modelList = (DefaultListModel) gui
			.getDatastoreList().getModel();
			// Replaces the whole content with the given entries, keeping their order; duplicates
			// are kept as separate rows.
			modelList.clear();
			for (int i = 0; i < o.size(); i++) {
				DBConfig subModel = o.get(i);
				modelList.addElement(subModel);
			}

			((DBConfigListEditorCtrl) getController()).checkEnable();

			// Both dialogs get the protocol set computed from the new list, so they stay in step
			// with what is shown.
			List<IOProtocol> list = project_.getAvailableProtocols(o); 

			editDatastore_.setAvailableProtocols(list);
			newDatastore_.setAvailableProtocols(list);

		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void allowEdition(boolean b) {
		// Only stores the flag; the controller's enable checks read it through isAllowEdition, and
		// checkEnable re-evaluates the buttons at once.
		allowEdition_ = b;
		((DBConfigListEditorCtrl) getController()).checkEnable();

	}

	/**
	 * Gets the ConfigEditor object of this component.
	 * @return the ConfigEditor object
	 */
	public ConfigEditor getDbConfEditor() {
		return dbConfEditor_;
	}

	/**
	 * Gets the EditDatastore object of this component.
	 * @return the EditDatastore object
	 */
	public EditDatastore getEditDatastore() {
		return editDatastore_;
	}

	/**
	 * Gets the NewDatastore object of this component.
	 * @return the NewDatastore object
	 */
	public NewDatastore getNewDatastore() {
		return newDatastore_;
	}
	
	@Override
	public void init(PropertyEditorObserverI observer, PropertyType pt,
			Object parent) {
		// Expects init data from createDBConfigListPropertyType, with a Project at index 0; any
		// other type there fails the cast. The parent must be a Container.
		Object[] data = pt.getInitData();


		project_ = (Project) data[0];

		setParentGUI((Container) parent);
		init();
		this.setVisible(true);
		master_ = observer;
	}

	@Override
	public void reset(PropertyType pt, List<DBConfig> value) {

	}


	/**
	 * Gets the master of the ConfigEditor object, the master that uses this PropertyEditor.
	 * @return the master of the ConfigEditor object
	 */
	protected PropertyEditorObserverI getMasterOfConfigEditor() {
		return master_;
	}

	@Override
	public boolean hasFixedHeight() {
		return false;
	}

	@Override
	public Object getUserObject() {
		return userObject_;
	}

	@Override
	public void setUserObject(Object userObj) {
		userObject_ = userObj;

	}

	@Override
	public Component[] getCustomComponents() {

		return new Component[]{};
	}

	protected Project getProject() {
		return project_;
	}

	protected boolean isAllowEdition() {
		return allowEdition_;
	}


	@Override
	public void dispose() {
		// Disposes the embedded ConfigEditor and both dialogs and drops the references.
		dbConfEditor_.dispose();
		dbConfEditor_ = null;
		editDatastore_.dispose();
		editDatastore_ = null;
		newDatastore_.dispose();
		newDatastore_ = null;
	}


}
