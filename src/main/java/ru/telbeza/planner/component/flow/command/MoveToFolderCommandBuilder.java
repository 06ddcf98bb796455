/*
 * Offers a menu command that moves the selected flow-chart nodes into another folder node.
 * isApplicableTo gathers the nodes to move into the builder's nodes_ field, expanding each
 * selected "box" into the sibling nodes whose rectangles lie wholly inside it. buildCommand hands
 * that same list to a new MoveToFolderCommand, so isApplicableTo has to run first for the current
 * selection. When executed, the command asks the user for a destination folder, reuses an existing
 * folder or creates a new one, and then passes the move to ProjectModel.moveToFolder.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.utils.Translator;

public class MoveToFolderCommandBuilder extends CommandBuilder
{
	private static final Logger LOGGER = Logger.getLogger(UpdatePropertyCommandBuilder.class);
	/**
	 * Filled by isApplicableTo and read by buildCommand, so it holds the nodes found by the last
	 * applicability check rather than the selection at the moment the command is built.
	 */
	private List<Node> nodes_;

	public MoveToFolderCommandBuilder()
	{
		init();
	}

	@Override
	public boolean isApplicableTo(ContextI context)
	{
		// Moving is not offered while directory matching is active in the application context.
		if (context.getInput(GDContext.class).isDirectoryMatching())
			return false;

		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null)
			return false;

		ProjectModel model = accessor.getProjectModel();
		if (model == null)
			return false;

		List<Node> selections = model.getSelections();
		// With no multi-selection the single selected node is used; with neither there is nothing
		// to move.
		if (selections == null || selections.size() == 0)
		{
			selections = new ArrayList<Node>();
			Node sel = model.getSelectedNode();
			if (sel == null)
				return false;
			selections.add(sel);
		}

		// A selected box contributes the nodes lying inside it
		nodes_ = new ArrayList<Node>();
		for (Node sel : selections)
		  {
		    if (sel.getType().equals("box"))
		      {
		        List<Node> nodesInBox = getNodes(model, sel);
		        nodes_.addAll(nodesInBox);
		      }
		    else
		      nodes_.add(sel);
		  }

		// A selection made only of boxes with nothing inside them yields an empty list, so the
		// command is then not applicable.
		return (nodes_ != null && nodes_.size() >= 1);
	}

	@Override
	public CommandI buildCommand(ContextI context)
	{
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null)
			return null;
		FlowComponent flowComponent = accessor.getFlowComponent();
		FlowChartController ctrl = (FlowChartController) flowComponent.getController();
		// The container node and point come from the controller; the point becomes the position of
		// a newly created folder and is also passed to moveToFolder.
		Node parentNode = ctrl.getContainerNode();
		Point p = ctrl.getPoint();

		ProjectModel model = accessor.getProjectModel();
		if (model == null)
			return null;


		// The check here is on the collected nodes, so a move from a single selected node is built
		// as well.
		return (nodes_ != null && nodes_.size() >= 1)
			? new MoveToFolderCommand(model, nodes_, parentNode, flowComponent, p)
			: null;
	}

	@Override
	public KeyStroke getKeyStroke()
	{
		return null;
	}

	private void init()
	{
		setLabel(Translator.translate("MOVE_TO_FOLDER"));
		setImage(ImageIconService.getGaiaIcon("to_folder.png").getImage());
		setDescription(Translator.translate("MOVE_THE_SELECTED_ELEMENTS_TO_ANOTHER_FOLDER"));
	}


	/**
	 * Collects the siblings of box (the kids of its parent) whose bounds lie fully inside the
	 * box's bounds, reading x, y, width and height as integer properties. For example, a box at
	 * (0,0) sized 100x100 contains a node at (10,10) sized 20x20, but not one at (90,90) sized
	 * 20x20, whose far corner reaches (110,110). If any property is missing or is not a number,
	 * the error is logged and the nodes found so far are returned.
	 */
	private List<Node> getNodes(ProjectModel model, Node box)
  {
    List<Node> nodes = new ArrayList<Node>();
    try
      {
        Node parent = model.getParent(box);
        List<Node> allNodes = model.getKidNodes(parent);

        int x = Integer.parseInt(model.getPropertyValue(box, "x"));
        int y = Integer.parseInt(model.getPropertyValue(box, "y"));
        int width = Integer.parseInt(model.getPropertyValue(box, "width"));
        int height = Integer.parseInt(model.getPropertyValue(box, "height"));

        Rectangle rectBox = new Rectangle(x, y, width, height);

        if (rectBox.getBounds() == null)
          return null;

        // The siblings include the box itself, which is skipped so it is not in the result.
        for (Node node : allNodes)
          {
            if (node.equals(box))
              continue;
            x = Integer.parseInt(model.getPropertyValue(node, "x"));
            y = Integer.parseInt(model.getPropertyValue(node, "y"));
            width = Integer.parseInt(model.getPropertyValue(node, "width"));
            height = Integer.parseInt(model.getPropertyValue(node, "height"));

            Rectangle rect = new Rectangle(x, y, width, height);
            if (rectBox.getBounds().contains(rect.getBounds()))
              nodes.add(node);
          }
      }
    catch (Exception e)
      {
        LOGGER.error("getNodes ", e);
      }

    return nodes;
  }

	/**
	 * Command object built by buildCommand; it reports itself as not undoable, so undo returns
	 * null and nothing reverts a move.
	 */
	private class MoveToFolderCommand implements CommandI
	{
		private ProjectModel projectModel_;
		private List<Node> nodes_;
		private Node originParentFolder_;
		private FlowComponent flowComponent_;
		private Point p_;

		public MoveToFolderCommand(ProjectModel projectModel, List<Node> nodes, Node processParent,
		                           FlowComponent flowComponent, Point p)
		{
			projectModel_ = projectModel;
			nodes_ = nodes;
			// The folder currently shown: its children are offered as destinations, and the nodes
			// and links are moved out of it.
			originParentFolder_ = processParent; // parent node
			flowComponent_ = flowComponent;
			p_ = p;
		}

		@Override
		public Status execute()
		{
			Container c = ((JComponent)flowComponent_.getGUI()).getTopLevelAncestor();

			List<Node> kids = projectModel_.getProjectData().getKidNodes(originParentFolder_);

			List<String> choice = new ArrayList<String>();
			String parentFolder = Translator.translate("PARENT_FOLDER");

			Map<String, Node> folderMap = new HashMap<String, Node>();

			// Add parent folder
			Node ancestorFolder = projectModel_.getProjectData().getParent(originParentFolder_);
			// Only "process" kids count as folders, and folders that are being moved are left out,
			// so a folder cannot be chosen as its own destination. Kids with equal names appear
			// twice in the list, but the map keeps only the last one.
			for (Node kid : kids)
			{
				if ("process".equals(kid.getType()) && !nodes_.contains(kid))
				{
					choice.add(kid.getName());
					folderMap.put(kid.getName(), kid);
				}
			}

			// The parent entry is offered only when the ancestor exists and its id is above 1.
			if (ancestorFolder != null && ancestorFolder.getId() > 1)
			{
				folderMap.put(parentFolder, ancestorFolder);
				choice.add(parentFolder);
			}

			Collections.sort(choice);

			@SuppressWarnings("unchecked")
			JComboBox combo = new JComboBox(choice.toArray());
			JPanel messageBox = new JPanel(new BorderLayout());
			messageBox.add(new JLabel(Translator.translate("PLEASE_SELECT_FOLDER_OR_TYPE_NAME_TO_CREATE_NEW")), BorderLayout.NORTH);
			messageBox.add(combo, BorderLayout.CENTER);

			// The combo is editable, so the user may type a name that is not in the list, which
			// creates a new folder below.
			combo.setEditable(true);

			int reply = JOptionPane.showConfirmDialog(c, messageBox, Translator.translate("FOLDER_NAME"), JOptionPane.OK_CANCEL_OPTION);

			// Cancelling or closing the dialog moves nothing and still reports success.
			if (reply != JOptionPane.OK_OPTION)
				return Status.fromSuccess();

			String destinationFolderName = (String) combo.getSelectedItem();
			Node destinationFolderNode;
			int processID;

			ProjectData prData = projectModel_.getProjectData();
			List<Link> allLinks =  new ArrayList<Link>();
			allLinks = prData.getLinks(originParentFolder_);


			int x = p_.x;
			int y = p_.y;

			// creating a new folder and process if no data
			if (choice.contains(destinationFolderName))
			{
				destinationFolderNode = folderMap.get(destinationFolderName);
				if (destinationFolderNode == null)
					return Status.fromError(Translator.translate("CANNOT_MOVE_ITEMS_TO_DESTINATION") + ": " + destinationFolderName);

				//Проверка наличия папки в БД
				Property processIDProperty = projectModel_.getProjectData()
					.getProperty(destinationFolderNode, "id_oracle");

				if (processIDProperty == null)
				{
					LOGGER.error("Destination folder exists but has no process");
					return Status.fromError(Translator.translate("CANNOT_MOVE_ITEMS_TO_DESTINATION") + ": " +
						destinationFolderName + " " + Translator.translate("HAS_NO_PROCESS_IN_THE_DATABASE"));
				}
				// The destination's id_oracle property is parsed as an int; a non-numeric value
				// throws NumberFormatException here.
				processID = Integer.valueOf(processIDProperty.getValue());
			}
			else //новое
			{
				// addNode fills this holder with the database id of the folder it creates, and
				// that id is used as the process id for the move.
				AtomicInteger idDatabaseNewFolder = new AtomicInteger();

				destinationFolderNode = projectModel_.addNode(originParentFolder_, "process",
					destinationFolderName, x, y, idDatabaseNewFolder);

				processID = idDatabaseNewFolder.intValue();
			}

			// The links of the source folder are passed to moveToFolder together with the moved
			// nodes, the destination and its process id.
			return projectModel_.moveToFolder(destinationFolderNode, processID, p_, originParentFolder_, nodes_, allLinks);
		}

		@Override
		public Object[] getInput()
		{
			return (new Object[] { projectModel_ });
		}

		@Override
		public Object getOutput()
		{
			return null;
		}

		@Override
		public boolean isUndoable()
		{
			return false;
		}

		@Override
		public Status undo()
		{
			return null;
		}
	}

}
