package ru.telbeza.planner.component.flow.command;

import java.awt.Point;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * Build the command for adding a new element. <br>
 * <p>Input Element(s): Accessor to the Flow Chart Component, to the project model, to the
 * data of project</p>
 * <p>Output Element(s) : None</p>
 */
public class NewNodeCommandBuilder extends CommandBuilder {
	private static final Logger LOGGER = Logger.getLogger(NewNodeCommandBuilder.class);

	/** Type of node to create. */
	private String nodeType_;

	/**
	 * Constructs the new node command builder for the input node type.
	 *
	 * @param nodeType the type of node to create
	 */
	public NewNodeCommandBuilder(final String nodeType) {
		nodeType_ = nodeType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CommandI buildCommand(final ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return null;
		}

		ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return null;
		}

		FlowComponent flowComponent = accessor.getFlowComponent();
		if (flowComponent == null) {
			return null;
		}

		// The DataModelManager is cast and dereferenced without a null check, so a context lacking
		// it throws instead of returning null.
		ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class)
			.getDataModel("PROJECT");
		// A null result means no command; every required input must be present for the command to
		// be built.
		return pdata == null ? null : new NewNodeCommand(model, flowComponent, pdata);

	}

	/** {@inheritDoc} */
	@Override
	public KeyStroke getKeyStroke() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isApplicableTo(final ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return false;
		}

		ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return false;
		}

		FlowComponent flowComponent = accessor.getFlowComponent();
		if (flowComponent == null) {
			return false;
		}

		// Mirrors the checks in buildCommand, so a builder reported applicable here always yields
		// a non-null command.
		ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class)
			.getDataModel("PROJECT");
		return pdata != null;
	}

	/**
	 * Inner class for creating the new node.
	 */
	protected class NewNodeCommand implements CommandI {

		/** Project Model. */
		private ProjectModel projectModel_;

		/** Flow Chart component. */
		private FlowComponent flowComponent_;

		/** Project Data. */
		private ProjectData projectData_;

		/**
		 * Constructs the new node command.
		 *
		 * @param projectModel the project model
		 * @param flowComponent the flow component
		 * @param projectData the project data
		 */
		public NewNodeCommand(final ProjectModel projectModel, final FlowComponent flowComponent,
			final ProjectData projectData) {
			projectModel_ = projectModel;
			flowComponent_ = flowComponent;
			projectData_ = projectData;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Status execute() {
			try {
				createNode();
			} catch (Exception e) {
				// The translated message is a format pattern that takes the node type as its
				// argument.
				String message = String.format(Translator.translate("CANNOT_ADD_THE_ELEMENT"),
					nodeType_);

				LOGGER.error(message, e);
				// The error is both logged and shown to the user, and reported back as a failed
				// Status rather than rethrown.
				JOptionPane.showMessageDialog(flowComponent_.getGUI(), message,
					Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return Status.fromError(message);
			}

			return Status.fromSuccess();

		}

		/**
		 * Creates the node.
		 *
		 * @return the new created node
		 * @throws Exception the exception in case of problem
		 */
		protected Node createNode() throws Exception {
			FlowChartController ctrl = (FlowChartController) flowComponent_.getController();

			Point p = ctrl.getPoint();
			// The panel test uses the raw point, while the node is placed at the zoomed point's
			// coordinates.
			Point pZoom = ctrl.getPointZoomed();
			Node containerNode = ctrl.getContainerNode();

			// Nodes are created only when the stored controller point lies inside the graphic
			// panel; otherwise nothing is added and null is returned.
			if (flowComponent_.getGraphicPanel().contains(p)) {
				// Only one parameter is allowed per folder
				if (nodeType_.equals("parameter")) {
					// A folder may hold at most one parameter node, so any existing parameter in
					// the container blocks creation.
					List nbParam = projectData_.getParameters(containerNode);

					if (nbParam.size() > 0) {
						JOptionPane
							.showMessageDialog(flowComponent_.getGUI(),
								Translator.translate("MORE_THAN_ONE_PARAMETER_IN_FOLDER_MSG"),
								Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
						// Returning null here counts as success in execute, since only an
						// exception reports an error.
						return null;
					}
				}

				try {
					return projectModel_.addNode(containerNode, nodeType_, pZoom.x, pZoom.y);
				} catch (Exception e) {
					throw e;
				}
			}

			return null;
		}

		/**
		 * Creates the node file.
		 *
		 * @param parent the parent
		 * @param name the name
		 * @param path the path
		 * @param command the command
		 * @param x the x
		 * @param y the y
		 * @return the new node
		 * @throws Exception the exception
		 */
		protected Node createNodeFile(final Node parent, final String name, final String path,
			final String command, final int x, final int y) throws Exception {
			FlowChartController ctrl = (FlowChartController) flowComponent_.getController();

			ctrl.getContainerNode();

			int size;
			Node newN;
			try {
				// Width grows with the name length: a 10 character name gives 10 * 7 + 45 = 115,
				// with a fixed height of 25.
				size = name.length() * 7 + 45;
				newN = projectModel_.addNodeFileWidth(parent, name, path, command, x, y, size,
					25);
			} catch (Exception e) {
				// Failures here are swallowed and reported only as a null node.
				return null;
			}

			return newN;
		}

		/** {@inheritDoc} */
		@Override
		public Object[] getInput() {
			return new Object[] {projectModel_, flowComponent_, projectData_};
		}

		/** {@inheritDoc} */
		@Override
		public Object getOutput() {
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isUndoable() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public Status undo() {
			return null;
		}

		/**
		 * Gets the project model.
		 *
		 * @return the project model
		 */
		protected ProjectModel getProjectModel() {
			return projectModel_;
		}

		/**
		 * Gets the flow component.
		 *
		 * @return the flow component
		 */
		protected FlowComponent getFlowComponent() {
			return flowComponent_;
		}

		/**
		 * Gets the project data.
		 *
		 * @return the project data
		 */
		protected ProjectData getProjectData() {
			return projectData_;
		}

	}

}
