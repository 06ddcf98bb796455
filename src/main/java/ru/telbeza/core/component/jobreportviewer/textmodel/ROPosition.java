/*
 * Position with a fixed offset; the document never changes, so positions never need shifting after
 * edits.
 */
package ru.telbeza.core.component.jobreportviewer.textmodel;

import javax.swing.text.Position;

class ROPosition implements Position {

	private final int	offset_;


	ROPosition(final int offset) {
		offset_ = offset;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Position#getOffset()
	 */
	public int getOffset() {
		return offset_;
	}

}
