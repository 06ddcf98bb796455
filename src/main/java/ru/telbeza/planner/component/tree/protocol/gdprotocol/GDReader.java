/*
 * Holds this protocol's loader base. Its init stores the ident and the kid type as strings for
 * subclasses to use.
 */
package ru.telbeza.planner.component.tree.protocol.gdprotocol;

import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanLoader;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanReader;

public class GDReader extends BeanReader {

	abstract static class GDLoader extends BeanLoader {

		/** The ident. */
		String _ident;
		/** The kidtype. */
		String _kidtype;

		@Override
		public void init(String ident, String kidtype) {
			_ident = ident;
			_kidtype = kidtype;
		}
	}
}
