/*
 * Empty, immutable AttributeSet shared by the elements of the read-only text model. It defines no
 * attributes, has no resolve parent and enumerates no names. Elements hand out the single
 * INSTANCE, and a lookup of any specific key is logged as an error.
 */
package ru.telbeza.core.component.jobreportviewer.textmodel;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;

import org.apache.log4j.Logger;

class ROAttributeSet implements AttributeSet {

	/**
	 * Returned by getAttributes() in both LineElement and RootElement.
	 */
	public static final ROAttributeSet INSTANCE = new ROAttributeSet();
	
	private static final Logger LOGGER = Logger.getLogger(ROAttributeSet.class);

	private ROAttributeSet() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#containsAttribute(java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean containsAttribute(final Object name, final Object value) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#containsAttributes(javax.swing.text.AttributeSet)
	 */
	public boolean containsAttributes(final AttributeSet attributes) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#copyAttributes()
	 */
	public AttributeSet copyAttributes() {
		// Builds a fresh instance even though the class is a singleton; isEqual treats all
		// instances alike, so copies compare equal to INSTANCE.
		return new ROAttributeSet();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#getAttribute(java.lang.Object)
	 */
	public Object getAttribute(final Object key) {
		// A key lookup is not expected here, so it is logged at error level and answered with
		// null, the same result as an undefined attribute.
		LOGGER.error("No available attribute for key " + key);
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#getAttributeCount()
	 */
	public int getAttributeCount() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#getAttributeNames()
	 */
	public Enumeration<?> getAttributeNames() {
		return new EmptyEnumerator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#getResolveParent()
	 */
	public AttributeSet getResolveParent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#isDefined(java.lang.Object)
	 */
	public boolean isDefined(final Object attrName) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.AttributeSet#isEqual(javax.swing.text.AttributeSet)
	 */
	public boolean isEqual(final AttributeSet attr) {
		// Equality is by type only: any ROAttributeSet equals any other, since all are empty.
		// Other sets, even empty ones, are unequal.
		return (attr instanceof ROAttributeSet);
	}

	
	/**
	 * Enumeration over no elements, created fresh by each getAttributeNames() call.
	 */
	private static class EmptyEnumerator implements Enumeration<Object> {

		EmptyEnumerator() {
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Enumeration#hasMoreElements()
		 */
		public boolean hasMoreElements() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Enumeration#nextElement()
		 */
		public Object nextElement() {
			// Follows the Enumeration contract: asking past the end throws instead of returning
			// null.
			throw new NoSuchElementException("ROAttributeSet empty enumerator");
		}

	}

}
