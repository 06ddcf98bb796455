package ru.telbeza.core.foundation.component.genericdialog;

/**
 * Checks a dialog's fields before OK or Apply goes ahead; returning false keeps the dialog open.
 */
public interface ValidatorI
{
	/**
	 * validate dialog box's fields
	 * 
	 * @return boolean <code>true</code> if all fields are valid<br>
	 *         <code>false</code> in other cases.
	 */
	boolean validate();
}
