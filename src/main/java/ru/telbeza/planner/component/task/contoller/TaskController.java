/*
 * Controls the task window's mask: it subscribes to DELETE_DATA, routes window events and the
 * close menu item to a shared close routine, and tears the mask down. start must run first,
 * because it registers every action and the subscription. Closing hides the view, passivates the
 * controller and drops the mask. The process manager is unloaded only when no production board for
 * the same process still has a mask, but it is cleared on every close.
 */
package ru.telbeza.planner.component.task.contoller;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.task.view.TaskView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public class TaskController extends GedeonController implements SubscriberI
{
	/**
	 * Process whose id builds the "PRODUCTION_BOARD_<id>" mask name checked when closing.
	 */
	private Node process_;
	public TaskController(GDContext ctx,Node process,String maskName)
	{
		super(ctx, maskName);
		
		process_ = process;
	}

	public void addActions()
	{
		Messaging.instance().subscribe(this, "DELETE_DATA");
		
		String maskName = getMaskName();

		// The mask's own window events go to onClose and the close menu item goes to quit, so both
		// paths end in close().
		addTargetAction(maskName, maskName, 
				WindowListener.class, "onClose");

		addTargetAction(maskName, "CLOSE_PRODUCTION_BOARD_TASK_MENU_ITEM",
				ActionListener.class, "quit");
	}

	public void quit(Message message)
	{
		close();
	}

	public void onClose(Message message)
	{
		WindowEvent e = (WindowEvent) message.getUserData();

		// Only WINDOW_CLOSING closes; other window events passed in are ignored.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close();
		}

	}

	public boolean start()
	{
		addActions();
		
		return true;
	}

	/**
	 * DELETE_DATA messages arrive here but produce no action.
	 */
	public void receive(Message message)
	{
	}
	
	private void close()
	{
		((TaskView) getView()).setVisible(false);
		passivate();
		
		// This mask is removed before the production-board lookup; for process id 42 the lookup is
		// for the last mask named "PRODUCTION_BOARD_42".
		MaskManager.instance().removeMask(getMaskName());
		
		Mask mask= MaskManager.instance().
		getLastMask("PRODUCTION_BOARD_" + process_.getId());
		// Unload happens only when no production-board mask for this process remains, while clear
		// runs on every close.
		if (mask == null)
			((TaskView) getView()).getProcessMgr().unload();
		((TaskView) getView()).getProcessMgr().clear();
	}

}
