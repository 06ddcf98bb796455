/*
 * Converts Node objects to and from generic GBean records named "Node", carrying only the id,
 * parent id, name and type.
 */
package ru.telbeza.planner.data;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

/**
 * Node factory.
 */
public class NodeGBeanFactory implements GBeanFactoryI<Node> {
	private static final String NODE_FACTORY_KEY = "Node";
	
	/**
	 * Register factory in GBeanFactoriesManager.
	 */
	public static void register() {
		// Registers this factory for Node.class under the same key that buildGBean uses as the
		// bean name.
		GBeanFactoriesManager.registerFactory(NODE_FACTORY_KEY, Node.class, new NodeGBeanFactory());
	}
	
	@Override
	public GBeanI buildGBean(Node obj) {
		GBeanI resultBean = new GBean(NODE_FACTORY_KEY);
		resultBean.setInt("id", obj.getId());
		resultBean.setInt("parentId", obj.getParentId());
		resultBean.setString("name", obj.getName());
		resultBean.setString("type", obj.getType());
				
		return resultBean;
	}

	/**
	 * Reverses buildGBean field by field. Any node state beyond those four values is not restored.
	 */
	@Override
	public Node buildObject(GBeanI gBean) {
		Node n = new Node();
		n.setId(gBean.getInt("id"));
		n.setParentId(gBean.getInt("parentId"));
		n.setName(gBean.getString("name"));
		n.setType(gBean.getString("type"));
		return n;
	}

}
