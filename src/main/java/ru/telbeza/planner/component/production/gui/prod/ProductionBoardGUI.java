/*
 * Builds the production board's top area: an empty menu bar stacked above one row of icon buttons,
 * a free-text profile field and three editable combo boxes. At construction one LReq supplies
 * group and actor listings, whose sorted first tokens fill the group and actor combos, each ending
 * in a selected blank choice. Picking a group refills the actor combo with that group's actors.
 * Picking an actor composes an "lsub" command line from group and actor and adds it to the command
 * combo. The buttons only get an id, a shared mouse listener and, for three of them, the focus
 * remover.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JTextField;

import ru.telbeza.core.business.io.jobmanager.LReq;
import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.utils.Translator;

/******************************************************************************
 * Panel of the Production Board
 *****************************************************************************/

//---Row of buttons in the top
public class ProductionBoardGUI extends JPanel implements GeoConstants
{
	/** build jobs for the select profiles */
	private static final int BUILD_JOB = 0;
	/** build and run profiles */
	private static final int BUILD_RUN = 1;
	/** run the last build profiles */
	private static final int RUN_LAST = 3;
	/** constant for view jobs */
	private static final int VIEW_JOB = 4;
	/** constant for resume jobs */
	private static final int RESUME_JOB = 5;
	/** view job button */
	private JButton viewButton;
	/** Build Profiles button */
	private JButton buildButton;
	/** Build and Run profiles button */
	private JButton runButton;
	/** Run last build button */
	private JButton runLastButton;
	/** Return to default view button */
	private JButton defaultButton;
	/** production board menu bar */
	private JMenuBar menuBar;

    /** north part of the screen */
	private JPanel north = null;


	/**
	 * Editable combo that collects the command lines composed by the actor listener; each
	 * composition adds an entry and selects it.
	 */
	private JComboBox<String> commandSelector = null;
	private JComboBox<String> actorSelector = null;
	/**
	 * Starts with the sorted group names plus a selected blank entry; a selection here refills
	 * actorSelector.
	 */
	private JComboBox<String> groupSelector = null;


    public JComboBox<String> getCommandSelector() {
		return commandSelector;
	}

	public JTextField getProfileSelector() {
		return profileSelector;
	}

    /**
     * One instance is attached as mouse listener to all four buttons.
     */
    private ButtonBorderListener buttonBorderListener = new ButtonBorderListener();

    public ProductionBoardGUI() {
	     // Field initializers such as focusRemover and buttonBorderListener run before this body,
	     // so they already exist when the buttons are built.
	     initProductionBoardPanel();
    }
	
