/*
 * Exports the current flow-chart folder as a zip archive, optionally byte-inverted into the .am25
 * or .am26 form. The builder offers the command only inside a non-project container with nothing
 * selected. The command's execute shows a save dialog on the calling thread, then starts a
 * background thread that asks which models, tables, parameter, comments and boxes to include. That
 * thread writes a flow-chart image, the chosen files, table and parameter exports, and finally a
 * sequence.xml describing the chosen nodes, all links and the model-to-table associations. The
 * context passed to buildCommand must provide a GDContext that in turn supplies the flow-chart
 * accessor, data model manager, service manager and path manager.
 */
package ru.telbeza.planner.component.flow.command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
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
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * Command builder registered for the flow chart; it holds no state, so each call only reads the
 * context it is given.
 */
public class ExportSequenceCommandBuilder extends CommandBuilder {
  private static final Logger LOGGER =
      Logger.getLogger(ExportSequenceCommandBuilder.class);

  @Override
  public CommandI buildCommand(ContextI context) {
    // A fresh command is built per invocation and keeps only the GDContext taken from the given
    // context.
    return new ExportSequenceLinkCommand(context);
  }

  @Override
  public KeyStroke getKeyStroke() {
    // No keyboard shortcut is bound to this command.
    return null;
  }

  @Override
  public boolean isApplicableTo(ContextI context) {
    // The chain GDContext, accessor, controller and container node must all be present, and the
    // controller must be a FlowChartController, or this check throws instead of returning false.
    GDContext ctx = context.getInput(GDContext.class);
    FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
    FlowComponent flowComponent = accessor.getFlowComponent();
    FlowChartController ctrl =
        (FlowChartController) flowComponent.getController();
    Node containerNode = ctrl.getContainerNode();
    // export sequence is not applicable to project
    if (containerNode.getType().equals("project")) {
      return false;
    }
    // export sequence is not applicable for a specific element
    Node selectedElement = ctrl.getSelectedElement();
    // Only a folder view with no element selected qualifies, so the export always covers the whole
    // container rather than a single node.
    if (selectedElement == null) {
      return true;
    }
    return false;
  }

  /**
   * Non-undoable command; all lookups in exportSequence and performExport go through context_,
   * which holds the GDContext rather than the context originally passed to the builder.
   */
  private static class ExportSequenceLinkCommand implements CommandI {
    private ContextI context_;

    public ExportSequenceLinkCommand(ContextI context) {
      GDContext ctx = context.getInput(GDContext.class);
      context_ = ctx;
    }

    @Override
    public Status execute() {
      // Success is returned as soon as the dialog closes and the export thread is started (or the
      // dialog is dismissed), so failures during the export never reach this Status.
      exportSequence();
      return Status.fromSuccess();
    }

