package ru.telbeza.core.component.jobreportviewer.textmodel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

/**
 * the root element holds the buffer (array of chars) and the index table (list of lines)
 *
 */
class RootElement implements Element {

	private final ReadOnlyTextDocument	doc_;
	private final char[]				buf_;
	private final String				name_;
	private final List<LineElement>		lines_	= new ArrayList<LineElement>();


	/**
	 * Decodes the whole buffer as UTF-8, then indexes lines by '\n'. Offsets are in chars, not
	 * bytes, so multibyte input shifts them relative to the source bytes.
	 */
	RootElement(final ReadOnlyTextDocument doc, final String name, final ByteBuffer buf) {
		
		doc_ = doc;
		name_ = name;

        // Copies the bytes from 0 to limit with absolute gets, so the buffer's position does not
        // affect what is read.
        byte[] tempBuffer = new byte[buf.limit()];
        for (int i = 0; i < buf.limit(); ++i) {
            tempBuffer[i] = buf.get(i);
        }
		
        buf_ =  (new String(tempBuffer, StandardCharsets.UTF_8)).toCharArray();
		
		final byte EOL = 0xA;
		
		buf.rewind();
		
		int lineStartOffset = 0;
		int lineIndex = 0;
		
		// Each line's length counts its '\n'. For "ab\ncd\n", this gives line 0 at offset 0 with
		// length 3, and line 1 at offset 3 with length 3.
		for (int i = 0; i < buf_.length; i++) {
			char ch = buf_[i];
			if (ch == EOL) {
				int length = i+1-lineStartOffset;
				lines_.add(new LineElement(doc, lineIndex++, lineStartOffset, length));
				lineStartOffset = i+1;
			}
		}
		
		// the last line holds the remaining chars plus one, as if it ended with a newline
		lines_.add(new LineElement(doc, lineIndex, lineStartOffset, buf_.length - lineStartOffset + 1));
		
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
	public LineElement getElement(final int index) {
		return lines_.get(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getElementCount()
	 */
	public int getElementCount() {
		return lines_.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getElementIndex(int)
	 */
	public int getElementIndex(final int offset) {
		return dichotomy(0, getElementCount()-1, offset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getEndOffset()
	 */
	public int getEndOffset() {
		return buf_.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getName()
	 */
	public String getName() {
		return name_;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getParentElement()
	 */
	public Element getParentElement() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#getStartOffset()
	 */
	public int getStartOffset() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.Element#isLeaf()
	 */
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Binary search for the line containing offset, over [min, max]. When the range shrinks to two
	 * lines, it returns max if the offset is at or after max's start, else min.
	 */
	private int dichotomy(final int min, final int max, final int offset) {
		if (min==max)
			return min;
		if (min+1==max)
			return getElement(max).getStartOffset() <= offset ? max : min;
		int mid = (min + max) / 2;
		LineElement x = getElement(mid);
		// Line index equals list position, so getLineIndex() is the same value as mid.
		double diff = x.getStartOffset() - offset;
		if (diff > 0.0)
			return dichotomy(min, x.getLineIndex(), offset);
		if (diff < 0.0)
			return dichotomy(x.getLineIndex(), max, offset);
		return mid; // found
	}

	/**
	 * Fills the Segment with a fresh copy, so callers may keep or alter the array.
	 */
	public void getText(final int offset, final int length, final Segment txt) throws BadLocationException {
		if (offset+length > buf_.length)
			throw new BadLocationException("Bad location: offset="+offset+" length="+length, length);
		txt.array = getCharacters(offset, length);
		txt.offset = 0;
		txt.count = txt.array.length;
	}
	
	public String getText(final int offset, final int length) throws BadLocationException {
		if (offset+length > buf_.length)
			throw new BadLocationException("Bad location: offset="+offset+" length="+length, length);
		return new String(getCharacters(offset, length));
	}
	
	/**
	 * No bounds check: an invalid range throws IndexOutOfBoundsException from arraycopy.
	 */
	char[] getCharacters(final int offset, final int length) {
		char[] array = new char[length];
		System.arraycopy(buf_, offset, array, 0, length);
		return array;
	}

}
