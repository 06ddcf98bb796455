/*
 * Hosts a Swing board that shows a data source's contents in a table or tree holder, with a filter
 * panel and an editor for the source's configuration. Each constructor first runs init(...) to
 * choose the timer and IO executor providers, build the context and bind the refresh key. It then
 * either calls the no-argument init or loadGBean, which rebuilds the data source and its config
 * from a saved GBean. refresh fetches on an executor chosen by the source qualifier, and only the
 * newest worker, tracked in updateWorker_ under updateLock_, may post its result to the Swing
 * event thread. Holder events, data source notices and config edits become controller signals,
 * refreshes and style bookkeeping, and per-protocol default styles live in a static map.
 */
package ru.telbeza.core.component.databoard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.command.RefreshCommandBuilder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.implementations.DataTableHolder;
import ru.telbeza.core.component.databoard.implementations.DataTreeHolder;
import ru.telbeza.core.component.databoard.implementations.DefaultIOExecutorProvider;
import ru.telbeza.core.component.databoard.implementations.DummyDataSource;
import ru.telbeza.core.component.databoard.implementations.SingletonTimerProvider;
import ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener;
import ru.telbeza.core.component.databoard.interfaces.DataHolderViewI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.databoard.interfaces.IOExecutorProviderI;
import ru.telbeza.core.component.databoard.interfaces.UpdateTimerProviderI;
import ru.telbeza.core.component.databoard.stylemanager.StyleManager;
import ru.telbeza.core.component.filter.Filter;
import ru.telbeza.core.component.filter.FilterModel;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GDataSize;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.datalist.UserElements;
import ru.telbeza.core.foundation.component.datatable.impl.ColumnComparatorData;
import ru.telbeza.core.foundation.component.datatable.impl.ColumnComparatorDataFactory;
import ru.telbeza.core.foundation.component.menumanager.CommandEntryPropertiesI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GContext;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.toolkit.gui.waitpanel.GUIInputLocker;
import ru.telbeza.toolkit.gui.waitpanel.WaitPanelI;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;
import ru.telbeza.utils.Translator;

public class DataBoard extends GUIComponent {

	public static final String REFRESH_SIGNAL = "refresh signal";

	/**
	 * Property keys for persisted board state. Of these, REFRESH_TIME, DISPLAYED_STYLE,
	 * DATA_HOLDER_PROP, DATASOURCE, DATASOURCE_CLASS, CONFIG_CLASS and
	 * FILTER_HOLDER_SPLIT_POSITION are the ones getGBean writes and loadGBean reads.
	 */
	public static final String REFRESH_TIME = "RefreshTime";
	public static final String DISPLAYED_STYLE = "DisplayedStyle";
	public static final String DATA_HOLDER_PROP = "DataHolderProperties";
	public static final String STYLES_CONFIG = "StylesConfig";
	public static final String DISPLAY_DS_CONF = "DisplayDSConfig";
	public static final String DATASOURCE = "DataSource";
	public static final String DATASOURCE_CLASS = "DataSourceClass";
	public static final String CONFIG_CLASS = "ConfigClass";
	public static final String FILTER_LIST = "FilterList";
	public static final String FILTER_KEY = "FitlerKey";
	public static final String OPERATOR_ID = "OperatorID";
	public static final String OPERATOR_VALUE = "OperatorValue";
	public static final String FILTER_HOLDER_SPLIT_POSITION = "SplitFilterHolderPosition";
	private static final Logger LOG = Logger.getLogger(DataBoard.class);
	/**
	 * Static and shared by every board. It maps a DB protocol name to a clone of the first holder
	 * context seen for that protocol. updateDataHolder fills it, and the stored entry is what
	 * "Default" means in setDisplayStyle and in the context-change style detection.
	 */
	private static final Map<String, GBeanI> defaultContext_ =
		Collections.synchronizedMap(new HashMap<String, GBeanI>());

	/**
	 * Current data view. createSubComponent creates it as a table holder, setDisplayStyle may
	 * replace it, and dispose sets it to null.
	 */
	private DataHolderViewI holder_;
	private Filter filter_;
	private final boolean withFiltering_;
	private ConfigEditor dataSourceCfg_;
	/**
	 * Switches a card panel to the wait view. It is only created in createSubComponent, so refresh
	 * and the display updates need that method to have run.
	 */
	private GUIInputLocker locker_;
	private final WaitPanelUpdater waitPanelUpdater_ = new WaitPanelUpdater();
	/**
	 * Runnable of the most recent refresh. A worker publishes its result only if it is still this
	 * object, checked under updateLock_.
	 */
	private Runnable updateWorker_;
	private final Object updateLock_ = new Object();
	/**
	 * Status of the latest fetch. A newer refresh marks it interrupted so the older worker drops
	 * its result.
	 */
	private Status sourceUpdateStatus_;
	private UpdateTimerProviderI timerProvider_;
	private IOExecutorProviderI ioExecutorProvider_;
	/**
	 * Icon shown by the wait panel during a refresh. If setProgressIcon was not called, the first
	 * refresh takes the wait panel's own icon.
	 */
	private Icon progressIcon_;
	/**
	 * Either "Default", "Modified" or a style name known to StyleManager.
	 */
	private String currentStyle_;
	private DataSourceI dataSource_;
	private CommandEntryPropertiesI menuEntryProperties_;
	private DropImporterI<String> dropHandler_;
	private final TrashOwnerI trash_;
	/**
	 * holderGBean_ is the context the holder should show. previousHolderGBean_ is the last one
	 * applied, compared by reference, so the holder reloads only when a different bean object is
	 * assigned.
	 */
	private GBeanI holderGBean_;
	private GBeanI previousHolderGBean_;

