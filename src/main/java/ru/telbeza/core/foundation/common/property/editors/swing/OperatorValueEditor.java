/*
 * Edits a comparison made of an operator and an operand, returned as an OperatorValue pairing the
 * chosen operator with the value of an inner editor. init builds that inner editor from the
 * PropertyType found in the outer type's init data and registers this object as its observer.
 * Updates from the inner editor are forwarded to the real observer unless resetInProgress_ is set.
 * The operator is picked from a popup of radio items that setValue rebuilds each time, so init
 * must precede setValue and a non-null value must arrive before getValue is meaningful.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

public class OperatorValueEditor implements PropertyEditorI, PropertyEditorObserverI {

    JPanel       rootPane_  = new JPanel( new BorderLayout( ) );

    /**
     * The button's starting text is replaced by the current operator's symbol the first time
     * setValue receives a non-null value.
     */
    JButton      dropDown_  = new JButton( "\u2217" , new ImageIcon( OperatorValueEditor.class.getResource( "images/config-dropdown-small.png" ) ) );
    JPopupMenu   popup_     = new JPopupMenu( );

    /**
     * Passed to each operator's getSentence when building popup labels and tooltips.
     */
    private static final String ELLIPSIS = "\u2026";

    private PropertyType        valueType_;
    private PropertyEditorI     valueEditor_;

    private PropertyEditorObserverI master_;

    private PropertyOperatorI operator_;

    /**
     * Raised while setValue or reset pushes a value into the inner editor, so that editor's echo
     * notifications are not forwarded to master_.
     */
    private boolean             resetInProgress_;

    private Object userObject_;

    private Object parentGUI_;

    public OperatorValueEditor() {
        dropDown_.setBorder( BorderFactory.createEmptyBorder( 0, 2, 2, 0 ) );
        dropDown_.setOpaque( false );
        dropDown_.setHorizontalTextPosition(SwingConstants.LEFT );

        rootPane_.add( dropDown_ , BorderLayout.WEST );

        dropDown_.addActionListener( new ActionListener( ) {
            public void actionPerformed(ActionEvent e) {
                // Shows the popup below the button, two pixels under its bottom edge.
                popup_.show( dropDown_ , 0 , dropDown_.getHeight( ) + 2 );
            }
        } );

    }

    @SuppressWarnings({
        "rawtypes",
        "unchecked"
    })
    @Override
    public Object getValue( ) {
        // Pairs whatever the inner editor holds with operator_, which stays null until a non-null
        // value has been set.
        Object subValue = valueEditor_.getValue( );
        return new OperatorValue( operator_ , subValue );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object o) {
        // A null value only clears the inner editor; operator_, the button text and the popup keep
        // their previous state.
        if ( o == null )
            valueEditor_.setValue( null );
        else {
            OperatorValue operatorValue = (OperatorValue) o;
            resetInProgress_ = true;
            operator_ = operatorValue.getOperator( );
            valueEditor_.setValue( operatorValue.getValue( ) );

            // The popup is emptied and rebuilt on every non-null value, so listeners from earlier
            // radios do not pile up.
            popup_.removeAll( );

            // fill the operator popup
            PropertyOperatorI[] ops = valueType_.getOperators( );
            dropDown_.setToolTipText( Translator.translate( "COMPARATOR" ) + ": " + operator_.getSentence( ELLIPSIS ) );
            dropDown_.setText( operator_.getSymbol( ) );
            ButtonGroup group = new ButtonGroup( );

            for ( int i = 0 ; i < ops.length ; i++ ) {
                final PropertyOperatorI op = ops[ i ];

                JRadioButtonMenuItem radio = new JRadioButtonMenuItem( op.getSymbol( ) + " : " + op.getSentence( ELLIPSIS ) );
                group.add( radio );
                popup_.add( radio );
                // The radio is checked by identity, so the operator in the value must be the same
                // instance returned by getOperators.
                if (operatorValue.getOperator( ) == op)
                    radio.setSelected( true );

                radio.addActionListener( new ActionListener( ) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A user pick updates the operator and label and reports VALUE_CHANGED
                        // through this class's own notifyUpdate, which forwards it because no
                        // reset is running at click time.
                        operator_ = op;
                        dropDown_.setText( operator_.getSymbol( ) );
                        dropDown_.setToolTipText( Translator.translate( "COMPARATOR" ) + ": " + op.getSymbol( ) + " : " + op.getSentence( ELLIPSIS ) );
                        OperatorValueEditor.this.notifyUpdate( OperatorValueEditor.this , PropertyEditorObserverI.VALUE_CHANGED );
                    }
                } );
            }
            resetInProgress_ = false;
        }
    }

    @Override
    public boolean isValid() {
        return valueEditor_.isValid( );
    }

    @Override
    public void allowEdition(boolean b) {
        valueEditor_.allowEdition( b );
        dropDown_.setEnabled( b );
    }

    @Override
    public Component getEditorComponent() {
        return rootPane_;
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt , Object parentGUI) {
        master_ = observer;
        parentGUI_ = parentGUI;
        // The first init-data element must be the PropertyType of the operand; the inner editor
        // reports to this object, not directly to the observer.
        valueType_ = (PropertyType) pt.getInitData( )[ 0];
        valueEditor_ = valueType_.buildEditor( this , parentGUI_ );
        valueEditor_.allowEdition( true );
        valueEditor_.getEditorComponent( ).setPreferredSize( new Dimension( 150 , 25 ) );
        rootPane_.add( valueEditor_.getEditorComponent( ) , BorderLayout.CENTER );
    }

    @Override
    public void reset(PropertyType pt, Object value) {
        // setValue already raises and clears the flag on its non-null path; this outer pair also
        // covers the null path, where setValue touches no flag.
        resetInProgress_ = true;
        setValue( value );
        resetInProgress_ = false;
    }

    @Override
    public boolean hasFixedHeight() {
        return valueEditor_.hasFixedHeight( );
    }

    @Override
    public void notifyUpdate(PropertyEditorI editor , int flags) {
        // Every forwarded update is reported as coming from this editor, whichever inner editor
        // raised it.
        if (!resetInProgress_)
            master_.notifyUpdate( this , flags );
    }

    @Override
    public Object getUserObject( ) {
        return userObject_;
    }

    @Override
    public void setUserObject( Object userObj ) {
        userObject_ = userObj;
    }

    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }

    public PropertyEditorI getValueEditor( ) {
        return valueEditor_;
    }
}
