/*
 * Contract between the timer tasks and the menu owner: signal names for refreshing the menu icons,
 * listener connection handling, and reload requests. The check tasks send the icon signals, and
 * the reload tasks call the two reload methods.
 */
package ru.telbeza.core.component.applicationmenu;

import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.model.event.SignalListener;

public interface RefreshApplicationMenuI {
	
	public static final String REFRESH_APPLICATION_MENU_ICON_SIGNAL = "REFRESH_APPLICATION_MENU_ICON_SIGNAL";
	public static final String REFRESH_FORMAT_MENU_ICON_SIGNAL = "REFRESH_FORMAT_MENU_ICON_SIGNAL";
	
	public Connection connectRefreshApplicationMenuIcon(SignalListener listener);
	public void removeRefreshConnection(Connection connection) ;
	public void reloadApplications();
	public void  reloadFormats();
	public void sendRefreshMenuIconSignal(String signalName, ImageIcon icon);

}
