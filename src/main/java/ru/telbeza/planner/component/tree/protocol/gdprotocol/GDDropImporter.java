/*
 * Handles a string dropped onto a project node. The string is decoded as a URI with the registered
 * "planner" protocol's encoder, and its ident is parsed as an integer. That integer is then looked
 * up by "internalId" among all nodes of the PROJECT model, reached through the given
 * ProjectModel's context. The drop point is stored by setDropPoint and read back unchanged.
 */
package ru.telbeza.planner.component.tree.protocol.gdprotocol;

import java.awt.Point;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanProtocol;
import ru.telbeza.planner.data.Node;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

public class GDDropImporter implements DropImporterI<String> {

	private Node _node;
	private ProjectModel _model;
	private Point p_;

	public GDDropImporter(ProjectModel model, Node node) {
		super();
		_node=node;
		_model=model;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void importData(String data) {

		BeanProtocol protocol = (BeanProtocol) IOBuilder.instance().getProtocol("planner");
		URIConfig conf = protocol.getUriEncoder().decode(URI.create(data));
		ProjectData pdata = (ProjectData) _model.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
		// A non-numeric ident throws NumberFormatException.
		Integer ident = Integer.parseInt(conf.getIdent());
		List nodes = pdata.getAllNodes(pdata.getProject());
		DataUtilities.getData(nodes, "internalId", ident);
	}

	public Point getDropPoint() {
		return p_;
	}

	@Override
	public void setDropPoint(Point dropPoint) {
		p_ = dropPoint;
	}
}
