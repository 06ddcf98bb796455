/*
 * Shows a panel of buttons, one per item of the ToolbarModel taken from the context, and lets the
 * user add items through a dialog that wraps a chooser of the available command builders. The
 * constructors fetch the AppConfigManager and the model from the context and register as observer
 * of the manager. They optionally call init, then finishInit so the controller rebuilds its menu.
 * Ok, Apply or a double-click wraps the chosen builder in a CommandItem bound to the context's
 * window, adds it to the model and dumps the model. Manager notifications either refresh every
 * item from the context or forward MODIFICATIONS_TOOLBAR_SIGNAL, then redraw and dump.
 */
package ru.telbeza.core.component.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.util.List;
import java.util.Observable;

import javax.swing.Icon;
import javax.swing.JButton;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ValueDecoratorI;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Classe implémentant le menu d'accès rapide (extension de GUIComponent Structure Model / GUI /
 * Controleur
 * 
 * 
 * 
 */
public class Toolbar extends GUIComponent {

    /**
     * Signal name sent through the controller to listeners attached with
     * connectModifiedItemsToolbar.
     */
    public static String    MODIFICATIONS_TOOLBAR_SIGNAL = "MODIFICATIONS_TOOLBAR_SIGNAL";

    private SimpleDialog                   cmdSelectionDialog_;
    private List<CommandBuilder>           commands_;
    private AppConfigManager               applicationMgr_;
    private Chooser<CommandBuilder>        chooser_;
    private ContextI                       context_;

    @Override
    protected ControllerI createDefaultController() {
        return new ToolbarCtrl();
    }

    @Override
    protected Component createSource(Object obj) {
        return new ToolbarPanel();
    }

    /**
     * creation du chooser de commandes et du dialogue de selection qui ajoute la commande choisie a la barre
     */
    @Override
    protected void createSubComponent() {
        // Creation du chooser des commandes disponibles
        ValueDecoratorI<CommandBuilder> decorator = new ValueDecoratorI<CommandBuilder>() {

            // Groups builders in the chooser by their command class.
            @Override
            public String getCategory(CommandBuilder value) {
                return value.getCommandClass();
            }

            @Override
            public ConfigI getConfiguration(CommandBuilder value) {
                // No per-builder configuration is offered in the chooser.
                return null;
            }

            @Override
            public Icon getIcon(CommandBuilder value) {
                Image img = value.getImage();
                // Chooser icons are fixed at 24x24, whereas CommandItem scales to the size its
                // caller asks for.
                return (img == null) ? null : ImageIconService.getScaled(img, 24, 24);
            }

            @Override
            public String getInfoLine(CommandBuilder value) {
                return value.getDescription();
            }

            @Override
            public String getName(CommandBuilder value) {
                return value.getLabel();
            }

            @Override
            public void setSortProperty(SortableProperty sortProp) {
                // Sets the sort property statically on CommandBuilder rather than on one instance.
                CommandBuilder.setSortProperty(sortProp);
            }
        };

        // Uses commands_, which setToolSources assigns in the constructors before init runs.
        chooser_ = new Chooser<CommandBuilder>(commands_, decorator, getGUI().getParent(), true);
        chooser_.setVisible(true);
        chooser_.connectDoubleClickListener(new SignalListener() {

            /**
             * Reaction au DoubleClick via l'attribut DOUBLE_CLICK_SIGNAL de Chooser
             */
            @Override
            public void signalPerformed(SignalEvent ev) {

                // Acts only on the double-click signal name and ignores other events reaching this
                // listener.
                if (ev.getName().equals("DOUBLE_CLICK_SIGNAL")) {

                    CommandBuilder cmd = chooser_.getSelectedItem();
                    if (cmd != null) {
                        ToolbarModel model = (ToolbarModel) getModel();
                        // getInput with a class array returns an array; its first element is taken
                        // as the window that later parents the item's failure dialog.
                        Window window = (Window) context_.getInput(new Class[] { Window.class })[0];
                        model.addApp(new CommandItem(cmd, window));
                        dump();
                    }

                    chooser_.resetSearch();
                    // Unlike the Ok and Apply handlers, the double-click path hides the dialog
                    // itself.
                    cmdSelectionDialog_.setVisible(false);

                }
            }

        });

        cmdSelectionDialog_ = new SimpleDialog(getParentGUI(), true, true);
        cmdSelectionDialog_.setContent(chooser_.getGUI());
        cmdSelectionDialog_.setTitle(Translator.translate("ADD_APPLICATION"));
        cmdSelectionDialog_.setVisibleActions("Ok", "Apply", "Cancel");
        cmdSelectionDialog_.connectOkSignalTo(new SignalListener() {

            /**
             * Ajout de la commande selectionnee dans le Chooser via le Dialog
             */
            @Override
            public void signalPerformed(SignalEvent ev) {
                CommandBuilder cmd = chooser_.getSelectedItem();
                if (cmd != null) {
                    ToolbarModel model = (ToolbarModel) getModel();
                    Window window = (Window) context_.getInput(new Class[] { Window.class })[0];
                    model.addApp(new CommandItem(cmd, window));
                    dump();
                }

                // Clears the filter so the next opening of the dialog shows the full list.
                chooser_.resetSearch();
            }
        });
        cmdSelectionDialog_.connectApplySignalTo(new SignalListener() {

            /**
             * Ajout de la commande selectionnee dans le Chooser via le Dialog
             */
            @Override
            public void signalPerformed(SignalEvent ev) {
                CommandBuilder cmd = chooser_.getSelectedItem();
                if (cmd != null) {
                    ToolbarModel model = (ToolbarModel) getModel();
                    Window window = (Window) context_.getInput(new Class[] { Window.class })[0];
                    model.addApp(new CommandItem(cmd, window));
                    dump();
                }

                chooser_.resetSearch();
            }
        });
        cmdSelectionDialog_.connectCancelSignalTo(new SignalListener() {

            /**
             * Annulation : reinitialisation de la recherche du Chooser
             */
            @Override
            public void signalPerformed(SignalEvent ev) {

                // Cancel adds nothing; it only clears the chooser's search.
                chooser_.resetSearch();
            }
        });
    }

