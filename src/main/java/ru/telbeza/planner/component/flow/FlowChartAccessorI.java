/*
 * Gives access to a flow component and a project model.
 */
package ru.telbeza.planner.component.flow;

import ru.telbeza.planner.component.project.ProjectModel;

public interface FlowChartAccessorI {

	FlowComponent getFlowComponent();
	
	ProjectModel getProjectModel();
}
