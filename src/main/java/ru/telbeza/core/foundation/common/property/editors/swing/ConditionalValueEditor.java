/*
 * Edits a ConditionalValue with two nested editors: the first edits the condition value and the
 * second the conditioned value. The second editor is enabled only while the stored operator
 * computes true on the first editor's value and the operand taken from the init data. Updates from
 * either sub-editor are forwarded to this editor's observer with this editor as the source, and
 * updates from the first also re-check the second's enabled state. init builds both sub-editors
 * and stores the condition, so it must run before the value, edit and validity methods.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import ru.telbeza.core.foundation.common.property.ConditionalValue;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

public class ConditionalValueEditor implements PropertyEditorI, PropertyEditorObserverI
{
private JPanel mainPanel_ = new JPanel();
private PropertyEditorI editor1_;
private PropertyEditorI editor2_;
private PropertyEditorObserverI master_;
private OperatorValue condition_;
private Object userObject_;

public Object getValue() {
	Object subValue1 = editor1_.getValue();
	Object subValue2 = editor2_.getValue();
	// Both sub-values are returned even when the condition is not met, so the conditioned value
	// may be one the user could not edit.
	return new ConditionalValue(subValue1, subValue2);
}

public void setValue(Object o) {
	ConditionalValue cv = (ConditionalValue) o;
	editor1_.setValue(cv.getConditionValue());
	editor2_.setValue(cv.getConditionedValue());
	editor2_.allowEdition(isConditionMatched());
}

@Override
public boolean isValid() {
	if (!editor1_.isValid()) {
		return false;
	}
	// When the condition is not met the second editor is disabled and its validity is ignored, so
	// an invalid conditioned value still passes.
	return (isConditionMatched()) ? editor2_.isValid() : true;
}

private boolean isConditionMatched() {
	Object subValue1 = editor1_.getValue();
	return condition_.getOperator().compute(subValue1, condition_.getValue());
}

public void allowEdition(boolean b) {
	editor1_.allowEdition(b);
	// Disabling applies to both editors, but enabling reaches the second editor only if the
	// condition currently holds.
	editor2_.allowEdition(b && isConditionMatched());
}

public Component getEditorComponent() {
	return mainPanel_;
}

public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
	master_ = observer;
	// Init data holds three entries: index 0 is the condition property type, index 1 the operator
	// with its operand, and index 2 the conditioned property type.
	PropertyType conditionType = (PropertyType) pt.getInitData()[0];
	condition_ = (OperatorValue) pt.getInitData()[1];
	PropertyType conditionedType = (PropertyType) pt.getInitData()[2];
	editor1_ = conditionType.buildEditor(new PropertyEditorObserverI() {
		// Runs when the condition value changes and re-checks the condition before forwarding, so
		// the second editor's enabled state follows the new value.
		public void notifyUpdate(PropertyEditorI editor, int flags) {
			editor2_.allowEdition(isConditionMatched());
			ConditionalValueEditor.this.notifyUpdate(editor2_, flags);
		}
	}, parentGUI);
	editor2_ = conditionedType.buildEditor(new PropertyEditorObserverI() {
		public void notifyUpdate(PropertyEditorI editor, int flags) {
			ConditionalValueEditor.this.notifyUpdate(editor2_, flags);
		}
	}, parentGUI);

	mainPanel_.setLayout(new BorderLayout());
	mainPanel_.add(editor1_.getEditorComponent(), BorderLayout.NORTH);
	mainPanel_.add(editor2_.getEditorComponent(), BorderLayout.CENTER);
}

/**
 * The sub-editors are reset in place; the panel components are removed here and added back once
 * the sub-editors are reset.
 */
public void reset(PropertyType pt, Object value) {
	mainPanel_.remove(editor1_.getEditorComponent());
	mainPanel_.remove(editor2_.getEditorComponent());

	// condition_ is replaced before the final enable check, so that check uses the new operator
	// and operand.
	PropertyType conditionType = (PropertyType) pt.getInitData()[0];
	condition_ = (OperatorValue) pt.getInitData()[1];
	PropertyType conditionedType = (PropertyType) pt.getInitData()[2];

	ConditionalValue cv = (ConditionalValue) value;

	editor1_.reset(conditionType, cv.getConditionValue());
	editor2_.reset(conditionedType, cv.getConditionedValue());
	mainPanel_.add(editor1_.getEditorComponent(), BorderLayout.NORTH);
	mainPanel_.add(editor2_.getEditorComponent(), BorderLayout.CENTER);
	editor2_.allowEdition(isConditionMatched());
}

public boolean hasFixedHeight() {
	return editor1_.hasFixedHeight() &&
		   editor2_.hasFixedHeight();
}

public void notifyUpdate(PropertyEditorI editor, int flags) {
	master_.notifyUpdate(this, flags);
}

public Object getUserObject() {
	return userObject_;
}

public void setUserObject(Object userObj) {
	userObject_ = userObj;
}

@Override
public Component[] getCustomComponents() {
	return new Component[0];
}

}
