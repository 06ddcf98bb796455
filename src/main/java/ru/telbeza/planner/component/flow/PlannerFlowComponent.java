package ru.telbeza.planner.component.flow;

import java.awt.Container;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

/**
 * Main functional component to manage nodes.
 *
 */
public class PlannerFlowComponent extends FlowComponent {

	/**
	 * Constructor.
	 *
	 * @param ctx
	 *            the context.
	 * @param parent
	 *            the parent's container.
	 * @param fcpanel
	 *            the flow chart panel.
	 * @param maskName
	 *            the name of the component.
	 * @param pmodel
	 *            The model manager
	 * @param initialize
	 *            if true the component will be initialized.
	 * @param dropImporter
	 *            the handler to manage drop on node graphic component.
	 */
	public PlannerFlowComponent(GDContext ctx, Container parent, FlowChartPanel fcpanel, String maskName, ProjectModel pmodel,boolean initialize, DropImporterI<String> dropImporter) {
		// Only reorders the constructor arguments: the mask name comes before the model here.
		super(ctx, parent, fcpanel, pmodel, maskName, initialize, dropImporter);
	}
}
