/*
 * Controls a data board panel: it wires the panel's refresh, refresh-mode and style buttons to
 * handler methods, runs periodic refreshes on a shared java.util.Timer, and builds the style
 * chooser popup from the entries StyleManager holds for the board's context. For periodic refresh,
 * a RefreshTimerTask fires on the timer thread and posts refresher_ to the Swing event thread,
 * which then calls doRefresh. The interval in seconds is kept in currentRefreshTime_;
 * doChangeRefreshMode and setRefreshTime change it, and setRefreshMode turns it into a label, a
 * tooltip and a scheduled task. Style rows are built by buildRadioButton, buildFavoriteButton and
 * buildComponentMenuItem, and saveStyle and the delete handler persist changes through
 * StyleManager.dump. getGUI must return a DataBoardPanel and getView a DataBoard, since every
 * handler casts them.
 */
package ru.telbeza.core.component.databoard;

import com.jidesoft.popup.JidePopup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.databoard.stylemanager.StyleManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

public class DataBoardCtrl extends GUIController
{
    private static Logger LOGGER = Logger.getLogger(DataBoardCtrl.class);

    /**
     * Refresh interval in seconds; setRefreshMode treats any value below 5, including the initial
     * 0, as manual refresh.
     */
    private int currentRefreshTime_ = 0;

    /**
     * Timer supplied by the constructor; this class only schedules and cancels tasks on it, never
     * the timer itself.
     */
    private Timer timer_;

    /**
     * Task currently scheduled on timer_, if any; setRefreshMode sets it to null when switching to
     * manual mode.
     */
    private RefreshTimerTask updateTask_;
    
    /**
     * Plain-style variant of the default menu item font, applied to the style radio buttons so
     * they look like menu entries.
     */
    private Font font_ = new JMenuItem().getFont().deriveFont(Font.PLAIN);

    /**
     * Posted by RefreshTimerTask through invokeLater so doRefresh runs on the event dispatch
     * thread rather than the timer thread; the null event is never read by doRefresh.
     */
    final Runnable refresher_ = new Runnable()
        {
            public void run() {
                doRefresh(null) ;
            };
        };
    
    /** ctor */
    public DataBoardCtrl(Timer refreshTimer) 
    {
        // Only stores the timer; nothing is scheduled until setRefreshMode runs with an interval
        // of at least 5 seconds.
        timer_ = refreshTimer;
    }


    @Override
    protected void initActions()
    {
        final DataBoardPanel gui = (DataBoardPanel)getGUI();

        // Set the action for the "Refresh" button
        addTargetAction(this, "doRefresh", "checkEnableRefreshButton", gui.getRefreshButton(), false);

        // Set the action for the "Refresh" mode button
        addTargetAction(this, "doConfigureRefreshMode", gui.getRefreshModeButton());
        // All six interval radio buttons share doChangeRefreshMode, which reads the interval from
        // the source button's action command; a command that is not an integer takes the prompt
        // path there.
        addTargetAction(this, "doChangeRefreshMode", gui.getManualRefreshRadioButton());
        addTargetAction(this, "doChangeRefreshMode", gui.getAuto30sRefreshRadioButton());
        addTargetAction(this, "doChangeRefreshMode", gui.getAuto60sRefreshRadioButton());
        addTargetAction(this, "doChangeRefreshMode", gui.getAuto300sRefreshRadioButton());
        addTargetAction(this, "doChangeRefreshMode", gui.getAuto7200sRefreshRadioButton());
        addTargetAction(this, "doChangeRefreshMode", gui.getAutoOtherRefreshRadioButton());

        // Set the action for the "Style" button
        addTargetAction(this, "doStyle", gui.getStyleButton());

        // Press, release and click each move focus to the data holder's source component and send
        // "selection changed", so one ordinary click delivers the message three times.
        gui.getTitlePanel().addMouseListener(
            new MouseListener()
            {
                public void mouseClicked(MouseEvent e)
                {
                    ((Component)((DataBoard)getView()).getDataHolder().getSource()).requestFocusInWindow();
                    // Payload: element 0 is the view, element 1 an autoboxed Boolean telling
                    // whether Control was held.
                    Object[] obj = { getView(), e.isControlDown() };
                    send("selection changed", obj);
                }
    
                public void mouseEntered(MouseEvent e)
                {}
    
                public void mouseExited(MouseEvent e)
                {}
                
                public void mousePressed(MouseEvent e)
                {
                    ((Component)((DataBoard)getView()).getDataHolder().getSource()).requestFocusInWindow();
                    Object[] obj = { getView(), e.isControlDown() };
                    send("selection changed", obj);
                }
                
                public void mouseReleased(MouseEvent e)
                {
                    ((Component)((DataBoard)getView()).getDataHolder().getSource()).requestFocusInWindow();
                    Object[] obj = { getView(), e.isControlDown() };
                    send("selection changed", obj);
                }
            });        
    }


