package ru.telbeza.core.foundation.component.datastore;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that skips items whose toString text is already in the list.
 */
public class SetComboBox extends JComboBox {
	
	public SetComboBox(){};
	
	/**
	 * Creates a <code>JComboBox</code> that contains the elements
	 * in the specified array.  By default the first item in the array
	 * (and therefore the data model) becomes selected.
	 *
	 * @param items  an array of objects to insert into the combo box
	 */
	public SetComboBox(Object items[]) {
		super(items);
	}


    /**
	 * Creates a <code>JComboBox</code> that contains the elements
	 * in the specified Vector.  By default the first item in the vector
	 * (and therefore the data model) becomes selected.
	 *
	 * @param items  an array of vectors to insert into the combo box
	 */
	public SetComboBox(Vector items) {
		super(items);
	}


	/**
	 * Creates a <code>JComboBox</code> that takes it's items from an
	 * existing <code>ComboBoxModel</code>.  Since the
	 * <code>ComboBoxModel</code> is provided, a combo box created using
	 * this constructor does not create a default combo box model and may
	 * impact how the insert, remove and add methods behave.
	 *
	 * @param aModel  the <code>ComboBoxModel</code> that provides the
	 *			displayed list of items
	 */
	public SetComboBox(ComboBoxModel aModel) {
		super(aModel);
	}
	
	
	/**
	 * Adds an item to the item list.
	 * This method works only if the <code>JComboBox</code> uses a
	 * mutable data model.
	 * As SetComboBox
	 * where property (for item strings) should be not repeated
	 * only property (item string) which doesn't already present
	 * in property adds to combobox
	 * @param anObject  the object to add to the item list
	 * @see MutableComboBoxModel#addElement
	 */
	@Override
	public void addItem(Object anObject){
		
		// Duplicates are detected by their toString text, not by equals, so two different objects
		// with the same text keep only the first.
		String itemText = anObject.toString();
		// This scans every existing item, so filling the box costs quadratic time in the number of
		// items.
		for (int i=getItemCount()-1; i >= 0; i--){
			if (getItemAt(i).toString().equals(itemText))
				return;
		}
			
		super.addItem(anObject);
    }
	
	public void setItemList(Object[] listObj){
		removeAllItems();
		if (listObj!=null){ 
			for (int i=0;i<listObj.length;i++){
			// The array version skips null entries because addItem calls toString on its argument.
			if (listObj[i]!=null)
				addItem(listObj[i]);
			}
		}
	}
	
	public void setItemList(Collection listObj){
		removeAllItems();
		if (listObj!=null){ 
			for (Iterator it = listObj.iterator(); it.hasNext();){
				// Unlike the array version, this passes null elements straight to addItem, which
				// would throw NullPointerException.
				addItem(it.next());
			}
		}
	}
	

}
