/*
 * Resolves the on-disk listing file of an Sds job and opens it with the default open command.
 * isApplicableTo and buildCommand both wrap the context selection in a PublicURISelection. The
 * builder is offered only when every public URI has the Sds scheme, and the command receives those
 * same public URIs. On execute, the command reads the job name and job ID from the database
 * properties of the first URI and derives a path under LISTS. If that file is absent, it tries
 * compressed copies under OLDLISTS, unpacks the one it finds with gunzip into a temporary file,
 * and opens that copy. A failed open is shown in an error dialog as well as returned as the
 * status.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.business.io.ResourceProperties;
import ru.telbeza.core.business.io.protocols.sds.SdsDataDescription;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.PublicURISelection;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.ResourcePropertiesI;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.planner.component.production.controller.DefaultOpenCommand;
import ru.telbeza.toolkit.tools.files.TempFileManager;
import ru.telbeza.utils.Translator;

/**
 * The Class OpenSDSListingCommandBuilder.
 *
 * Command to open SDS listing.
 */
public class OpenSDSListingCommandBuilder extends CommandBuilder {

    /**
     * Instantiates a new open SDS listing command builder.
     */
    public OpenSDSListingCommandBuilder() {
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public boolean isApplicableTo(ContextI context) {

        // The cast is unchecked. A missing or empty selection makes the builder unavailable before
        // any scheme is inspected.
        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);
        if ((selection == null) || (selection.getMultipleSelection().size() <= 0)) return false;

        // Schemes are checked on the public form of each URI, the same form buildCommand later
        // hands to the command.
        SelectionI<URI> publicSelection = new PublicURISelection(selection);

        Status st = isValid(publicSelection);

        return !st.hasFailed();
    }

    /**
     * Checks if is valid.
     *
     * @param uris the uris
     * @return the status
     */
    private Status isValid(SelectionI<URI> uris) {

        // Checks if all resources are of Sds

        for (URI uri : uris.getMultipleSelection()) {
            String scheme = uri.getScheme();
            // The comparison ignores case, so "sds" or "SDS" also pass. The first URI with any
            // other scheme ends the loop with an error status.
            if (scheme.compareToIgnoreCase("Sds") != 0) return Status.fromError("Selection is not a Sds");
        }

        return Status.fromSuccess();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandI buildCommand(ContextI context) {

        DataBoard dboard = context.getInput(DataBoard.class);

        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);
        // Null is returned for a missing or empty selection, matching the check in isApplicableTo.
        if ((selection == null) || (selection.getMultipleSelection().size() <= 0)) return null;

        SelectionI<URI> publicSelection = new PublicURISelection(selection);

        return new OpenSDSListingCommand(dboard, publicSelection.getMultipleSelection().toArray(new URI[0]));
    }

    /**
     * Initialises the command builder.
     */
    private void init() {
        setLabel(Translator.translate("OPEN_SDS_LISTING"));
        setDescription(Translator.translate("OPEN_SDS_LISTING"));
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
     */
    @Override
    public KeyStroke getKeyStroke() {
        // Bound to Ctrl+Shift+O.
        return KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK);
    }

    /**
     * The Class OpenSDSListingCommand.
     */
    private class OpenSDSListingCommand implements CommandI, ClipboardOwner {

        /** The uris to copy. */
        private URI[] urisToCopy_;

        /** The previous clipboard owner. */
        private Transferable previousClipboardOwner_;

        /** The board. */
        DataBoard board_;

