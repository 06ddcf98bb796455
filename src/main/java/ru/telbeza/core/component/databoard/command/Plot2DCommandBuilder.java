/*
 * Opens a Swing frame that plots the selected resources: one plot component for a single URI and a
 * combined component for several. The builder is offered only when the board's data source uses a
 * DBConfig whose database protocol is named Xps or Ddam, and that protocol's resource handler can
 * import the first selected URI. buildCommand itself checks nothing and always returns a command;
 * a null selection becomes an error status only when the command executes. Each URI is converted
 * to its public form just before it is given to a plot.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.sampleplot2d.CombinedSamplePlot2DComponent;
import ru.telbeza.core.component.sampleplot2d.SamplePlot2DComponent;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * The class Plot2DCommandBuilder.
 * 
 * Builds a command allowing the user to display a 2D plot for a set of
 * resources.
 * 
 * This component needs a data board to extract from
 */
public class Plot2DCommandBuilder extends CommandBuilder {

    /** The Constant LOGGER. */
    private final static Logger LOGGER = Logger.getLogger(Plot2DCommandBuilder.class);

    /** The available protocols. */ 
    private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList("Xps", "Ddam");

    /**
     * Instantiates a new plot2 d command builder.
     */
    public Plot2DCommandBuilder() {
        init();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru
     * .telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandI buildCommand(ContextI context) {

        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);

        URI[] uris = null;
        if (selection != null) {
            uris = selection.getMultipleSelection().toArray(new URI[0]);
        }

        // A command is built even when uris is null; execute handles that case.
        return new Plot2DCommand(uris);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
     */
    @Override
    public KeyStroke getKeyStroke() {
        // No keyboard shortcut is offered.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo
     * (ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public boolean isApplicableTo(ContextI context) {

        DataBoard dboard = context.getInput(DataBoard.class);
        if (dboard == null) {
            return false;
        }

        // Applicability is decided from the board's data source configuration, not from the scheme
        // of the selected URIs.
        ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();

        // protocol

        if (cfg instanceof DBConfig) {
            DataBase db = DataBaseManager.instance().getDataBase((DBConfig)cfg);
            IOProtocol protocol = db.getProtocol();
            String name = protocol.getName();

            if (AVAILABLE_PROTOCOLS.contains(name)) {
                try {
                    // The handler is looked up for the database protocol and then initialised with
                    // the first selected URI.
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
                    // check that the first selected resource can be imported
                    SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);
                    if (selection == null || selection.getMultipleSelection().isEmpty()) {
                        return false;
                    }
                    List<URI> uris = selection.getMultipleSelection();

                    h.init(uris.get(0));
                    // Only the first URI is tested for import; the remaining URIs are not checked.
                    if (h.canImportResource()) {
                        return true;
                    }

                    LOGGER.info("Cannot import resource: ResourceHandlerI.canImportResource() return false");
                    return false;
                } catch (IOException e) {
                }
            }
        }

        // Reached when the config is not a DBConfig, the protocol is not listed, or the handler
        // throws an IOException, which is caught and ignored.
        return false;
    }

    /**
     * Initialises the command builder.
     */
    private void init() {
        setLabel(Translator.translate("PLOT_2D_ATTRIBUTES"));
        setImage(ImageIconService.getGaiaIcon("plot2D-32.png").getImage());
        setDescription(Translator.translate("PLOT_2D_OF_ATTRIBUTES"));
        setCommandClass("Office"); // put it to the group "Office" in the menu
    }

    /**
     * Plot2DCommand
     */
    private static class Plot2DCommand implements CommandI {

        /**
         * Stays null when the context had no selection; execute checks for this.
         */
        URI[] urisToPlot = null;

        /**
         * Constructor
         * 
         * @param uris
         *            uris to handle for plot
         */
        public Plot2DCommand(URI[] uris) {
            this.urisToPlot = uris;
        }

        /**
         * Executes the command.
         * 
         * @return the object's status
         */
        @Override
        public Status execute() {

            // The icon is loaded on each execution and used for the frame in both branches.
            Image icon = ImageIconService.getGaiaIcon("plot2D-32.png").getImage();

            if (urisToPlot == null) {
                return Status.fromError(Translator.translate("NO_SELECTION"));
            } else if (urisToPlot.length == 1) {
                URI theURI = IOBuilder.instance().getPublicURI(urisToPlot[0]);
                // The frame is declared final so that the anonymous window listener can dispose it
                // when it is closed.
                final JFrame f = new JFrame();
                final SamplePlot2DComponent plot2D = new SamplePlot2DComponent(f);
                plot2D.setVisible(true);
                f.getContentPane().add(plot2D.getGUI());
                f.setBounds(100, 40, 800, 600);
                f.setIconImage(icon); // set the icon image.
                f.setVisible(true);
                f.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        f.dispose();
                    }
                });
                // The data URI is set only after the frame is already visible.
                plot2D.setDataURI(theURI);
                f.setTitle(Translator.translate("SAMPLE_PLOT_2D") + " : " + theURI);
                f.pack();
            } else {
                final JFrame f = new JFrame();
                final CombinedSamplePlot2DComponent plot2D = new CombinedSamplePlot2DComponent(
                        f);
                plot2D.setVisible(true);
                f.getContentPane().add(plot2D.getGUI());
                f.setBounds(100, 40, 800, 600);
                f.setIconImage(icon); // set the icon image.
                f.setVisible(true);
                f.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        f.dispose();
                    }
                });

                // compute public uris
                URI[] publicUris = new URI[urisToPlot.length];
                for (int i = 0; i < urisToPlot.length; i++) {
                    publicUris[i] = IOBuilder.instance().getPublicURI(urisToPlot[i]);
                }
                plot2D.setDataURIs(publicUris);

                f.setTitle(Translator.translate("COMBINED_SAMPLE_PLOT2D"));
            }

            // Success is returned once the frame is built; the command keeps no reference to the
            // frame.
            return Status.fromSuccess();
        }

        /**
         * Gets the input objects.
         * 
         * @return the input objects
         */
        @Override
        public Object[] getInput() {
            // The command exposes no inputs or outputs and cannot be undone; undo returns null.
            return null;
        }

        /**
         * Gets the output object.
         * 
         * @return the output object
         */
        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public boolean isUndoable() {
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
    }
}