    @Override
    public boolean isUndoable() {
      // undo is never meaningful here, which is why it returns null.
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

    /**
     * Runs on the caller's thread: it picks the target file, fixes its extension and hands the
     * real work to a background thread.
     */
    protected void exportSequence() {
      GDContext ctx = context_.getInput(GDContext.class);
      FlowChartAccessorI accessor = ctx.getInput(FlowChartAccessorI.class);
      FlowComponent flowComponent = accessor.getFlowComponent();
      FlowChartController ctrl =
          (FlowChartController) flowComponent.getController();
      Node containerNode = ctrl.getContainerNode();
      // Two paths are resolved: the container folder's path becomes the starting directory, while
      // the project root path and name go to the chooser itself.
      String path = ctx.getPathManager().getProjectPath(containerNode);
      ProjectData pdata =
    	      (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
      String path2 = ctx.getPathManager().getProjectPath(pdata.getProject());
      PVRFileChooser chooser = new PVRFileChooser(path2,pdata.getProject().getName());
      chooser.setApproveButtonText(Translator.translate("EXPORT"));
      chooser.setCurrentDirectory(new File(path));
      chooser.addChoosableFileFilter(
      new PVRFileChooser.SimpleFileFilter(".gdk", Translator.translate("GDK_FILES")));
      // The AM26 filter is set last as the active one, and together with the default name it makes
      // .am26 the default output form.
      chooser.setFileFilter(new PVRFileChooser.SimpleFileFilter(".am26", Translator.translate("AM26_FILES")));
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setSelectedFile(new File(containerNode.getName() + ".am26"));
      int returnState = chooser.showOpenDialog(flowComponent.getGUI());
      File file = chooser.getSelectedFile();
      // The extension is added from the active filter's description. For example, "seq" typed with
      // the AM26 filter becomes "seq.am26", while a name under any filter whose description has
      // neither GDK nor AM26 is kept unchanged.
      if (returnState == JFileChooser.APPROVE_OPTION && file != null) {
        if(chooser.getFileFilter().getDescription().contains("GDK")){
      	  if (!file.getAbsolutePath().endsWith(".gdk")){
      		  file = new File(file.getAbsolutePath() + ".gdk");
      	  }
        }else{
        	if(chooser.getFileFilter().getDescription().contains("AM26")){
        		if(!file.getAbsolutePath().endsWith(".am26")){
        			file = new File(file.getAbsolutePath() + ".am26");
        		}
        	}
        }
        final ProgressTracker tracker =
            new ProgressTracker(Translator.translate("EXPORTING"));
        final SimpleTaskMonitor taskMonitor =
            new SimpleTaskMonitor(flowComponent.getGUI(),
                Translator.translate("EXPORTING"), tracker);
        // A final copy is needed because the anonymous Runnable can only capture final locals, and
        // file may have been reassigned above.
        final File destFile = file;
        Runnable backgroundTask = taskMonitor.wrapTask(new Runnable() {
          public void run() {
            performExport(flowComponent, destFile, tracker);
          }
        });
        // The export runs off the calling thread; taskMonitor wraps it so the tracker's progress
        // and cancel state are shown in a dialog owned by the flow component.
        new Thread(backgroundTask, "FlowChartExport").start();
      }
    }

    /**
     * Runs on the export thread. It reads every list fresh from ProjectData, asks the user for a
     * selection, then writes zip entries in a fixed order ending with sequence.xml, checking the
     * tracker for cancellation between steps.
     */
    private void performExport(final FlowComponent flowComponent, File file,
        ProgressTracker tracker) {
      FlowChartController ctrl =
          (FlowChartController) flowComponent.getController();
      Node containerNode = ctrl.getContainerNode();
      ProjectData pdata =
          (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
      List<Link> links = pdata.getLinks(containerNode);
      List<Node> models = pdata.getFilesInProcess(containerNode);
      List<Node> tables = pdata.getTables(containerNode);
      List<Node> parameters = pdata.getParameters(containerNode);
      List<Node> boxList =
          DataUtilities.getDataList(pdata.getKidNodes(containerNode), "type",
              "box");
      List<Node> comments =
          DataUtilities.getDataList(pdata.getKidNodes(containerNode), "type",
              "balloon");
      // kids holds every child node of the container; it drives both the progress total and the
      // sequence.xml element list.
      List<Node> kids = pdata.getKidNodes(containerNode);
      GDContext gdContext =
          context_.getInput(GDContext.class);
	// choice keeps the selected tables apart, because the table loop below tests membership in
	// choice rather than resultChoice.
	List<Node> choice = new ArrayList<Node>();

      // Create and show the dialog for choosing files and tables to export 
      Collections.sort(models, new Comparator<Node>() { 
			@Override 
			public int compare(Node o1, Node o2) {
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()); 
			}
		});
      Collections.sort(tables, new Comparator<Node>() { 
			@Override 
			public int compare(Node o1, Node o2) { 
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()); 
			} 
	  });
      Collections.sort(boxList, new Comparator<Node>() { 
			@Override 
			public int compare(Node o1, Node o2) { 
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()); 
			} 
		});
      Collections.sort(comments, new Comparator<Node>() { 
			@Override 
			public int compare(Node o1, Node o2) { 
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()); 
			} 
		});
      StaticConfig config = new StaticConfig();
      // The models property is always added, but the other groups only when non-empty. Each later
      // getProperty call is guarded by the same size check, so an absent property is never read.
      config.setProperty(Translator.translate("MODELS"), models, PropertyTypes.createMultiselectionPropertyType(models));
      if(tables.size() > 0){
    	  config.setProperty(Translator.translate("TABLE"), tables, PropertyTypes.createMultiselectionPropertyType(tables));
      }
      if(parameters.size() > 0){
    	  config.setProperty(Translator.translate("PARAMETER"), parameters, PropertyTypes.createMultiselectionPropertyType(parameters));
      }
      if(comments.size() > 0){
    	  config.setProperty(Translator.translate("COMMENTS"), comments, PropertyTypes.createMultiselectionPropertyType(comments));
      }
      if(boxList.size() > 0){
    	  config.setProperty(Translator.translate("BOXES"), boxList, PropertyTypes.createMultiselectionPropertyType(boxList));
      }
  	  