        /**
         * Instantiates a new open SDS listing command.
         *
         * @param board the board
         * @param uris the uris
         */
        public OpenSDSListingCommand(DataBoard board, URI[] uris) {
            super();
            board_ = board;
            urisToCopy_ = uris;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.foundation.command.CommandI#execute()
         */
        @Override
        public Status execute() 
        {
            board_.getDataHolder().getSelection();
            // Only the first key of this array is used below, to look up the Sds data description.
            String[] propertiesArray = ResourceProperties.getPropertiesArray();

            ResourcePropertiesI resourceProperties = new ResourceProperties();
            // Only the first selected URI is consulted to find the database and its properties.
            // Any further URIs do not affect the listing path.
            DBConfig dbCfg = DataBaseManager.instance().getDBConfig(urisToCopy_[0]);
            DataBase db = DataBaseManager.instance().getAndCreateDataBase(dbCfg);

            ResourcePropertiesI rp = db.getResourceProperties (urisToCopy_[0]);

            if (rp != null)
            {
                // Copies every property the database returns into a fresh ResourceProperties. When
                // the database returns null, the copy stays empty.
                for (Map.Entry<String, Object> entry : rp.entrySet())
                {                       
                    resourceProperties.setResourceProperty(entry.getKey(), entry.getValue())                        ;
                }   
            }   

            // The value under the first property key is cast to SdsDataDescription, and the job
            // name and job ID are read from it as strings.
            SdsDataDescription  resourceProperty = (SdsDataDescription)resourceProperties.getResourceProperty(propertiesArray[0]);
            String jobName = (String)resourceProperty.getProperty("Job Name");                       
            String jobId = (String)resourceProperty.getProperty("Job ID");               
            // A four-character ID gets one leading zero, so "1234" becomes "01234". IDs of any
            // other length are kept as they are.
            if (jobId.length() == 4)
                jobId = "0" + jobId;

            String path = jobName;
            // Keeps the second colon-separated part, e.g. "h:/a/JOBS/x/y.job" gives
            // "/a/JOBS/x/y.job".
            if (path.contains(":"))
                path = jobName.split(":")[1];

            // Splits around "JOBS/", e.g. p1 "/a/" and p2 "x/y.job".
            String p1 = path.split("JOBS/")[0];
            String p2 = path.split("JOBS/")[1];

            // The listings of the jobs are in the project's LISTS folder itself; e.g.
            // "/a/JOBS/x/y.job" becomes "/a/LISTS/y.job".
            int ind = p2.indexOf('/');
            // When p2 holds a sub-folder, that sub-folder is dropped: p2 "x/y.job" becomes
            // "/y.job" and the path becomes "/a/LISTS/y.job".
            if (ind != -1)
            {
                p2 = p2.substring(ind, p2.length());                
                path = p1 + "LISTS" + p2;
            }
            else
            {
                // Without a sub-folder, e.g. "/a/JOBS/y.job", the path simply becomes
                // "/a/LISTS/y.job".
                path = path.replace("JOBS", "LISTS") ;                
            }

            // The job extension becomes the padded ID plus ".list", e.g. "/a/LISTS/y.01234.list".
            path = path.replace(".job", "." + jobId + ".list");

            File f = new File(path);
            // Fallbacks are tried in this order: OLDLISTS with ".gz", then with ".Z", then the
            // rebuilt path with ".gz", then with ".Z". The first file that exists is used.
            if (!f.exists())
            {                
                // E.g. "/a/OLDLISTS/y.01234.list.gz".
                path = path.replace("LISTS", "OLDLISTS");
                path = path + ".gz"; 

                f = new File(path);
                if (!f.exists())
                {
                    // Swaps the suffix, giving "/a/OLDLISTS/y.01234.list.Z".
                    path = path.replace(".gz", ".Z");
                }                

                f = new File(path);
                if (!f.exists())
                {
                    // Rebuilt straight from the job name, replacing every JOBS; any prefix before
                    // the first colon is dropped as above.
                    path = jobName.contains(":") ? jobName.split(":")[1] : jobName;
                    // Unlike the first attempt, this path keeps the sub-folder, e.g.
                    // "/a/OLDLISTS/x/y.01234.list.gz".
                    path = path.replace("JOBS", "OLDLISTS");
                    path = path.replace(".job", "." + jobId + ".list.gz");                    

                    f = new File(path);
                    if (!f.exists())
                    {
                        path = path.replace(".gz", ".Z");                    
                        f = new File(path);
                        if (!f.exists())
                        {
                            // Returned only when none of the four fallback files exists; nothing
                            // is opened in that case.
                            return Status.fromError(Translator.translate("FILE_NOT_EXIST"));
                        }
                    }
                }   
                // Every OLDLISTS match, whether ".gz" or ".Z", goes through gunzip. p2 (e.g.
                // "/y.job") is used to name the temporary copy.
                path = uncompressFile (path, p2);
            }   

            // A plain LISTS file found at the first check is opened directly, without any copy.
            List<String> paths = new ArrayList<String>();
            paths.add(path);            

            // The single resolved path is opened through the board's context.
            Status s = DefaultOpenCommand.defaultOpenCommand(board_.getDataBoardContext(), paths);

            if (s.hasFailed()) 
            {
                // The message box is built from the failed status, and the dialog title carries
                // the path that could not be opened.
                JOptionPane.showMessageDialog(
                        board_.getGUI(),
                        ComponentBuilder.buildMessageBox(s),
                        Translator.translate("FAILED_TO_OPEN")+ " "  + paths.get( 0),
                        JOptionPane.ERROR_MESSAGE );
            }
            return s;
        }


        /**
         * Decompresses fileName into a new temporary file and returns that file's absolute path.
         * suff loses its first character, so "/y.job" gives a file with prefix "List_" and suffix
         * "_y.job.list". On any exception the stack trace is printed and an empty string is
         * returned, which execute then passes on to the open command.
         */
        public String uncompressFile(String fileName, String suff)
        {
            try
            {

                File tmpFile = TempFileManager.createTempFile("List_", "_" + suff.substring(1) + ".list");

                // Runs "sh -c" with gunzip -c and redirects its output into the temporary file.
                ProcessExec pe = new ProcessExec();
                String[] cmd = new String[3];
                cmd[0] = "sh";
                cmd[1] = "-c";
                // single quotes inside the names are escaped for the shell
                cmd[2] = "gunzip -c" + " '" + fileName.replace("'", "'\\''") + "' " + "> '"
                        + tmpFile.getName().replace("'", "'\\''") + "'";

                // The working directory is the temporary file's parent, so the bare file name in
                // the redirect lands in that temporary file.
                pe.executeCommand(cmd, tmpFile.getParentFile(), true);

                return tmpFile.getAbsolutePath();
            }
            catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }


        @Override
        public boolean isUndoable() {
            return false;
        }

        /**
         * Puts the stored Transferable back on the system clipboard, registering this command as
         * owner so that lostOwnership is called when the contents are replaced.
         */
        @Override
        public Status undo() {
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(previousClipboardOwner_, this);
            return Status.DEFAULT_SUCCESS;
        }

        @Override
        public Object[] getInput() {
            // The whole URI array is returned as the single input element.
            return new Object[] { urisToCopy_ };
        }

        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            System.out.println("Clipboard contents replaced");
        }
    }
}
