/*
 * Wraps a FilterPanel, a FilterModel and a FilterCtrl into one GUI component, and can embed a
 * Filtering sub-component when both the constructor flag and the model's source filter allow it.
 * Signals from the embedded Filtering are relayed: panel-size and first-update signals are re-sent
 * through the controller, and selection or context changes update the model and trigger a refresh.
 * Filtering content is loaded on an executor chosen by the data-source qualifier, then applied on
 * the Swing thread. A shared timestamp lets only the most recently started load post its result.
 * updateView rebuilds one line per filter key that has a non-null model value.
 */
package ru.telbeza.core.component.filter;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.implementations.DefaultIOExecutorProvider;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.IOExecutorProviderI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.Filtering;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.filtering.SelectionStrategy;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GContext;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class Filter extends GUIComponent
{
	/**
	 * Signal propagated by the Filter when its panel's size should be changed
	 */
	public static String CHANGE_PANEL_SIZE_SIGNAL = "CHANGE_PANEL_SIZE_SIGNAL";
	public static String FIRST_FILTERING_UPDATE_SIGNAL = "FIRST_FILTERING_UPDATE_SIGNAL";
	private final static Logger LOGGER = Logger.getLogger(Filter.class);

	private Filtering filtering_;
	private boolean withFiltering_ = false;
	private String dataSourceQualifier_;
	private IOExecutorProviderI ioExecutorProvider_;

	/**
	 * The executor provider is taken from the context when one is given; if the context is null or
	 * has no provider, the shared default is used. Building the GUI happens only when doCreate is
	 * true.
	 */
	public Filter(Container parent, boolean doCreate, FilterModel model, boolean withFiltering_, String dataSourceQualifier, ContextI context)
	{
		super(parent, false);
		setModel(model);
		this.withFiltering_ = withFiltering_;
		this.dataSourceQualifier_ = dataSourceQualifier;
		if (context != null)
			ioExecutorProvider_ = context.getInput(IOExecutorProviderI.class);
		if (ioExecutorProvider_ == null)
			ioExecutorProvider_ = DefaultIOExecutorProvider.getSharedInstance();

		setContext(new GContext(context, this));
		if (doCreate)
			init();

	}

	/**
	 * Swaps the model, then creates, drops or refreshes the embedded Filtering to match the new
	 * source filter; initializationPhase false marks the status as not initializing.
	 */
	public void setFilterModel(FilterModel model)
	{
		setModel(model);
		//update source
		this.createFilteringComponent(false);
		FilterPanel filterPanel = (FilterPanel) getGUI();
		filterPanel.revalidate();
	}

	/**
	 * Callers must use this component with its default FilterCtrl, because the controller is cast
	 * without checking.
	 */
	public Connection connectChangePanelSize(SignalListener sl)
	{
		FilterCtrl ctrl = (FilterCtrl) getController();
		return ctrl.addConnection(sl, "signalPerformed", Filter.CHANGE_PANEL_SIZE_SIGNAL, SignalEvent.class);
	}

	public Connection connectFirstFilteringUpdate(SignalListener sl)
	{
		FilterCtrl ctrl = (FilterCtrl) getController();
		return ctrl.addConnection(sl, "signalPerformed", Filter.FIRST_FILTERING_UPDATE_SIGNAL, SignalEvent.class);
	}

	@Override
	protected ControllerI createDefaultController()
	{
		return new FilterCtrl();
	}

	@Override
	protected Component createSource(Object parentSource)
	{
		return new FilterPanel();
	}

	@Override
	protected void createSubComponent()
	{
		this.createFilteringComponent(true);

	}

	/**
	 * Three cases: create the Filtering when none exists, the source supports filtering and the
	 * constructor flag allows it; discard it when one exists but the source no longer filters;
	 * otherwise reload its content. With the flag false and no Filtering, nothing happens.
	 */
	private void createFilteringComponent(boolean initializationPhase)
	{
		if ((filtering_ == null && ((FilterModel) getModel()).getSourceFilter().withFiltering()) && withFiltering_)
		{
			final Status status = ((FilterModel) getModel()).getSourceFilter().getStatus();
			// createSubComponent passes true and setFilterModel passes false, so the source can
			// tell the first load apart from a model swap.
			status.setInitializing(initializationPhase);
			FilteringContent fc = ((FilterModel) getModel()).getSourceFilter().getFilteringContent(status);
			filtering_ = new Filtering(getParentGUI(), fc, getContext());
			filtering_.connectChangePanelSize(new SignalListener()
			{
				public void signalPerformed(SignalEvent ev)
				{
					FilterPanel filterPanel = (FilterPanel) getGUI();
					filterPanel.revalidate();
					((FilterCtrl) getController()).send(Filter.CHANGE_PANEL_SIZE_SIGNAL, (Integer) ev.getContent());
				}
			});
			filtering_.connectChangeSelection(new SignalListener()
			{
				// A selection change stores the new context in the model, then refreshes.
				public void signalPerformed(SignalEvent ev)
				{
					((FilterModel) getModel()).updateFilteringContext((ContextI) ev.getContent());
					// refresh behavior
					((FilterCtrl) getController()).doRefresh(null);
				}
			});
			filtering_.connectContextHasChanged(new SignalListener()
			{
				// A context change reloads the filtering content asynchronously before the
				// refresh.
				public void signalPerformed(SignalEvent ev)
				{
					updateFilter();
					((FilterCtrl) getController()).doRefresh(null);
				}
			});
			filtering_.connectFirstContentUpdate(new SignalListener()
			{
				public void signalPerformed(SignalEvent ev)
				{
					FilterPanel filterPanel = (FilterPanel) getGUI();
					filterPanel.revalidate();
					((FilterCtrl) getController()).send(Filter.FIRST_FILTERING_UPDATE_SIGNAL, (Integer) ev.getContent());

				}
			});

			FilterPanel filterPanel = (FilterPanel) getGUI();
			filterPanel.getCenterPanel().add(filtering_.getGUI());
			filterPanel.setBorder(BorderFactory.createEmptyBorder());
			filterPanel.getCenterPanel().setBorder(BorderFactory.createEmptyBorder());
		}
		else
		if (filtering_ != null && !((FilterModel) getModel()).getSourceFilter().withFiltering())
		{
			// Clearing the field makes any pending uiTask stop at its null check and count down
			// its latch.
			filtering_ = null;
			FilterPanel filterPanel = (FilterPanel) getGUI();
			filterPanel.setBorder(BorderFactory.createEmptyBorder());
			filterPanel.getCenterPanel().setBorder(BorderFactory.createEmptyBorder());
			filterPanel.getCenterPanel().removeAll();

		}
		else
		if (filtering_ != null && ((FilterModel) getModel()).getSourceFilter().withFiltering())
			updateFilter();
	}

	@Override
	protected ModelI createModel()
	{
		return getModel();
	}

	@Override
	public void update(Observable src, Object arg)
	{
		// Only signals from this component's own model are handled, and only those named "Modified
		// property"; the signal content is expected to be the changed property's key.
		if (src == getModel())
		{
			SignalEvent se = (SignalEvent) arg;
			if (se.getName().equals("Modified property"))
			{
				if (filtering_ != null)
				{
					((FilterModel) getModel()).updateFilteringContext(filtering_.getFilteringContext());
					updateFilteringContent((String) se.getContent());
				}
				// refresh behavior
				((FilterCtrl) getController()).doRefresh(null);
			}
		}

	}

	public void updateFilter()
	{
		updateFilter(null);
	}
	/**
	 * Passes an empty property key to the content reload.
	 */
	public void updateFilter(CountDownLatch latch)
	{
		updateFilteringContent("", latch);
	}
	protected void updateFilteringContent(String propertyKey)
	{
		updateFilteringContent(propertyKey, null);
	}
	
	/**
	 * Holds the start time of the most recent load task across all calls; MIN_VALUE is not a real
	 * timestamp, so it never equals one.
	 */
	private final AtomicLong latestUpdate_ = new AtomicLong(Long.MIN_VALUE);
	/**
	 * Loads content on the executor and applies it on the Swing thread; the latch, when given,
	 * counts down once the UI has been updated, or at once when there is no filtering or the
	 * task is superseded.
	 */
	protected void updateFilteringContent(final String propertyKey, final CountDownLatch latch)
	{
		if (filtering_ == null)
		{
			if (latch != null)
				latch.countDown();
			return;
		}
		((FilterModel) getModel()).getSourceFilter().updateFilteringContext(null);
		final Status status = ((FilterModel) getModel()).getSourceFilter().getStatus();

		final AtomicReference<FilteringContent> fcReference = new AtomicReference<>();
		final Runnable uiTask = new Runnable()
		{
			@Override
			public void run() {

				// The Filtering may have been discarded between scheduling and running, so this
				// check is repeated on the Swing thread.
				if (filtering_ == null)
				{
					if (latch != null)
						latch.countDown();
					return;
				}
				filtering_.setContent(fcReference.get());
				FilteringContext filteringContext = filtering_.getFilteringContext();
				((FilterModel) getModel()).getSourceFilter().updateFilteringContext(filteringContext);
				// The strategy of cleaning
				List<ElementViewerModel> selectionList = filteringContext.getOrderSelection();
				List<String> removeElementID = new ArrayList<String>();
				// For each selected element, a selection on the changed property key is always
				// dropped. Others are kept and reapplied if the new context still contains them,
				// otherwise dropped.
				for (ElementViewerModel em : selectionList)
				{
					if (!em.getElementID().equals(propertyKey))
					{
						if (filteringContext.containsSelection(em))
							filteringContext.setSelection(em);
						else
							removeElementID.add(em.getElementID());
					}
					else
					{
						removeElementID.add(em.getElementID());
					}

				}
				// IDs are gathered first and removed here, so no selection is removed while the
				// selection list is still being iterated.
				for (String emID : removeElementID)
					filtering_.removeSelection(emID);
				// The selection strategy runs only after every stale selection has been removed.
				SelectionStrategy.process(filtering_.getFilteringContext());
				// end;
				filtering_.refresh();

				if (latch != null)
					latch.countDown();
			}
		};
		final Runnable ioTask = new Runnable()
		{
			@Override
			public void run()
			{
				long myStartTime = System.currentTimeMillis();
				// Only the task whose start time is still the latest posts its result. For
				// example, tasks started at 1000 and 1005 ms leave 1005 stored, so the 1000 ms
				// task is skipped. Two tasks starting in the same millisecond would both post. A
				// skipped task counts down its latch at once.
				latestUpdate_.set(myStartTime);
				fcReference.set(((FilterModel) getModel()).getSourceFilter().getFilteringContent(status));
				long latestStartTime = latestUpdate_.get();
				if(latestStartTime == myStartTime)
				{
					SwingUtilities.invokeLater(uiTask);
				}
				else
				{
					// nothing to do, my update task was started earlier than the last one
					LOGGER.debug("Ignoring obsolete update");
					if (latch != null)
						latch.countDown();
				}
			}
		};

		// The task runs on the executor for this filter's data-source qualifier, so loads for one
		// source are not run on the Swing thread.
		ioExecutorProvider_.getExecutorService(dataSourceQualifier_).execute(ioTask);
	}

	public void updateFilterView()
	{
		updateView();
	}

	@Override
	protected void updateView()
	{
		LOGGER.debug("updating filter view");
		final FilterCtrl ctrl = (FilterCtrl) getController();
		FilterPanel gui = (FilterPanel) getGUI();
		FilterModel model = (FilterModel) getModel();

		JPanel filterPanel = gui.getFilterPanel();
		// The filter lines are rebuilt from scratch on each call, in the order of getFilterKeys.
		filterPanel.removeAll();
		String[] keys = model.getFilterKeys();
		boolean atLeastOneFilter = false;
		for (String key : keys)
		{
			Object value = model.getProperty(key);
			if (value != null)
			{
				JPanel p = ctrl.buildFilterLine(key, value);
				filterPanel.add(p);
				atLeastOneFilter = true;
			}
		}

		// When no key has a value, a filter creator takes the place of the lines so the panel is
		// never left empty.
		if (!atLeastOneFilter)
		{
			JComponent c = ctrl.buildFilterCreator();
			filterPanel.add(c);
		}

		ctrl.checkEnable();
		filterPanel.revalidate();
		// The embedded Filtering area is shown only while the source filter supports filtering.
		gui.getCenterPanel().setVisible(model.getSourceFilter().withFiltering());
		gui.repaint();

	}

	public DataSourceFilterI getDataSourceFilter()
	{
		return ((FilterModel) getModel()).getSourceFilter();
	}

	public Connection connectValidationListener(ValidationListener vl)
	{
		FilterCtrl ctrl = (FilterCtrl) getController();
		return ctrl.addConnection(vl, "signalPerformed", "Validate", SignalEvent.class);
	}
	/**
	 * Adapter that turns the "Validate" signal from connectValidationListener into a doValidate
	 * call; subclasses need only supply doValidate.
	 */
	public static abstract class ValidationListener implements SignalListener
	{
		public abstract void doValidate();

		@Override
		public void signalPerformed(SignalEvent ev)
		{
			doValidate();
		}
	}

}
