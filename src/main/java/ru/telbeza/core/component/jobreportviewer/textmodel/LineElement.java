/*
 * One line of a ReadOnlyTextDocument as a leaf Swing Element. It stores its index and its [offset,
 * offset+length) span in the shared char buffer of RootElement, which creates one of these per
 * line and is its parent. Text is read back through the root's buffer, not copied.
 */
package ru.telbeza.core.component.jobreportviewer.textmodel;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

class LineElement implements Element {

	private final ReadOnlyTextDocument	doc_;
	private final int					lineIndex_;
	private final int					offset_;		// offset in the buffer
	private final int					length_;		// length in the buffer, '\n' included


	LineElement(final ReadOnlyTextDocument doc, final int lineIndex, final int offset, final int length) {
		doc_ = doc;
		lineIndex_ = lineIndex;
		offset_ = offset;
		length_ = length;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getAttributes()
	 */
	public AttributeSet getAttributes() {
		return ROAttributeSet.INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getDocument()
	 */
	public Document getDocument() {
		return doc_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getElement(int)
	 */
	public Element getElement(final int index) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getElementCount()
	 */
	public int getElementCount() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getElementIndex(int)
	 */
	public int getElementIndex(final int offset) {
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getEndOffset()
	 */
	public int getEndOffset() {
		// For the last line this is one past the buffer end, e.g. 6 for the 5-char "ab\ncd".
		return offset_ + length_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getName()
	 */
	public String getName() {
		return "Line " + (lineIndex_ + 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getParentElement()
	 */
	public Element getParentElement() {
		return doc_.getDefaultRootElement();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getStartOffset()
	 */
	public int getStartOffset() {
		return offset_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#isLeaf()
	 */
	public boolean isLeaf() {
		return true;
	}

	int getLineIndex() {
		return lineIndex_;
	}

	String getText() throws BadLocationException {
		RootElement root = (RootElement) doc_.getDefaultRootElement();
		return root.getText(offset_, length_-1);
	}

}
