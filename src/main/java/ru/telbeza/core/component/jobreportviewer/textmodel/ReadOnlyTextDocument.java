package ru.telbeza.core.component.jobreportviewer.textmodel;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

import ru.telbeza.core.component.jobreportviewer.interfaces.Indexable;

/**
 * Swing Document over a decoded byte buffer. It is also exposed as an Iterable and an Indexable of
 * its lines. Mutation throws, and listeners are ignored because no change events ever occur.
 */
public class ReadOnlyTextDocument implements Document, Iterable<String>, Indexable<String> {

	private final RootElement	rootElement_;
	private final Properties	properties_	= new Properties();


	public ReadOnlyTextDocument(final ByteBuffer buf, final String name) {
		rootElement_ = new RootElement(this, name, buf);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#addDocumentListener(javax.swing.event.DocumentListener)
	 */
	public void addDocumentListener(final DocumentListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#addUndoableEditListener(javax.swing.event.UndoableEditListener)
	 */
	public void addUndoableEditListener(final UndoableEditListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#createPosition(int)
	 */
	public Position createPosition(final int offs) throws BadLocationException {
		// The offset is not range-checked, since positions never move.
		return new ROPosition(offs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getDefaultRootElement()
	 */
	public Element getDefaultRootElement() {
		return rootElement_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getEndPosition()
	 */
	public Position getEndPosition() {
		return new ROPosition(rootElement_.getEndOffset());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getLength()
	 */
	public int getLength() {
		return rootElement_.getEndOffset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getProperty(java.lang.Object)
	 */
	public Object getProperty(final Object key) {
		return properties_.get(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getRootElements()
	 */
	public Element[] getRootElements() {
		return new Element[] { rootElement_ };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getStartPosition()
	 */
	public Position getStartPosition() {
		return new ROPosition(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getText(int, int)
	 */
	public String getText(final int offset, final int length) throws BadLocationException {
		return rootElement_.getText(offset, length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#getText(int, int,
	 * javax.swing.text.Segment)
	 */
	public void getText(final int offset, final int length, final Segment txt) throws BadLocationException {
		rootElement_.getText(offset, length, txt);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#insertString(int, java.lang.String,
	 * javax.swing.text.AttributeSet)
	 */
	public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
		// Every edit is rejected, which keeps the line offsets in RootElement valid.
		throw new BadLocationException("Read-only document !", offset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#putProperty(java.lang.Object,
	 * java.lang.Object)
	 */
	public void putProperty(final Object key, final Object value) {
		properties_.put(key, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#remove(int, int)
	 */
	public void remove(final int offs, final int len) throws BadLocationException {
		throw new BadLocationException("Read-only document !", offs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#removeDocumentListener(javax.swing.event.DocumentListener)
	 */
	public void removeDocumentListener(final DocumentListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#removeUndoableEditListener(javax.swing.event.UndoableEditListener)
	 */
	public void removeUndoableEditListener(final UndoableEditListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Document#render(java.lang.Runnable)
	 */
	public void render(final Runnable r) {
		// No locking is needed because content never changes.
		r.run();
	}


	// our known API
	
	public int getLineCount() {
		return rootElement_.getElementCount();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..getLineCount()-1.
	 */
	public String getLine(final int index) {
		LineElement line = rootElement_.getElement(index);
		int offset = line.getStartOffset();
		// ignore '\n'
		return new String(rootElement_.getCharacters(offset, line.getEndOffset()-offset-1));
	}

	public int getLineOffset(final int index) {
		LineElement line = rootElement_.getElement(index);
		return line.getStartOffset();
	}

	public int getLineIndex(final int offset) {
		return rootElement_.getElementIndex(offset);
	}

    public Iterator<String> iterator() {
        return new LineIterator();
    }
	
    /**
     * Walks lines 0 to size()-1, skipping the final empty line after a last '\n'.
     */
    private class LineIterator implements Iterator<String> {

		private int	index;

		
		public boolean hasNext() {
			// With one newline-terminated line, the count is 2, so only index 0 is returned.
			return index < size();
		}

		public String next() {
			return getLine(index++);
		}

		public void remove() {
			throw new UnsupportedOperationException("Cannot modify the read-only document");
		}
    	
    }

	public Indexable<String> getLines() {
		return this;
	}

	public String get(final int i) {
		return getLine(i);
	}

	/**
	 * Excludes the final empty line after the last '\n', matching what the iterator yields; a
	 * last line without '\n' is counted.
	 */
	public int size() {
		return getLineOffset(getLineCount()-1) < getLength() ? getLineCount() : getLineCount()-1;
	}

}
