/*
 * Checked exception that logs its message to Log.user at info level when constructed.
 */
package ru.telbeza.core.component.patchmanagement;

import ru.telbeza.core.component.patchmanagement.log.Log;

public class ModuleSpecificationException extends Exception {

	public ModuleSpecificationException(final String msg) {
		Log.user.info(msg);
	}

}
