/*
 * Edits a property whose value is a subset of a fixed list of items, shown as one checkbox per
 * item under a toolbar with select-all, select-none and invert buttons. items_ and checkBoxes_ are
 * parallel lists filled together by addItem and cleared together by reset, so index i in one
 * always matches index i in the other. getValue, setValue, isValid and allowEdition walk them side
 * by side. init builds the widgets, loads the items from the type's init data and wires the
 * toolbar; reset clears everything and repeats those steps before restoring a value.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * {@link List} editor. <code>getValue</code> method returns {@link List}
 * object, containing selected items or an empty {@link List}.<br>
 *
 * <p>
 *   Components used for data representation by default are arranged in single
 *   column. To organize them in rows, call <code>setLayoutDirection(BoxLayout.LINE_AXIS)</code>
 *   from inheriting editor class before this one is inited.
 * </p>
 *
 * <p>
 *   <b>PropertyType init options:</b>
 *   <ul>
 *     <li>{@link List} of items as first init option.</li>
 *   </ul>
 * </p>
 *
 */
public class MultiselectionEditor implements PropertyEditorI {
    /**
     * Read only in initGUI, so setLayoutDirection must be called before init or reset to take
     * effect.
     */
    private int layoutDirection_ = BoxLayout.Y_AXIS;

    private PropertyEditorObserverI master_;
    private Object userObject_;
    private ValueFormatter formatter_;

    /**
     * buildScrollPane runs as a field initializer, before any constructor body, so the scroll pane
     * exists before initGUI places it.
     */
    private JScrollPane scrollPane_ = buildScrollPane();
    private JPanel panel_ = new JPanel();
    private JToolBar toolPane_ = new JToolBar();
    private JPanel interPane_ = new JPanel();
    private JPanel contentPane_ = new JPanel();
    private JButton selectAll_ = new JButton();
    private JButton selectNone_ = new JButton();
    private JButton selectInvert_ = new JButton();

    /**
     * Raw list of the choices; entry i is the item behind checkBoxes_ entry i.
     */
    private List items_ = new ArrayList();
    private List<JCheckBox> checkBoxes_ = new ArrayList<JCheckBox>();

