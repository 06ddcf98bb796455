package ru.telbeza.core.tools.configmigration;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.jdom.Element;

/**
 * Treatment applied to a DOM element.<br/>
 */
public interface XMLNodeProcessorI {
	/**
	 * Performs a treatment on a DOM element (like typically adding new elements in the DOM tree).<br/>
	 *
	 * @param n The DOM node to be analyzed.
	 * @param modified This parameter must be used to notice if the DOM tree has been changed.
	 * In order to avoid errors due to object sharing, this parameter must <b>never</b> be changed
	 * inside the <i>patch</i> method. Changes must be done on the <i>MutableBoolean</i> instance
	 * passed in parameter. The reason is: If p1, p2, an p3 are three different instances of
	 * this interface and if p1 perform a setValue(true) on the parameter, no change will be done
	 * on the original object that is shared with p2 and p3. The general rule is: each time you
	 * need to modify a shared object, you must call its set method and <b>never</b> the modifying
	 * methods of the parameter object.
	 *
	 */
	public void patch ( Element n, MutableBoolean modified ) ;
}