	/**
	 * Read only in createSubComponent, so setBlockingWaitPanel has effect only when called before
	 * that method runs.
	 */
	private boolean waitPanelBlocksInput_ = false;
	private boolean allowDataHolderEvents_ = true;
	/**
	 * Forwards holder events to the controller as named signals, but only while
	 * allowDataHolderEvents_ is true.
	 */
	private final DataHolderEventListener holderListener_ =
		new DataHolderEventListener() {
		/* (non-Javadoc)
		 * @see ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener#selectionChanged(ru.telbeza.core.foundation.model.event.SignalEvent)
		 */
		public void selectionChanged(final SignalEvent evt) {
			if (DataBoard.this.allowDataHolderEvents_) {
				// The event content is an array. Slot 0 is overwritten with this board before
				// sending, so receivers find the board there. Only the selection part of the info
				// panel is then refreshed.
				Object[] content = (Object[])evt.getContent();
				content[0] = DataBoard.this;
				((DataBoardCtrl)getController()).send(
				    "selection changed", evt.getContent());
				updateInfoComponent(false, true);
			}
		}

		/* (non-Javadoc)
		 * @see ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener#focusGained(ru.telbeza.core.foundation.model.event.SignalEvent)
		 */
		public void focusGained(final SignalEvent evt) {
			if (DataBoard.this.allowDataHolderEvents_) {
				((DataBoardCtrl)getController()).send("focus gained", DataBoard.this);
			}
		}

		/* (non-Javadoc)
		 * @see ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener#focusLost(ru.telbeza.core.foundation.model.event.SignalEvent)
		 */
		public void focusLost(final SignalEvent evt) {
			if (DataBoard.this.allowDataHolderEvents_) {
				((DataBoardCtrl)getController()).send("focus lost", DataBoard.this);
			}
		}

		/* (non-Javadoc)
		 * @see ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener#doubleClick(ru.telbeza.core.foundation.model.event.SignalEvent)
		 */
		public void doubleClick(final SignalEvent evt) {
			if (DataBoard.this.allowDataHolderEvents_) {
				((DataBoardCtrl)getController()).send(
				    "item double-clicked", DataBoard.this);
			}
		}

		/* (non-Javadoc)
		 * @see ru.telbeza.core.component.databoard.interfaces.DataHolderEventListener#middleClick(ru.telbeza.core.foundation.model.event.SignalEvent)
		 */
		public void middleClick(final SignalEvent evt) {
			if (DataBoard.this.allowDataHolderEvents_) {
				((DataBoardCtrl)getController()).send(
				    "item middle-clicked", DataBoard.this);
			}
		}
	};

	/**
	 * Starts with a DummyDataSource, so init and createModel have a source to work with. With
	 * initialize true, the board is built right away and the refresh time is set to 300.
	 */
	public DataBoard(
	    final Container parent, final boolean initialize,
	    final ContextI parentContext,
	    final CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler,
	    final TrashOwnerI trash,
	    final boolean withFiltering) {
		super(parent, false);
		dataSource_ = new DummyDataSource();
		trash_ = trash;
		withFiltering_ = withFiltering;
		// init(...) must come before any controller is built, because createDefaultController
		// reads timerProvider_.
		init(parentContext, commandEntryProperties, dropHandler);
		if (initialize) {
			init();
			((DataBoardCtrl)getController()).setRefreshTime(300);
		}
	}

	/**
	 * Same as the constructor above, but with a caller-supplied data source.
	 */
	public DataBoard(
	    final Container parent, final boolean initialize,
	    final ContextI parentContext,
	    final DataSourceI dataSource,
	    final CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler,
	    final TrashOwnerI trash,
	    final boolean withFiltering) {
		super(parent, false);
		dataSource_ = dataSource;
		trash_ = trash;
		withFiltering_ = withFiltering;
		init(parentContext, commandEntryProperties, dropHandler);
		if (initialize) {
			init();
			((DataBoardCtrl)getController()).setRefreshTime(300);
		}
	}
	/**
	 * Constructor.
	 */
	public DataBoard(
	    final String name, final GComponent parent, final Container parentGUI,
	    final boolean initialize, final ContextI parentContext,
	    final DataSourceI dataSource,
	    final CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler,
	    final TrashOwnerI trash,
	    final boolean withFiltering) {
		// The name-based base constructor gets no GUI parent, so the parent GUI is set explicitly
		// before init(...).
		super(name, parent, null, null, false);
		this.setParentGUI(parentGUI);
		dataSource_ = dataSource;
		trash_ = trash;
		withFiltering_ = withFiltering;

		init(parentContext, commandEntryProperties, dropHandler);
		if (initialize) {
			init();
			((DataBoardCtrl)getController()).setRefreshTime(300);
		}
	}

	/**
	 * dataSource_ stays unset until loadGBean assigns it. If loading fails, the panel content is
	 * replaced by a label with the error text and an IOException is thrown.
	 */
	public DataBoard(
	    final Container parent, final GBeanI gbean,
	    final ContextI parentContext,
	    final CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler,
	    final TrashOwnerI trash,
	    final boolean withFiltering) throws IOException {
		super(parent, false);
		trash_ = trash;
		withFiltering_ = withFiltering;
		init(parentContext, commandEntryProperties, dropHandler);
		// loadGBean reports failure through the returned Status rather than by throwing, so it is
		// converted to an exception here.
		Status st = loadGBean(gbean);
		if (st.hasFailed()) {
			LOG.warn("Cannot load gbean. " + st.getShortMsg());
			((DataBoardPanel)getGUI()).removeAll();
			((DataBoardPanel)getGUI()).add(new JLabel(st.getShortMsg()));
			throw new IOException(st.getShortMsg());
		}

	}
	/**
	 * Constructor.
	 */
	public DataBoard(
	    final String name, final GComponent parent, final Container parentGUI,
	    final ContextI parentContext,
	    final GBeanI gbean,
	    final CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler,
	    final TrashOwnerI trash,
	    final boolean withFiltering) throws IOException {
		// Named variant of the GBean constructor; failures are handled the same way.
		super(name, parent, null, null, false);
		this.setParentGUI(parentGUI);
		trash_ = trash;
		withFiltering_ = withFiltering;
		init(parentContext, commandEntryProperties, dropHandler);
		Status st = loadGBean(gbean);
		if (st.hasFailed()) {
			LOG.warn("Cannot load gbean. " + st.getShortMsg());
			((DataBoardPanel)getGUI()).removeAll();
			((DataBoardPanel)getGUI()).add(new JLabel(st.getShortMsg()));
			throw new IOException(st.getShortMsg());
		}
	}

	/**
	 * allows holder events.
	 * @param allow whether we allow events to be handled (true) or not (false).
	 */
	void allowDataHolderEvents(final boolean allow) {
		// updateDataHolder sets this back to true after each successful display update.
		allowDataHolderEvents_ = allow;
	}

