/*
 * Edits which commands are linked to each file format, as a Swing component that shows a key list
 * and a command list. The constructor sets the model and context. createSubComponent then builds a
 * command chooser inside a selection dialog, whose Ok adds the picked command to the selected
 * association. update reacts to two named signal events by refilling either the command list or
 * the sorted key list. showComponentAsDialog wraps the panel in a dialog where Ok and Apply dump
 * the model and Cancel reloads it. Each of those three then sends FILE_ASSOCIATIONS_KEY through
 * the controller. dispose expects createSubComponent to have run, since it disposes the chooser
 * and the selection dialog it creates.
 */
package ru.telbeza.core.component.fileassociations;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ValueDecoratorI;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Component editing the associations between file formats and commands.
 *
 */
public class FileAssociations extends GUIComponent {


    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(FileAssociations.class);

    /**
     * key data of sending by controller action.
     */
    public static final String FILE_ASSOCIATIONS_KEY = "FILE_ASSOCIATIONS";

    /**
     * Name of the signal that connectModifiedAssociations subscribes listeners to, delivered as a
     * SignalEvent to their signalPerformed method.
     */
    public static final String MODIFICATIONS_ASSOCIATIONS_SIGNAL = "MODIFICATIONS_ASSOCIATIONS_SIGNAL";


    /**
     * Sub Component Dialog to select an application.
     */
    private SimpleDialog cmdSelectionDialog_;

    /**
     * Feature command list for file type.
     */
    private List<CommandBuilder> commands_;


    /**
     * Taken from the context's inputs in the constructor and only handed out through
     * getApplicationConfigMgr.
     */
    private AppConfigManager appConfigMgr_;

    /**
     * chooser command list.
     */
    private Chooser<CommandBuilder> chooser_;

    /**
     * {@link ContextI} for file associations.
     */
    private ContextI context_;

    /**
     * {@link SignalListener} for signal performed.
     */
    private SignalListener signalListener = new SignalListener() {

        // Shared by the Ok and Apply actions of the dialog from showComponentAsDialog, so both
        // write the model the same way.
        @Override
        public void signalPerformed(final SignalEvent ev) {

            final CommandAssociationConfig model =
                (CommandAssociationConfig) getModel();

            Status status = model.dump();

            if (status.hasFailed()) {

                // A failed dump is only logged; the FILE_ASSOCIATIONS_KEY send below still runs,
                // so listeners from connectOkSignalTo are notified either way.
                LOGGER.error(status.getShortMsg());

            }

            ((FileAssociationsCtrl) getController()).send(FILE_ASSOCIATIONS_KEY, null);

        }
    };


    /**
     * Contructor.
     *
     * @param parent parent {@link Container} must not be null.
     * @param config model of {@link CommandAssociationConfig} must not be null.
     * @param commands {@link List} of feature command {@link CommandBuilder}.
     * @param context {@link ContextI} object.
     */
    public FileAssociations(Container parent, CommandAssociationConfig config,
        List<CommandBuilder> commands, ContextI context) {

        super(parent, false);
        // createModel returns null, so the model passed here is the only one this component gets.
        setModel(config);
        this.commands_ = commands;
        // The context must supply an AppConfigManager as its first requested input, otherwise the
        // index or the cast fails here.
        appConfigMgr_ = (AppConfigManager) context.getInput(new Class[] {AppConfigManager.class})[0];
        context_ = context;

    }

    /**
     * @return {@link SimpleDialog} object.
     */
    public SimpleDialog getCommandSelector() {

        // Stays null until createSubComponent has built the dialog.
        return cmdSelectionDialog_;
    }

    /**
     * @return {@link AppConfigManager} object.
     */
    AppConfigManager getApplicationConfigMgr() {

        return appConfigMgr_;
    }

    /**
     * @return {@link List} of {@link CommandBuilder} object.
     */
    List<CommandBuilder> getCommandsList() {

        return commands_;
    }

    /**
     * @return {@link Chooser} of {@link CommandBuilder} object.
     */
    Chooser<CommandBuilder> getChooser() {

        return chooser_;
    }


