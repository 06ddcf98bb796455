/*
 * Turns project nodes and links into diagram graphics. A node's type picks its graphic class, and
 * the graphic is stored in _nodeMap under the node id as a string. Links find their two ends in
 * that map, so the nodes must go through this factory instance before the links that point to
 * them. A link's colour comes from the static LINK_COLORS table; a link with no type is set to
 * "information" and saved through the "DATA" service. When the project is not editable, each
 * graphic that is made is locked against moving and resizing.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicFactoryI;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;

public class GraphicFactory implements GraphicFactoryI {

	/**
	 * Maps a link type string to the foreground colour of its LinkGraphic; getLinkColor gives gray
	 * for any type missing from the table.
	 */
	private static Map<String, Color> LINK_COLORS = new HashMap<String, Color>();
	 static {
		 LINK_COLORS.put("information", Color.BLACK);
		 LINK_COLORS.put("submit_next", Color.GREEN.darker());
		 LINK_COLORS.put("submit_wait", Color.BLUE);
		 LINK_COLORS.put("no_submit_next", Color.RED);
		 LINK_COLORS.put("to2_next", Color.ORANGE);

	}

	/**
	 * For example, "submit_wait" gives blue, while an unknown type such as "x", or null, finds
	 * nothing in the HashMap and gives Color.GRAY.
	 */
	public static Color getLinkColor(String type) {

		Color c = LINK_COLORS.get(type);

		return c == null ? Color.GRAY : c;

	}

	/**
	 * Holds the graphics of nodes already built, keyed by decimal id; the node branch fills it and
	 * the link branch reads it.
	 */
	private Map<String, Graphic> _nodeMap;

	private ProjectModel _model;

	/**
	 * Passed to job-file and process graphics, which use it to decide whether statistics bars are
	 * drawn.
	 */
	private boolean _drawStat;

	public GraphicFactory(ProjectModel model, boolean drawStat) {
		_model = model;
		_nodeMap = new HashMap<String, Graphic>();
		_drawStat = drawStat;

	}

	/**
	 * Crée le graphique correspondant à un noeud ou à un lien du projet :
	 * ballon, fichier (job ou non), tâche, boîte, conteneur ou lien.
	 * Retourne null pour les tableaux et la racine.
	 */
	@Override
	public Graphic getGraphic(Object o) {
		Graphic graphic = null;
		String type;
		if (o instanceof Node) {
			Node node = (Node) o;
			/* On ne traite pas la racine. */
			if (!node.getName().equals("users")) {
				type = node.getType();
				if (type.equals("table")) {
					/* On ne traite pas les tableaux. */
					return null;
				} else if (type.equals("balloon")) {
					graphic = new BalloonGraphic(_model, node);
					Style style = new Style();
					graphic.setStyle(style);
				} else if (type.equals("file")) {
					// The "path" property picks the file graphic from the text after the last dot.
					// "run.job" gives "job" and a JobFileGraphic; "notes.txt" gives "txt" and a
					// NonJobFileGraphic. A name with no dot gives an empty extension, which is not
					// in the list, so it also becomes NonJobFileGraphic.
					String fpath = _model.getProjectData()
							.getPropertyValue(node, "path");
					if (fpath != null) {
						File file = new File(fpath);
						String extension = StringUtils.substringAfterLast(file.getName(), ".");
						if(Arrays.asList("mod", "mods", "gs", "job", "gsl").contains(extension)) {
							graphic = new JobFileGraphic(_model, node, _drawStat);
						}else{
							graphic = new NonJobFileGraphic(_model, node);
						}
					}else{
						// A file node with no path is drawn as a job file.
						graphic = new JobFileGraphic(_model, node, _drawStat);
					}

				} else if (type.equals("process")) {
					graphic = new ProcessGraphic(_model, node, _drawStat);
				} else if (type.equals("box")) {
					graphic = new BoxContainerGraphic(_model, node);
					((BoxContainerGraphic) graphic).setisBox(true);
				} else {
					// Any other node type, including an unknown one, becomes a plain container.
					graphic = new ContainerGraphic(_model, node);
				}
				// Container-based graphics build their child graphics here through update(), once
				// the constructor has stored the node.
				if(graphic instanceof ContainerGraphic)
				{
					((ContainerGraphic) graphic).update();
				}
				graphic.setUserData(node);
				// Stored so that later link calls can find this node as an end; a second node with
				// the same id replaces the first entry.
				_nodeMap.put(Integer.toString(node.getId()), graphic);
			}
		} else if (o instanceof Link) {
			Link link = (Link) o;
			int id1 = link.getFromId();
			int id2 = link.getToId();
			// These lookups only succeed for nodes that this same factory has already processed.
			Graphic node1 = _nodeMap.get(Integer.toString(id1));
			Graphic node2 = _nodeMap.get(Integer.toString(id2));
			if (node1 != null && node2 != null) {
				// Parents are compared by reference. When both ends exist but have different
				// parents, no link graphic is made and null is returned.
				if (node1.getParent() == node2.getParent()) {
					graphic = new LinkGraphic(node1, node2, link);
					Style style = new Style();
					graphic.setStyle(style);
					type = link.getType();
					// A null or empty type is replaced by "information" and saved through the data
					// service, so drawing the link also changes the stored link.
					if(type != null && type.length() != 0){
						style.setFgColor(getLinkColor(type));
					}else{
						link.setType("information");
						DataServiceI dataservice = (DataServiceI) _model.getContext().getInput(ServiceManager.class).get("DATA");
						dataservice.update(link);
						style.setFgColor(Color.BLACK);
					}
					graphic.setUserData(o);
				}
			}else if(node1 == null || node2 == null){
				// When either end is missing, the LinkGraphic is still made, with the null end or
				// ends, and styled the same way.
				graphic = new LinkGraphic(node1, node2, link);
				Style style = new Style();
				graphic.setStyle(style);
				type = link.getType();
				if(type != null && type.length() != 0){
					style.setFgColor(getLinkColor(type));
				}else{
					link.setType("information");
					DataServiceI dataservice = (DataServiceI) _model.getContext().getInput(ServiceManager.class).get("DATA");
					dataservice.update(link);
					style.setFgColor(Color.BLACK);
				}
				graphic.setUserData(o);
			}
		}
		if (graphic != null) {
			// In a read-only project, every graphic returned here is fixed in place and size.
			if (!_model.getContext().isProjectEditable()) {
				graphic.setMovable(false);
				graphic.setResizable(false);
			}
		}
		return graphic;
	}
}