	private void init(
	    final ContextI parentContext,
	    CommandEntryPropertiesI commandEntryProperties,
	    final DropImporterI<String> dropHandler) {
		// The timer provider is taken from the parent context when it offers one, otherwise the
		// shared singleton. The IO executor is taken from the parent context when it offers one,
		// otherwise the shared default.
		menuEntryProperties_ = null;
		// A null parentContext skips this block; both providers then fall back below.
		if (parentContext != null) {
			// We get the update timer provider from the parent context
			Object[] output =
			    parentContext.getInput(new Class[] {UpdateTimerProviderI.class});
			if (output != null) {
				// getInput returns an array for the array of classes asked for; only the first
				// element is used.
				timerProvider_ = (UpdateTimerProviderI)output[0];
			}
			// We get the IO executor provider from the parent context
			ioExecutorProvider_ =
				parentContext.getInput(
				IOExecutorProviderI.class);
			if (ioExecutorProvider_ == null) {
				ioExecutorProvider_ = DefaultIOExecutorProvider.getSharedInstance();
			}
		}

		// Also covers the case where the parent context had no timer provider.
		if (timerProvider_ == null) {
			timerProvider_ = SingletonTimerProvider.instance();
		}
		if (ioExecutorProvider_ == null) {
			ioExecutorProvider_ = DefaultIOExecutorProvider.getSharedInstance();
		}

		// The board registers itself in its own context, which wraps the parent, so commands bound
		// to that context can reach this board.
		DataBoardContext context = new DataBoardContext(parentContext);
		context.setDataBoard(this);
		this.setContext(new GContext(context, this));
		dropHandler_ = dropHandler;
		if (commandEntryProperties == null) {
			commandEntryProperties = new DataBoardCommandEntryProperties();
		}
		// Works on a clone of the passed properties, which is then bound to this board's context.
		menuEntryProperties_ = commandEntryProperties.clone();
		menuEntryProperties_.setContext(context);

		// Binds the refresh command to its key stroke in the entry map that the holders receive.
		RefreshCommandBuilder refreshCommandBuilder = new RefreshCommandBuilder();
		menuEntryProperties_.getCommandEntryMap().put(
		    refreshCommandBuilder.getKeyStroke(),
		    new KeyCommandAction(refreshCommandBuilder, context));
	}

	/**
	 * Needs currentStyle_ to be non-null, which loadGBean or createSubComponent ensure.
	 */
	public GBeanI getGBean() {
		GBean gbean = new GBean();
		gbean.setInt(REFRESH_TIME, ((DataBoardCtrl)getController()).getRefreshTime());
		// A named style that StyleManager no longer returns for this source is downgraded to
		// "Modified", so the holder's full context is saved instead of a dangling name.
		if (!currentStyle_.equals("Default") && !currentStyle_.equals("Modified")) {
			GBeanI style = StyleManager.instance().getStyle(dataSource_, currentStyle_);
			if (style == null) {
				currentStyle_ = "Modified";
			}
		}
		gbean.setString(DISPLAYED_STYLE, currentStyle_);

		// Only "Modified" stores the holder context. "Default" and named styles are restored by
		// name in loadGBean.
		if (currentStyle_.equals("Modified")) {
			gbean.setGBean(DATA_HOLDER_PROP, holder_.getContextGBean());
		}

		DataBoardPanel gui = (DataBoardPanel)getGUI();
		int pos = gui.getFilterHolderSplitPane().getDividerLocation();
		gbean.setInt(FILTER_HOLDER_SPLIT_POSITION, pos);

		DataBoardModel model = (DataBoardModel)getModel();
		// Serialises the source's config with the factory registered for its class. The two class
		// names are then added so loadGBean can recreate both objects by reflection.
		GBeanI dataSource = GBeanFactoriesManager.getFactory(
		    model.getDataSource().getConfig().getClass()).
		    buildGBean(model.getDataSource().getConfig());
		dataSource.setString(DATASOURCE_CLASS, model.getDataSource().getClass().getName());
		dataSource.setString(CONFIG_CLASS, model.getDataSource().getConfig().getClass().getName());
		gbean.setGBean(DATASOURCE, dataSource);

		return gbean;
	}