    /**
     * The same context filters which commands the list shows (isApplicableTo) and is passed to
     * load when Cancel reloads the model.
     */
    public ContextI getFileAssociationsContext() {

        return context_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable o, Object arg) {

        // arg must be a SignalEvent; events with any other name than the two below are ignored.
        SignalEvent ev = (SignalEvent) arg;

        // A change in the commands of an association rebuilds the command list for the key
        // currently selected in the panel.
        if (ev.getName().equals("MODIF_APPLICATION")) {
            
            FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
            CommandAssociationConfig.AssociationKey asskey =
                (CommandAssociationConfig.AssociationKey) gui.getAssociationKeyList().getSelectedValue();

            // With no key selected, the command list keeps its current content.
            if (asskey == null) {
                return;
            }

            final List<CommandBuilder> listApp =
                ((CommandAssociationConfig) getModel()).getCommandListAssociation(asskey);

            final DefaultListModel listModel =
                (DefaultListModel) gui.getCommandList().getModel();
            listModel.clear();
            // Only commands applicable to the context are shown. For example, an association
            // holding three commands of which one is not applicable shows two entries.
            for (int i = 0; i < listApp.size(); i++) {
                if (listApp.get(i).isApplicableTo(getFileAssociationsContext())) {
                    listModel.addElement(listApp.get(i));
                }
            }
        } else if (ev.getName().equals("MODIF_ASSOCIATION")) {

            // The event content is the key to reselect after the rebuild; a null content falls
            // back to selecting the first entry.
            refreshFormatList((CommandAssociationConfig.AssociationKey) ev.getContent());
        }

    }

    /**
     * Connect a signal of ok action to a listener.
     *
     * @param listener {@link SignalListener} object.
     * @return {@link Connection} object.
     */
    public Connection connectOkSignalTo(SignalListener listener) {

        final Controller ctrl = (Controller) getController();

        // Returns null when no controller exists yet, instead of failing as
        // connectModifiedAssociations would on its direct cast.
        return (ctrl != null) ? ctrl.addConnection(listener,
            "signalPerformed", FILE_ASSOCIATIONS_KEY, SignalEvent.class) : null;

    }

    /**
     * Connect a signal of Modified associations action to a listener.
     *
     * @param listener {@link SignalListener} object.
     * @return {@link Connection} object.
     */
    public Connection connectModifiedAssociations(SignalListener listener) {

        return ((Controller) getController()).addConnection(listener,
            "signalPerformed", MODIFICATIONS_ASSOCIATIONS_SIGNAL, SignalEvent.class);

    }

