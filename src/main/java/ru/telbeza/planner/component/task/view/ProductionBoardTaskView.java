package ru.telbeza.planner.component.task.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.databoard.command.lsub.LsubManagerCommandBuilder;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.SeparatorBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.task.contoller.ProductionBoardTaskController;
import ru.telbeza.planner.component.task.contoller.SubmitTaskCommandBuilder;
import ru.telbeza.planner.component.task.gui.ProductionBoardTaskGUI;
import ru.telbeza.planner.component.task.gui.ProductionBoardTaskTableRenderer;
import ru.telbeza.planner.component.task.model.ProductionBoardTaskModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterAndSortModel;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

/**
 * View class of the ProductionBoard construction view
 * 
 */
@SuppressWarnings("serial")
public class ProductionBoardTaskView extends GDComponent
{
	/**
	 * Task model
	 */
	private ProductionBoardTaskModel _model;
	/**
	 * Process manager
	 */
	private ProcessManager _processMgr;
		
	/**
	 * The gui class
	 */
	private Mask _mask;

	/**
	 * Construction view render table
	 */
	private ProductionBoardTaskTableRenderer _viewTabRenderer;

	/**
	 * The table model of the construction view
	 */
	private ProductionBoardTaskTableModel _productionBoardTaskTableModel;

	/**
	 * The table to display
	 */
	private SortFilterTable _allJobsTable = null;
	private SortTable _jobsTable = null;

	/**
	 * Creates the production boards table from model data
	 *
	 * @param ctx Context
	 * @param processMgr Process manager
	 * @param maskName Mask name
	 */
	public ProductionBoardTaskView(GDContext ctx, ProcessManager processMgr, String maskName)
	{
		super(ctx);
		_processMgr = processMgr;
		// Put mask into mask manager
		MaskManager.instance().register(maskName, "MAINFRAME", ProductionBoardTaskGUI.class);
		_mask = MaskManager.instance().get(maskName);
	}


	/**
	 * Mask's initialization
	 */
	protected void initView()
	{
		super.initView();
		// Both steps use components of _mask. The table also uses _model, which createModel sets.
		createTable();
		buildMenuBar();
	}

	/**
	 * Create the table and add it to the panel
	 */
	public void  createTable()
	{
		try
		{

			// The table model and the renderer share the same task model.
			_productionBoardTaskTableModel = new ProductionBoardTaskTableModel(_model);

			// Build renderer
			_viewTabRenderer = new ProductionBoardTaskTableRenderer(_model);

		    JPanel panel = (JPanel)_mask.getComponent("PRODUCTION_BOARD_TASK_PANEL");
	
			// Build table
		    _allJobsTable = new SortFilterTable(_productionBoardTaskTableModel);
			_allJobsTable.setName("ALL_JOBS_TABLE");

			// Selection, widths and the renderer apply to the inner sort table. Selected rows are
			// read from it as well.
			_jobsTable = _allJobsTable.getSortTable();
			_jobsTable.setName("JOB_TABLE");
			_jobsTable.setRowSelectionAllowed(true);
			_jobsTable.setCellSelectionEnabled(true);
			_jobsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			
			FilterTable filterTab = _allJobsTable.getFilterTable();
			filterTab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			// Indices 0 to 2 follow the column order of the table model: owners, models, jobs.
			_jobsTable.getColumnModel().getColumn(0).setPreferredWidth(150);    
			_jobsTable.getColumnModel().getColumn(1).setPreferredWidth(200);    
			_jobsTable.getColumnModel().getColumn(2).setPreferredWidth(250);   
			
			
			_jobsTable.setRenderer(_viewTabRenderer);

			panel.add(_allJobsTable,BorderLayout.CENTER);
			panel.validate();

		}
		catch (Exception e)
		{
            e.printStackTrace();
		}
	}

