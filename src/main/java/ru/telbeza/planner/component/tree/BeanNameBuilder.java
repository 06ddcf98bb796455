/*
 * Builds display labels for tree beans: Output nodes get a path-like name built from their project
 * properties, other nodes their plain name, and anything that isn't a Node the text "???".
 */
package ru.telbeza.planner.component.tree;

import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;

public class BeanNameBuilder implements BeanNameBuilderI {
    private GDContext _ctx;

    public BeanNameBuilder(GDContext ctx) {
        _ctx = ctx;
    }

    public String getName(Object bean) {
        String name = "???";
        if (bean instanceof Node) {
            Node n = (Node)bean;
            // Example: Datastore "db", Type "csv", a parent named "P" and Name "out" give
            // "db:/csv/P/out".
            if (n.getType() != null && n.getType().equals("Output")) {
                ProjectData data = (ProjectData)_ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
                String datastore = data.getPropertyValue(n, "Datastore");
                name = datastore + ":/" + data.getPropertyValue(n, "Type");
                name += "/" + data.getParent(n).getName() + "/" + data.getPropertyValue(n, "Name");
            } else {
                name = n.getName();
            }
        }
        return name;
    }
}