    /**
     * set the tool sources :
     * 
     * <ul>
     * <li>The application config manager (observed by the toolbar).
     * <li>The available commands.
     * </ul>
     */
    public void setToolSources(AppConfigManager applicationMgr, List<CommandBuilder> commands) {

        applicationMgr_ = applicationMgr;
        // Makes update receive the manager's notifications; dispose removes this observer again.
        applicationMgr_.addObserver(this);
        commands_ = commands;
    }

    /**
     * Connects a listener to the toolbar modifications signal
     */
    public Connection connectModifiedItemsToolbar(SignalListener listener) {
        // Binds the listener's signalPerformed method, taking a SignalEvent, to the modifications
        // signal name.
        return ((ToolbarCtrl) getController()).addConnection(listener, "signalPerformed",
            MODIFICATIONS_TOOLBAR_SIGNAL, SignalEvent.class);
    }

    /**
     * Set the shared mode (means shared between multiple windows).
     */
    public void setSharedMode(boolean sharedMode) {
        ((ToolbarModel) getModel()).setSharedMode(sharedMode);
    }

    @Override
    protected ModelI createModel() {
        // Returns no model; the constructors install the context's ToolbarModel with setModel
        // instead.
        return null;
    }

    /**
     * 
     * @param parent
     * @param initTopLevel
     * @param commands
     * @param context
     */
    public Toolbar(Container parent, boolean initTopLevel, List<CommandBuilder> commands,
        ContextI context) {

        // The false flag is passed up, and init is called below only when initTopLevel is true.
        super(parent, false);
        setToolSources(context.getInput(AppConfigManager.class), commands);
        setModel(context.getInput(ToolbarModel.class));

        context_ = context;
        if (initTopLevel) {
            init();

        }
        // Runs whether or not init was called, so the controller's menu is always rebuilt once.
        finishInit();
    }

    public Toolbar(String name, GComponent parent, boolean initTopLevel, List<CommandBuilder> commands,
        ContextI context) {
        super(name, parent, null, null, false);
        setToolSources(context.getInput(AppConfigManager.class), commands);
        setModel(context.getInput(ToolbarModel.class));

        context_ = context;
        if (initTopLevel) {
            init();

        }
        finishInit();

    }

    /**
     * reagit au changements de configuration
     */
    @Override
    public void update(Observable o, Object args) {
        // Assumes the manager notifies with a SignalEvent; any other argument type throws
        // ClassCastException.
        SignalEvent s = (SignalEvent) args;

        // Rebuild toolbar items from the toolbar context
        if (s.getName().equals("MODIF_APPLICATION")) {
            // Each item refreshes itself from the toolbar's context, and then the controller menu
            // is rebuilt.
            for (ToolbarItemI toolbarItem : ((ToolbarModel) getModel()).getToolbarItemList()) {
                toolbarItem.updateFromContext(getToolBarContext());
            }
            finishInit();
        } else {
            ((ToolbarCtrl) getController()).send(MODIFICATIONS_TOOLBAR_SIGNAL, null);

        }
        // Both branches end by redrawing the buttons and dumping the model.
        updateView();
        dump();
    }

    @Override
    protected void updateView() {
        ToolbarPanel gui = (ToolbarPanel) getGUI();
        ToolbarModel model = (ToolbarModel) getModel();
        ToolbarCtrl ctrl = (ToolbarCtrl) getController();

        // The panel is rebuilt from scratch: all buttons are removed and one is built per model
        // item, and items whose button is null are skipped.
        gui.removeAll();

        for (ToolbarItemI app : model) {
            JButton b = ctrl.buildButton(app);
            if (b != null) {
                gui.add(b);
            }
        }
        // Swing needs revalidate and repaint after the children of a shown container change.
        gui.revalidate();
        gui.repaint();
    }

    /**
     * return the tools source (application config manager).
     */
    AppConfigManager getToolSource() {
        return applicationMgr_;
    }

    /**
     * return the command selection dialog.
     */
    public SimpleDialog getCommandSelector() {
        return cmdSelectionDialog_;
    }

    /**
     * List of the available command builders
     */
    List<CommandBuilder> getCommandsList() {
        return commands_;
    }

    Chooser<CommandBuilder> getChooser() {
        return chooser_;
    }

    public ContextI getToolBarContext() {
        return context_;
    }

    /**
     * @return the shared mode (means shared between multiple windows).
     */
    boolean isSharedMode() {
        // Shared mode is kept in the model, not in the component.
        return ((ToolbarModel) getModel()).isSharedMode();
    }

    public void finishInit() {
        ((ToolbarCtrl) getController()).rebuildMenu();
    }

    public Status dump() {
        return ((ToolbarModel) getModel()).dump();

    }

    @Override
    public void dispose() {
        // Unregistering first stops the manager from calling update on a toolbar whose chooser and
        // dialog are being released.
        applicationMgr_.deleteObserver(this);

        chooser_.dispose();
        // Cleared after dispose, so any later use of the chooser or the dialog fails with
        // NullPointerException.
        chooser_ = null;

        cmdSelectionDialog_.dispose();
        cmdSelectionDialog_ = null;

        ((ToolbarPanel) getGUI()).removeAllComponents();
        super.dispose();
    }

}
