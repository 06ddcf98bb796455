/*
 * Builds the task panel's top area: a named menu bar stacked above a row of icon buttons and three
 * editable combo boxes. The group and actor combos are filled once from an LReq listing. Choosing
 * a group refills the actor list. Choosing an actor composes an "lsub" command line, which is
 * appended to and selected in the command combo. The combo listeners are attached only after
 * filling, and they share the LReq instance created while the panel is built.
 */
package ru.telbeza.planner.component.task.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import ru.telbeza.core.business.io.jobmanager.LReq;
import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.utils.Translator;

public class ProductionBoardTaskGUI extends JPanel
{
	private JMenuBar menuBar;
	private JPanel north = null;

	/**
	 * Editable 250x25 combo that collects composed command lines; the only selector exposed
	 * through a getter.
	 */
	private JComboBox<String> commandSelector = null;
	private JComboBox<String> groupSelector = null;
	private JComboBox<String> actorSelector = null;

	
	/**
	 * One listener instance is shared by every icon button built here.
	 */
	private ButtonBorderListener buttonBorderListener = new ButtonBorderListener();


	public ProductionBoardTaskGUI()
	{
		initProductionBoardPanel();
	}
	public JComboBox<String> getCommandSelector(){ return commandSelector; }


	/**
	 * Called from the constructor: a vertical box places the menu bar above the button row, and
	 * the box is put in the NORTH region.
	 */
	void initProductionBoardPanel()
	{
		setName("PRODUCTION_BOARD_TASK_PANEL");
		setLayout(new java.awt.BorderLayout(10, 10));

		menuBar = new JMenuBar();
		menuBar.setName("PRODUCTION_BOARD_TASK_MENUBAR");


		north = new JPanel();
		north.setLayout(new javax.swing.BoxLayout(north,
				javax.swing.BoxLayout.Y_AXIS));


		JPanel buttonPanel = buildButtonPanel();
		
		north.add(menuBar);
		north.add(buttonPanel);

		add(north, BorderLayout.NORTH);
		
	}