    /**
     * setSelected raises no ActionEvent, so checkListener_ stays silent during the loop and the
     * observer gets one notification after all boxes change.
     */
    private ActionListener selectAllListener_ = new ActionListener() {

        public void actionPerformed (ActionEvent e) {
            for (int i = 0; i < checkBoxes_.size(); i++) {
                JCheckBox check = checkBoxes_.get(i);
                check.setSelected(true);
            }
            master_.notifyUpdate(MultiselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    private ActionListener selectNoneListener_ = new ActionListener() {

        public void actionPerformed (ActionEvent e) {
            for (int i = 0; i < checkBoxes_.size(); i++) {
                JCheckBox check = checkBoxes_.get(i);
                check.setSelected(false);
            }
            master_.notifyUpdate(MultiselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    private ActionListener selectInvertListener_ = new ActionListener() {

        public void actionPerformed (ActionEvent e) {
            for (int i = 0; i < checkBoxes_.size(); i++) {
                JCheckBox check = checkBoxes_.get(i);
                check.setSelected(!(check.isSelected()));
            }
            master_.notifyUpdate(MultiselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    /**
     * One instance is shared by every checkbox. It fires only on user clicks, since programmatic
     * setSelected does not raise action events.
     */
    private ActionListener checkListener_   = new ActionListener(){
        private final int itemIndex_ = items_.size()-1;

        public void actionPerformed(ActionEvent e){
            master_.notifyUpdate(MultiselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    //--------------------------------------------------------------------------
    // PropertyEditorI methods
    //--------------------------------------------------------------------------
    public Object getValue () {
        // Example: items [a, b, c] with boxes 0 and 2 checked give [a, c]; with nothing checked
        // the result is an empty list, never null.
        List result = new ArrayList();
        for (int i = 0; i < checkBoxes_.size(); i++) {
            JCheckBox check = checkBoxes_.get(i);
            Object item = items_.get(i);

            if(check.isSelected()){
                result.add(item);
            }
        }
        return result;
    }

    /**
     * selection must be a non-null List. Matching uses contains, which relies on equals. Items
     * missing from the list are unchecked, and list entries that match no item are ignored.
     */
    public void setValue (Object selection) {
        List col = (List)selection;
        for (int i = 0; i < checkBoxes_.size(); i++) {
            JCheckBox check = checkBoxes_.get(i);
            if (col.contains(items_.get(i)))
                check.setSelected(true);
            else
                check.setSelected(false);
        }
    }

    /**
     * initGUI sets contentPane_'s BoxLayout before fillCheck adds rows to it, and master_ is set
     * first so the listeners wired last can notify.
     */
    public void init (PropertyEditorObserverI observer, PropertyType pt,
                      Object parentGUI) {
        master_ = observer;
        initGUI();

        fillCheck(pt);
        selectAll_   .addActionListener(selectAllListener_);
        selectNone_  .addActionListener(selectNoneListener_);
        selectInvert_.addActionListener(selectInvertListener_);
    }

    private void fillCheck (PropertyType pt) {
        // Index 0 of the init data is the List of choices. The formatter is stored before the loop
        // because addItem reads it for every row.
        List choice =(List) pt.getInitData()[0];
        formatter_ = pt.getFormatter();
        for (Iterator it = choice.iterator(); it.hasNext(); ) {
            addItem(it.next());
        }
    }

    private void initGUI() {
        panel_.setLayout(new BorderLayout());
        // Icon images are resolved relative to this class's package.
        Class c = MultiselectionEditor.class;
        selectAll_   .setIcon(new ImageIcon(c.getResource("images/select_all.png")));
        selectNone_  .setIcon(new ImageIcon(c.getResource("images/deselect_all.png")));
        selectInvert_.setIcon(new ImageIcon(c.getResource("images/invert_select.png")));
        selectAll_   .setBorder(new EmptyBorder(1,1,1,1));
        selectNone_  .setBorder(new EmptyBorder(1,1,1,1));
        selectInvert_.setBorder(new EmptyBorder(1,1,1,1));
        selectAll_   .setToolTipText(Translator.translate ("SELECT_ALL"    ));
        selectNone_  .setToolTipText(Translator.translate ("DESELECT_ALL"  ));
        selectInvert_.setToolTipText(Translator.translate ("INVERT_SELECTION"));
        toolPane_.add(selectAll_);
        toolPane_.add(selectNone_);
        toolPane_.add(selectInvert_);
        panel_.add(toolPane_, BorderLayout.NORTH );
        interPane_.setLayout(new BorderLayout());
        contentPane_.setLayout(new BoxLayout(contentPane_, layoutDirection_));
        // Placing the rows at NORTH of interPane_ keeps them at their preferred height instead of
        // stretching them to fill the viewport.
        interPane_.add(contentPane_, BorderLayout.NORTH);
        scrollPane_.setViewportView(interPane_);
        panel_.add(scrollPane_, BorderLayout.CENTER);
    }

    private JScrollPane buildScrollPane() {
        final JScrollPane scroll = new JScrollPane();
        // Scrolls 16 pixels per unit step instead of the small default.
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        scroll.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // With no vertical scroll bar shown, wheel events go to the parent, so an
                // enclosing scrollable container can still scroll over this list.
                if (!scroll.getVerticalScrollBar().isVisible()) {
                    scroll.getParent().dispatchEvent(e);
                }
            }
        });
        return scroll;
    }

    public void reset (PropertyType pt, Object value) {
        // The toolbar listeners are removed here and re-added at the end, so each button ends with
        // exactly one registration.
        selectAll_   .removeActionListener(selectAllListener_);
        selectNone_  .removeActionListener(selectNoneListener_);
        selectInvert_.removeActionListener(selectInvertListener_);

        // Both lists and the row panels are cleared together so the parallel indexing starts over
        // from zero.
        checkBoxes_.clear();
        items_.clear();
        contentPane_.removeAll();

        initGUI();
        fillCheck(pt);
        setValue(value);

        selectAll_   .addActionListener(selectAllListener_);
        selectNone_  .addActionListener(selectNoneListener_);
        selectInvert_.addActionListener(selectInvertListener_);
    }

    private void addItem (Object item) {
        items_.add(item);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2,4,2,4));
        BorderLayout layout = new BorderLayout();
        layout.setHgap(6);
        panel.setLayout(layout);
        JCheckBox check = new JCheckBox();

        // The checkbox is appended right after its item, keeping both lists the same length.
        checkBoxes_.add(check);
        check.addActionListener(checkListener_);
        panel.add(check, BorderLayout.WEST);
        // The label text is String.valueOf(item), not formatter text. The formatter only supplies
        // an optional icon, yet it is called for every row, so it must not be null.
        JLabel label = new JLabel(String.valueOf(item));
        if (formatter_.getDisplayableImage(item) != null)
          label.setIcon(formatter_.getDisplayableImage(item));
        panel.add(label, BorderLayout.CENTER);
        contentPane_.add(panel);
        // Revalidates the containers so rows added after the panel is showing are laid out.
        contentPane_.validate();
        interPane_  .validate();
        scrollPane_ .validate();
    }

    @Override
    public boolean isValid () {
        for (int i = 0; i < checkBoxes_.size(); i++) {
            Object item = items_.get(i);
            JCheckBox check = checkBoxes_.get(i);
            if(check.isSelected())
                return true;
        }
        return false;
    }

    /**
     * Affects only the toolbar buttons and the checkboxes that exist at the time of the call.
     */
    public void allowEdition (boolean b) {
        selectAll_   .setEnabled(b);
        selectNone_  .setEnabled(b);
        selectInvert_.setEnabled(b);
        for (int i = 0; i < checkBoxes_.size(); i++) {
            JCheckBox check = checkBoxes_.get(i);
            check.setEnabled(b);
        }
    }

    public Component getEditorComponent () {
        return panel_;
    }

    public boolean hasFixedHeight () {
        return false;
    }

    public Object getUserObject () {
        return userObject_;
    }

    public void setUserObject (Object userObj) {
        userObject_ = userObj;
    }

    public Component[] getCustomComponents () {
        return new Component[0];
    }

    //--------------------------------------------------------------------------
    // local methods
    //--------------------------------------------------------------------------
    /**
     * Changes layout direction of component arrangement (see {@link
     * BoxLayout}). Should be called before {@link #init} method. By default,
     * data is arranged in column.
     *
     * @param layoutDirection layout direction
     */
    protected void setLayoutDirection (int layoutDirection) {
        layoutDirection_ = layoutDirection;
    }

}
