/*
 * Runs a toolbar panel. It builds the panel's right-click menu of display options from the current
 * ToolbarModel state, builds one styled JButton per toolbar item, and sends menu choices back into
 * ToolbarModel setters. Mouse events on the panel reach doMouseEvent through the binding made in
 * initActions. On a popup trigger it warns when the model is not write-enabled, then shows
 * whatever rebuildMenu last put into the panel's popup menu, so rebuildMenu must run before that
 * menu is useful. Each button also gets its own move/remove popup, a shared hover border and a
 * focus remover. The add-application dialog lists the view's commands followed by one builder per
 * configured application.
 */
package ru.telbeza.core.component.toolbar;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationCommandBuilder;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ChooserModel;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.utils.Translator;

/**
 * A GUIController for the toolbar; every handler fetches the view and model again through
 * getView() and casts them to Toolbar and ToolbarModel, so it reads the model's state at the
 * moment the event runs.
 */
public class ToolbarCtrl extends GUIController {

    private static final Logger LOGGER = Logger.getLogger(ToolbarCtrl.class);
    /**
     * The bundle is loaded once, when the class is initialised; ResourceBundle.getString throws
     * MissingResourceException for any of the keys below that the bundle lacks.
     */
    private static ResourceBundle LABEL_NAMES = Translator.getBundle();

    // Label resource keys
    private static String ADD_APPLICATION_KEY = "ADD_APPLICATION";
    private static String ICON_ONLY_KEY = "ICON_ONLY";
    private static String NAME_ONLY_KEY = "NAME_ONLY";
    private static String BOTH_ICON_NAME_KEY = "BOTH_ICON_NAME";
    private static String TEXT_RIGHT_KEY = "TEXT_RIGHT";
    private static String TEXT_BELOW_ICON_KEY = "TEXT_BELOW_ICON";
    private static String SMALL_TEXT_KEY = "SMALL_TEXT";
    private static String ICON_SIZE_KEY = "ICON_SIZE";
    private static String RESET_DEFAULT_KEY = "RESET_DEFAULT";
    private static String MOVE_LEFT_KEY = "MOVE_LEFT";
    private static String MOVE_RIGHT_KEY = "MOVE_RIGHT";
    private static String REMOVE_BUTTON_KEY = "REMOVE_BUTTON";