	/**
	 * Read by the group listener, which returns early while it is true; the actor listener sets it
	 * and clears it back to back.
	 */
	private boolean inActorSelector=false;
	public JPanel buildButtonPanel() {

		/*
		 *  
		 * Build call commands panel
		 * 
		 */
		

		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		
		JPanel buttonPanel_left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel buttonPanel_right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		
		// Buttons have empty text and an icon loaded through the system class loader, a translated
		// tooltip, a component name and a borderless look; no action listener is attached in this
		// method.
		JButton buildButton = new JButton(
				"",
				new ImageIcon(ClassLoader.getSystemResource("images/build.png")));
		buildButton.setName("BUILD_BUTTON");
		buildButton.setToolTipText(Translator.translate("BUILD_JOBS_FOR_SELECTION"));
		buildButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		buildButton.setContentAreaFilled(false);
		buildButton.setOpaque(false);
		buildButton.addMouseListener(buttonBorderListener);
		
		JButton runButton = new JButton("",new ImageIcon(ClassLoader.getSystemResource("images/build_prop_saved.png")));
		runButton.setName("BUILD_RUN_BUTTON");
		runButton.setToolTipText(Translator.translate("BUILD_RUN_JOBS_FOR_SELECTION"));
		runButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		runButton.setContentAreaFilled(false);
		runButton.setOpaque(false);
		runButton.addMouseListener(buttonBorderListener);
		
		
		JButton runLastButton = new JButton("",new ImageIcon(ClassLoader.getSystemResource("images/run.png")));
		runLastButton.setName("RUN_LAST_BUTTON");
		runLastButton.setToolTipText(Translator.translate("RUN_LAST_BUILD_FOR_SELECTION"));
		runLastButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		runLastButton.setContentAreaFilled(false);
		runLastButton.setOpaque(false);
		runLastButton.addMouseListener(buttonBorderListener);
		
		JButton clearButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/clearFilter.png")));
		clearButton.setName("CLEAR_FILTER");
		clearButton.setToolTipText(Translator.translate("CLEAR_FILTER"));
		clearButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		clearButton.setContentAreaFilled(false);
		clearButton.setOpaque(false);
		clearButton.addMouseListener(buttonBorderListener);
		


		// Flow order fixes left-to-right placement: run and clear first, then the label, the three
		// combos, build and run-last added further down.
		buttonPanel_left.add(runButton);
		buttonPanel_left.add(clearButton);
		
		buttonPanel.add(buttonPanel_left);
		buttonPanel.add(buttonPanel_right);


		commandSelector = new JComboBox<>();
		commandSelector.setName("CommandSelector");
		commandSelector.setMinimumSize(new Dimension(250, 25));

		commandSelector.setPreferredSize(new Dimension(250, 25));

		commandSelector.setEditable(true);

		commandSelector.setToolTipText(Translator.translate("COMMAND_ONE"));
		
		groupSelector = new JComboBox<>();
		groupSelector.setName("groupSelector");
		groupSelector.setMinimumSize(new Dimension(100, 25));

		groupSelector.setPreferredSize(new Dimension(100, 25));
		groupSelector.setEditable(true);
		
		actorSelector = new JComboBox<>();
		actorSelector.setName("actorSelector");
		actorSelector.setMinimumSize(new Dimension(100, 25));

		actorSelector.setPreferredSize(new Dimension(100, 25));
		actorSelector.setEditable(true);
		
		LReq req = new LReq();
		// The last line of the listing is dropped before sorting, and only when the list is
		// non-empty.
		ArrayList<String> grps = (ArrayList) req.lsgrp();
		if(grps.size()>0) 
			grps.remove(grps.size() - 1);
		Collections.sort(grps);
		// Only the first token of each line, split on whitespace, is shown.
		for(int i=0;i<grps.size();i++) {
			String grpName=grps.get(i).split("\\s+")[0];
			groupSelector.addItem(grpName);
		}
		// An empty entry is appended and selected so that no group starts out chosen; the same is
		// done for actors below.
		groupSelector.addItem("");
		groupSelector.setSelectedItem("");
		
		ArrayList<String> act = (ArrayList) req.lsact();
		if(act.size()>0) 
			act.remove(act.size() - 1);
		Collections.sort(act);
		for(int i=0;i<act.size();i++) {
			String grpName=act.get(i).split("\\s+")[0];
			actorSelector.addItem(grpName);
		}
		actorSelector.addItem("");
		actorSelector.setSelectedItem("");
		
		// Called once here, before the listeners that ask req for an actor's group or a group's
		// actors.
		req.parseLogdSharedMemory();//parse shared memory processes
		
		// Picking an actor composes a command; a null or empty actor is ignored. With no group
		// chosen, the actor's first group from req is used. Group "prod" and actor "a1" give "lsub
		// %f exec prod -level 2024 a1", which is added as a new item on every pick, so repeats add
		// duplicates.
		actorSelector.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			
				String grN= (String) groupSelector.getSelectedItem();
				String actN = (String) actorSelector.getSelectedItem();
				
				if(actN==null || actN.equals(""))
					return;
				
				if(grN.equals("")) {
					grN=req.getActorFirstGroup(actN);
					
					inActorSelector=true;
					inActorSelector=false;
					
				}
				
				String command = "lsub %f exec " + grN +" -level 2024 " + actN;
				commandSelector.addItem(command);
				commandSelector.setSelectedItem(command);
				
			}
		});
		// Picking a group replaces the actor list with that group's sorted actors after a leading
		// empty entry. Selecting "" fires the actor listener, which ignores it. If the group has
		// exactly one actor, that actor is selected, which fires the actor listener and composes
		// its command straight away.
		groupSelector.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				if(inActorSelector)
					return;
				
				String grN= (String) groupSelector.getSelectedItem();
				Vector<String> actors=req.getGroupActors(grN);
				Collections.sort(actors);
				actorSelector.removeAllItems();
				actorSelector.addItem("");
				actorSelector.setSelectedItem("");
				for(int i=0;i<actors.size();i++)
					actorSelector.addItem(actors.get(i));
				if(actors.size()==1)
					actorSelector.setSelectedItem(actors.get(0));
			}
		});

		JLabel commandLabel = new JLabel();
		commandLabel.setIcon(new ImageIcon(ClassLoader
				.getSystemResource("images/build_override.png")));
		// FlowLayout ignores the BorderLayout.NORTH constraint, so these simply follow in add
		// order.
		buttonPanel_left.add(commandLabel, BorderLayout.NORTH);
		buttonPanel_left.add(commandSelector, BorderLayout.NORTH);
		buttonPanel_left.add(groupSelector, BorderLayout.NORTH);
		buttonPanel_left.add(actorSelector, BorderLayout.NORTH);
		buttonPanel_left.add(buildButton);
		buttonPanel_left.add(runLastButton);
		return buttonPanel;
	}


}
