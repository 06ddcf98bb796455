/*
 * Exports the selected items of a flow chart folder into one zip archive and can then scramble
 * that archive into an .am26 or .am25 variant. The builder offers the command only inside a
 * non-project folder that has a selected element. Running the command opens a file chooser on the
 * calling thread, then starts a background thread that writes the archive. That thread writes the
 * flow image, the selected process files, the box attachments, the tables, the parameter box and a
 * sequence.xml structure into the archive, in that order. It updates a shared ProgressTracker
 * throughout and checks it for cancellation between steps.
 */
package ru.telbeza.planner.component.flow.command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.aspro.AsproExporter;
import ru.telbeza.core.foundation.io.aspro.CommonExporter;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.util.AsproTableExport;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.parameter.controller.ParameterController;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * Class to export selection items into a '.gdk' or '.am26' file
 */
public class ExportSelectionCommandBuilder extends CommandBuilder {
    /**
     * Static logger shared by every command instance; it receives the table and parameter export
     * failures, missing source file warnings and the general export failure.
     */
    private static final Logger LOGGER = Logger.getLogger(ExportSequenceCommandBuilder.class);

    @Override
    public CommandI buildCommand(ContextI context) {
        // Each call returns a fresh command bound to the given context; the command keeps no state
        // between runs.
        return new ExportSelectionCommand(context);
    }

    @Override
    public KeyStroke getKeyStroke() {
        // No keyboard shortcut is bound, so the command is only reached from the context where it
        // is offered.
        return null;
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        // Resolves the flow controller through the same context chain that exportSequence uses
        // later, so both agree on which folder is current.
        final GDContext ctx = context.getInput(GDContext.class);
        final FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
        final FlowComponent flowComponent = accessor.getFlowComponent();
        final FlowChartController ctrl = (FlowChartController) flowComponent.getController();
        final Node containerNode = ctrl.getContainerNode();
        // The command is hidden when the flow shows the project node itself; only a sub-folder can
        // be exported as a selection.
        if (containerNode.getType().equals("project")) {
            return false;
        }
        Node selectedElement = ctrl.getSelectedElement();
        // A null selected element hides the command entirely; the later check on an empty
        // selection set covers a selection that is empty at run time.
        if (selectedElement == null) {
            return false;
        }

        return true;
    }

    /**
     * Command that owns the export flow: execute shows the chooser, and performExport does the
     * writing on a worker thread.
     */
    private static class ExportSelectionCommand implements CommandI {

        /**
         * Holds the GDContext taken from the builder's context; every later lookup of GDContext,
         * FlowChartAccessorI, DataModelManager and ServiceManager goes through it.
         */
        private ContextI context_;

        public ExportSelectionCommand(ContextI context) {
            // Only the GDContext is kept, because the field's type is ContextI and the later
            // lookups are made against it.
            GDContext ctx = context.getInput(GDContext.class);
            this.context_ = ctx;
        }

        @Override
        public Status execute() {
            // exportSequence returns as soon as the worker thread starts, so the success status
            // only means the export was launched; the real outcome is reported by dialogs and
            // exceptions on the worker thread.
            exportSequence();
            return Status.fromSuccess();
        }

