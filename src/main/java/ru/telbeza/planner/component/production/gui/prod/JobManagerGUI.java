/*
 * Builds a dialog that holds two read-only, word-wrapped text areas, one for site and one for
 * remote. Each area sits in its own scroll pane, and both panes are stacked vertically in one
 * panel that becomes the dialog's content. The constructor calls initFrame once to create and
 * place every component.
 */
package ru.telbeza.planner.component.production.gui.prod;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JobManagerGUI extends JDialog {
	
	private JPanel infoGUI = null;
	private JScrollPane scrollPaneSite = null;
	private JTextArea textSite = null;
	private JScrollPane scrollPaneRemote = null;
	private JTextArea textRemote = null;
	
	public JobManagerGUI(){
		super();
		
		initFrame();
	}
	public void initFrame(){
		infoGUI = new JPanel();
		/* Set the panel NAME */
		infoGUI.setName("INFO_JOB_PANEL");
		// Y_AXIS stacks the panes in add order, so the site pane sits above the remote pane.
		infoGUI.setLayout(new BoxLayout(infoGUI,BoxLayout.Y_AXIS));
		
		scrollPaneSite = new JScrollPane();
		// set NAME for scrollPane
		scrollPaneSite.setName("SITE_SCROLL_PANE");
		textSite = new JTextArea();
		textSite.setEditable(false);
		// Word-style wrapping breaks long lines at word boundaries, so text does not need to
		// scroll sideways.
		textSite.setLineWrap(true);
		textSite.setWrapStyleWord(true);
		// set NAME for textArea
		textSite.setName("SITE_TEXT_AREA");
		
		scrollPaneSite.setViewportView(textSite);
		
		scrollPaneRemote = new JScrollPane();
		scrollPaneRemote.setName("REMOTE_SCROLL_PANE");
		
		// The remote area is configured the same way as the site area: read-only and wrapped at
		// words.
		textRemote = new JTextArea();
		textRemote.setEditable(false);
		textRemote.setLineWrap(true);
		textRemote.setWrapStyleWord(true);
		textRemote.setName("REMOTE_TEXT_AREA");
		
		scrollPaneRemote.setViewportView(textRemote);
		
		infoGUI.add(scrollPaneSite);
		infoGUI.add(scrollPaneRemote);
		
		this.getContentPane().add(infoGUI);

	}

}
