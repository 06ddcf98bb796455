/*
 * Controller for a production window bound to one process node. start subscribes it to DELETE_DATA
 * messages and routes window events of its mask to onClose. Closing the window, or a deletion of
 * the same process, leads to close. close hides the view, passivates, removes the mask and clears
 * the view's process manager, unloading it first when no production board mask for that process
 * remains.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public class ProductionController extends GedeonController implements SubscriberI {

	private Node _process;

	public ProductionController(GDContext	ctx,
								Node		process,
								String 		maskName) {
		super(ctx, maskName);

		_process = process;
	}

	public void addActions()
	{
		// Any failure while subscribing or binding is swallowed, so start still reports success.
		try {
			Messaging.instance().subscribe(this, "DELETE_DATA");
			String maskName = getMaskName();
			addTargetAction(maskName, maskName, WindowListener.class, "onClose");
		} catch (Exception e) {
		};
	}

	public void quit(Message message) {
		close();
	}

	public void onClose(Message message) {
		WindowEvent e = ((WindowEvent)message.getUserData());
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			close();
		}
	}

	private void close() {
		((ProductionView)getView()).setVisible(false);
		passivate();
		MaskManager.instance().removeMask(getMaskName());
		// The lookup is by process id. A null result means no board for this process is still
		// open, so its data is unloaded before the clear.
		Mask mask = MaskManager.instance().getLastMask("PRODUCTION_BOARD_" + _process.getId());
		if (mask == null) {
			((ProductionView)getView()).getProcessMgr().unload();
		}
		((ProductionView)getView()).getProcessMgr().clear();
	}

	@Override
	public boolean start()
	{
		addActions();
		return true;
	}

	@Override
	public boolean stop()
	{
		return super.stop();
	}

	@Override
	public void receive(Message message) {
		// Expects a list whose first element is the deleted item. A first element that is not a
		// Node, or a controller that is not running, is ignored. Only a process node with the same
		// id as this controller's process closes it.
		List data = (List)message.getUserData();
		Object o = data.get(0);
		if (o instanceof Node) {
			if (isRunning() == false) {
				return;
			}
			Node node = (Node)data.get(0);
			if (node.getType().equals("process")) {
				int idProcess = node.getId();
				int idProcessRef = _process.getId();
				if (idProcess == idProcessRef) {
					quit(null);
				}
			}
		}
	}
}
