/*
 * Shows the properties of selected resources, given as URIs, either in a collapsible task pane or
 * in a non-modal dialog with one tab per resource. Selection signals from the context replace
 * selectedURI_ and refresh the pane, and expanding the pane refreshes it again. Each refresh goes
 * through updatePanel. It clears the general tab, drops the extra tabs of the last refresh and
 * stamps the tabbed pane with a fresh request token. A background thread then copies the
 * properties from the resource's database, and an updater on the event thread fills the tabs only
 * while that token is still current. dispose undoes the listener and the signal connection set up
 * in the constructor.
 */
package ru.telbeza.core.component.properties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ru.telbeza.core.business.io.ResourceProperties;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.ResourcePropertiesI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class Properties extends GUIComponent {

	/** The currently selected resources */
	private List<URI> selectedURI_ = null;
	/**
	 * Watches the pane's "collapsed" property; it is registered in the constructor and removed in
	 * dispose.
	 */
	private final PropertyChangeListener ptyChangeListener_;
	/**
	 * Stays null when there is no context or the context offers no ConnectionSignalI; dispose
	 * hands it back to removeConnection.
	 */
	private Connection connectionSelChanged_;
	private final ContextI context_;
	/**
	 * Accepts both the constant signal name and the literal "selection changed", and reacts only
	 * when the content is a List.
	 */
	private final SignalListener signalListener = new SignalListener() {

		public void signalPerformed(SignalEvent ev) {
			String name=ev.getName();
			if (name.equals(ConnectionSignalI.SELECTION_CHANGED_SIGNAL) || name.equals("selection changed") ) {
				if (ev.getContent() instanceof List ) {
					List<URI> selection = (List<URI>)ev.getContent();
					// An empty list is stored as null, so updatePropertiesPane treats it as no
					// selection: it clears the general tab and starts no fetch.
					if( selection.size()>0) {
						selectedURI_=selection;
					}
					else {
						selectedURI_=null;
					}
					updatePropertiesPane();
				}
			}
		}
	};

	/**
	 * Creates the properties component
	 * 
	 * @param parent
	 * @param context
	 */
	public Properties(Container parent, ContextI context) {
		super(parent, true);
		context_ = context;
		if (context_ != null) {
			ConnectionSignalI connectionSignal = context_.getInput(ConnectionSignalI.class);
			if (connectionSignal != null) {
				connectionSelChanged_ = connectionSignal.connectSelectionChanged(signalListener);
			}
		}
		// The cast relies on createSource building a PropertiesTaskPane.
		final PropertiesTaskPane gui = (PropertiesTaskPane) getGUI();
		ptyChangeListener_ = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Only an expand triggers a refresh, so a collapsed pane never starts a database
				// fetch.
				if (evt.getPropertyName().equals("collapsed")) {
					if (!gui.isCollapsed()) {
						updatePropertiesPane();
					}
				}
			}
		};
		gui.addPropertyChangeListener(ptyChangeListener_);
	}

	/**
	 * Opens the dialog for the current selection; nothing is shown while the selection is null.
	 */
	public Status updateProperties() {
		return updateProperties(selectedURI_);
	}
	
	/**
	 * The owner window comes from the context's Window input if there is a context, else the
	 * parent itself if it is a Window, else the parent's top-level ancestor. A null list shows
	 * nothing, and the result is always success.
	 */
	public Status updateProperties(List<URI> uriList) {
		Window window;
		
		if (context_ != null) {
			window = context_.getInput(Window.class);
		} else if (getParentGUI() instanceof Window) {
			window = (Window)getParentGUI();
		} else {
			window = (Window)((JComponent)getParentGUI()).getTopLevelAncestor();
		}
		if(uriList!=null){
			SimpleDialog dialog = new SimpleDialog(window,true,false);
			JTabbedPane fileTabs=new JTabbedPane();
			for(URI uri:uriList){
				JTabbedPane tabs = new JTabbedPane();
				JPanel centerPanel = new JPanel(new BorderLayout());
				// This title must equal the one updatePanel looks up with indexOfTab, hence the
				// same translated key propertiesArray[0].
				tabs.add(Translator.translate(ResourceProperties.getPropertiesArray()[0]), centerPanel);
				// The dialog GUI is passed as the parent, so the updater skips revalidating this
				// component's own pane when it fills the dialog tabs.
				updatePanel(tabs, uri, (Container)dialog.getGUI());
				
				dialog.setVisibleActions("Ok");
				String name=getName(uri);
				fileTabs.addTab(name, tabs);
			}
			JPanel panel=new JPanel(new BorderLayout());
			panel.add(fileTabs);
			dialog.setContent(panel);
			dialog.getGUI().setSize(900, 900);
			dialog.setTitle(Translator.translate("PROPERTIES"));
			((GenericDialog) dialog.getGUI()).setModal(false);
			dialog.setVisible(true);
			
		}
		return Status.fromSuccess();
	}

	/**
	 * Only the first selected URI is shown, and a collapsed pane is left untouched. A null
	 * selection still calls updatePanel, which empties the general tab and starts no fetch.
	 */
	public Status updatePropertiesPane() {
		PropertiesTaskPane gui = (PropertiesTaskPane) getGUI();
		if (!gui.isCollapsed()) {
			URI uri = null;
			if(selectedURI_!=null){
				uri=selectedURI_.get(0);
			}
			
			updatePanel(gui.getTabbedPane(), uri, (Container)getGUI());
			gui.revalidate();
			gui.repaint();
		}

		return Status.fromSuccess();
	}
	
	/**
	 * Fills the tabs with the properties of the resource, fetched in a background thread
	 * 
	 * @param tabs
	 * @param uri
	 * @param parent
	 */
	private void updatePanel(JTabbedPane tabs, final URI uri, final Container parent) {
		// Index 0 names the general tab; each later index names an optional extra tab that appears
		// only if the resource has that property.
		final String[] propertiesArray=ResourceProperties.getPropertiesArray();
		// Precondition: tabs must already hold a tab titled with the translated
		// propertiesArray[0], otherwise indexOfTab gives -1 and getComponentAt throws.
		JPanel panelGeneral = (JPanel) tabs.getComponentAt(tabs.indexOfTab(Translator.translate(propertiesArray[0])));
		panelGeneral.removeAll();
		// The extra tabs of the previous refresh are removed; the pane's own tabs stay.
		for (int i = 1; i < propertiesArray.length; i++) {
			int t = tabs.indexOfTab(Translator.translate(propertiesArray[i]));
			if (t != -1) {
				tabs.removeTabAt(t);
			}
		}
		// A new identity token for each call. If A is selected and then B, A's slower updater
		// finds B's token on the pane and returns, so stale results never overwrite newer ones.
		final Object request = new Object();
		tabs.putClientProperty(Properties.class, request);

		// With no URI the general panel stays empty and no thread is started.
		if (uri != null) {
			Icon throbber = ImageIconService.getGaiaIcon("throbber.gif");
			panelGeneral.add(new JLabel(Translator.translate("LOADING_DATA"), throbber, SwingConstants.TRAILING));
			// Filled by the fetcher thread and read by the updater after invokeLater.
			final ResourcePropertiesI resourceProperties = new ResourceProperties();
			final Runnable updater = new Runnable() {

				public void run() {
					// Abandons this result if a later updatePanel call on the same tabs has
					// replaced the token.
					if (tabs.getClientProperty(Properties.class) != request) {
						return;
					}
					
					Object resourceProperty = resourceProperties.getResourceProperty(propertiesArray[0]);
						
					panelGeneral.removeAll();
					// Anything that is not a ConfigI shows the failure label, including a property
					// that was never set because the database had none.
					if (resourceProperty instanceof ConfigI) {
						// The database name for the editor is derived from the URI through its
						// encoder.
						ConfigEditor cfEd0 = ResourceProperties.getConfigEditor(propertiesArray[0],resourceProperty, context_, IOBuilder.instance().getURIEncoder(uri).getDBName(uri),
								 panelGeneral);

						JScrollPane pane = new JScrollPane(cfEd0.getGUI());
						// Scrolls 50 pixels per wheel or arrow step instead of the default single
						// pixel.
						pane.getVerticalScrollBar().setUnitIncrement(50);
						panelGeneral.add(pane, BorderLayout.CENTER);
					} else {
						panelGeneral.add(new JLabel(Translator.translate("FAILED_TO_GET_INFO")), BorderLayout.NORTH);
					}
					// Extra tabs are added on every refresh; updatePanel removes the previous ones
					// before a new fetch starts.
					for(int i=1 ;i<propertiesArray.length;i++){
						resourceProperty = resourceProperties.getResourceProperty(propertiesArray[i]);
						// A tab is added only for properties the resource actually has.
						if(resourceProperty!=null){
							JPanel panel=new JPanel(new BorderLayout());
							tabs.add(Translator.translate(propertiesArray[i]), new JScrollPane(panel));
							ConfigEditor cfEd = ResourceProperties.getConfigEditor(propertiesArray[i],resourceProperty, context_, IOBuilder.instance().getURIEncoder(uri).getDBName(uri),
									panel);
							JScrollPane pane = new JScrollPane(cfEd.getGUI());
							pane.getVerticalScrollBar().setUnitIncrement(50);
							panel.add(new JScrollPane(pane), BorderLayout.CENTER);
						}
						
					}

					// Dialog parents are left to the dialog's own layout; for the task pane,
					// revalidate and repaint make the new tabs appear.
					if (!(parent instanceof JDialog)) {
						getGUI().revalidate();
						getGUI().repaint();
					}
				}
			};
			// Retrieval runs off the event thread. The finally block schedules the updater even if
			// retrieval throws, so the loading label is then replaced by the failure label.
			Thread fetcher = new Thread(new Runnable() {

				public void run() {
					try {
						retrieveProperties(uri, resourceProperties);
					} finally {
						SwingUtilities.invokeLater(updater);
					}
				}
			}, "Properties Fetcher");

			fetcher.start();
		}
	}

	/**
	 * Copies the properties of the resource from its database
	 * 
	 * @param uri
	 * @param resourceProperties
	 */
	@SuppressWarnings("unchecked")
	private void retrieveProperties(URI uri, ResourcePropertiesI resourceProperties) {
		// The database is looked up, or created, from the URI's config. Every entry of its
		// properties is copied in; a null result leaves resourceProperties empty.
		DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri);
		DataBase db = DataBaseManager.instance().getAndCreateDataBase(dbCfg);
		ResourcePropertiesI rp = db.getResourceProperties(uri);
		if (rp != null) {
			for (Map.Entry<String, Object> entry : rp.entrySet()) {
				resourceProperties.setResourceProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#updateView ()
	 */
	@Override
	protected void updateView() {
		// Collapsing fires a "collapsed" change, but the listener refreshes only on expand, so
		// this starts no fetch.
		PropertiesTaskPane gui = (PropertiesTaskPane) getGUI();
		gui.setCollapsed(true);
	}

	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#
	 * createDefaultController ()
	 */
	@Override
	protected ControllerI createDefaultController() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource
	 * (java.lang.Object)
	 */
	@Override
	protected Component createSource(Object parent) {
		return new PropertiesTaskPane();
	}

	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
	 */
	@Override
	protected void createSubComponent() {
	}

	/*
	 * (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createModel()
	 */
	@Override
	protected ModelI createModel() {
		return null;
	}

	@Override
	public void dispose() {
		// The signal source is fetched again from the context, because only the connection was
		// kept.
		PropertiesTaskPane gui = (PropertiesTaskPane) getGUI();
		gui.removePropertyChangeListener(ptyChangeListener_);
		if (context_ != null) {
			ConnectionSignalI connectionSignal = context_.getInput(ConnectionSignalI.class);
			if (connectionSignal != null) {
				connectionSignal.removeConnection(connectionSelChanged_);
			}
		}
		super.dispose();
	}
	
	/**
	 * For file URIs this returns the last path segment; "/data/f.txt" gives "f.txt", and
	 * "/data/dir/" gives "dir/" (with the trailing slash kept). For other schemes the query is
	 * split on ':', so scheme "db" with query "t:1:2" gives the translated "db" plus " t I=1 V=2".
	 * A missing scheme, a null query or fewer than three parts throws, which the catch turns into
	 * "".
	 */
	private String getName(URI uri){
		try{
			String scheme=uri.getScheme();
			if(scheme.equals("file")){
				String path = uri.getPath();
				if (path != null) {
					int index = path.lastIndexOf('/');
					if (index != -1) {
						if(index== path.length() - 1){
							index=path.lastIndexOf('/', path.length()-2);
							return path.substring(index+1);
						}
						else{
							return path.substring(index+1);
						}
					}
				}
				return "";
			}
			else{
				// the query is expected as "name:I:V"
				String query=uri.getQuery();
				String[] tabQuery=query.split(":");
				return Translator.translate(scheme) + " "+ tabQuery[0]+" I="+tabQuery[1]+" V="+tabQuery[2];
			}
			
		} catch (Exception e) {
			return "";
		}
		
	}

}