        @Override
        public boolean isUndoable() {
            // The export writes an external file, so there is nothing to roll back and undo is
            // never offered.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }

        @Override
        public Object[] getInput() {
            return null;
        }

        @Override
        public Object getOutput() {
            return null;
        }

        protected void exportSequence() {
            final GDContext ctx = context_.getInput(GDContext.class);
            final FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
            final FlowComponent flowComponent = accessor.getFlowComponent();
            final FlowChartController ctrl = (FlowChartController) flowComponent.getController();
            final Node containerNode = ctrl.getContainerNode();
            // Folder path of the current container node; it becomes the directory the chooser
            // opens in.
            String path = ctx.getPathManager().getProjectPath(containerNode);

            final ProjectData pdata = (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
            // Project-level path; it is passed to the chooser together with the project name.
            String path2 = ctx.getPathManager().getProjectPath(pdata.getProject());

            PVRFileChooser chooser = new PVRFileChooser(path2, pdata.getProject().getName());
            chooser.setApproveButtonText(Translator.translate("EXPORT"));
            chooser.setCurrentDirectory(new File(path));
            chooser.addChoosableFileFilter(new PVRFileChooser.SimpleFileFilter(".gdk", Translator.translate("GDK_FILES")));
            // Both filters are registered; .am26 is set last as the active filter, so it is the
            // default format.
            chooser.setFileFilter(new PVRFileChooser.SimpleFileFilter(".am26", Translator.translate("AM26_FILES")));
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // The suggested file name is the folder name with .am26, matching the default filter.
            chooser.setSelectedFile(new File(containerNode.getName() + ".am26"));

            int returnState = chooser.showOpenDialog(flowComponent.getGUI());
            File file = chooser.getSelectedFile();
            if (returnState == JFileChooser.APPROVE_OPTION && file != null) {
                // The extension is chosen from the active filter's description. With the GDK
                // filter, the name "run" becomes "run.gdk"; with the AM26 filter it becomes
                // "run.am26". Under any other filter the name is kept as typed, which later
                // decides whether any encoding happens.
                if (chooser.getFileFilter().getDescription().contains("GDK")) {
                    if (!file.getAbsolutePath().endsWith(".gdk")) {
                        file = new File(file.getAbsolutePath() + ".gdk");
                    }
                } else if (chooser.getFileFilter().getDescription().contains("AM26")) {
                    if (!file.getAbsolutePath().endsWith(".am26")) {
                        file = new File(file.getAbsolutePath() + ".am26");
                    }
                }
                // One tracker is shared by the task monitor dialog and the worker; the worker
                // writes progress into it and polls it for cancellation.
                ProgressTracker tracker = new ProgressTracker(Translator.translate("EXPORTING"));
                final SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(flowComponent.getGUI(), Translator.translate("EXPORTING"), tracker);
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and file may have been reassigned above.
                final File destFile = file;
                Runnable backgroundTask = taskMonitor.wrapTask(new Runnable() {
                    @Override
                    public void run() {
                        performExport(flowComponent, destFile, tracker);

                    }
                });
                // The export runs off the calling thread so the monitor dialog stays responsive;
                // this method does not wait for it.
                new Thread(backgroundTask, "FlowChartExport").start();
            }
        }

        /**
         * Builds the archive at file. Entries are named by node id, plus flow.jpg, <id>.aspro and
         * sequence.xml. On cancel, the stream is closed and the partial file is deleted. Failures
         * are logged and rethrown as RuntimeException with a translated prefix.
         */
        private void performExport(final FlowComponent flowComponent, File file, ProgressTracker tracker) {
            FlowChartController ctrl = (FlowChartController) flowComponent.getController();
            final FlowChartAccessorI accessor = context_.getInput(FlowChartAccessorI.class);
            final ProjectModel model = accessor.getProjectModel();
            final Node containerNode = ctrl.getContainerNode();
            final ProjectData pdata = (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
            final List<Link> links = pdata.getLinks(containerNode);
            final List<Node> models = pdata.getFilesInProcess(containerNode);
            final List<Node> tables = pdata.getTables(containerNode);
            final List<Node> parameters = pdata.getParameters(containerNode);
            // Box children are filtered out of the folder's kids by their type property; kids
            // itself is fetched separately and is also the basis of the progress total.
            final List<Node> boxList = DataUtilities.getDataList(pdata.getKidNodes(containerNode), "type", "box");
            final List<Node> kids = pdata.getKidNodes(containerNode);
            final GDContext gdContext = context_.getInput(GDContext.class);
            // The selection list is extended in place with the tables associated with each
            // selected file node. For example, selecting a file that has two associated tables
            // adds those two table nodes, so they count as selected for the checks below.
            List<Node> resultChoice = model.getSelections();
            List<Node> choice = new ArrayList<Node>();
            for(int i = 0; i < resultChoice.size(); i++) {
                Node node = resultChoice.get(i);
                if(node.getType().equals("file")) {
                    choice.addAll(pdata.getAssociatedTableNodesForFile(resultChoice.get(i)));
                }
            }
            // From here choice holds only the table nodes added through selected files. The table
            // export step tests choice, not resultChoice, so a table is written only when a
            // selected file is associated with it.
            resultChoice.addAll(choice);

            // verify there is a selection
            if (resultChoice.size() == 0) {
                // With nothing selected, the progress is closed at 100 and an error dialog is
                // shown, and no archive file is created.
                tracker.setProgress(Translator.translate("DONE"), 100);
                JOptionPane.showMessageDialog(null, Translator.translate("NO_SELECTED_DATA") + "\n " + Translator.translate("OPERATION_HAS_FAILED"));
                return;
            }

            try {
                final ZipOutputStream zipstream = new ZipOutputStream(new FileOutputStream(file));
                DataServiceI dataservice = (DataServiceI) context_.getInput(ServiceManager.class).get("DATA");

                // export the flow
                zipstream.putNextEntry(new ZipEntry("flow.jpg"));
                // The flow chart image is written into the flow.jpg entry opened just above, and
                // it is always the first entry.
                flowComponent.getFlowChartComponent().export(zipstream);
                // Progress denominator: one step per folder child plus the image. For example, 9
                // kids give 10, so the third process file reports 100 * 3 / 10 = 30.
                int elementCount = kids.size() + 1; // add 1 for the export of the graphic representation

                // files of the process
                int modelCount = models.size();
                if (tracker.isCanceled()) {
                    zipstream.close();
                    file.delete();
                    return;
                }

                // Every process file of the folder is walked, but only those in the selection are
                // written; the loop condition stops early once cancel is requested.
                for (int i = 0; i < modelCount && !tracker.isCanceled(); i++) {
                    Node n = models.get(i);
                    if (resultChoice.contains(n)) {
                        tracker.setProgress(Translator.translate("EXPORTING_FILE") + ": " + n.getName(), 100 * (i + 1) / elementCount);
                        String path = pdata.getPropertyValue(n, "path");
                        if (path != null && !path.isEmpty()) {
                            // Each file goes into an entry named by its node id. A node with an
                            // empty or missing path property gets no entry at all.
                            exportFile(zipstream, Integer.toString(n.getId()), path);
                        }
                        if (tracker.isCanceled()) {
                            zipstream.close();
                            file.delete();
                            return;
                        }
                    }
                }

                // attached files of box
                int count = 0;
                // Box attachments are resolved relative to the folder path. A box whose attached
                // file property is empty or missing is skipped, and its progress is not updated.
                for (int i = 0; i < boxList.size() && !tracker.isCanceled(); i++) {
                    Node n = boxList.get(i);
                    if (resultChoice.contains(n)) {
                        String projectPath = gdContext.getPathManager().getProjectPath(containerNode);
                        String name = pdata.getPropertyValue(n, "attached file");
                        String path = projectPath + File.separatorChar + name;
                        if (name != null && !name.isEmpty()) {
                            tracker.setProgress(Translator.translate("EXPORTING_ATTACHED_FILES_OF_BOXES") +
                                    ": " + n.getName(), 100 * (i + 1 + modelCount) / elementCount);
                            count++;
                            exportFile(zipstream, Integer.toString(n.getId()), path);
                        }
                        if (tracker.isCanceled()) {
                            zipstream.close();
                            file.delete();
                            return;
                        }
                    }
                }

                // export tables
                final PrintWriter pw = new PrintWriter(zipstream);
                // All table text is written through one PrintWriter that wraps the zip stream. It
                // must be flushed after each table so its buffered text lands in the current entry
                // before the next putNextEntry.
                int size = tables.size();
                for (int i = 0; i < size && !tracker.isCanceled(); i++) {
                    Node n = tables.get(i);
                    if (choice.contains(n)) {
                        tracker.setProgress(Translator.translate("EXPORTING_TABLE") + ": " + n.getName(), 100 * (i + 1 + modelCount) / elementCount);
                        // Each table gets an entry named by its node id; its content is produced
                        // by AsproExporter from the profiles and registers loaded for the table
                        // identifier.
                        zipstream.putNextEntry(new ZipEntry(Integer.toString(n.getId())));
                        AsproTable table = new AsproTable();
                        final String idDatabase = pdata.getPropertyValue(n, "id_oracle");
                        // The id_oracle property must hold an integer; a missing or non-numeric
                        // value throws here and ends the export through the outer catch.
                        table.setIdent_table(Integer.parseInt(idDatabase));
                        AsproModel asproModel = new AsproModel(gdContext, n);
                        List<Profil> profiles = dataservice.loadKids(table, Profil.class, "ident_profile");
                        List<Register> registers = dataservice.loadKids(table, Register.class, "ident_register");
                        DataTransfer dataTransfert = AsproTableExport.buildExportDataFromAspro("", null, asproModel, profiles, registers);
                        AsproExporter exporter = new AsproExporter(dataTransfert);
                        Status status = exporter.doExport(tracker, pw);
                        // A failed table export closes the writer and the stream and aborts. The
                        // partial file is not deleted on this path, unlike the cancel paths.
                        if (status.hasFailed()) {
                            LOGGER.error("Cannot export the table into the .gdk: " + n.getName() + "\n" + status.getShortMsg());
                            pw.close();
                            zipstream.close();

                            throw new RuntimeException(Translator.translate("EXPORT_HAS_FAILED") + status.getShortMsg());
                        }
                        pw.flush();
                        zipstream.flush();
                        // The AsproModel is closed only after its data has been written and
                        // flushed; on the failure path just above it is not closed.
                        asproModel.close();
                        if (tracker.isCanceled()) {
                            zipstream.close();
                            file.delete();
                            return;
                        }
                    }
                }

                // export parameters
                if (parameters != null && parameters.size() > 0) {
                    // A folder may hold at most one parameter box; two or more abort the whole
                    // export, even if none of them is selected.
                    if (parameters.size() != 1) {
                        String message = "There is more than one paramater box in the Folder '" + containerNode.getName() + ":" +
                                containerNode.getId() + "'. Cannot export the Folder.";
                        LOGGER.error(message);
                        pw.close();
                        zipstream.close();

                        throw new RuntimeException(Translator.translate("EXPORT_HAS_FAILED") + message);
                    }
                    Node parameter = parameters.get(0);
                    if (resultChoice.contains(parameter)) {
                        ParameterModel paramModel = new ParameterModel(gdContext, parameter);
                        tracker.setProgress(Translator.translate("EXPORTING_PARAMETER") + ": " + parameter.getName(),
                                100 * (1 + modelCount + size) / elementCount);
                        // The parameter entry name is its node id with the .aspro suffix, which
                        // sets it apart from the table entries named by the bare id.
                        zipstream.putNextEntry(new ZipEntry(Integer.toString(parameter.getId()) + ".aspro"));
                        // The parameter data is exported with the .aspro format through
                        // CommonExporter, using the same shared writer as the tables.
                        DataTransfer dataTransfert = ParameterController.buildExportData(paramModel, ".aspro","");
                        CommonExporter commonExporter = new CommonExporter(dataTransfert);
                        Status status = commonExporter.doExport(tracker, pw);
                        if (status.hasFailed()) {
                            LOGGER.error("Cannot export the parameter into the .gdk: " + parameter.getName() + "\n" + status.getShortMsg());
                            pw.close();
                            zipstream.close();

                            throw new RuntimeException(Translator.translate("EXPORT_HAS_FAILED") + status.getShortMsg());
                        }
                        pw.flush();
                        zipstream.flush();
                        paramModel.close();
                    }
                }
                if (tracker.isCanceled()) {
                    zipstream.close();
                    file.delete();
                    return;
                }

                // create the sequence xml
                tracker.setProgress(Translator.translate("EXPORTING_SEQUENCE_STRUCTURE"), 100 * (elementCount - 1) / elementCount);
                // sequence.xml is written last, so its content follows every data entry in the
                // archive.
                zipstream.putNextEntry(new ZipEntry("sequence.xml"));
                // Maps a profile table's id_oracle value to its node id; it is filled while the
                // table elements are written and read again when the table associations are built.
                Map<String, Integer> tableMap = new HashMap<String, Integer>();

                // the main sequence element
                Element xmlSequence = new Element("sequence");

                // other nodes
                for (Node kid : kids) {
                    // only export selected items
                    if (!resultChoice.contains(kid)) {
                        // Unselected kids are left out of sequence.xml, so the structure lists
                        // only the items whose data was exported.
                        continue;
                    }
                    String type = kid.getType();
                    if (type.equals("file")) {
                        String path = pdata.getPropertyValue(kid, "path");
                        Element e = addElement(xmlSequence, type, pdata, kid, "comments", "x", "y", "width", "height", "color", "command");
                        // Only the last segment after '/' is kept. For example, "data/run/a.txt"
                        // becomes "a.txt"; with no '/', lastIndexOf gives -1, so the whole path is
                        // kept.
                        e.setAttribute("path", path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
                    } else if (type.equals("balloon") || kid.getType().equals("parameter")) {
                        addElement(xmlSequence, type, pdata, kid, "comments", "x", "y", "width", "height", "color");
                    } else if (type.equals("box")) {
                        Element e = addElement(xmlSequence, type, pdata, kid, "comments", "x", "y", "width", "height", "color");
                        e.setAttribute("attached_file", pdata.getPropertyValue(kid, "attached file"));
                    } else if (type.equals("table")) {
                        // Only tables with the profiles subtype and a non-empty id_oracle value
                        // appear in the XML; other tables are still present as entries in the
                        // archive but are not described.
                        String subtype = pdata.getPropertyValue(kid, "subtype");
                        if ("profiles".equals(subtype)) {
                            final String idDatabase = pdata.getPropertyValue(kid, "id_oracle");
                            if (idDatabase != null && !idDatabase.isEmpty()) {
                                tableMap.put(idDatabase, kid.getId());
                                addElement(xmlSequence, type, pdata, kid, "comments");
                            }
                        }
                    }
                }

                // Every link of the folder is written, whether or not its end nodes were selected.
                if (links != null) {
                    for (Link link : links) {
                        Element xmlLink = new Element("link");
                        xmlLink.setAttribute("from", String.valueOf(link.getFromId()));
                        xmlLink.setAttribute("to", String.valueOf(link.getToId()));
                        xmlLink.setAttribute("type", link.getType());
                        xmlSequence.addContent(xmlLink);
                    }
                }
                // table association
                for (Node n : models) {
                    // only export selected items
                    if (!resultChoice.contains(n)) {
                        continue;
                    }

                    // An association is emitted only when the file is selected and its table
                    // identifier was recorded in tableMap; identifiers of tables not listed above
                    // are dropped.
                    for (Integer idtable : pdata.getIdentTableAssociationsForFile(n, false)) {
                        Integer id = tableMap.get(String.valueOf(idtable));
                        if (id != null) {
                            final Element xmlLink = new Element("tableassociation");
                            xmlLink.setAttribute("tableid", String.valueOf(id));
                            xmlLink.setAttribute("modelid", String.valueOf(n.getId()));
                            xmlSequence.addContent(xmlLink);
                        }
                    }
                }
                final Document doc = new Document(xmlSequence);

                // Pretty format with a fixed "\n" separator makes the XML layout the same on every
                // platform.
                final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setLineSeparator("\n"));
                outputter.output(doc, pw);
                pw.flush();
                zipstream.flush();
                // The zip must be fully closed before encoding, because the encoders reread the
                // finished file from disk.
                zipstream.close();
                // The suffix picks the encoding; a .gdk archive, or any other name, stays a plain
                // zip.
                if (file.getAbsolutePath().endsWith("am25")) {
                    encodeZipToAm25(file);
                } else if (file.getAbsolutePath().endsWith("am26")) {
                    encodeZipToAm26(file);
                }

            } catch (Exception ex) {
                LOGGER.error("Failed to export sequence", ex);
                // Exceptions without a message fall back to the class name, so the rethrown text
                // is never null.
                String message = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
                throw new RuntimeException(Translator.translate("EXPORT_HAS_FAILED") + message);
            }
            tracker.setProgress(Translator.translate("DONE"), 100);
            // The success dialog is posted to the Swing event thread because this code runs on the
            // worker thread.
            SwingUtil.invokeLaterInEDT(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(flowComponent.getGUI(), Translator.translate("EXPORT_HAS_SUCCESSFULLY_COMPLETED"));
                }
            });
        }


        /**
         * Adds a child element named after the node type to xmlSequence. It always sets name and
         * id, then one attribute per requested property, with a missing value written as an empty
         * string so every attribute is present.
         */
        private Element addElement(Element xmlSequence, String type, ProjectData pdata, Node node, String... properties) {
            Element xmlElement = new Element(type);
            xmlElement.setAttribute("name", node.getName());
            xmlElement.setAttribute("id", String.valueOf(node.getId()));
            for (String pty : properties) {
                String propertyValue = pdata.getPropertyValue(node, pty);
                if (propertyValue == null) {
                    propertyValue = "";
                }
                xmlElement.setAttribute(pty, propertyValue);
            }
            xmlSequence.addContent(xmlElement);
            return xmlElement;
        }

        /**
         * Rewrites the whole file with every byte inverted through a temporary file. For example,
         * the byte 0x41 is written as 0xBE, because write keeps only the low 8 bits of ~b.
         */
        public void encodeZipToAm25(File file) {
            try {
                File newTempFile = File.createTempFile("enc", "enc");
                FileInputStream input = new FileInputStream(file);
                FileOutputStream out = new FileOutputStream(newTempFile);
                for (int b = input.read(); b >= 0; b = input.read()) {
                    int inv = ~b;
                    out.write(inv);
                }
                Path oldPath = file.getAbsoluteFile().toPath();
                input.close();
                out.close();
                // The original is deleted before the copy, because Files.copy without a replace
                // option fails when the target already exists.
                file.delete();
                Files.copy(newTempFile.getAbsoluteFile().toPath(), oldPath);
                newTempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        /**
         * Inverts only the leading bytes and copies the rest unchanged through a temporary file,
         * then moves the result back over the original path.
         */
        public File encodeZipToAm26(File file) {
            try {
                File newTempFile = File.createTempFile("enc", "enc");
                FileInputStream input = new FileInputStream(file);
                FileOutputStream out = new FileOutputStream(newTempFile);
                int count = 0;
                for (int b = input.read(); b >= 0; b = input.read()) {
                    int inv = ~b;
                    out.write(inv);
                    // The counter is incremented before the test, so the loop breaks after the
                    // 1001st byte; a file shorter than that is inverted completely and then ends
                    // at the read loop below.
                    if (++count > 1000) {
                        // only encode the first bytes
                        break;
                    }
                }
                byte[] content = new byte[1024 * 100];
                int b = 0;
                while (b >= 0) {
                    // Each read asks for at most 10240 bytes into the larger buffer; the loop ends
                    // when read returns -1 at end of file.
                    b = input.read(content, 0, 1024 * 10);
                    if (b >= 0) {
                        out.write(content, 0, b);
                    }
                    ++count;
                }
                Path oldPath = file.getAbsoluteFile().toPath();
                input.close();
                out.close();
                file.delete();
                // Same delete-then-copy order as the .am25 encoder, for the same reason.
                Files.copy(newTempFile.getAbsoluteFile().toPath(), oldPath);
                newTempFile.delete();
                // The result is always null; callers rely only on the file being replaced in
                // place.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        /**
         * Creates an entry named name and copies the file at path into it byte by byte.
         */
        private void exportFile(ZipOutputStream zipstream, String name, String path)
                throws Exception {
            // The entry is opened before the existence check, so a missing file still leaves an
            // empty entry in the archive.
            zipstream.putNextEntry(new ZipEntry(name));

            File f = new File(path);
            // A missing source file only logs a warning; the export goes on, and sequence.xml
            // still references the node.
            if (!f.exists()) {
                String message = "File '" + path + "' does not exist and cannot be exported to the archive";
                LOGGER.warn(message);
            } else {
                FileInputStream input = new FileInputStream(new File(path));
                for (int b = input.read(); b >= 0; b = input.read()) {
                    zipstream.write(b);
                }
                input.close();
                zipstream.flush();
            }
        }
    }
}