      // A null result from the dialog skips all reads below, leaving resultChoice empty so the
      // export stops with the no-data message.
      config = ConfigDialogs.askCustomConfig(
          flowComponent.getParentGUI(),
          Translator.translate("CHOOSE_EXPORT_NODES"),config);
      List resultChoice = new ArrayList<Node>();
      if(config != null){
    	  // resultChoice starts as the list returned for the models property and gets the other
    	  // selections appended. Selected tables end up in both choice and resultChoice.
    	  resultChoice = (ArrayList<Node>) config.getProperty(Translator.translate("MODELS"));
	      if(tables.size() > 0){
	    	  choice = (ArrayList<Node>) config.getProperty(Translator.translate("TABLE"));
	      }
	      if(parameters.size() > 0){
	    	  resultChoice.addAll((ArrayList<Node>) config.getProperty(Translator.translate("PARAMETER")));
	      }
	      if(comments.size() > 0){
	    	  resultChoice.addAll((ArrayList<Node>) config.getProperty(Translator.translate("COMMENTS")));
	      }
	      if(boxList.size() > 0){
	    	  resultChoice.addAll((ArrayList<Node>) config.getProperty(Translator.translate("BOXES")));
	      }
	      if (choice.size() > 0){
	    	  resultChoice.addAll(choice);
	      }
      }
      // Nothing selected: report the failure and stop
      if(resultChoice.size() == 0){
    	  // Progress is set to 100 before the message, so the monitor can finish when nothing is
    	  // exported.
    	  tracker.setProgress(Translator.translate("DONE"), 100);
    	  JOptionPane.showMessageDialog(null, Translator.translate("NO_SELECTED_DATA") + "\n " + Translator.translate("OPERATION_HAS_FAILED"));
    	  return;
      }
      try {
        // The archive is written straight to the chosen file. Every cancellation branch closes it
        // and deletes the file, so a cancelled export leaves nothing behind.
        ZipOutputStream zipstream =
            new ZipOutputStream(new FileOutputStream(file));
        DataServiceI dataservice =
            (DataServiceI) context_.getInput(ServiceManager.class).get(
                "DATA");
        // The flow-chart image is always the first entry, written before the first cancel check.
        zipstream.putNextEntry(new ZipEntry("flow.jpg"));
        flowComponent.getFlowChartComponent().export(zipstream);
        // calculate how many elements will we save (needed for progression bar)
        final int elementCount = kids.size() + 1;
        final int modelCount = models.size();
        // check if user has canceled the operation
        if (tracker.isCanceled()) {
          zipstream.close();
          file.delete();
          return;
        }
        // Progress is i+1 over elementCount, where elementCount is kids plus one. For example,
        // with 9 kids elementCount is 10, and the third model reports 100*3/10 = 30.
        for (int i = 0; i < modelCount && !tracker.isCanceled(); i++) {
          Node n = models.get(i);
          if(resultChoice.contains(n)) {
            tracker.setProgress(Translator.translate("EXPORTING_FILE") + ": "
              + n.getName(), (100 * (i + 1)) / (elementCount));
              String path = pdata.getPropertyValue(n, "path");
              if (path != null && !path.isEmpty()) {
                // Each model's file is stored under its node id. A model with a null or empty path
                // gets no entry at all.
                exportFile(zipstream, Integer.toString(n.getId()), path);
              }
              if (tracker.isCanceled()) {
                zipstream.close();
                file.delete();
                return;
              }
            }
        }
        int count = 0;
        for (int i = 0; i < boxList.size() && !tracker.isCanceled(); i++) {
          Node n = boxList.get(i);
          if(resultChoice.contains(n)) {
            // The attached-file name of a box is resolved against the container folder's project
            // path, not against the project root.
            String projectPath = gdContext.getPathManager().getProjectPath(containerNode);
            String name = pdata.getPropertyValue(n, "attached file");
            String path = projectPath + File.separatorChar + name;
            if(name!=null && !name.isEmpty()) {
              // Box progress is offset by modelCount, so it continues after the model steps; the
              // same offset is reused for tables below.
              tracker.setProgress(Translator.translate(
                  "EXPORTING_ATTACHED_FILES_OF_BOXES") + ": " + n.getName(),
                  (100 * (i + 1 + modelCount)) / (elementCount));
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

        // One PrintWriter is shared by every text entry. It is flushed after each export so
        // buffered characters land in the current entry before the next putNextEntry starts
        // another.
        PrintWriter pw = new PrintWriter(zipstream);
        int size = tables.size();
        for (int i = 0; i < size && !tracker.isCanceled(); i++) {
          Node n = tables.get(i);
          if(choice.contains(n)) {
            tracker.setProgress(Translator.translate("EXPORTING_TABLE") + ": "
              + n.getName(), (100 * (i + 1 + modelCount)) / (elementCount));
            // Each selected table gets an entry named by its node id, filled with the
            // AsproExporter output built from its profiles and registers.
            zipstream.putNextEntry(new ZipEntry(Integer.toString(n.getId())));
            AsproTable table = new AsproTable();
            String idDatabase =
                pdata.getPropertyValue(n, "id_oracle");
            // A missing or non-numeric id_oracle makes parseInt throw, and the outer catch turns
            // that into the export-failed exception.
            table.setIdent_table(Integer.parseInt(idDatabase));
            AsproModel asproModel = new AsproModel(gdContext, n);
            List<Profil> profiles =
                dataservice.loadKids(table, Profil.class, "ident_profile");
            List<Register> registers =
                dataservice.loadKids(table, Register.class, "ident_register");
            DataTransfer dataTransfert =
                AsproTableExport.buildExportDataFromAspro("", null, asproModel,
                    profiles, registers);
            AsproExporter exporter =
                new AsproExporter(dataTransfert);
            // A failed table export closes both streams and throws. The outer catch then re-wraps
            // the message with the failed-export prefix.
            Status status = exporter.doExport(tracker, pw);
            if (status.hasFailed()) {
              LOGGER.error("Cannot export the table into the .gdk: " +
                  n.getName() + "\n" + status.getShortMsg());
              pw.close();
              zipstream.close();
              throw new RuntimeException(Translator
                  .translate("EXPORT_HAS_FAILED")
                  + status.getShortMsg());
            }
            pw.flush();
            zipstream.flush();
            asproModel.close();
            if (tracker.isCanceled()) {
                zipstream.close();
                file.delete();
                return;
            }
          }
        }
        // At most one parameter node may exist in the folder; two or more abort the whole export
        // before anything else is written.
        if(parameters != null && parameters.size() > 0){
        	if (parameters.size() != 1){
        		String message = "There is more than one paramater box in the Folder '" + 
        		containerNode.getName() + ":" + containerNode.getId() + "'. Cannot export the Folder.";
        		LOGGER.error(message);
        		pw.close();
        		zipstream.close();
        		throw new RuntimeException(Translator
        				.translate("EXPORT_HAS_FAILED")
        				+ message);
        	}else{
        		Node parameter = parameters.get(0);
        		if(resultChoice.contains(parameter)){
        			ParameterModel paramModel = new ParameterModel(gdContext, parameter);
        			tracker.setProgress(Translator.translate("EXPORTING_PARAMETER") + ": "
        				+ parameter.getName(), (100 * (1 + modelCount + size)) / (elementCount));
        			// The parameter entry is named by node id plus ".aspro", unlike the bare-id
        			// entries for models and tables.
        			zipstream.putNextEntry(new ZipEntry(Integer.toString(parameter.getId()) + ".aspro"));
        			DataTransfer dataTransfert = ParameterController.buildExportData(paramModel, ".aspro", "");
        			CommonExporter commonExporter = 
        					new CommonExporter(dataTransfert);
        					Status status = commonExporter.doExport(tracker, pw);
        					if (status.hasFailed()) {
        						LOGGER.error("Cannot export the parameter into the .gdk: " +
        								parameter.getName() + "\n" + status.getShortMsg());
        						pw.close();
        						zipstream.close();
        						throw new RuntimeException(Translator
        								.translate("EXPORT_HAS_FAILED")
        								+ status.getShortMsg());
        					}
        					pw.flush();
        					zipstream.flush();
        					paramModel.close();
        		}
        	}
        }
        if (tracker.isCanceled()) {
            zipstream.close();
            file.delete();
            return;
        }
        // The structure step always reports (elementCount-1)/elementCount. For example, with
        // elementCount 10 it reports 100*9/10 = 90 before the final 100.
        tracker.setProgress(Translator
            .translate("EXPORTING_SEQUENCE_STRUCTURE"),
            (100 * (elementCount - 1)) / (elementCount));
        // sequence.xml is always the last entry and describes only kids that are in resultChoice.
        zipstream.putNextEntry(new ZipEntry("sequence.xml"));
        // tableMap links a table's id_oracle string to its node id, so model associations found
        // later can be written as node ids.
        Map<String, Integer> tableMap = new HashMap<String, Integer>();
        Element xmlSequence = new Element("sequence");
        for (Node kid : kids) {
          if (!resultChoice.contains(kid)) {
            continue;
          }
          String type = kid.getType();
          if (type.equals("file")) {
            String path = pdata.getPropertyValue(kid, "path");
            // Only the last path segment after '/' is kept. For example, "/data/m/model.x" is
            // stored as "model.x", and a null path is stored as an empty attribute.
            addElement(xmlSequence, type, pdata, kid, "comments", "x", "y",
                "width", "height", "color", "command").setAttribute("path",
                path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
          } else
            if (type.equals("balloon") || kid.getType().equals("parameter")) {
              addElement(xmlSequence, type, pdata, kid, "comments", "x", "y",
                  "width", "height", "color");

            } else
              if (type.equals("box")) {
                addElement(xmlSequence, type, pdata, kid, "comments", "x", "y",
                    "width", "height", "color").setAttribute(
                    "attached_file",
                    pdata.getPropertyValue(kid, "attached file"));
              } else
                if (type.equals("table")) {
                  String subtype = pdata.getPropertyValue(kid, "subtype");
                  // Only tables whose subtype is "profiles" and that have a non-empty id_oracle
                  // are described, and only these can be the target of a tableassociation.
                  if ("profiles".equals(subtype)) {
                    String idDatabase =
                        pdata.getPropertyValue(kid, "id_oracle");
					if (idDatabase != null && !idDatabase.isEmpty()) {
						tableMap.put(idDatabase, kid.getId());
						addElement(xmlSequence, type, pdata, kid, "comments");
					}
                  }
                }
        }
        // Every link in the container is written, whether or not its end nodes were selected.
        if (links != null) {
          for (Link link : links) {
            Element xmlLink = new Element("link");
            xmlLink.setAttribute("from", String.valueOf(link.getFromId()));
            xmlLink.setAttribute("to", String.valueOf(link.getToId()));
            xmlLink.setAttribute("type", link.getType());
            xmlSequence.addContent(xmlLink);
          }
        }
        // For each selected model, a tableassociation is written for each associated table id that
        // matched a described profiles table; other ids are skipped.
        for (Node n : models) {
          if(!resultChoice.contains(n)) {
            continue;
          }
          List<Integer> tableIds =
              pdata.getIdentTableAssociationsForFile(n, false);
          for (Integer idtable : tableIds) {
            Integer id = tableMap.get(String.valueOf(idtable));
            if (id != null) {
              Element xmlLink = new Element("tableassociation");
              xmlLink.setAttribute("tableid", String.valueOf(id));
              xmlLink.setAttribute("modelid", String.valueOf(n.getId()));
              xmlSequence.addContent(xmlLink);
            }
          }
        }
        Document doc = new Document(xmlSequence);
        // Pretty-printed XML with "\n" line endings is written through the shared PrintWriter into
        // the sequence.xml entry.
        new XMLOutputter(Format.getPrettyFormat().setLineSeparator("\n"))
            .output(doc, pw);
        pw.flush();
        zipstream.flush();
        // The zip must be fully closed before encoding, since both encoders reread the finished
        // file from disk.
        zipstream.close();
        // The suffix is checked without a leading dot, so any path ending in "am25" or "am26" is
        // encoded. A .gdk file stays a plain zip.
        if (file.getAbsolutePath().endsWith("am25")) {
          encodeZipToAm25(file);
        }else{
        	if (file.getAbsolutePath().endsWith("am26")){
        	encodeZipToAm26(file);
          }
        }
      } catch (Exception ex) {
        // Every exception from the writing phase, including ones thrown on purpose above, is
        // logged and re-thrown as a RuntimeException on the export thread, carrying the translated
        // prefix and the message or class name.
        LOGGER.error("Failed to export sequence", ex);
        String message =
            ex.getMessage() == null ? ex.getClass().getSimpleName() : ex
                .getMessage();
        throw new RuntimeException(Translator.translate("EXPORT_HAS_FAILED")
            + message);
      }
      tracker.setProgress(Translator.translate("DONE"), 100);
      // The success dialog is posted to the Swing event thread, because this method runs on the
      // export thread.
      SwingUtil.invokeLaterInEDT(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(flowComponent.getGUI(), Translator
              .translate("EXPORT_HAS_SUCCESSFULLY_COMPLETED"));
        }
      });
    }

    /**
     * Adds a child element named after the node type, with name and id attributes and one
     * attribute per listed property, where a missing value becomes "". It returns the element so
     * callers can add extra attributes.
     */
    private Element addElement(Element xmlSequence, String type,
        ProjectData pdata, Node node, String... properties) {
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
    
    // Rewrites the archive with every byte inverted
    public void encodeZipToAm25(File file){
    	try {
    		File newTempFile = File.createTempFile("enc", "enc");
    		FileInputStream input = new FileInputStream(file);
    		FileOutputStream out = new FileOutputStream(newTempFile);
    		// Each byte read as 0..255 is complemented, and write keeps only the low 8 bits. For
    		// example, 0x50 is written as 0xAF, so applying the same pass again restores the zip.
    		for (int b = input.read(); b >= 0; b = input.read()) {
    			int inv = ~b;
    			out.write(inv);
    		}
    		Path oldPath = file.getAbsoluteFile().toPath();
    		 
    		input.close();
    		out.close();
    		file.delete();
    		
    		// The original is deleted first because Files.copy without REPLACE_EXISTING fails when
    		// the target exists. Any error is passed on, so the caller reports the export as failed.
    		Files.copy(newTempFile.getAbsoluteFile().toPath(), oldPath);
    		// The temporary file is removed only after a successful copy; on failure it stays in
    		// the temp directory.
    		newTempFile.delete();
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}

    }
    
    
    // Rewrites the archive with only its leading bytes inverted, the rest copied as is
    public File encodeZipToAm26(File file){
    	try {
    		File newTempFile = File.createTempFile("enc", "enc");
    		FileInputStream input = new FileInputStream(file);
    		FileOutputStream out = new FileOutputStream(newTempFile);
    		int count = 0;
    		for (int b = input.read(); b >= 0; b = input.read()) {
    			int inv = ~b;
    			out.write(inv);
    			count++;
    			// count is incremented after each write, so the loop stops once count reaches
    			// 1001. That means 1001 leading bytes are inverted, or the whole file if it is
    			// shorter.
    			if (count > 1000) break;
    		}
    		// The remainder is copied unchanged in reads of at most 10240 bytes, so only the first
    		// 10240 bytes of the buffer are ever used. The count++ in this loop has no effect on
    		// the output.
    		byte[] content = new byte[102400];
    		int b = 0;
    		while (b >= 0) {
    			b = input.read(content, 0, 10240);
    				if (b >= 0) {
    					out.write(content, 0, b);
    				}
    			count++;
    		}
    		Path oldPath = file.getAbsoluteFile().toPath();
    		input.close();
    		out.close();
    		file.delete();
    		// As in encodeZipToAm25, the original is deleted before copying back to the same path.
    		// The method returns null; a failure is passed on.
    		Files.copy(newTempFile.getAbsoluteFile().toPath(), oldPath);
    		newTempFile.delete();
    		return null;
    	
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}
    }
    

    private void exportFile(ZipOutputStream zipstream, String name, String path)
        throws Exception {
      // The entry is always opened, so a missing source file still leaves an empty entry named by
      // the id, and only a warning is logged.
      zipstream.putNextEntry(new ZipEntry(name));
      File f = new File(path);
      if (!f.exists()) {
        String message =
            "File '" + path
                + "' does not exist and cannot be exported to the archive";
        LOGGER.warn(message);
      } else {
        FileInputStream input = new FileInputStream(new File(path));
        // The source is copied byte by byte into the current zip entry; an IOException here
        // propagates to performExport's catch.
        for (int b = input.read(); b >= 0; b = input.read()) {
          zipstream.write(b);
        }
        input.close();
        zipstream.flush();
      }
    }
  }
  
}
