/*
 * Static factory for the model and data objects tied to a GDContext. Each method calls the
 * matching constructor directly, so every call returns a new instance and nothing is cached.
 * Callers pass the context, plus a node for the table and parameter models.
 */
package ru.telbeza.planner.component;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.parameter.model.CommonData;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;

public class ModelFactory {

	/**
	 * The table node is passed to the AsproModel unchanged.
	 */
	public static AsproModel createAsproModel(GDContext ctx, Node nodeTable) {
		return new AsproModel(ctx, nodeTable);
	}

	public static ParameterModel createParameterModel(GDContext ctx, Node node) {
		return new ParameterModel(ctx, node);
	}

	public static AsproData createAsproData(GDContext ctx) {
		return new AsproData(ctx);
	}

	public static ProjectData createProjectData(GDContext ctx) {
		return new ProjectData(ctx);
	}
	
	public static CommonData createCommonData(GDContext ctx) {
		return new CommonData(ctx);
	}

	public static JobData createJobData(GDContext ctx) {
		return new JobData(ctx);
	}
}