	/**remove the keyboard focus from text field after we have clicked a button on the menu*/
    private java.awt.event.ActionListener focusRemover = new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
			// Moving focus to the menu bar takes it away from the text field and combos; menuBar
			// is set in initProductionBoardPanel before any button can be clicked.
			menuBar.requestFocusInWindow();
		}
	};
	/**
	* Set up Production Board panel
	*/
	void initProductionBoardPanel()
	{
		setName("PRODUCTION_BOARD_PANEL");
		setLayout(new BorderLayout(10,10));

		menuBar = new JMenuBar();
		menuBar.setName("PRODUCTION_BOARD_MENUBAR");
		
		north = new JPanel();
		// The Y-axis BoxLayout stacks the menu bar above the button row.
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));

		JPanel buttonPanel = buildButtonPanel();

		north.add(menuBar);
		north.add(buttonPanel);
		
		add(north, BorderLayout.NORTH);
	}





	private JTextField profileSelector = null;
	
	

	/**
	 * Guard checked first by the group listener, which returns at once while it is true.
	 */
	private boolean inActorSelector = false;
	/**
	* Set up button panel of Production Board
	*/


	public JPanel buildButtonPanel()
	{
		// FlowLayout ignores the BorderLayout.NORTH constraints passed to add below, so the row
		// follows add order: run, search icon, profile field, command icon, command, group, actor,
		// build, run last, default.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		
		buildButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/build.png")));
		buildButton.setName("BUILD_BUTTON");
		// Tags the button with its id under the "button" key, here 0 for build.
		buildButton.putClientProperty("button", BUILD_JOB);
		buildButton.setToolTipText(Translator.translate("BUILD_JOBS_FOR_SELECTION"));
		// deriveFont(Font.PLAIN) then deriveFont(12f) gives a plain 12-point version of the
		// button's font.
		buildButton.setFont(buildButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
		buildButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		// With content area filling off and opaque false, only the icon and border are painted.
		buildButton.setContentAreaFilled(false);
		buildButton.setOpaque(false);
		buildButton.addMouseListener(buttonBorderListener);
		buildButton.addActionListener(focusRemover);

		
		runButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/build_prop_saved.png")));
		runButton.setName("BUILD_RUN_BUTTON");
		runButton.putClientProperty("button", BUILD_RUN);
		runButton.setToolTipText(Translator.translate("BUILD_RUN_JOBS_FOR_SELECTION"));
		runButton.setFont(runButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
		runButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		runButton.setContentAreaFilled(false);
		runButton.setOpaque(false);
		runButton.addMouseListener(buttonBorderListener);
		runButton.addActionListener(focusRemover);


		runLastButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/run.png")));
		runLastButton.setName("RUN_LAST_BUTTON");
		runLastButton.putClientProperty("button", RUN_LAST);
		runLastButton.setToolTipText(Translator.translate("RUN_LAST_BUILD_FOR_SELECTION"));
		runLastButton.setFont(runLastButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
		runLastButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		runLastButton.setContentAreaFilled(false);
		runLastButton.setOpaque(false);
		runLastButton.addMouseListener(buttonBorderListener);
		runLastButton.addActionListener(focusRemover);

		defaultButton = new JButton("", new ImageIcon(ClassLoader.getSystemResource("images/default_view.png")));
		defaultButton.setName("DEFAULT_BUTTON");
		// Tagged with RESUME_JOB (5); unlike the other three buttons it gets no focusRemover.
		defaultButton.putClientProperty("button", RESUME_JOB);
		defaultButton.setToolTipText(Translator.translate("RETURN_TO_DEFAULT_VIEW"));
		defaultButton.setFont(defaultButton.getFont().deriveFont(Font.PLAIN).deriveFont(12f));
		defaultButton.setBorder(ButtonBorderListener.BUTTON_BORDER);
		defaultButton.setContentAreaFilled(false);
		defaultButton.setOpaque(false);
		defaultButton.addMouseListener(buttonBorderListener);


		buttonPanel.add(runButton);
		profileSelector = new JTextField();
		profileSelector.setName("profileSelector");
		profileSelector.setMinimumSize(new Dimension(100, 25));
		profileSelector.setPreferredSize(new Dimension(100, 25));
		profileSelector.setEditable(true);


		commandSelector = new JComboBox<String>();
		commandSelector.setName("CommandSelector");
		commandSelector.setMinimumSize(new Dimension(250, 25));
		commandSelector.setPreferredSize(new Dimension(250, 25));
		commandSelector.setEditable(true);
		commandSelector.setToolTipText(Translator.translate("COMMAND_ONE"));

		groupSelector = new JComboBox<String>();
		groupSelector.setName("groupSelector");
		groupSelector.setMinimumSize(new Dimension(100, 25));
		groupSelector.setPreferredSize(new Dimension(100, 25));
		groupSelector.setEditable(true);

		actorSelector = new JComboBox<String>();
		actorSelector.setName("actorSelector");
		actorSelector.setMinimumSize(new Dimension(100, 25));
		actorSelector.setPreferredSize(new Dimension(100, 25));
		actorSelector.setEditable(true);

		// This single LReq fills both lists and is captured by both listeners below.
		LReq req = new LReq();
		ArrayList<String> grps = (ArrayList<String>) req.lsgrp();
	 	// The last listing entry is dropped before sorting; the list must hold at least one entry,
	 	// or remove(-1) throws.
	 	grps.remove(grps.size()-1);
	 	Collections.sort(grps);

		for (int i = 0; i < grps.size(); i++) {
	 		// Keeps the first whitespace-separated token, so "g1 x y" gives "g1"; a line starting
	 		// with whitespace would give "".
	 		String grpName = grps.get(i).split("\\s+")[0];
	 		groupSelector.addItem(grpName);
		}
		// The blank entry goes after the sorted names and is selected, so no group is chosen at
		// start.
		groupSelector.addItem("");
		groupSelector.setSelectedItem("");


		ArrayList<String> act = (ArrayList<String>) req.lsact();
	 	act.remove(act.size()-1);
	 	Collections.sort(act);

		for (int i = 0; i < act.size(); i++) {
	 		String grpName = act.get(i).split("\\s+")[0];
	 		actorSelector.addItem(grpName);
		}
		actorSelector.addItem("");
		actorSelector.setSelectedItem("");

		// Runs once, before the listeners that query req are attached.
		req.parseLogdSharedMemory();

		actorSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String grN = (String) groupSelector.getSelectedItem();
				String actN = (String) actorSelector.getSelectedItem();
				
				// A null or blank actor, as during a refill of the list, composes nothing.
				if(actN != null && !actN.equals("")) {
					if(grN.equals("")) {
						// With no group chosen, the actor's first group from req is used only in
						// the command; groupSelector itself is left unchanged.
						grN = req.getActorFirstGroup(actN);
						inActorSelector = true;
						inActorSelector = false;
					}
					// Group "g1" and actor "a1" give "lsub %f exec g1 -level 2024 a1".
					String command = "lsub %f exec "+grN+" -level 2024 "+actN;
					// addItem does not skip duplicates, so choosing the same pair twice adds two
					// equal entries.
					commandSelector.addItem(command);
					commandSelector.setSelectedItem(command);
				}
			}
		});
		groupSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// If called indirectly by ActorSelector : nothing to do
				if(inActorSelector)
					return;
				String grN = (String) groupSelector.getSelectedItem();
				// Replaces the actor choices with the chosen group's actors, sorted, behind a
				// leading blank entry.
				Vector<String> actors = req.getGroupActors(grN);
				Collections.sort(actors);
				// removeAllItems, addItem and setSelectedItem fire action events on actorSelector;
				// with a null or blank actor the actor listener returns without effect.
				actorSelector.removeAllItems();
				actorSelector.addItem("");
				actorSelector.setSelectedItem("");
				for (int i = 0; i < actors.size(); i++)
					actorSelector.addItem(actors.get(i));
				// With exactly one actor it is selected at once, which fires the actor listener
				// and adds a command for this group and actor.
				if (actors.size() == 1)
					actorSelector.setSelectedItem(actors.get(0));
			}
		});

		JLabel search = new JLabel();
		search.setIcon(new ImageIcon(ClassLoader.getSystemResource("images/search.png")));
		buttonPanel.add(search,BorderLayout.NORTH);

		buttonPanel.add(profileSelector);
		JLabel command = new JLabel();
		command.setIcon(new ImageIcon(ClassLoader.getSystemResource("images/build_override.png")));
		buttonPanel.add(command,BorderLayout.NORTH);
		buttonPanel.add(commandSelector,BorderLayout.NORTH);

		buttonPanel.add(groupSelector,BorderLayout.NORTH);
		buttonPanel.add(actorSelector,BorderLayout.NORTH);

		buttonPanel.add(buildButton);
		buttonPanel.add(runLastButton);
		buttonPanel.add(defaultButton);

		return buttonPanel;
	}


	/**
	 * viewButton is not built in this class; it is null until setViewButton is called.
	 */
	public JButton getViewButton() {
		return viewButton;
	}

	public void setViewButton(JButton viewButton) {
		this.viewButton = viewButton;
	}
}