    /**
     * Enable check passed to addTargetAction for the refresh button; it returns true
     * unconditionally.
     */
    public boolean checkEnableRefreshButton()
    {
        return true;
    }


    /**
     * Used by the refresh button and, through refresher_, by the timer; data holder events are
     * switched off on the board before refresh(true) runs.
     */
    public void doRefresh(ActionEvent e)
    {
        DataBoard component = (DataBoard)getView();
        component.allowDataHolderEvents(false);
        component.refresh(true);
    }


    /**
     * Opens the interval menu just under the button: x 0, y equal to the button's height.
     */
    public void doConfigureRefreshMode(ActionEvent e)
    {
        DataBoardPanel gui = (DataBoardPanel)getGUI();
        JPopupMenu popup = gui.getRefreshModePopupMenu();
        popup.show(gui.getRefreshModeButton(), 0, gui.getRefreshModeButton().getHeight()); 
    }


    /**
     * Sets currentRefreshTime_ from the clicked button, asking the user for a value when the
     * command is not numeric, then lets setRefreshMode apply it.
     */
    public void doChangeRefreshMode(ActionEvent e)
    {
        AbstractButton button = (AbstractButton)e.getSource();

        try
        {
            // ... normal case
            currentRefreshTime_ = Integer.parseInt(button.getActionCommand());
        }
        catch (NumberFormatException ee)
        {   
            // ... "other" case
            int time = 5;
            // Prompt default: 5 seconds, or the current interval if one is set; for example after
            // choosing 60 s the dialog opens with 60.
            if (currentRefreshTime_ > 0)
                time = currentRefreshTime_;
            // When the dialog returns null the stored interval is left unchanged and
            // setRefreshMode below simply re-applies it.
            Integer timer = ConfigDialogs.askInteger((java.awt.Container)getParentGUI(), Translator.translate("REFRESH_INTERVAL_IN_SEC"), time);
            if (timer != null)
            {
                // Same 5 second floor that setRefreshMode uses; an entry such as 3 shows an error
                // and returns before setRefreshMode, so the existing schedule keeps running.
                if (timer.intValue() >= 5)
                {
                    currentRefreshTime_ = timer.intValue();
                }
                else
                {
                    JOptionPane.showMessageDialog((java.awt.Container)getParentGUI(), Translator.translate("PLEASE_ENTER_VALUE_GREATER_THAN_OR_EQUAL_5_SEC"), Translator.translate("ERROR_IN_TIMER"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        // Reached for numeric commands, for accepted entries and for a null dialog result.
        setRefreshMode();
    }


    /**
     * Turns currentRefreshTime_ into the refresh button's label and tooltip and into a scheduled
     * task; any previous task is cancelled first in both branches, so at most one task from this
     * controller stays active.
     */
    protected void setRefreshMode()
    {
        DataBoardPanel gui = (DataBoardPanel)getGUI();
        AbstractButton refreshButton = gui.getRefreshButton();

        String label;

        // Below 5 seconds the refresh is manual
        if (currentRefreshTime_ < 5)
        {
            // An empty label marks manual mode; the "(*)" label below marks automatic mode.
            label = "";
            // Also forces the Manual radio button on, even when a caller such as setRefreshTime
            // selected another button for a value between 1 and 4.
            refreshButton.setToolTipText(Translator.translate("REFRESH_THE_PANEL"));

            // Activate the corresponding radio button
            gui.getManualRefreshRadioButton().setSelected(true);

            // Cancel a possible timer
            if (updateTask_ != null)
            {
                // cancel only stops future runs; a run already queued on the event thread still
                // refreshes once.
                updateTask_.cancel();
                updateTask_ = null;
            }
        }
        else
        {
            label = "(*)";
            
            // For example 60 s gives the number 60 followed by the translated unit.
            refreshButton.setToolTipText(Integer.toString(currentRefreshTime_) + " " + Translator.translate("SEC"));
            
            // Cancel a possible timer
            if (updateTask_ != null)
                updateTask_.cancel();
            // A new task is created each time because java.util.Timer refuses to schedule a
            // TimerTask that was already scheduled or cancelled.
            updateTask_ = new RefreshTimerTask(this);
            // Multiplying by a long keeps large intervals from overflowing int arithmetic.
            long period = currentRefreshTime_ * 1000L;
            // First run falls between half a period and one full period: period*(1+r)/2 with r in
            // [0,1); for 60 s that is 30000 to just under 60000 ms, so boards scheduled together
            // do not all fire at once.
            long randomDelay = (long) (period * (1d + Math.random())/2d);
            // Timer.schedule with a period is fixed-delay: each run is timed from when the
            // previous one actually ran.
            timer_.schedule(updateTask_, randomDelay, period);
        }

        refreshButton.setText(label);
    }

    /**
     * Toggles the style popup: hides it if it is showing, otherwise rebuilds its rows and shows
     * it. Rows are each saved style for the context, a separator, the Default row, and a Modified
     * row when the current style is modified. The delete handler calls it again with a null event
     * after removing a style.
     */
    public void doStyle(ActionEvent e)
    {
        final DataBoard databoard = (DataBoard)getView();
        DataSourceI dataSource = ((DataBoardModel)databoard.getModel()).getDataSource();
        // The data source qualifier is the key under which StyleManager stores styles and
        // favorites.
        final String context = dataSource.getQualifier();

        final DataBoardPanel gui = (DataBoardPanel)getGUI();
        JidePopup popup = gui.getStylePopupMenu();
        java.awt.Container contentPane = popup.getContentPane();

        // A second press on the style button closes the popup instead of rebuilding it.
        if (popup.isPopupVisible())
        {    
            popup.hidePopup();
            return;
        }

        // The popup and its content pane are reused, so rows from the previous opening must go
        // first.
        contentPane.removeAll();

        String currentStyle = databoard.getDisplayStyle();
        int compCount = 0;

        // buttonGroup keeps a single style radio selected across the saved, Default and Modified
        // rows.
        ButtonGroup favoriteGroup = new ButtonGroup();
        ButtonGroup buttonGroup = new ButtonGroup();
        
        // One constraints object is reused for every row; compCount holds the next row index and
        // is copied into gridy before each add, stacking rows in column 0.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        // ... container
        c.gridx = 0;

        Map<String,GBeanI> styles = StyleManager.instance().getStyles(context);

        if (styles != null)
        {    
            // the style has not been saved
            if (!currentStyle.equals("Default") && !currentStyle.equals("Modified"))
            {
                // A current style name that is not among the saved styles, for example one deleted
                // since it was applied, is turned into Modified with the board's live
                // configuration.
                GBeanI gb = styles.get(currentStyle);
                if (gb == null)
                {
                    databoard.updateCurrentStyle("Modified", databoard.getStyleConfig());
                    currentStyle = "Modified"; 
                }
            } 

            // Are there other styles for this context ?
            for (String sy : styles.keySet())
            {
                boolean isSel = false;
                if (currentStyle.equals(sy))
                    isSel = true;

                // Radio button text, action command and the name later passed to setDisplayStyle
                // are all the style's map key.
                JRadioButton rButton =  buildRadioButton(context, sy, isSel, databoard);                    
                buttonGroup.add(rButton);

                // ... favorite button
                boolean isFav = StyleManager.instance().isFavorite(context, sy);
                // The favorite button is enabled only for the context's current favorite;
                // buildFavoriteButton explains the hover behaviour.
                JButton favButton = buildFavoriteButton(context, sy, isFav, databoard);
                favoriteGroup.add(favButton);

                // ... composite component
                JComponent comp = buildComponentMenuItem(context, sy, favButton, rButton, databoard, 
                                                         /* add delete */ true, /* duplicate */ true, /* save */ false);
                // Saved styles get delete and duplicate buttons but no save button.
                c.gridy = compCount++;
                contentPane.add(comp, c);
            }
        } 
        // Raw list of known styles: table and tree
        else if (styles == null)
        {
            // Without a style map the popup offers two fixed entries whose style ids are the
            // lowercase "table" and "tree".
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem("Table"); 
            // getResource resolves the relative path against this class's package.
            menuItem.setIcon(new ImageIcon(DataBoardCtrl.class.getResource("images/table.png")));
            
            if ("table".equals(currentStyle))
                menuItem.setSelected(true);

            menuItem.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            databoard.setDisplayStyle(context, "table");
                        }
                    });

            c.gridy = compCount++;
            contentPane.add(menuItem, c);

            menuItem = new JRadioButtonMenuItem("Tree");
            menuItem.setIcon(new ImageIcon(DataBoardCtrl.class.getResource("images/tree.png")));
            if ("tree".equals(currentStyle))
                menuItem.setSelected(true); 
            
            menuItem.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        databoard.setDisplayStyle(context, "tree");
                    }
                });

            c.gridy = compCount++;
            contentPane.add(menuItem, c);
        } 
        else if (!currentStyle.equals("Modified") && !currentStyle.equals("Default"))
        {
            databoard.updateCurrentStyle("Modified", databoard.getStyleConfig());
            currentStyle = "Modified";
        }
        