	public void buildMenuBar()
	{

		try
		{
			JMenuBar menuBar = (JMenuBar)_mask.getComponent("PRODUCTION_BOARD_TASK_MENUBAR");

			JMenu fileMenu = new JMenu(Translator.translate("FILE")); //$NON-NLS-1$
			menuBar.add(fileMenu);
			fileMenu.setName("FILE_MENU");
			buildFileMenu(fileMenu);

			JMenu submitMenu = new JMenu(Translator.translate("SUBMIT")); //$NON-NLS-1$
			menuBar.add(submitMenu);
			submitMenu.setName("SUBMIT_MENU");
			buildSubmitMenu(submitMenu);

			menuBar.add(Box.createHorizontalGlue());
			// The icon is loaded from the system classpath and scaled to 32x32. A lookup failure
			// is caught below.
			menuBar.add(new JLabel(new ImageIcon(new ImageIcon(ClassLoader.getSystemResource("images/altair-m.png")).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH))));
		}
		catch (Exception e)
		{
            e.printStackTrace();
		}
	}

	/**
	 * Create the contoller for this view
	 * 
	 * @return the new Contoller
	 */
	protected ControllerI createDefaultController()
	{
		ProductionBoardTaskController ctrl = new ProductionBoardTaskController((GDContext) getContext(),_mask, _model);
		ctrl.setView(this);
		return ctrl;
	}

	/**
	 * Creates the component that will be used to represent this in the graphical interface
	 * 
	 * @param source
	 *            Original "view" component
	 * @return The created component
	 */
	protected Component createSource(Object source)
	{
		return null;
	}

	/**
	 * Creates subcomponents
	 */
	protected void createSubComponent()
	{
		// No controller to add as a subcontroller
	}

	/**
	 * Returns the mask
	 */
	public Mask getMask()
	{
		return _mask;
	}

	/**
	 * Creates the model
	 * 
	 * @return Production board task model
	 */
	protected ModelI createModel()
	{
		_model = new ProductionBoardTaskModel((GDContext) getContext(), _processMgr);
		return _model;

	}	

	/**
	 * Build the file menu
	 * 
	 * @param fileMenu
	 *            The view where components are added
	 */
	public void buildFileMenu(JMenu fileMenu)
	{
		JMenuItem closeItem = new JMenuItem(" :"+Translator.translate("CLOSE")); //$NON-NLS-1$
		closeItem.setName("CLOSE_PRODUCTION_BOARD_TASK_MENU_ITEM"); //$NON-NLS-1$
		fileMenu.add(closeItem);

	}
	
	/**
	 * Get the process manager
	 * @return _processMgr
	 */
	public ProcessManager getProcessMgr()
	{
		return _processMgr;
	}
	/**
	 * Create sub menu for command configuration
	 * 
	 * @param submitMenu
	 *            The view where components are added
	 */
	public void buildSubmitMenu(JMenu submitMenu)
	{
		// Clearing first keeps a rebuild, for example on UPDATECONFIG, from duplicating entries.
		submitMenu.removeAll();

		MenuBuilder menuBuilder_ = new MenuBuilder();
		menuBuilder_.buildMenu(getContext(), submitMenu);
		
		List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();

		// Commands of the "submit" configuration section
		List<String> configCommandsNames = ((GDContext) getContext()).getConfig().getKeys("submit");
		for (int i = 0; (configCommandsNames != null && i < configCommandsNames.size()); i++)
		{
			String commandName = configCommandsNames.get(i);
			String commandValue = ((String) ((GDContext) getContext()).getConfig().get("submit", commandName));
			SubmitTaskCommandBuilder sub = new SubmitTaskCommandBuilder(this);
			sub.setLabel(commandName);

			// Configured commands with an empty value get no menu item.
			if (!commandValue.equals(""))
			{
				sub.setDescription(commandValue);
		    	menuEntryList.add(CommandMenuItemBuilder.make(sub));
			}

		}
    	// The separator and the lsub manager entry are always added after the configured commands.
    	menuEntryList.add(new SeparatorBuilder());
    	LsubManagerCommandBuilder cmdB = new LsubManagerCommandBuilder();
    	menuEntryList.add(CommandMenuItemBuilder.make(cmdB));        

		
		menuBuilder_.setEntryBuilders(menuEntryList);
		menuBuilder_.buildMenu(getContext(), submitMenu);
	}

	public void updateMenuBar(String typeMenu)
	{
		// Target actions are removed before the rebuild and re-added after it, so they bind to the
		// new menu items.
		ProductionBoardTaskController controller = (ProductionBoardTaskController) getController();
		controller.removeTargetActions();
		JMenuBar menuBar = (JMenuBar)_mask.getComponent("PRODUCTION_BOARD_TASK_MENUBAR");

		// Only the "submit" menu type is rebuilt. Other values only revalidate the bar.
		if (typeMenu.equals("submit"))
		{
			JMenu submitMenu = (JMenu)_mask.getComponent("SUBMIT_MENU");
			buildSubmitMenu(submitMenu);
			// The menu is reinserted at index 1, right after the File menu.
			menuBar.add(submitMenu, 1);
		}

		menuBar.validate();
		controller.addActions();

	}

	protected void updateView()
	{
		Message message = getModelMessage();
		if (message != null)
		{
			if (message.equals("UPDATECONFIG"))
			{
				// For UPDATECONFIG the user data is the menu type string, such as "submit".
				String typeMenu = (String) message.getUserData();
				updateMenuBar(typeMenu);
			}
			else if (message.equals("DELETE_DATA") || message.equals("INSERT_DATA") || message.equals("UPDATE_DATA"))
			{
				List data = (List) message.getUserData();
				Object o = data.get(0);
				// Job changes and Node changes, which alter the models list, refresh the table.
				if ((o instanceof Job) || (o instanceof Node))
					 _productionBoardTaskTableModel.fireTableDataChanged();

			}
		}

	}
	
	public List<Node> getAllNodesModels()
	{
		return _model.getModels();
	}

	
	public List<Node> getSelectedModels()
	{		
		ArrayList<Node> selectedModels = new  ArrayList<Node>();
		// Selected indices are view rows. filteredValues maps them to indices in the models list.
		// For example, view row 0 with filteredValues[0] = 4 gives models.get(4).
		int [] selectedModelsIndices = _jobsTable.getSelectedRows();
		List<Node> models  = _model.getModels();
		FilterAndSortModel mod = _jobsTable.getFilterSortModel();
		//apres filtration 
		Vector<Integer> filteredValues = mod.getFilteredValue_();
		
		for(int i =0; i < selectedModelsIndices.length; i++)
		{
			int rindexFromModel = filteredValues.get(selectedModelsIndices[i]);
			
			selectedModels.add(models.get(rindexFromModel));
		}
		
		return selectedModels;
	}
	
}
