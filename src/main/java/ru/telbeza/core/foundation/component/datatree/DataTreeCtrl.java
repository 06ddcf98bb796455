package ru.telbeza.core.foundation.component.datatree;

import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.view.ViewI;

/**
 * Controller of a data tree: carries its signals ("selection changed", "focus gained",
 * "focus lost", "item double-clicked", "item middle-clicked") to the connected listeners.
 */
public class DataTreeCtrl extends Controller {

	public DataTreeCtrl(ViewI view) {
		super(view);
	}

	/**
	 * Registers no actions. The controller only carries the tree's signals to its listeners.
	 */
	@Override
	protected void initActions() {
	}
}