        // The separator is added only when rows exist above it, so a popup with just Default
        // starts with no divider.
        if (compCount > 0)
        {
            c.gridy = compCount++;
            contentPane.add(new JSeparator(), c);
        }
        // Default style - always provided
        {
            // The Default row is built in every case, after any saved or fixed rows.
            boolean isSel = false;
            if (currentStyle.equals("Default"))
                isSel = true;

            // The translated DEFAULT text is the row's name, so it is also what setDisplayStyle
            // and the duplicate handler receive, while selection is decided by the literal
            // "Default".
            JRadioButton rButton =  buildRadioButton(context, Translator.translate("DEFAULT"), isSel, databoard);
            rButton.setToolTipText(Translator.translate("DEFAULT_STYLE_FOR_THE") + " '" + context + "' " + Translator.translate("PROTOCOL"));
            buttonGroup.add(rButton);

            // ... favorite button
            boolean isFav = StyleManager.instance().getFavoriteStyle(context) == null;
            // Default is shown as favorite when StyleManager has no favorite registered for the
            // context.
            JButton favButton = buildFavoriteButton(context, Translator.translate("DEFAULT"), isFav, databoard);
            favoriteGroup.add(favButton);

            // ... composite component
            JComponent comp = buildComponentMenuItem(context, Translator.translate("DEFAULT"), favButton, rButton, databoard, 
                                                     /* add delete */ false, /* duplicate */ true, /* save */ false);
            // Default can be duplicated but not deleted.
            c.gridy = compCount++;
            contentPane.add(comp, c);
        }

