package ru.telbeza.core.business.io.protocols.uds;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/**
 * Uds data description model wrapper for model view to share those wrapper into tree views.<br>
 * It just displays Uds data description type, and groups the data descriptions of that type.
 */
public class UdsDataDescriptionTypeWrapper implements ElementModelI {

	/**
	 * The icon image is scaled to this size in both directions, so a 16 by 16 icon is produced
	 * whatever the source image size.
	 */
	private final static int ICON_WIDTH_AND_HEIGHT = 16;

	/** the uds data descriptions to wrap up. */
	private final List<DataDescription> dataList_ = new ArrayList<DataDescription>();

	/** the uds data type */
	private final String dataType_;

	/**
	 * Defines the wrapper.
	 * 
	 * @param data the uds data description to wrap.
	 */
	public UdsDataDescriptionTypeWrapper(final DataDescription data) {
		// The first description fixes the type for the whole group; later descriptions are added
		// without checking that their type matches.
		dataList_.add(data);
		// The type is read once here, so name, ordering, equality and hash all stay fixed even if
		// more descriptions are added.
		dataType_ = data.getType();
	}

	public void addDataDescription(final DataDescription data) {
		dataList_.add(data);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return dataType_;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>null</code> for tooltip.
	 */
	public String getTooltip(final ContextI context) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the filtering context's answer for the "Class" property, else true.
	 */
	public boolean isSelectable(final ContextI context) {
		if (context instanceof FilteringContext) {
			final FilteringContext filteringContext = (FilteringContext) context;
			// Selection uses the "Class" property, which in this wrapper is read from the wrapped
			// descriptions as a list.
			return filteringContext.isSelectable(this, "Class");
		}
		return true;
	}

	// ------------
	// Properties
	// ------------

	/**
	 * {@inheritDoc}
	 * 
	 * @return Uds protocol icon
	 */
	public Icon getIcon() {
		final UdsProtocol protocol = UdsProtocol.instance();
		// The image is looked up by the format matching this type label; a null image would fail
		// on the scaling below.
		final Image image = protocol.getResourceBuilder().getResourceImage(protocol.getFormatFromLabel(dataType_));
		return new ImageIcon(image.getScaledInstance(ICON_WIDTH_AND_HEIGHT, ICON_WIDTH_AND_HEIGHT, Image.SCALE_SMOOTH));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>null</code> as no special icon is used in tree view.
	 */
	public Icon getTreeIcon() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@inheritDoc}
	 * 
	 * @return always <code>null</code>, no special font.
	 */
	public Font getFont() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@inheritDoc}
	 * 
	 * @return always <code>null</code>, no special color.
	 */
	public Color getForegroundColor() {
		return null;
	}

	// ----------------
	// Miscellaneous
	// ----------------

	/**
	 * {@inheritDoc}
	 * 
	 * @param model the model this instance have to be compared from.
	 * @return <code>0</code> if model has same name as model, else <code>!0</code>
	 */
	public int compareTo(final ElementModelI model) {
		// Ordering compares only the type against the other model's name, so any model with the
		// same name sorts as equal.
		return dataType_.compareTo(model.getName());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param obj the object to compare with.
	 * @return <code>true</code> if the other object is an instance of {@link ElementModelI} and
	 *         <code>compareTo</code> returns <code>0</code> else <code>false</code>
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean isEqual = obj instanceof ElementModelI;
		// The cast is reached only when the instanceof check passed, because the && stops
		// evaluation on false.
		isEqual = isEqual && compareTo((ElementModelI) obj) == 0;
		return isEqual;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the data type's hash code mixed with a fixed value.
	 */
	@Override
	public int hashCode() {
		// Hash uses only the type, which matches equality comparing only names; two wrappers of
		// one type hash alike whatever descriptions they hold.
		return 0x43c90 ^ dataType_.hashCode();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the model name.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns one entry per wrapped description, in insertion order, and the entry is null where a
	 * description has no value for the id.
	 */
	public <T> List<T> getProperty(final String elementID, final Class<T> clazz) {
		final List<T> list = new ArrayList<T>();
		for (final DataDescription dd : dataList_) {
			// The cast is unchecked, so a value of another type fails only when the caller reads
			// it as T; clazz is not used to check it.
			list.add((T) dd.getProperty(elementID));
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setName(final String name) {
		// Not usable
	}
}