    /**
     * The 1px line border plus this 1/5 padding gives 2px vertically and 6px horizontally, the
     * same as BUTTON_BORDER, so a button keeps its size when the hover border replaces the plain
     * one.
     */
    private static Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 5, 1, 5);
    private static Border LINE_BORDER_1PX = BorderFactory.createLineBorder(Color.GRAY, 1);

    // Put the normal border of Toolbar buttons (transparent)
    private static Border BUTTON_BORDER = BorderFactory.createEmptyBorder(2, 6, 2, 6);

    // Specify the border to use when user put mouse over a button
    private static Border BUTTON_BORDER_MOUSEOVER =
            BorderFactory.createCompoundBorder(LINE_BORDER_1PX, EMPTY_BORDER);

    // Specify effects to use when user put mouse over a button
    private static MouseListener BUTTON_MOUSEOVER_EFFECT = new MouseAdapter() {

        // One static listener instance is shared by every toolbar button, and the cast assumes it
        // is only ever attached to JButtons.
        public void mouseEntered(MouseEvent e) {
            JButton b = (JButton) e.getSource();
            b.setBorder(BUTTON_BORDER_MOUSEOVER);
        }

        // Always restores BUTTON_BORDER, whatever border the button had before the mouse entered.
        public void mouseExited(MouseEvent e) {
            JButton b = (JButton) e.getSource();
            b.setBorder(BUTTON_BORDER);
        }
    };

    // Remove focus when push a button
    private ActionListener FOCUS_REMOVER = new ActionListener() {

        // Moves focus from the clicked button to its container, so the button does not keep a
        // focus highlight after the click.
        public void actionPerformed(ActionEvent e) {
            JButton b = (JButton) e.getSource();
            b.getParent().requestFocusInWindow();
        }
    };

    @Override
    protected void initActions() {
        // Global gui
        ToolbarPanel gui = (ToolbarPanel) getGUI();
        // The handler is given by name, matching the public doMouseEvent(MouseEvent) method below,
        // for mouse events on the panel.
        addTargetAction(this, "doMouseEvent", gui, MouseEvent.class);
    }

    /**
     * Does nothing when no GUI exists yet. Otherwise it refills the panel's shared popup so each
     * radio and checkbox state matches the model at the time of the call.
     */
    void rebuildMenu() {
        ToolbarPanel gui = (ToolbarPanel) getGUI();
        if (gui != null) {
            JPopupMenu menu = gui.getPopupMenu();
            // Clearing first keeps repeated rebuilds from stacking duplicate items in the same
            // popup.
            menu.removeAll();

            ToolbarModel model = (ToolbarModel) getView().getModel();

            // Add the menu items for "Add application..."
            ActionListener l = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    doAddApplication(e);
                }
            };
            addMenuItem(menu, new JMenuItem(LABEL_NAMES.getString(ADD_APPLICATION_KEY)), null, l);

            menu.add(new JSeparator());

            // Visu mode group
            ButtonGroup bg = new ButtonGroup();

            // The three view-mode items share one ButtonGroup, so selecting one clears the others.
            l = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doSetIconOnly(e);
                }
            };
            // The initial selection comes from comparing with the model's current mode; at most
            // one of the three comparisons can be true.
            addMenuItem(menu,
                    new JRadioButtonMenuItem(LABEL_NAMES.getString(ICON_ONLY_KEY),
                    model.getVisuMode() == ToolbarModel.VisuMode.ICON), bg, l);

            l = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doSetNameOnly(e);
                }
            };
            addMenuItem(menu,
                    new JRadioButtonMenuItem(LABEL_NAMES.getString(NAME_ONLY_KEY),
                    model.getVisuMode() == ToolbarModel.VisuMode.TEXT), bg, l);

            l = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doSetBoth(e);
                }
            };
            addMenuItem(menu,
                    new JRadioButtonMenuItem(LABEL_NAMES.getString(BOTH_ICON_NAME_KEY),
                    model.getVisuMode() == ToolbarModel.VisuMode.BOTH), bg, l);

            menu.add(new JSeparator());

            // Text position group
            bg = new ButtonGroup();

            // This listener belongs to a new ButtonGroup assigned to bg just above, so choosing a
            // text position does not deselect the view-mode item.
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doSetTextOnRight(e);
                }
            };
            addMenuItem(menu,
                    new JRadioButtonMenuItem(LABEL_NAMES.getString(TEXT_RIGHT_KEY),
                    model.getTextPosition() == ToolbarModel.TextPosition.RIGHT), bg, l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doSetTextBelow(e);
                }
            };
            addMenuItem(menu,
                    new JRadioButtonMenuItem(LABEL_NAMES.getString(TEXT_BELOW_ICON_KEY),
                    model.getTextPosition() == ToolbarModel.TextPosition.BELOW), bg, l);

            menu.add(new JSeparator());

            l = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    doUseSmallText(e);
                }
            };
            // The checkbox is not grouped. Its toggled state is read back in doUseSmallText when
            // it fires.
            addMenuItem(menu,
                    new JCheckBoxMenuItem(LABEL_NAMES.getString(SMALL_TEXT_KEY),
                    model.
                    getTextSize() == ToolbarModel.TextSize.SMALL), null, l);


            menu.add(new JSeparator());

            // Icon size group
            JMenu iconSizeSubMenu = new JMenu(LABEL_NAMES.getString(ICON_SIZE_KEY));

            bg = new ButtonGroup();
            l = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doIconSize(e);
                }
            };

            // Build sub-menu
            for (ToolbarModel.IconSize size : ToolbarModel.IconSize.values()) {
                String name = size.name();
                // Turns the enum name into a translation key with only its first letter in upper
                // case; a constant named BIG would give the key "Big".
                name = name.substring(0, 1) + name.substring(1).toLowerCase();
                AbstractButton button =
                        new JRadioButtonMenuItem(Translator.translate(name));
                // The action command carries the exact enum name so that doIconSize can map it
                // back with valueOf; the translated label could not be used for that.
                button.setActionCommand(size.name());
                if (size.equals(model.getIconSize())) {
                    button.setSelected(true);
                }
                addMenuItem(iconSizeSubMenu, button, bg, l);
            }

            menu.add(iconSizeSubMenu);

            // The reset entry is only offered for a model that is not in shared mode, the same
            // test that checkEnableResetFromDefault applies.
            if (!model.isSharedMode()) {
                menu.add(new JSeparator());

                l = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        doResetFromDefault(e);
                    }
                };
                addMenuItem(menu, new JMenuItem(LABEL_NAMES.getString(RESET_DEFAULT_KEY)), null, l);
            }

            checkEnable();
        }
    }

    /** Adds the given menuItem to the menu and bGroup, if not null,
     * and adds the specified action listener to menuItem.
     */
    private void addMenuItem(JComponent menu, AbstractButton item,
            ButtonGroup bGroup, ActionListener action) {
        item.addActionListener(action);
        menu.add(item);

        // A null group is passed for plain items and for the checkbox, which need no mutual
        // exclusion.
        if (bGroup != null) {
            bGroup.add(item);
        }
    }

    /** Checks event, and shows popup menu appropriately. */
    public void doMouseEvent(MouseEvent e) {
        // Which mouse event reports the popup trigger varies by platform, so only events that
        // report it here lead to the menu.
        if (e.isPopupTrigger()) {
            ToolbarModel model = (ToolbarModel) getView().getModel();

            // Check it is not locked
            if (!model.isWriteEnabled()) {
                // The warning is modal and only informative; after it closes, the menu is still
                // shown and its options stay usable.
                JOptionPane.showMessageDialog(getParentGUI(),
                        ComponentBuilder.buildMessageBox(
                        Translator.translate("YOUR_TOOLBAR_SETTINGS_A_LOCKED_AND_WILL_NOT_BE_SAVED"),
                        Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
                        Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
            }

            // Show popup menu
            ToolbarPanel gui = (ToolbarPanel) getGUI();
            JPopupMenu menu = gui.getPopupMenu();
            // The popup is placed at the mouse position, relative to the panel.
            menu.show(getGUI(), e.getX(), e.getY());
        }
    }

    /** Shows the command chooser dialog. */
    public void doAddApplication(ActionEvent e) {
        openAddAppDialog();
    }

    /** Sets icon only mode. */
    public void doSetIconOnly(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setVisuMode(ToolbarModel.VisuMode.ICON);
    }

    /** Sets name only mode. */
    public void doSetNameOnly(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setVisuMode(ToolbarModel.VisuMode.TEXT);
    }

    public void doSetBoth(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setVisuMode(ToolbarModel.VisuMode.BOTH);
    }

    public void doSetTextOnRight(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setTextPosition(ToolbarModel.TextPosition.RIGHT);
    }

    public void doSetTextBelow(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setTextPosition(ToolbarModel.TextPosition.BELOW);
    }

    public void doUseSmallText(ActionEvent e) {
        ToolbarModel model = (ToolbarModel) getView().getModel();
        // Reads the checkbox after Swing has toggled it: checked gives SMALL, unchecked gives
        // MEDIUM, so clearing it always sets MEDIUM whatever the size was before.
        ToolbarModel.TextSize size = ((JCheckBoxMenuItem) e.getSource()).isSelected() ?
            ToolbarModel.TextSize.SMALL : ToolbarModel.TextSize.MEDIUM;
        model.setTextSize(size);
    }

    private void doIconSize(ActionEvent e) {
        String sizeText = e.getActionCommand();
        // valueOf throws IllegalArgumentException for an unknown name; the commands set in
        // rebuildMenu are always constant names, so they map back.
        ToolbarModel.IconSize size = ToolbarModel.IconSize.valueOf(sizeText);
        ToolbarModel model = (ToolbarModel) getView().getModel();
        model.setIconSizeSize(size);
    }

    /** Checks if the reset action is allowed. */
    public boolean checkEnableResetFromDefault() {
        // Check if it is a user toolbar model
        ToolbarModel model = (ToolbarModel) getView().getModel();
        // True only for a model that is not in shared mode.
        return !model.isSharedMode();
    }

    /** Reset the user's toolbar configuration from the default. */
    public void doResetFromDefault(ActionEvent e) {
        // Order matters: items are cleared, reloaded from the shared configuration and refreshed
        // from the view's context before the user's own configuration is destroyed and the view is
        // rebuilt.
        Toolbar view = (Toolbar) getView();
        ToolbarModel model = (ToolbarModel) view.getModel();

        // Remove all items
        model.clearToolbarModel();

        // Load from default config
        model.loadSharedToolbar();

        // Update top level buttons
        for (ToolbarItemI toolbarItem : model.getToolbarItemList()) {
            // Each reloaded item is refreshed from the view's context before any button is built
            // for it.
            toolbarItem.updateFromContext(view.getToolBarContext());
        }

        // Destroy the user's toolbar config
        try {
            // A failure here is only logged; the reset carries on, because the model already holds
            // the shared items.
            model.destroy();
        } catch (IOException ex) {
            LOGGER.error("Failed to destroy user's toolbar config", ex);
        }

        // Notify the view
        model.notify("MODIFY_PROPERTY_SIGNAL");

        // Finish view init
        view.finishInit();

        // The view is updated last, after finishInit, so it shows the reloaded items.
        view.updateView();
    }

    /** Creates new button and adds listeners to it. */
    JButton buildButton(final ToolbarItemI app) {
        // Get toolbar components
        Toolbar view = (Toolbar) getView();
        ToolbarModel model = (ToolbarModel) view.getModel();

        // An item without a name gets no button, and null is returned, so callers must handle
        // null.
        if (app.getName() == null) {
            return null;
        } else {
            // Create new button with name and icon
            final JButton b = new JButton(app.getName(),
                    app.getIcon(model.getIconSizeInPixels()));

            // Buttons start with the plain border, the same one the hover listener restores on
            // exit.
            b.setBorder(BUTTON_BORDER);

            // TEXT drops the icon, ICON moves the text into a tooltip, and BOTH keeps both; the
            // icon was fetched at the model's size in pixels.
            if (model.getVisuMode() == ToolbarModel.VisuMode.TEXT) {
                b.setIcon(null);
            } else if (model.getVisuMode() == ToolbarModel.VisuMode.ICON) {
                // The tooltip must be copied from the text before the text is cleared on the next
                // line.
                b.setToolTipText(b.getText()); // Add tooltip
                b.setText(null);
            }

            // The font is made plain first, so that the small-text step below shrinks the plain
            // font.
            b.setFont(b.getFont().deriveFont(Font.PLAIN));

            if (model.getTextSize() == ToolbarModel.TextSize.SMALL) {
                // Small text is two points below the plain font; for example, a 12pt font becomes
                // 10pt.
                b.setFont(b.getFont().deriveFont((float) (b.getFont().getSize() - 2)));
            }

            // BELOW puts the text under the icon, centred; otherwise the JButton default text
            // position is kept.
            if (model.getTextPosition() == ToolbarModel.TextPosition.BELOW) {
                b.setVerticalTextPosition(SwingConstants.BOTTOM);
                b.setHorizontalTextPosition(SwingConstants.CENTER);
            }

            // In shared mode a button does not run its item when clicked, but it still gets the
            // popup, the hover border and the focus remover.
            if (!view.isSharedMode()) {
                // Add effects and actions
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        app.doClick(view.getToolBarContext());
                    }
                });
            }

            // The trigger is checked on both press and click because platforms differ in which
            // event carries it.
            b.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        checkEnableResetFromDefault();
                        showPopup(app, b, e);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        checkEnableResetFromDefault();
                        showPopup(app, b, e);
                    }
                }
            });
            b.addMouseListener(BUTTON_MOUSEOVER_EFFECT);
            b.addActionListener(FOCUS_REMOVER);

            return b;
        }
    }

    /** Shows popup menu over button for specified application. */
    private void showPopup(final ToolbarItemI item, JButton b, MouseEvent e) {
        // A fresh menu is built for each popup, and its handlers capture the item that belongs to
        // this button.
        JPopupMenu menu = new JPopupMenu();
        final JMenuItem moveLeftItem = new JMenuItem(LABEL_NAMES.getString(MOVE_LEFT_KEY));
        moveLeftItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The model is fetched when the menu item is clicked, not when the popup is built;
                // moving left maps to moveUp.
                ToolbarModel model = (ToolbarModel) getView().getModel();
                // Move tool to left
                model.moveUp(item);
            }
        });
        menu.add(moveLeftItem);

        final JMenuItem moveRightItem = new JMenuItem(LABEL_NAMES.getString(MOVE_RIGHT_KEY));
        moveRightItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Moving right maps to moveDown on the model.
                ToolbarModel model = (ToolbarModel) getView().getModel();
                // Move tool to right
                model.moveDown(item);
            }
        });
        menu.add(moveRightItem);

        menu.addSeparator();

        final JMenuItem removeItem = new JMenuItem(LABEL_NAMES.getString(REMOVE_BUTTON_KEY));
        removeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Get toolbar components
                ToolbarModel model = (ToolbarModel) getView().getModel();
                // Remove the application
                model.removeApp(item);

            }
        });
        menu.add(removeItem);

        // The popup is placed at the mouse position, relative to the button that was clicked.
        menu.show(b, e.getX(), e.getY());
    }

    /** Opens dialog. */
    private void openAddAppDialog() {
        SimpleDialog cmdSelector =
                ((Toolbar) getView()).getCommandSelector();

        Toolbar view = (Toolbar) getView();
        // Collect the available commands
        List<CommandBuilder> commands = new ArrayList<CommandBuilder>();
        List<CommandBuilder> commandsList = view.getCommandsList();
        // The view's commands are copied into a new list, so adding application builders below
        // leaves the view's own list unchanged.
        commands.addAll(commandsList);

        // Iterator by conf apps
        AppConfigManager appMgr = view.getToolSource();
        // One ApplicationCommandBuilder is built for each configured application and added after
        // the view's commands, so the chooser lists commands first, then applications.
        for (GenericAppConfig app : appMgr.getApplicationList()) {
            ApplicationCommandBuilder b = new ApplicationCommandBuilder();
            b.initApplicationConfig(app);
            commands.add(b);
        }

        Chooser<CommandBuilder> chooser = view.getChooser();
        ((ChooserModel<CommandBuilder>) chooser.getModel()).setList(commands);
        // The chooser is refreshed after its list has been replaced, then the dialog is packed to
        // fit the new content before it is shown.
        chooser.update();
        chooser.setVisible(true);

        ((GenericDialog) cmdSelector.getGUI()).pack();

        // Open dialog
        cmdSelector.setVisible(true);
    }
}