    /**
     * Show component as dialog.
     */
    public void showComponentAsDialog() {

        Component pp = getParentContainer(getParentGUI());
        SimpleDialog dialog = new SimpleDialog((Container)pp, true, false);
        dialog.setTitle(Translator.translate("FORMAT_ASSOCIATIONS"));
        FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
        setVisible(true);
        dialog.setContent(gui);
        dialog.setVisibleActions("Ok", "Apply",
            "Cancel");

        // Ok and Apply both persist through dump. Cancel instead calls load with the stored
        // context, so the model is rebuilt from it before the same notification is sent.
        dialog.connectOkSignalTo(signalListener);
        dialog.connectApplySignalTo(signalListener);
        dialog.connectCancelSignalTo(new SignalListener() {

            @Override
            public void signalPerformed(final SignalEvent ev) {

                final CommandAssociationConfig model =
                    (CommandAssociationConfig) getModel();

                Status status = model.load(context_);

                if (status.hasFailed()) {

                    LOGGER.error(status.getShortMsg());

                }
                ((FileAssociationsCtrl) getController()).send(FILE_ASSOCIATIONS_KEY, null);
            }

        });

        // The size is fixed at 800 by 500 before the dialog is shown.
        dialog.getGUI().setSize(800, 500);
        dialog.setVisible(true);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ControllerI createDefaultController() {

        return new FileAssociationsCtrl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component createSource(Object parent) {

        return new FileAssociationsPanel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createSubComponent() {

        // Adapts CommandBuilder to the chooser. The category is the command class, the name is the
        // label and the info line is the description, with no configuration. The icon is the
        // command image scaled smoothly to 24 by 24, or null when there is no image.
        ValueDecoratorI<CommandBuilder> decorator = new ValueDecoratorI<CommandBuilder>() {

            public String getCategory(CommandBuilder value) {

                return value.getCommandClass();
            }

            public ConfigI getConfiguration(CommandBuilder value) {

                return null;
            }

            public Icon getIcon(CommandBuilder value) {

                Image img = value.getImage();
                return img == null ? null : new ImageIcon(img.getScaledInstance(24, 24, Image.SCALE_SMOOTH));
            }

            public String getInfoLine(CommandBuilder value) {

                return value.getDescription();
            }

            public String getName(CommandBuilder value) {

                return value.getLabel();
            }

            public void setSortProperty(final SortableProperty sortProp) {

                // Sorting goes through a static call on CommandBuilder rather than through the
                // instance being shown.
                CommandBuilder.setSortProperty(sortProp);
            }
        };

        // The chooser offers every command from the list given to the constructor, not only those
        // applicable to the context.
        chooser_ = new Chooser<CommandBuilder>(commands_, decorator, getGUI().getParent(), true);

        chooser_.setVisible(true);
        

        // Built once here and reused each time getCommandSelector is used to pick a command.
        cmdSelectionDialog_ =
            new SimpleDialog(getParentContainer(getParentGUI()),
                true, true);

        cmdSelectionDialog_.setContent(chooser_.getGUI());
        cmdSelectionDialog_.setVisibleActions("Ok",
            "Cancel");


        cmdSelectionDialog_.connectOkSignalTo(new SignalListener() {

            public void signalPerformed(final SignalEvent ev) {

                // A command picked in the chooser is added to the association selected in the key
                // list; with nothing picked the model is left unchanged.
                final CommandBuilder cmd = chooser_.getSelectedItem();

                if (cmd != null) {

                    final FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
                    final CommandAssociationConfig.AssociationKey assKey =
                        (CommandAssociationConfig.AssociationKey) gui.getAssociationKeyList().getSelectedValue();

                    ((CommandAssociationConfig) getModel()).addApplicationInThisAssociation(
                        assKey, cmd);
                }

                // The search is reset on both Ok and Cancel, so the chooser opens next time
                // without the previous filter.
                chooser_.resetSearch();
            }
        });

        cmdSelectionDialog_.connectCancelSignalTo(new SignalListener() {

            public void signalPerformed(final SignalEvent ev) {

                chooser_.resetSearch();

            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateView() {

        // A full refresh always passes null, so the first key ends up selected.
        refreshFormatList(null);
    }

    /**
     * Refresh the list format.
     *
     * @param ass The first selected object (can be null).
     */
    private void refreshFormatList(CommandAssociationConfig.AssociationKey ass) {

        final Set<CommandAssociationConfig.AssociationKey> set =
            ((CommandAssociationConfig) getModel()).getFormatAssociation();

        FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
        final JList formatList = gui.getAssociationKeyList();

        final DefaultListModel model = (DefaultListModel) formatList.getModel();
        model.clear();

        final List<CommandAssociationConfig.AssociationKey> asso =
            new ArrayList<CommandAssociationConfig.AssociationKey>(set);
        // Sorting by the natural order of AssociationKey keeps the displayed order stable whatever
        // order the set returns.
        Collections.sort(asso);

        final Iterator<CommandAssociationConfig.AssociationKey> it = asso.iterator();
        while (it.hasNext()) {
            model.addElement(it.next());
        }

        // With no key to restore, index 0 is selected; otherwise the given key is selected and
        // scrolled into view.
        if (ass == null) {
            formatList.setSelectedIndex(0);
        } else {
            formatList.setSelectedValue(ass, true);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ModelI createModel() {

        // The model is supplied by setModel in the constructor instead.
        return null;
    }

    
    @Override
    public void dispose() {

        // The chooser and the selection dialog are released and cleared before the base class
        // disposes the rest, so createSubComponent must have run before this.
        chooser_.dispose();
        chooser_ = null;
        cmdSelectionDialog_.dispose();
        cmdSelectionDialog_ = null;

        super.dispose();
    }
}