        // The currently modified style: not part of the available style list
        if (currentStyle.equals("Modified"))
        {
            // The Modified row is set apart by its own separator and is not part of the saved
            // list.
            c.gridy = compCount++;
            contentPane.add(new JSeparator(), c);

            // Always selected, since this row only exists when the current style is Modified.
            JRadioButton rButton = buildRadioButton(context, Translator.translate("MODIFIED"), true, databoard);
            buttonGroup.add(rButton);
            rButton.setToolTipText(Translator.translate("THE_SAVED_STYLE_HAS_BEEN_MODIFIED_FROM_ITS_DEFINITION"));

            // A 16 px wide rigid area takes the favorite button's place so the radio buttons line
            // up; the only action offered is save.
            JComponent comp = buildComponentMenuItem(context, Translator.translate("MODIFIED"), 
                                                             Box.createRigidArea(new Dimension(16, 0)), 
                                                             rButton, databoard, 
                                                             /* add delete */ false, /* duplicate */ false, /* save */ true);
            c.gridy = compCount++;
            contentPane.add(comp, c);
        }

        // Anchors the popup to the style button before showing it.
        popup.setOwner(gui.getStyleButton());
        popup.showPopup();
    }


    /**
     * Asks the user for a style name and registers the given style configuration under it.
     */
    private void saveStyle(DataBoard databoard, String context, GBeanI styleConfig)
    {
        // Snapshot used only to detect a name collision; null means the context has no saved
        // styles yet.
        Map<String,GBeanI> styles = StyleManager.instance().getStyles(context);
        
        // One-property configuration edited by the dialog; the entered name is read back from it
        // after each round.
        StaticConfig config = new StaticConfig();
        String prop = "Style name";
        config.setProperty(prop, "", PropertyTypes.STRING);

        java.awt.Container ancestor = ((JComponent)databoard.getGUI()).getTopLevelAncestor();
        boolean valid = false;
        String name = "";
        String message = "";

        // Repeats until the name is non-blank and either unused or confirmed for overwrite;
        // message carries the reason the last attempt was rejected and is appended to the prompt.
        while (!valid)
        {
            ConfigI answer = ConfigDialogs.askCustomConfig(ancestor, Translator.translate("PLEASE_ENTER_A_NAME_FOR_THE_MODIFIED_STYLE") + message, config);
            // A null answer ends the method without registering anything.
            if (answer == null)
            {
                LOGGER.info("The user has cancelled the save of the style.");
                return;
            }
            
            name = (String) config.getProperty(prop);

            // For example a name made of three spaces trims to length 0 and is rejected.
            if ((name == null) || (name.trim().length() <= 0))
            {
                message = "\n" + Translator.translate("THE_NAME_CANNOT_BE_EMPTY_OR_MADE_BY_SPACE_CHARACTERS_ONLY");
                continue;
            }

            // No style map, or no style under that name, means no collision.
            if ((styles == null) || (styles.get(name) == null))
            {
                valid = true;
                continue;
            }
            
            // Index 0 is Overwrite; Change name, or closing the dialog, which returns -1, keeps
            // the loop going with a new message.
            Object[] options = new Object[] {"Overwrite", "Change name"};
            int n = JOptionPane.showOptionDialog(ancestor, Translator.translate("THE_NAME_ALREADY_EXISTS") + ": " + name + "\n" 
                                                         + Translator.translate("DO_U_WANT_TO_OVERWRITE_THE_EXISTING_STYLE"),
                                                 Translator.translate("OVERWRITE_CONFIRMATION"), 
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, // no icon
                                                 options, options[0]);

            if (n == 0)
            {
                valid = true;
                LOGGER.info("The style " + name + " is overwritten");
            }
            else
                message = "\n" + Translator.translate("THE_NAME_ALREADY_EXISTS_PLEASE_CHOOSE_ANOTHER_ONE");
        }
        
        // Save the style and set it as current
        StyleManager.instance().registerStyle(context, name, styleConfig);
        // dump persists the registry; if it fails the style stays registered in memory but the
        // board's current style is not switched to the new name.
        Status st = StyleManager.instance().dump();
        if (st.hasFailed())
            LOGGER.error("Cannot dump the StyleManager: " + st.getShortMsg());
        else
            databoard.updateCurrentStyle(name, styleConfig);
    }
    
    /**
     * Creates a style radio button whose text and action command are name; clicking it hides the
     * style popup before asking the board to apply the style.
     */
    private JRadioButton buildRadioButton(String context, String name, boolean isSelected, DataBoard databoard)
    {
        JRadioButton rButton =  new JRadioButton(name);
        rButton.setSelected(isSelected);
        rButton.setFont(font_);
        rButton.setActionCommand(name);

        // ... action        
        rButton.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // retrieve the popup menu through the databoard
                            ((DataBoardPanel)databoard.getGUI()).getStylePopupMenu().hidePopup();

                            // trigger the change of style
                            databoard.setDisplayStyle(context, name);
                        }
                    });

        return rButton;
    }

    /**
     * The enabled state marks the favorite: only the current favorite is enabled at rest. A
     * disabled JButton fires no actions, so hovering enables any row's button to make it clickable
     * and leaving restores the resting state.
     */
    private JButton buildFavoriteButton(String context, String name, boolean isSelected, DataBoard databoard)
    {
        JButton button = new JButton();
        button.setEnabled(isSelected);
        button.setToolTipText(Translator.translate("SET_THE_STYLE_AS_FAVORITE_FOR_THE") + " '" + context + "' " + Translator.translate("PROTOCOL"));
        // Zero border keeps the button from widening the row.
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setActionCommand(name);
    
        // change the state of the button when the cursor passes over the button        
        button.addMouseListener(new MouseListener() 
        {
                public void mouseClicked(MouseEvent e)
                {}
    
                public void mousePressed(MouseEvent e)
                {}
    
                public void mouseReleased(MouseEvent e)
                {}

                // Restores the resting state: enabled only if this style was the favorite when the
                // popup was built.
                public void mouseExited(MouseEvent e)
                {
                    button.setEnabled(isSelected);
                }
                    
                public void mouseEntered(MouseEvent e)
                { 
                    button.setEnabled(true);
                }
            });
        
        button.addActionListener(
                new ActionListener()
                {
                    // Hides the popup, records the favorite and persists it; a failed dump is only
                    // logged, and the new favorite appears the next time doStyle rebuilds the
                    // rows.
                    public void actionPerformed(ActionEvent e)
                    {
                        ((DataBoardPanel)databoard.getGUI()).getStylePopupMenu().hidePopup();
                        StyleManager.instance().setFavoriteStyle(context, name);
                        Status st = StyleManager.instance().dump();
                        if (st.hasFailed())
                            LOGGER.error("Cannot dump the StyleManager: " + st.getShortMsg());
                    }
                });

        return button;
    }
    
    /**
     * Builds an icon-only action button scaled to exactly 24 by 24 pixels; the action command
     * carries the style name so handlers can read it from the event.
     */
    private JButton buildButton(ImageIcon icon, String actionCommand, String tooltip)
    {
        // Resize the image - the scaled icon keeps proportions and we hope they are square !
        ImageIcon rescaled = new ImageIcon(icon.getImage().getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH));    
        
        JButton button = new JButton(rescaled);
        button.setToolTipText(tooltip);
        // A 3 px right border spaces consecutive action buttons.
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        button.setActionCommand(actionCommand);
    
        return button;
    }

    /** 
     * A ToolBar holding the favorite component and the radio button, followed
     * by optional duplicate, delete and save buttons.
     */
    private JComponent buildComponentMenuItem(final String context, final String name, final Component favComp, final JRadioButton rButton,
                                              final DataBoard databoard, final boolean withDeleteButton, final boolean withDuplicate, final boolean withSave)
    {
        // Non-floatable, transparent toolbar so the row blends into the popup.
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        
        toolbar.add(favComp);
        toolbar.add(rButton);

        // A 20 px rigid area followed by glue goes in once, before the first action button,
        // pushing the action buttons to the right; the flag keeps later buttons from adding it
        // again.
        boolean rigidAreaAdded = false;
        Component rigidArea = Box.createRigidArea(new Dimension(20, 16));
    
        // ... duplicate
        if (withDuplicate)
        {
            JButton duplicateButton = buildButton(ImageIconService.getGaiaIcon("copy.png"), 
                                                  name, Translator.translate("DUPLICATE_THE_STYLE"));
            duplicateButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The action command was set to name by buildButton, so this is the row's
                        // style name.
                        String styleName = e.getActionCommand();
                        // Saved styles are found here; the Default row's name has no entry, so
                        // null leads to the branch below.
                        GBeanI style = StyleManager.instance().getStyle(context, styleName);
                        if (style == null)
                        {
                            // The Default style is the board's first layout, not a saved one.
                            databoard.setDisplayStyle(context, styleName);
                            // After setDisplayStyle switches the board, its live configuration is
                            // what gets duplicated.
                            style = databoard.getStyleConfig();
                        }
                        // saveStyle asks for a name; choosing an existing one, including the
                        // source style's own, can overwrite it after confirmation.
                        saveStyle(databoard, context, style);
                    }
                });

            toolbar.add(rigidArea);
            toolbar.add(Box.createGlue());
            toolbar.add(duplicateButton);
            
            rigidAreaAdded = true;
        }

        // ... right : delete
        if (withDeleteButton)
        {
            JButton deleteButton = buildButton(ImageIconService.getGaiaIcon("delete.png"), 
                                               name, Translator.translate("DELETE_THE_STYLE"));
            deleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {                        
                    // find the top level container of the databoard
                    java.awt.Container parent = ((JComponent)databoard.getGUI()).getTopLevelAncestor();
                    // Index 0 is Delete; any other answer, including closing the dialog, does
                    // nothing.
                    Object[] options = new Object[] {"Delete", "Cancel"};
                    int n = JOptionPane.showOptionDialog(parent, Translator.translate("ARE_U_SURE_TO_DELETE_THE_STYLE") + " " + name, 
                                                         Translator.translate("DELETE_CONFIRMATION"), 
                                                         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, // no icon
                                                         options, options[0]);

                    if (n == 0)
                    {
                        // A failed removal is reported, yet the dump and popup rebuild below still
                        // run.
                        Status st = StyleManager.instance().removeStyle(context, name);
                        if (st.hasFailed())
                        {
                            LOGGER.error(st.getShortMsg());
                            // A confirm dialog serves as the error box; its answer is ignored.
                            JOptionPane.showConfirmDialog(parent, Translator.translate("CANNOT_DELETE_THE_STYLE") + "\n " + st.getShortMsg(), 
                                                          Translator.translate("DELETION_ERROR"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                        }
    
                        // save the style manager
                        st = StyleManager.instance().dump();
                        // If persisting fails the popup is not rebuilt.
                        if (st.hasFailed())
                        {
                            LOGGER.error("Cannot dump the StyleManager: " + st.getShortMsg());
                            return;
                        }
    
                        // update the style popup of the panel
                        doStyle(null);
                    }
                }
            });

            // Without a duplicate button the spacing goes in here, before the delete button.
            if (!rigidAreaAdded)
            {
                toolbar.add(rigidArea);
                toolbar.add(Box.createGlue());
                rigidAreaAdded = true;
            }
            
            toolbar.add(deleteButton);
        }

        // float right, the save
        if (withSave)
        {
            // HTML tooltip: title line naming the context, followed by the detail text.
            String tooltip = HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("SAVE_THE_MODIFIED_STYLE_FOR_THE") + " '" + context + "' " + Translator.translate("PROTOCOL"), 
                                                                             Translator.translate("THE_MODIFIED_STYLE_CONFIGURATION_WILL_BE_SAVED"));
            
            JButton saveButton = buildButton(ImageIconService.getGaiaIcon("save.png"), name, tooltip);
            saveButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {    
                        // Saves whatever configuration the board currently shows, i.e. the
                        // modified one.
                        GBeanI currentStyle = databoard.getStyleConfig();
                        saveStyle(databoard, context, currentStyle);
                    }
                });

            // No flag update is needed, as save is the last button added.
            if (!rigidAreaAdded)
            {
                toolbar.add(rigidArea);
                toolbar.add(Box.createGlue());
            }

            toolbar.add(saveButton);
        }

        return toolbar;
    }


    /**
     * Returns the interval in seconds; values below 5 mean manual refresh.
     */
    int getRefreshTime() 
    {
        return currentRefreshTime_;
    }
    

    /**
     * Stores the interval, selects the matching radio button and reschedules; for example 45
     * selects Other and schedules every 45 s, 0 or less selects Manual, and 3 selects Other before
     * setRefreshMode switches back to Manual.
     */
    public void setRefreshTime(int time) 
    {
        currentRefreshTime_ = time;
        
        DataBoardPanel gui = (DataBoardPanel)getGUI();

        // Activate the corresponding radio button
        if (currentRefreshTime_ <= 0)
            gui.getManualRefreshRadioButton().setSelected(true);
        else if (currentRefreshTime_ == 30)
            gui.getAuto30sRefreshRadioButton().setSelected(true);
        else if (currentRefreshTime_ == 60)
            gui.getAuto60sRefreshRadioButton().setSelected(true);
        else if (currentRefreshTime_ == 300)
            gui.getAuto300sRefreshRadioButton().setSelected(true);
        else if (currentRefreshTime_ == 7200)
            gui.getAuto7200sRefreshRadioButton().setSelected(true);
        else
            gui.getAutoOtherRefreshRadioButton().setSelected(true);

        setRefreshMode();
    }
    
    /**
     * Stops the current task through dispose; updateTask_ keeps its reference, and calling cancel
     * again on it later has no effect.
     */
    public void cancelRefreshTask()
    {
        if (updateTask_ != null)
            updateTask_.dispose();
    }

    /**
     * Static nested class, so the timer queue reaches the controller only through ctrl_, which
     * dispose clears.
     */
    private static class RefreshTimerTask extends TimerTask
    {
        DataBoardCtrl ctrl_;

        public RefreshTimerTask(DataBoardCtrl ctrl)
        {
            ctrl_ = ctrl;
        }

        public void run()
        {
            // Reads ctrl_ once into a local so a dispose between the null check and the use cannot
            // cause a NullPointerException.
            DataBoardCtrl ctrl = ctrl_;
            if (ctrl != null)
                SwingUtilities.invokeLater(ctrl.refresher_);
        }

        /**
         * Clears the back reference before cancelling, so the timer queue no longer keeps the
         * controller alive; a run already underway at that moment finds ctrl_ null and does nothing.
         */
        void dispose()
        { 
            ctrl_ = null;
            cancel();
        }
    }
}