	/**
	 * Order matters: build the source, rebuild and commit its config, assign dataSource_, create
	 * the model, restore the split, run init, then resolve the style and the refresh time.
	 */
	public Status loadGBean(final GBeanI gbean) {
		DataSourceI dataSource;

		// We search the class for the DataSource
		GBeanI gbeanDataSource = gbean.getGBean(DATASOURCE);
		String dataSourceClassName = gbeanDataSource.getString(DATASOURCE_CLASS);
		try {
			// The data source class needs an accessible no-argument constructor. A failure returns
			// an error Status and leaves the current state untouched.
			Class classe = Class.forName(dataSourceClassName);
			dataSource = (DataSourceI)classe.newInstance();
		} catch (ClassNotFoundException e) {
			LOG.debug("Cannot find the DataSource class", e);
			return Status.fromErrorType("Cannot find the DataSource class", Status.UNSPECIFIED_ERROR);
		} catch (InstantiationException e) {
			LOG.debug("Cannot instantiate the DataSource class", e);
			return Status.fromErrorType("Cannot instantiate the DataSource class", Status.UNSPECIFIED_ERROR);
		} catch (IllegalAccessException e) {
			LOG.debug("Cannot instantiate the DataSource class", e);
			return Status.fromErrorType("Cannot instantiate the DataSource class", Status.UNSPECIFIED_ERROR);
		}

		// We search the class for the Config associated to the DataSource
		String configClassName = gbeanDataSource.getString(CONFIG_CLASS);
		// When no config class is stored, the new source keeps whatever config it was constructed
		// with and commitConfig is not called.
		if (configClassName != null && configClassName.trim().length() > 0) {
			Class configClass;
			try {
				configClass = Class.forName(configClassName);
			} catch (ClassNotFoundException e) {
				LOG.debug("Cannot find the Config class", e);
				return Status.fromErrorType("Cannot find the Config class", Status.UNSPECIFIED_ERROR);
			}

			// The class-name entries are removed so the factory sees only config properties. This
			// changes the caller's GBean.
			gbeanDataSource.removeProperty(DATASOURCE_CLASS);
			gbeanDataSource.removeProperty(CONFIG_CLASS);
			ConfigI dataSourceConfig =
				(ConfigI)GBeanFactoriesManager.getFactory(
				configClass).buildObject(gbeanDataSource);
			if (dataSourceConfig == null) {
				return Status.fromErrorType(
				    "Invalid data source: " + gbeanDataSource,
				    Status.UNSPECIFIED_ERROR);
			}
			dataSource.setConfig(dataSourceConfig);

			try {
				// If the commit fails, loading stops before dataSource_ is replaced.
				dataSource.commitConfig();
			} catch (IOException e) {
				LOG.error("Could not attach data source", e);
				return Status.fromException(e);
			}
		}

		// Data source
		dataSource_ = dataSource;

		// Create model if necessary
		if (getModel() == null) {
			// createModel registers a DataSourceObserver on the new dataSource_. An already
			// existing model is kept as it is.
			setModel(createModel());
		}

		if (gbean.containsKey(FILTER_HOLDER_SPLIT_POSITION)) {
			int pos = gbean.getInt(FILTER_HOLDER_SPLIT_POSITION);
			DataBoardPanel gui = (DataBoardPanel)getGUI();
			gui.getFilterHolderSplitPane().setDividerLocation(pos);
		}

		// init builds the sub-components, which read the model and dataSource_ set just above.
		init();

		// Displayed style, i.e. view
		currentStyle_ = gbean.getString(DISPLAYED_STYLE);
		// "Modified" takes the saved holder context. Any other name except "Default" is looked up
		// in StyleManager and falls back to "Default" when it is not found. A missing value also
		// becomes "Default".
		if (currentStyle_ != null) {
			if (currentStyle_.equals("Modified")) {
				holderGBean_ = gbean.getGBean(DATA_HOLDER_PROP);
			} else if (!currentStyle_.equals("Default")) {
				holderGBean_ = StyleManager.instance().getStyle(dataSource_, currentStyle_);
				if (holderGBean_ == null) {
					currentStyle_ = "Default";
				}
			}
		} else {
			currentStyle_ = "Default";
		}

		// A missing value becomes 0. Values from 1 to 4 are raised to 5, so 3 becomes 5, while 0
		// and 7 stay unchanged.
		Integer refreshTime = (Integer)gbean.getProperty(REFRESH_TIME);
		if (refreshTime == null) {
			refreshTime = 0;
		}
		if (refreshTime > 0 && refreshTime < 5) {
			refreshTime = 5;
		}
		((DataBoardCtrl)getController()).setRefreshTime(refreshTime);

		return Status.fromSuccess();
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
	 */
	@Override
	protected ControllerI createDefaultController() {
		// Relies on timerProvider_, which init(...) always sets.
		Timer timer = timerProvider_.getTimer();
		return new DataBoardCtrl(timer);
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
	 */
	@Override
	protected Component createSource(final Object parent) {
		return new DataBoardPanel();
	}

	/**
	 * Overridable factory for the config editor placed in the panel.
	 */
	protected ConfigEditor createConfigEditor() {
		return new ConfigEditor(getParentGUI());
	}

	public ConfigEditor getDataSourceCfg_() {
		return dataSourceCfg_;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
	 */
	@Override
	protected void createSubComponent() {
		// Returns early on later calls, so an existing holder and filter are not rebuilt.
		if (holder_ != null) {
			return;
		}

		final DataBoardModel model = (DataBoardModel)getModel();
		// The editor edits the source's config in direct mode. SourceConfigListener commits the
		// edits only on explicit validation.
		dataSourceCfg_ = createConfigEditor();
		dataSourceCfg_.setTitleVisibility(false);
		dataSourceCfg_.setConfig(model.getDataSource().getConfig());
		dataSourceCfg_.setDirectEditionMode(true);
		dataSourceCfg_.setSignalFlagMask(1);
		dataSourceCfg_.connectEditionListener(new SourceConfigListener());

		getDataBoardPanel().setConfigComponent(dataSourceCfg_.getGUI());
		((JComponent)dataSourceCfg_.getGUI()).setBorder(
				BorderFactory.createLineBorder(Color.GRAY));

		if (currentStyle_ == null) {
			currentStyle_ = "Default";
		}

		initHolder();

		// The filter is built from the model's filter model and the source qualifier. refresh
		// later reads its data-source filter for each fetch.
		filter_ = new Filter(
				getParentGUI(),
				false,
				model.getFilterModel(),
				withFiltering_,
				dataSource_.getQualifier(),
				getContext());
		filter_.setVisible(true);
		getDataBoardPanel().setFilterComponent(filter_.getGUI());
		// The signal content is a size change added to the divider, so a divider at 200 with
		// content 40 moves to 240.
		filter_.connectChangePanelSize(new SignalListener() {
			public void signalPerformed(final SignalEvent ev) {
				DataBoardPanel gui = (DataBoardPanel)getGUI();
				int p = gui.getFilterHolderSplitPane().getDividerLocation();
				p += ((Integer)ev.getContent()).intValue();
				gui.getFilterHolderSplitPane().setDividerLocation(p);
				gui.getFilterHolderSplitPane().revalidate();
			}
		});
		filter_.connectFirstFilteringUpdate(new SignalListener() {
			public void signalPerformed(final SignalEvent ev) {
				DataBoardPanel gui = (DataBoardPanel)getGUI();
				// On the first filtering update the divider is placed at half of the split pane.
				gui.getFilterHolderSplitPane().setDividerLocation(0.5);
				gui.getFilterHolderSplitPane().revalidate();
			}
		});
		filter_.connectValidationListener(new Filter.ValidationListener() {

			public void doValidate() {
				if (model.getFilterModel().getSourceFilter().withFiltering()) {

				}

				// Fetches again without asking the filter to update first, then updates the
				// holder.
				refresh(false);
				holder_.update();
			}
		});


		// In blocking mode the wait card covers the holder panel. Otherwise it covers the header
		// panel and uses the panel's own wait panel.
		if (waitPanelBlocksInput_) {
			locker_ = GUIInputLocker.createCardLayoutPanelLocker(
					getDataBoardPanel().getHolderSwitchablePanel(),
					"Data view",
					null);
		} else {
			WaitPanelI waitPanel = getDataBoardPanel().getWaitPanel();
			locker_ = GUIInputLocker.createCardLayoutPanelLocker(
					getDataBoardPanel().getHeaderSwitchablePanel(),
					"Data view",
					waitPanel);
		}

		// In order to start the filtering, we need to change the status
		// of the filter from initializing to not initializing
		if (filter_.getDataSourceFilter() != null) {
			filter_.getDataSourceFilter().getStatus().setInitializing(false);
		}
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createModel()
	 */
	@Override
	protected ModelI createModel() {
		// The observer is attached before the model is built and forwards notices to the Swing
		// thread.
		dataSource_.getObservable().addObserver(new DataSourceObserver());
		return new DataBoardModel(dataSource_);
	}

	/**
	 * Get the data board model.
	 */
	public DataBoardModel getDataBoardModel() {
		return (DataBoardModel)getModel();
	}

	public TrashOwnerI getTrash() {
		return trash_;
	}

	/**
	 * Turns data source notifications into refreshes on the event thread.
	 */
	private class DataSourceObserver implements Observer {
		/**
		 * Construct an observer.
		 */
		DataSourceObserver() {
		}

		/* (non-Javadoc)
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		public void update(final Observable o, final Object arg) {
			LOG.debug("Received signal from data source: " + arg);
			Runnable r = new Runnable() {
				public void run() {
					updateGUI(arg);
				}
			};
			// updateGUI touches Swing components, so it is posted to the event thread whatever
			// thread the source notified from.
			SwingUtilities.invokeLater(r);
		}

		public void updateGUI(final Object arg) {
			// Compared by reference. String literals are interned across classes, so a source
			// passing the same literal text matches. A configuration change rebinds the filter
			// model and the editor before reloading.
			if (arg == "Source configuration has changed") {
				DataBoardModel model = getDataBoardModel();
				filter_.setFilterModel(model.getFilterModel());
				dataSourceCfg_.setConfig(model.getDataSource().getConfig());
				refresh(true);
				updateView();
			} else if (arg == "Source content has changed") {
				refresh(true);
				updateView();
			}
		}

	}

	private DataBoardPanel getDataBoardPanel() {
		return (DataBoardPanel)getGUI();
	}

	/**
	 * Update the currently displayed data.
	 * This is done by calling the getContents method
	 * of the data source.
	 */
	public void refresh() {
		refresh(true);
	}

	/**
	 * Starts an asynchronous fetch and blocks input on the wait panel. When reload is true, the
	 * filter is asked to update first, and the worker waits for that before fetching.
	 */
	public void refresh(final boolean reload) {
		final Status currentStatus = new Status();
		currentStatus.setShortMsg(Translator.translate("FETCHING_CONTENT"));
		// Progress and message changes on this Status reach the wait panel through
		// waitPanelUpdater_.
		currentStatus.addObserver(waitPanelUpdater_);

		// The latch goes to updateFilter only when reload is true, and the worker waits on it only
		// in that case.
		final CountDownLatch latch = new CountDownLatch(1);
		currentStatus.setProgressPercentage(1);
		if (reload && getFilter() != null) {
			getFilter().updateFilter(latch);
		}

		if (getFilter() != null) {
			// Nothing is fetched while the filter is still initializing
			DataSourceFilterI filter = filter_.getDataSourceFilter();
			// While the filter is still initializing nothing is fetched. Note that the filter
			// update above has already been requested by then.
			if (filter.getStatus() != null && filter.getStatus().isInitializing()) {
				return;
			}
		}

		Runnable r = new Runnable() {
			public void run() {
				if (reload) {
					try {
						// After five minutes the worker logs a time-out and fetches with whatever
						// filter is in place.
						boolean timely = latch.await(5, TimeUnit.MINUTES);
						if (!timely) {
							LOG.error("Time-out updating filter");
						}
					} catch (InterruptedException e) {
						return;
					}
				}

				// The selection is captured before the fetch so it can be restored on the new
				// content.
				List<DataDescription> selection = holder_.getSelection();
				DataSourceFilterI filter = filter_.getDataSourceFilter();

				List<DataDescription> content = null;
				try {
					currentStatus.setShortMsg(Translator.translate("GETTING_CONTENT_LIST"));
					content = getDataBoardModel().getDataSource().getContents(filter, currentStatus);
				} catch (Throwable e) {
					currentStatus.setSuccess(false);
					currentStatus.setShortMsg(e.getMessage());
					currentStatus.setSourceException(e);
					LOG.error("Failed to get content of data source", e);
				}


				// A newer refresh has interrupted this Status, so the result is dropped.
				if (currentStatus.isInterrupted()) {
					return;
				}

				synchronized (updateLock_) {
					// Checked again under the lock, because a newer refresh can replace
					// updateWorker_ between the interrupt check and this point.
					if (updateWorker_ != this) {
						return;
					}

					if (currentStatus.isOK()) {
						currentStatus.setShortMsg(Translator.translate("DISPLAYING"));
						updateDataHolder(
								content,
								selection,
								holder_.getSortingColumnGbeans());
					} else {
						// On failure the holder is emptied and the wait panel shows the message.
						updateDataHolder(currentStatus.getShortMsg());
					}
				}
			}
		};

		synchronized (updateLock_) {
			// Registering the new worker and interrupting the old one happen under the lock, so a
			// finishing old worker cannot publish in between.
			updateWorker_ = r;

			if (sourceUpdateStatus_ != null && !sourceUpdateStatus_.isInterrupted()) {
				LOG.debug("Interrupting old update");
				sourceUpdateStatus_.setInterrupted(true);
			}

			sourceUpdateStatus_ = currentStatus;
			// Executors are chosen per source qualifier. If a task is refused, an error message is
			// shown instead.
			ExecutorService executor = ioExecutorProvider_.getExecutorService(dataSource_.getQualifier());
			try {
				executor.execute(r);
			} catch (RejectedExecutionException e) {
				LOG.debug("Multitasking exhausted [" + dataSource_.getQualifier() + "/" + dataSource_.getName() + "]", e);
				updateDataHolder("Multitasking exhausted, try to refresh manually later");
			}
		}

		// The wait panel stays blocked until updateDataHolder unblocks it on success. On error it
		// stays blocked and shows the message.
		if (progressIcon_ == null) {
			progressIcon_ = locker_.getWaitPanel().getIcon();
		}
		locker_.getWaitPanel().setIcon(progressIcon_);
		locker_.setInputBlocking(true);
	}

	/**
	 * Posts the display update to the event thread. It applies the content, records the protocol's
	 * default context, applies any pending style, restores selection and sorting, updates the
	 * model and info panel, then unblocks input and re-enables holder events.
	 */
	private void updateDataHolder(
			final List<DataDescription> dataList,
			final List<DataDescription> selection,
			final List<GBeanI> sortingColumnGBeans) {
		Runnable reenabler = new Runnable() {
			public void run() {
				// dispose may have cleared the holder before this task ran.
				if (holder_ == null) {
					return;
				}

				holder_.setContent(dataList);

				String context = null;
				if (dataSource_ instanceof DBDataSource) {
					context = ((DBDataSource)dataSource_).getProtocol().getName();
					// The first display for a protocol stores a clone of the holder's context
					// before any style is loaded. That clone is then that protocol's "Default".
					if (defaultContext_.get(context) == null) {
						GBeanI gbean = holder_.getContextGBean();
						if (gbean != null) {
							defaultContext_.put(context, GBean.clone(gbean));
						}
					}
				}

				// Reference comparison, so the same bean is loaded only once.
				if (previousHolderGBean_ != holderGBean_) {
					holder_.loadContextGBean(holderGBean_);
					previousHolderGBean_ = holderGBean_;
				}

				// With no style chosen, the protocol's favourite style is applied. setDisplayStyle
				// may replace holder_, and the following calls then act on the new holder.
				if (holderGBean_ == null && context != null) {
					String favoriteStyleName = StyleManager.instance().getFavoriteStyleName(context);
					if (favoriteStyleName != null) {
						setDisplayStyle(context, favoriteStyleName);
					}
				}


				holder_.connectContextChanged(DataBoard.this);
				holder_.setSelection(selection);
				holder_.setSortingColumnGBeans(sortingColumnGBeans);
				getDataBoardModel().setContentList(dataList);
				updateInfoComponent(true, true);
				locker_.setInputBlocking(false);

				// Restore datatable events
				allowDataHolderEvents(true);
			}
		};

		SwingUtilities.invokeLater(reenabler);
	}

	private void updateDataHolder(final String errorMessage) {
		Runnable reenabler = new Runnable() {
			public void run() {
				// Input stays blocked so the error stays visible. The content is emptied so stale
				// data is not shown as current.
				locker_.setInputBlocking(true);
				locker_.getWaitPanel().setInfo(Translator.translate("ERROR"), errorMessage);
				// We clean up what is displayed in order to warn the user
				// that the current data are now invalid.
				List<DataDescription> emptyList = new ArrayList<DataDescription>(0);
				holder_.setContent(emptyList);
				getDataBoardModel().setContentList(emptyList);
			}
		};

		SwingUtilities.invokeLater(reenabler);
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(final Observable o, final Object arg) {
		// Handles two cases: the model's configuration-change signal, and the holder's
		// context-change notice.
		if (o == getModel()
			&& ((SignalEvent)arg).getName().equals("Source configuration has changed")) {
			DataBoardModel model = getDataBoardModel();
			filter_.setFilterModel(model.getFilterModel());

			// When the protocol name stays the same, the existing editor GUI is refreshed in
			// place. Otherwise the editor is rebuilt for the new config.
			if ((dataSourceCfg_.getConfig() instanceof DBConfig)
			    && (model.getDataSource().getConfig() instanceof DBConfig)
			    && ((DBConfig)dataSourceCfg_.getConfig()).getProtocol().getName().equals(
			        ((DBConfig)model.getDataSource().getConfig()).getProtocol().getName())) {
				// We do not reattach the data source to the config, but we simply
				// refresh it from the config
				dataSourceCfg_.refreshFromConfig();
			} else {
				// We are using a different type of data source, so we have to
				// recreate the data source GUI
				dataSourceCfg_.setConfig(model.getDataSource().getConfig());
				dataSourceCfg_.getGUI().revalidate();
			}

			refresh(true);
			updateView();
		} else if ("CONTEXT_CHANGED_SIGNAL".equals(arg)) {
			// Detects the style: "Default" if the context equals the protocol's stored default,
			// otherwise the name of a StyleManager style with an equal GBean, with the last match
			// in map order winning, otherwise "Modified".
			String style = "Modified";
			GBeanI config = getStyleConfig();
			String context = (dataSource_ instanceof DBDataSource)
				? ((DBDataSource)dataSource_).getProtocol().getName() : null;
			if (context != null && config.equals(defaultContext_.get(context))) {
				style = "Default";
			} else if (context != null) {
				Map<String, GBeanI> stylesMap = StyleManager.instance().getStyles(context);
				if (stylesMap != null) {
					for (Map.Entry<String, GBeanI> entry : stylesMap.entrySet()) {
						if (config.equals(entry.getValue())) {
							style = entry.getKey();
						}
					}
				}
			}
			updateCurrentStyle(style, config);
		}

	}

	/**
	 * Returns the last path element, treating both slash kinds as separators. For example "a/b/c"
	 * gives "c", "a\\b" gives "b", and "a/b/" first loses its trailing slash and gives "b". A
	 * title like "/" is returned unchanged because stripping would leave nothing.
	 */
	public static String stripTitle(final String title) {
		if (title.endsWith("/") || title.endsWith("\\")) {
			String strippedTitle = title.replaceAll("(.*)[/\\\\]+", "$1");
			if ("".equals(strippedTitle)) {
				return title;
			}
			return strippedTitle.replaceAll(".*[/\\\\]", "");
		}

		return title.replaceAll(".*[/\\\\]", "");
	}

	/**
	 * Repaints the panel, then updates the filter and the holder if they exist.
	 */
	protected void updateView() {
		getDataBoardModel().getDataSource();
		DataBoardPanel gui = getDataBoardPanel();
		gui.repaint();

		if (filter_ != null) {
			filter_.update();
		}

		if (holder_ != null) {
			holder_.update();
		}
	}

	public Filter getFilter() {
		return filter_;
	}

	/**
	 * Returns the URIs in the order of the holder's selection. With no holder the list is empty.
	 */
	public List<URI> getSelectedData() {
		if (holder_ == null) {
			return new ArrayList<URI>(0);
		}
		List<DataDescription> ds = holder_.getSelection();
		List<URI> uris = new ArrayList<URI>(ds.size());
		for (Iterator<DataDescription> i = ds.iterator(); i.hasNext();) {
			DataDescription dd = i.next();
			uris.add(dd.getURI());
		}

		return uris;
	}
	/** Set selection in Data board */
	public void setSelection(final List<DataDescription> selection) {
		// Needs a holder, so createSubComponent must have run.
		holder_.setSelection(selection);
	}

	public void clearSelection() {
		if (holder_ != null) {
			holder_.clearSelection();
		}
	}

	public Connection connectSignalListener(
	    final String signalName,
	    final SignalListener listener) {
		// Listeners are called by reflection through their signalPerformed method.
		return (((DataBoardCtrl)getController()).addConnection(
		    listener, "signalPerformed", signalName, SignalEvent.class));
	}

	public void setProgressIcon(final Icon progressIcon) {
		progressIcon_ = progressIcon;
	}

	/**
	 * Initialisation of the holder of data.
	 */
	private void initHolder() {
		// The initial holder is always a table holder whose info component is the panel's info
		// panel.
		holder_ = new DataTableHolder(getParentGUI(), menuEntryProperties_, dropHandler_, true);
		holder_.setInfoComponent(
			((DataBoardPanel)getGUI()).getInfoPanel());
		initListenerHolder();
	}
	/**
	 * Initialisation of listener for holder of data.
	 */
	private void initListenerHolder() {
		// Used for both the first holder and replacement holders. It shows the model's current
		// content and adds the holder's view to the panel centre.
		holder_.connect(holderListener_);
		List<DataDescription> content = getDataBoardModel().getContentList();
		if (content != null) {
			holder_.setContent(content);
		}
		updateInfoComponent(true, true);
		addButtonsInHolderToolbar();
		getDataBoardPanel().addCenter((Component)holder_.getSource());
		getGUI().revalidate();
		getGUI().repaint();
	}

	private void addButtonsInHolderToolbar() {
		DataBoardPanel gui = (DataBoardPanel)getGUI();
		holder_.addComponentInHolderToolbarAt(
				gui.getButtonsToolbar(), 0);
	}

	public String getDisplayStyle() {
	    return currentStyle_;
	}

	/**
	 * Only records the style and its context. Nothing is loaded into the holder here.
	 */
	public void updateCurrentStyle(final String styleName, final GBeanI gbean) {
		currentStyle_ = styleName;
		holderGBean_ = gbean;
	}

	/**
	 * Loads the style's context into the current holder. For the names "table" and "tree" it then
	 * builds a new holder of that kind, initialises it from the protocol's style list and wires it
	 * in. All of this is skipped when there is no holder.
	 */
	public void setDisplayStyle(final String context, final String styleName) {
		if (holder_ != null) {
			if (styleName.equals("Default")) {
				// "Default" uses a clone of the protocol's stored default context.
				holderGBean_ = GBean.clone(defaultContext_.get(context));
			} else {
				holderGBean_ = StyleManager.instance().getStyle(context, styleName);
			}
			holder_.loadContextGBean(holderGBean_);

			currentStyle_ = styleName;
			if ("table".equals(styleName)) {
				holder_ = new DataTableHolder(getParentGUI(), menuEntryProperties_, dropHandler_, true);
			} else if ("tree".equals(styleName)) {
				holder_ = new DataTreeHolder(getParentGUI(), menuEntryProperties_, dropHandler_);
			}
			// The protocol name selects the style list key. Two specific names are renamed, and
			// any other name is used as it is.
			String context2 = ((DBDataSource)dataSource_).getProtocol().getName();
			if (context2.equals("СБД")) {
				context2 = "Sds";
			} else if (context2.equals("БД")) {
				context2 = "Xps";
			}
			GBeanI styleGBean = StyleManager.instance().getGBean();
			List l = styleGBean.getList(context2);
			// The first entry of the style list supplies the "Config" bean used to initialise the
			// holder.
			GBean visProp = l != null ? (GBean)l.get(0) : null;
			holder_.setInfoComponent(((DataBoardPanel)getGUI()).getInfoPanel());
			holder_.initHolderProperties(
				visProp != null ? visProp.getGBean("Config") : null);
			initListenerHolder();
		}

	}

	public GBeanI getStyleConfig() {
		return holder_ != null ? holder_.getContextGBean() : null;
	}

	public void setStyleConfig(final GBeanI style) {
		if (holder_ != null) {
			holder_.loadContextGBean(style);
		}
	}

	/**
	 * Locks a property in the filter component.
	 * @param propertyName the property to lock
	 */
	public void lockFilterProperty(final String propertyName) {
		((FilterModel) (filter_.getModel())).lockProperty(propertyName);
	}

	/**
	 * Unlocks a property in the filter component that was previously locked.
	 * @param propertyName the property to unlock.
	 */
	public void unlockFilterProperty(final String propertyName) {
		((FilterModel) (filter_.getModel())).unlockProperty(propertyName);
	}

	/**
	 * Adds a value for a filter property to the filter component.
	 * @param propertyName the property to set
	 * @param value the value to set for the property
	 */
	public void addFilterConstraint(
	    final String propertyName,
	    final OperatorValue value) {
		((FilterModel) (filter_.getModel())).setProperty(propertyName, value);
	}

	/**
	 * Return the GUIInputLocker on this {@code DataBoard}.
	 * This can be used to lock the "input" in the {@code DataBoard}, i.e.
	 * we obtain a WaitPanel that is in wait mode over the components of
	 * the DataBoard.
	 * @return null, if the create method has not been called yet (which
	 * is done at construction time), or else the GUIInputLocker whithin the
	 * DataBoard is returned.
	 */
	public GUIInputLocker getGUIInputLocker() {
		return locker_;
	}

	public static void initPersistencySystem() {
		// Registers the factories GBeanFactoriesManager uses to persist these types. It must run
		// before GBeans holding them are built or read.
		GBeanFactoriesManager.registerFactory(
		    "TypePropertyFactory",
		    UserElements.TypeProperty.class,
		    new UserElements.TypePropertyFactory());
		GBeanFactoriesManager.registerFactory(
		    "AlignmentPropertiesFactory",
		    Style.AlignmentProperties.class,
		    new Style.AlignmentPropertiesFactory());
		GBeanFactoriesManager.registerFactory(
		    "ColumnComparatorData",
		    ColumnComparatorData.class,
		    new ColumnComparatorDataFactory());
	}

	/** Sets whether the wait panel blocks input. */
	public void setBlockingWaitPanel(final boolean isBlocking) {
		waitPanelBlocksInput_ = isBlocking;
	}

	public ContextI getDataBoardContext() {
		// The context was stored on the cloned menu entry properties by init(...).
		return menuEntryProperties_.getContext();
	}

	/**
	 * Rebuilds the info panel. With data true it updates the item count and total size. With
	 * selection true it updates the selection count, size and the sums of each selected item's
	 * summable properties. Then it sets the tooltip and syncs tree visibility settings into the
	 * style config.
	 */
	public void updateInfoComponent(final boolean data, final boolean selection) {
		int itemsCount = 0;
		int selectedCount = 0;
		long itemsSize = 0;
		long selectedSize = 0;
		StringBuilder tooltipText = new StringBuilder();
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		DataBoardPanel gui = (DataBoardPanel)getGUI();

		if (data) {
			List<DataDescription> content = getDataBoardModel().getContentList();
			if (content != null) {
				itemsCount = content.size();
				for (DataDescription dataDesc : content) {
					itemsSize += dataDesc.getSize();
				}
			}
			// For example 12 items give "12 ( " followed by the size text and " )".
			String text =
				itemsCount
				+ " ( "
				+ GDataSize.buildText(itemsSize, false, true, "B")
				+ " )";
			gui.getItemsLabel().setText(text);
		}

		if (selection) {
			List<DataDescription> selData = holder_.getSelection();
			selectedCount = selData.size();
			// Totals of the summable properties of the selected items
			Map<String, Double> sums = new HashMap<String, Double>();
			for (DataDescription dataDesc : selData) {
				selectedSize += dataDesc.getSize();
				for (String summableKey : dataDesc.getSummableKeyList()) {
					Number numericValue = (Number)dataDesc.getProperty(summableKey);
					// Sums are keyed by the translated name, so two keys with the same translation
					// are added together.
					Double total = sums.get(Translator.translate(summableKey));
					if (total == null) {
						total = 0d;
					}
					total += numericValue.doubleValue();
					sums.put(Translator.translate(summableKey), total);
				}
			}
			StringBuilder text =
				new StringBuilder(Integer.toString(selectedCount))
							.append(" (")
							.append(new GDataSize(selectedSize))
							.append(", ");
			for (Map.Entry<String, Double> entry : sums.entrySet()) {
				// Append each total to the selection text
				BigDecimal prettyFormattedValue = BigDecimal.valueOf(entry.getValue());
				text
					.append(entry.getKey())
					.append('=')
					.append(prettyFormattedValue)
					.append(", ");
			}
			// Replaces the trailing ", " with ")". For example "2 (<size>, x=3.5, " becomes "2
			// (<size>, x=3.5)", and with no sums "2 (<size>, " becomes "2 (<size>)".
			text.replace(text.length() - 2, text.length(), ")");
			gui.getSelectionLabel().setText(text.toString());
			tooltipText
				.append(Translator.translate("SELECTED_ITEMS"))
				.append(": ")
				.append(text)
				.append(" - ");
		}
		tooltipText
			.append(Translator.translate("TOTAL_ITEMS"))
			.append(": ")
			.append(gui.getItemsLabel().getText());

		// If no item is selected, hide selection labels
		boolean visible = selectedCount != 0;
		// When selection is false, selectedCount stays 0, so these labels are hidden whatever the
		// holder has selected.
		gui.getSelectionTitleLabel().setVisible(visible);
		gui.getSelectionLabel().setVisible(visible);
		gui.getSeparatorLabel().setVisible(visible);

		gui.getInfoPanel().setToolTipText(tooltipText.toString());

		if (dataSource_ instanceof DBDataSource) {
			try {
				String context2 =
					((DBDataSource)dataSource_).getProtocol().getName();
				if (context2.equals("СБД")) {
					context2 = "Sds";
				} else if (context2.equals("БД")) {
					context2 = "Xps";
				}
				GBeanI styleGBean = StyleManager.instance().getGBean();
				List l = styleGBean.getList(context2);
				GBean g = null;
				// Only a tree holder supplies style properties. Its visible-property list is
				// copied into the first style entry for the protocol, and StyleManager is then
				// dumped. Exceptions here are printed and not propagated.
				if (holder_ instanceof DataTreeHolder) {
					g =
						(GBean)((DataTreeHolder)holder_).getStyleProperties();
				}
				if (l != null) {
					GBean visProp = (GBean)l.get(0);
					GBean vp =
						(GBean)visProp.getGBean("Config");
					if (g != null) {
						vp.setList("Visible properties",
							g.getList("Visible properties"));
					}
				}

				StyleManager.instance().dump();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		gui.getInfoPanel().revalidate();
	}

	public void stopThreads() {
		DataBoardCtrl ctrl = (DataBoardCtrl)getController();
		// Cancels the controller's periodic refresh task; fetches already running are not
		// affected.
		ctrl.cancelRefreshTask();
	}

	public DataHolderViewI getDataHolder() {
		return holder_;
	}

	/**
	 * Needs a holder, so createSubComponent must have run. Sub-components are disposed first, then
	 * the refresh task is stopped and the base component is disposed.
	 */
	@Override
	public void dispose() {
		holder_.dispose();
		holder_ = null;

		if (dataSourceCfg_ != null) {
			dataSourceCfg_.dispose();
			dataSourceCfg_ = null;
		}

		if (filter_ != null) {
			filter_.dispose();
			filter_ = null;
		}

		stopThreads();

		super.dispose();
	}

	/**
	 * Acts only on explicit validation: it applies the edits, commits the config, and on success
	 * updates the view, reloads and signals the change. A failed commit shows a dialog and skips
	 * the refresh.
	 */
	public class SourceConfigListener implements EditionListener {

		/* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.component.configeditor.EditionListener#propertyEdited(ru.telbeza.core.foundation.common.property.EditionInfo)
		 */
		public void propertyEdited(final EditionInfo info) {
			if (info.isExplicitValidation()) {
				dataSourceCfg_.applyEdition();
				try {
					getDataBoardModel().getDataSource().commitConfig();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(
					    getGUI(),
					    String.format(
					        Translator.translate("FAILED_MOVE_TO_MSG"),
					        getDataBoardModel().getDataSource().getName(),
					        e.getMessage()),
					    Translator.translate("ERROR"),
					    JOptionPane.ERROR_MESSAGE);
					return;
				}
				updateView();
				refresh(true);
				((DataBoardCtrl)getController()).send("source config has changed", DataBoard.this);
			}
		}
	}

	/**
	 * One instance is shared by every refresh. Each notice stores the Status and posts this
	 * runnable. run reads s_ when it executes, so bursts of notices may show only the latest
	 * state.
	 */
	private class WaitPanelUpdater implements Observer, Runnable {
		private Status s_;

		/* (non-Javadoc)
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		public void update(final Observable o, final Object arg) {
			s_ = (Status)o;
			SwingUtilities.invokeLater(this);
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			locker_.getWaitPanel().setInfo(Translator.translate("UPDATING_DATABOARD_CONTENT"), s_.getShortMsg());
			locker_.getWaitPanel().setProgress(s_.getProgressPercentage());
		}
	}
}
