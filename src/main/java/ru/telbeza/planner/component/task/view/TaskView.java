/*
 * Builds a task board page for one process node by creating subviews around a shared
 * ProcessManager. When models are given, createSubComponent builds a ProductionBoardTaskView and a
 * ProductionViewView, both on the same manager and mask name; with no models it builds only the
 * production view. The mask named by maskName must already be registered with MaskManager, because
 * setPanel and createSubComponent both fetch it and cast its root component. Once the subviews
 * exist, the manager also supplies the frame title.
 */
package ru.telbeza.planner.component.task.view;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.production.controller.ProductionViewController;
import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.view.ProductionViewView;
import ru.telbeza.planner.component.task.contoller.TaskController;
import ru.telbeza.planner.component.task.gui.TaskPanelGUI;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

/**
 * View class of the taskboard
 * 
 */
public class TaskView extends GDComponent
{
	/**
	 * Process node
	 */
	private Node process_ = null;
	private String maskName = null;
	/**
	 * A null or empty list, as the four-argument constructor leaves it, makes createSubComponent
	 * build only the production view.
	 */
	private List<Node> models;
		
	private ProductionBoardTaskView prBoardTask;
	private ProductionViewView prViewView;
	
	/**
	 * Built in createSubComponent and passed to every subview it creates there, so they all work
	 * on the same process and models.
	 */
	private ProcessManager mgr;
	
	
	/**
	 * Creates the tasks or procecess page
	 * 
	 * @param ctx Context
	 * @param parent Parent container
	 * @param process Process node
	 * @param models Models
	 * @param maskName Mask name
	 */
	public TaskView(GDContext ctx, Container parent, Node process, List<Node> models, String maskName)
	{
		super(ctx);
		this.models = models;
		this.process_ = process;
		this.maskName = maskName;
		
	}

	public TaskView(GDContext ctx, Container parent, Node process, String maskName)
	{
		super(ctx);
		process_ = process;
		this.maskName = maskName;		
	}

	
	/**
	 * Creates the controller for this view
	 * 
	 * @return The created controller
	 */
	protected ControllerI createDefaultController()
	{
		TaskController ctrl = new TaskController((GDContext) getContext(), process_, maskName);
		ctrl.setView(this);
		return ctrl;
	}

	
	/**
	 * @param pane Panel where the view components are added
	 */
	public void setPanel(JScrollPane pane)
	{
		Mask mask = MaskManager.instance().get(maskName);
		// The mask root must be a TaskPanelGUI here, or the cast throws; its panel becomes the
		// scroll pane's viewport.
		TaskPanelGUI production = (TaskPanelGUI) mask.getRootComponent();
		pane.setViewportView(production.getPanel());
		pane.getVerticalScrollBar().setUnitIncrement(50);
		pane.revalidate();
		pane.repaint();
	}

	/**
	 * Creates component for the 'see' aspect of the component
	 */
	protected Component createSource(Object source)
	{
		return null;
	}

	public void hideView()
	{		
		// prBoardTask exists only when models were present, hence the null checks on both
		// subviews.
		if (prBoardTask != null)
			prBoardTask.setVisible(false);
		if (prViewView != null)
			prViewView.setVisible(false);
	}

	/**
	 * Creates subcomponents
	 */
	protected void createSubComponent()
	{
		Mask mask = MaskManager.instance().get(maskName);
		// The same mask root is cast to Production here; a null frame is what triggers the
		// task-board action wiring below.
		JFrame productionFrame = ((Production) mask.getRootComponent()).getFrame();
		
		if (models != null && models.size() > 0)
		{
			// This constructor takes the models, while the else branch builds a manager from the
			// process alone.
			mgr = new ProcessManager((GDContext) getContext(), process_, models);
			
			prBoardTask = new ProductionBoardTaskView((GDContext) getContext(), mgr, maskName);
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			if (prBoardTask != null)
				prBoardTask.setVisible(true);
			prViewView.setVisible(true);

			if (productionFrame == null)
			{
				ProductionViewController ctrlView = (ProductionViewController) prViewView.getController();
				ctrlView.addActionsFromTaskBoard();
			}
		}else 
		{
			mgr = new ProcessManager((GDContext) getContext(), process_);
			prViewView = new ProductionViewView((GDContext) getContext(), mgr, maskName);
			prViewView.setVisible(true);
		}

		// Either branch has set mgr by now, so the title can be read here; it is applied only when
		// a frame exists.
		String fullPath =mgr.getNameForFrame();
		if (productionFrame != null)
		{
			productionFrame.setTitle(fullPath); 
			productionFrame.setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
			
		}
		
	}

	/**
	 * Creates the model
	 * 
	 * @return The model
	 */
	protected ModelI createModel()
	{
		// No model of its own: the data lives in the ProcessManager handed to the subviews.
		return null;
	}

	/**
	 * Get the process manager
	 * @return mgr
	 */
	public ProcessManager getProcessMgr()
	{
		return mgr;
	}
	
	public void setProcessMgr(ProcessManager mgr)
	{
		this.mgr = mgr;
	}
	
	public List<Node> getModels()
	{
		return models;
	}

	public void setModels(List<Node> models)
	{
		this.models = models;
	}
	

}
