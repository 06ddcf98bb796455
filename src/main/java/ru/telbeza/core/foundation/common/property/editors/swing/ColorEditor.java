/*
 * Edits a color as a fixed-size button whose background shows the current color. Clicking the
 * button opens a color chooser dialog seeded with that color. A confirmed choice is stored,
 * painted on the button and reported to the observer given to init.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

public class ColorEditor
	implements PropertyEditorI,
			   ActionListener

{
	private JPanel panel_ = new JPanel();
	private JButton button_ = new JButton();
	private Color color_ = null;
	private PropertyEditorObserverI master_;
	private Object userObject_;

	private static final Dimension BUTTON_DIMENSION =
		new Dimension(70,30);

public ColorEditor()
{
	panel_.add(button_);
	button_.addActionListener(this);
	button_.setMargin(new Insets(0,0,0,0));
	button_.setFocusable(false);
	button_.setPreferredSize(BUTTON_DIMENSION);
	button_.setMinimumSize(BUTTON_DIMENSION);
}

public void init(PropertyEditorObserverI observer,
				 PropertyType pt,
				 Object parentGUI)
{
	master_ = observer;

	// Defaults to white only when no color was set earlier, so a value set before init is kept.
	if (color_ == null)
		color_ = Color.WHITE;

	button_.setBackground(color_);
}

public void reset(PropertyType pt,
				  Object value)
{
}

public Component getEditorComponent()
{
	return panel_;
}

public Object getValue()
{
	return color_;
}

public void setValue(Object o)
{
	// A null value is ignored and the previous color stays.
	if (o != null)
	{
		color_ = (Color) o;
		button_.setBackground(color_);
	}
}

public void allowEdition(boolean b)
{
	button_.setEnabled(b);
}

public void actionPerformed(ActionEvent e)
{
	if (color_ == null)
		color_ = Color.WHITE;
	Color col = JColorChooser.showDialog(panel_, Translator.translate("CHOOSE_A_COLOR"), color_);
	// The dialog returns null when it is closed without a choice, and then the color, the button
	// and the observer are all left untouched.
	if (col != null)
	{
		color_ = col;
		button_.setBackground(color_);
		master_.notifyUpdate(this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
	}
}

public boolean hasFixedHeight()
{
	return true;
}

public Object getUserObject()
{
	return userObject_;
}

public void setUserObject(Object userObj)
{
	userObject_ = userObj;
}

@Override
public boolean isValid() {
	// False only while no color has been set and neither init nor a button click has run.
	return color_ != null;
}

@Override
public Component[] getCustomComponents() {
	return new Component[0];
}
}
