/*
 * Hosts console panes for background processes. runProcess builds a timestamped radio menu item
 * and a scroll pane holding a read-only RTF editor with Stop and Clear buttons, records the
 * thread, then starts it. Three maps keyed by the thread id as a decimal string tie menu items and
 * buttons back to their thread, pane and title. The id travels in the "radioButton" and "button"
 * client properties. actionPerformed routes radio selections to swap the visible pane and title,
 * and button presses to interrupt a thread or empty its editor.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.utils.Translator;

public class ProductionEditorGUI extends JPanel implements ActionListener
{

	/**
	 * Set up in the static block: OUTPUT_STYLE is monospaced only, OUTPUT_ERROR_STYLE is bold red
	 * monospaced, and OUTPUT_NORMAL_STYLE is italic blue monospaced.
	 */
	public static SimpleAttributeSet OUTPUT_STYLE = new SimpleAttributeSet(); 

	public static SimpleAttributeSet OUTPUT_ERROR_STYLE = new SimpleAttributeSet();

	public static SimpleAttributeSet   OUTPUT_NORMAL_STYLE = new SimpleAttributeSet();
	
	static {
		StyleConstants.setBold(OUTPUT_ERROR_STYLE, true); 	
		StyleConstants.setForeground(OUTPUT_ERROR_STYLE, Color.RED);
		StyleConstants.setFontFamily(OUTPUT_STYLE, "Monospaced"); 
		StyleConstants.setFontFamily(OUTPUT_ERROR_STYLE, "Monospaced"); 
		StyleConstants.setItalic(OUTPUT_NORMAL_STYLE, true); 	
		StyleConstants.setForeground(OUTPUT_NORMAL_STYLE, Color.BLUE);
		StyleConstants.setFontFamily(OUTPUT_NORMAL_STYLE, "Monospaced"); 
	}
	
	private static final Logger			LOGGER = Logger.getLogger(ProductionEditorGUI.class);

	/**
	 * Keeps the per-process radio items mutually exclusive.
	 */
	private ButtonGroup group_ = new ButtonGroup();
	
	/**
	 * Hold only the most recently built pair of buttons; each buildEditor call overwrites them,
	 * and earlier buttons stay reachable through their own scroll pane header.
	 */
	private JButton clearEditorButton = null;
	
	private JButton stopButton = null;
	
	private JMenu consoleMenu_ = new JMenu();
	
	private JMenuBar consoleMenuBar_ = null;
	

	private ButtonBorderListener buttonBorderListener = new ButtonBorderListener();
	
	/**
	 * Keyed by ""+thread.getId(), the same string embedded in the radio and button client
	 * properties.
	 */
	private HashMap<String, Thread> threads_ = new HashMap<String, Thread>();
	
	private HashMap<String, JScrollPane> scrollPanes = new HashMap<String, JScrollPane>();
	
	private HashMap<String, String> titles = new HashMap<String, String>();
	
	/**
	 * Horizontal glue pushes the Console menu to the right; updateTitles later inserts the title
	 * label at index 0, before the glue.
	 */
	public ProductionEditorGUI()
	{	
		
		this.setLayout(new BorderLayout());
		
		this.consoleMenuBar_ = new JMenuBar();
		this.consoleMenuBar_.setName("Productions Scripts");
		
		this.consoleMenu_ = new JMenu(Translator.translate("CONSOLE"));
		this.consoleMenu_.setToolTipText(Translator.translate("DISPLAY_SELECTED_CONSOLE"));
		
		this.consoleMenuBar_.add(Box.createHorizontalGlue());		
		this.consoleMenuBar_.add(this.consoleMenu_);		
		this.add(this.consoleMenuBar_,BorderLayout.NORTH);	
		
		this.setPreferredSize(new Dimension(250, 145));

	}
	

	/**
	 * Sources that are neither a JButton nor a JRadioButtonMenuItem are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		Object o = e.getSource();
		
		if(o instanceof JButton){
			processButtonCommand((JButton)o);
		}else if(o instanceof JRadioButtonMenuItem){
			processRadioCommand((JRadioButtonMenuItem)o);
		}
	}

	
	public void processRadioCommand(JRadioButtonMenuItem button)
	{	
		String identThread = (String)button.getClientProperty("radioButton");
		HashMap<String, JScrollPane> scrolls = getScrollPanes();
		JScrollPane jscroll = scrolls.get(identThread);
		updateJScrollPane(jscroll);
		updateTitles(identThread);
	} 
	
	
	/**
	 * Removes the first JScrollPane child, which is the current CENTER pane, and puts the given
	 * one in its place. Validating after the removal and again after the add relays out the panel
	 * for each change.
	 */
	public void updateJScrollPane(JScrollPane scrollEditor)
	{
		Component[] comps = getComponents();
		Component comp = null;
		for(int i=0; i<comps.length; i++){
			Component compi = comps[i];
			if(compi instanceof JScrollPane){
				comp = compi;
				break;
			}
		}

		if(comp != null)
			this.remove(comp);
		
		validate();
		
	    add(scrollEditor,BorderLayout.CENTER);

		repaint();
		validate();

	}
	
	

	public void processButtonCommand(JButton button)
	{
		String action = (String)button.getClientProperty("button");
		
		if(action != null){
			// The command has the form "CLEAR_EDITOR_<id>". The text after the last underscore is
			// the numeric id, for example "CLEAR_EDITOR_42" gives "42".
			if(action.startsWith("CLEAR_EDITOR")){
				int index = action.lastIndexOf("_");
				String identThread = action.substring(index+1, action.length());
				HashMap<String,JScrollPane> scrolls = getScrollPanes();
				JScrollPane jscroll = scrolls.get(identThread);
			    JViewport viewport = jscroll.getViewport();
			    // Child 0 of the viewport is the JEditorPane that buildEditor put there.
			    JEditorPane editorpane = (JEditorPane) viewport.getComponent(0);  
			    editorpane.setText("");
			} else if (action.startsWith("STOP_EDITOR")){
				int index = action.lastIndexOf("_");
				String identThread = action.substring(index+1, action.length());
				HashMap<String,Thread> threads = getThreads();
				Thread thisThread = threads.get(identThread);
				// interrupt only sets the thread's interrupted flag; the thread stops only if its
				// own code reacts to that flag.
				thisThread.interrupt();
			}
		}
	}

	

	public HashMap<String, JScrollPane> getScrollPanes() {
		return scrollPanes;
	}


	/**
	 * These setters replace the whole map, so entries added earlier are no longer looked up.
	 */
	public void setScrollPanes(HashMap<String, JScrollPane> scrollPanes) {
		this.scrollPanes = scrollPanes;
	}	

	public ButtonGroup getGroup() {
		return group_;
	}

	public HashMap<String, String> getTitles() {
		return titles;
	}


	public void setTitles(HashMap<String, String> titles) {
		this.titles = titles;
	}	

	public void setGroup(ButtonGroup group) {
		group_ = group;
	}

	/**
	 * An unknown id yields a null pane from the map, and the next call throws a
	 * NullPointerException.
	 */
	public JEditorPane getEditor(String identThread)
	{
		JScrollPane pane = getScrollPanes().get(identThread);
		JViewport view = pane.getViewport();
		return (JEditorPane)view.getComponent(0);
		
	}

	public HashMap<String, Thread> getThreads() {
		return threads_;
	}

	public void setThreads(HashMap<String, Thread> threads) {
		this.threads_ = threads;
	}


	public JMenuBar getConsoleMenuBar() {
		return consoleMenuBar_;
	}


	public void setConsoleMenuBar(JMenuBar consoleMenuBar) {
		this.consoleMenuBar_ = consoleMenuBar;
	}

	/**
	 * A null thread is logged and ignored. Otherwise the editor and map entry are in place before
	 * start() runs the thread.
	 */
	public void runProcess(String processName, Thread thread)
	{
		if (thread == null) {
			LOGGER.error("Runnable null !!!!!");
			return;
		}
			
		LOGGER.info("start "+processName+" thread");
		
		buildScrollEditor(processName, thread.getId());
		HashMap<String, Thread> threads = getThreads();
	    threads.put(""+thread.getId(), thread);
	    setThreads(threads);
	    thread.start();

	}

	
	public JMenu getConsoleMenu() {
		return consoleMenu_;
	}

	public void setConsoleMenu(JMenu consoleMenu) {
		consoleMenu_ = consoleMenu;
	}

	public void buildScrollEditor(String processName, long identThread){
		
		JMenu consoleMenu = getConsoleMenu();

		ButtonGroup group = getGroup();

		Date date = new Date();
		// The title is the process name followed by day/month/year and a 12-hour clock time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");		
		
		String title = processName+" "+sdf.format(date);
		
		getTitles().put(""+identThread, title);
		
		// Clearing the group first lets the new item become the only selected one.
		group.clearSelection();
		JRadioButtonMenuItem courantProcess = new JRadioButtonMenuItem(title);
		courantProcess.putClientProperty("radioButton", new String(identThread+""));
		courantProcess.addActionListener(this);
		courantProcess.setSelected(true);
		group.add(courantProcess);

		consoleMenu.add(courantProcess);
		
		// The title label is shown before the editor is built; buildEditor then makes the new pane
		// the visible one.
		updateTitles(""+identThread);
		
		buildEditor(identThread);
	}


	/**
	 * Removes a previous title label at index 0 if present; the catch covers an empty menu bar.
	 * The new label is then inserted at index 0, and an unknown id gives a label with no text.
	 */
	public void updateTitles(String identThread)
	{
		JMenuBar menuBar = getConsoleMenuBar();
		try{
		Component comp = menuBar.getComponent(0);
			if(comp instanceof JLabel)
			menuBar.remove(0);
		}catch(Exception ex){
			//nothing 
		}
		
		String title = getTitles().get(identThread);
		menuBar.setToolTipText(title);
		menuBar.add(new JLabel(title),0);
		menuBar.validate();
	}
	

	/**
	 * Registers a new scroll pane under the id before filling it. The button bar is the column
	 * header, so Stop and Clear stay visible while the output scrolls.
	 */
	public void buildEditor(long identThread)
	{
		
		HashMap<String, JScrollPane> scrollPanes = getScrollPanes();
		JScrollPane scrollEditor = new JScrollPane();
		scrollPanes.put(""+identThread,scrollEditor );
		
		JEditorPane editorJob = new JEditorPane();
		editorJob.setContentType("text/rtf");
		editorJob.setEditable(false);
		editorJob.setName("EDITOR_JOB_"+identThread);
		
		
		JMenuBar buttonMenuBar = new JMenuBar();
		//Buttons
		Image icon = ImageIconService.getGaiaIcon("stop.png").getImage();
		this.stopButton = new JButton(Translator.translate("STOP"), 
																		 new ImageIcon(icon));
		this.stopButton.setToolTipText(Translator.translate("STOP_CONSOLE_HINT"));
		this.stopButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		this.stopButton.setHorizontalTextPosition(AbstractButton.CENTER);
		// The id is embedded in the command string so processButtonCommand can find this thread.
		this.stopButton.putClientProperty("button", new String("STOP_EDITOR_"+identThread));
		this.stopButton.addActionListener(this);
		this.stopButton.setFont(stopButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0F));
		// Border and hover handling come from the shared ButtonBorderListener.
		this.stopButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		this.stopButton.setContentAreaFilled(false);
        this.stopButton.setOpaque(false);
        this.stopButton.addMouseListener(buttonBorderListener);
        buttonMenuBar.add(this.stopButton);
		
		
		this.clearEditorButton = new JButton(Translator.translate("CLEAR"), 
																		   new ImageIcon(ClassLoader.getSystemResource("images/clean.png")));
		this.clearEditorButton.setToolTipText(Translator.translate("CLEAR_CONSOLE_HINT"));
		this.clearEditorButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		this.clearEditorButton.setHorizontalTextPosition(AbstractButton.CENTER);
		this.clearEditorButton.putClientProperty("button", new String("CLEAR_EDITOR_"+identThread));
		this.clearEditorButton.addActionListener(this);
		this.clearEditorButton.setFont(clearEditorButton.getFont().deriveFont(Font.PLAIN).deriveFont(12.0F));
		this.clearEditorButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		this.clearEditorButton.setContentAreaFilled(false);
		this.clearEditorButton.setOpaque(false);
		this.clearEditorButton.addMouseListener(buttonBorderListener);
		buttonMenuBar.add(this.clearEditorButton);
		

		scrollEditor.setViewportView(editorJob);
		scrollEditor.setColumnHeaderView(buttonMenuBar);

		
		new JProgressBar();
		
		// Makes this new console the one shown in the panel's centre.
		updateJScrollPane(scrollEditor);
		
	}
	

}
