/*
 * Callbacks that SessionService runs after creating a session and before removing one.
 */
package ru.telbeza.core.communication.commonservice.session;

import ru.telbeza.core.communication.container.Session;

public interface SessionHandlerI {
	
	public void onOpenSession(Session session);
	public void onCloseSession(Session session);

}
