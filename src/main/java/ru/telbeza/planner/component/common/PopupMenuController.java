/*
 * Builds and shows a Swing popup menu from a tree of Menu entries and turns a click into a
 * published message. Callers add entries with addMenu, then activate creates the items in the
 * popup registered under this instance's own mask and wires each leaf to onClick, and start shows
 * the popup at the stored coordinates. A click sends a Message whose type is the entry's message
 * and whose payload is the Menu, then passivates; cancelling the popup passivates too, and stop
 * detaches the listener and removes the mask.
 */
package ru.telbeza.planner.component.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class PopupMenuController extends GDController{
    
    /**
     * Item types for the six-argument addMenu; entries built any other way keep type 0 and become
     * plain items.
     */
    public static final int   CHECKBOX_MENU = 1;
    public static final int   RADIOBOX_MENU = 2;
    public static final int   STRING_MENU   = 3;
    
    private JPopupMenu      _popup            = null;
    /**
     * _count is shared by all instances and the field initializer reads it before the constructor
     * increments it, so the first popup gets mask POPUP1 and the next POPUP2.
     */
    private static int       _count            = 1;
    private String           _maskName         = "POPUP" +_count;
    private ArrayList<Menu> _menusList;
    private int             _x;
    private int             _y;
    private String          _mask;
    private String          _parent;
    private Component       _parentComp;
    private PopupMenuListener _listener;

    /**
     * Shows the popup relative to the given component.
     */
    public PopupMenuController(GDContext ctx,Component parent, int x, int y) {
        super(ctx);
        MaskManager.instance().register(_maskName, JPopupMenu.class);
        _count = _count + 1 ;
        _menusList = new ArrayList();
        _x = x;
        _y = y;
        _parentComp = parent;
    }
    
    /**
     * Keeps the mask name and component name; start looks the parent component up in that mask at
     * show time.
     */
    public PopupMenuController(GDContext ctx,String mask, String parent, int x, int y) {
        super(ctx);
        MaskManager.instance().register(_maskName, JPopupMenu.class);
        _count = _count + 1 ;
        _menusList = new ArrayList();
        _x = x;
        _y = y;
        _mask = mask;
        _parent = parent;
        
    }
    
    /**
     * Must run after all entries are added, since the items are created here from the current
     * list.
     */
    public  void activate(Message message)
    {
        _popup = (JPopupMenu)MaskManager.instance().get(_maskName).getComponent(_maskName);
        removeTargetActions();
        _listener = new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            // Dismissing the popup without a choice passivates the controller, as a click does.
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                passivate();
            }
        };
        _popup.addPopupMenuListener(_listener);
        addMenu(_popup,_menusList);
        
        super.activate(message);
    }
    
    private void addMenu(Container parent,List<Menu> menus)
    {
        for (Menu menu : menus)
        {
            // An entry with no child list becomes a clickable item; one with children becomes a
            // JMenu filled recursively.
            if (menu._menus == null)
            {
                AbstractButton item = null;
                if (menu.getType() == CHECKBOX_MENU)
                {
                    item = new JCheckBoxMenuItem(Translator.translate(menu._label));
                    ((JCheckBoxMenuItem)item).setSelected(menu._value);
                }
                else if (menu.getType() == RADIOBOX_MENU)
                {
                    item = new JRadioButtonMenuItem(Translator.translate(menu._label));
                    item.setSelected(menu._value);
                }
                else
                {
                    // Only plain items get an accelerator, and only when the entry was built with
                    // a key code.
                    item = new JMenuItem(Translator.translate(menu._label));
                    if (menu.getKeyStroke() != null)
                    {
                        ((JMenuItem)item).setAccelerator(menu.getKeyStroke());
                    }
                }
                // Name and _id are message#label, e.g. DELETE#Delete; onClick uses the name to
                // find the entry and recover the message, so two leaves with the same message and
                // label resolve to the first.
                item.setName(menu._message + "#" + menu._label);
                menu._id = menu._message + "#" + menu._label;
                item.setEnabled(menu._allow);
                if (menu._icon != null){
                    item.setIcon(menu._icon);
                }
                parent.add(item);
                addTargetAction(_maskName, menu._message + "#" + menu._label, ActionListener.class, "onClick");
            }
            else
            {
                JMenu submenu = new JMenu(Translator.translate(menu._label));
                parent.add(submenu);
                addMenu(submenu,menu._menus);
            }
        }
    }
    
    /**
     * Each overload appends a top-level entry and returns it so child entries can be added to it.
     */
    public Menu addMenu(String label, String message, boolean allow,ImageIcon icon)
    {
        Menu m = new Menu(label, message, allow,icon);
        _menusList.add(m);
        return m;
    }
    
    public Menu addMenu(String label, String message, boolean allow,ImageIcon icon,int keyEvent,int actionEvent)
    {
        Menu m = new Menu(label, message, allow,icon,keyEvent,actionEvent);
        _menusList.add(m);
        return m;
    }
    
    public Menu addMenu(String label, String message, boolean allow,ImageIcon icon,int type,boolean value)
    {
        Menu m = new Menu(label, message, allow,icon,type,value);
        _menusList.add(m);
        return m;
        
    }
    
    @Override
    public boolean start(){
        // A parent given to the constructor wins; otherwise the component is looked up in the
        // named mask, and parent stays null when that mask is not registered.
        Component parent = _parentComp;
        if (parent == null) {
            Mask m = MaskManager.instance().get(_mask);
            if(m !=null) {
                parent = (JComponent) MaskManager.instance().get(_mask).getComponent(_parent);
            }
        }
        _popup.show(parent, _x, _y);
        return true;
    }
    
    @Override
    public boolean stop(){
        _popup.removePopupMenuListener(_listener);
        MaskManager.instance().removeMask(_maskName);
        return true;
    }
    
    /**
     * Depth-first search for the entry whose _id matches; entries with children have no _id and
     * are searched inside. Returns null when nothing matches.
     */
    private Menu getMenu(String message,List<Menu> menus)
    {
        Menu menu = null;
        for (Menu m : menus)
        {
            if (message.equals(m._id))
            {
                menu = m;
                break;
            }
            else if (m._menus != null)
            {
                Menu m2 = getMenu(message,m._menus);
                if (m2 != null)
                {
                    menu = m2;
                    break;
                }
            }
        }
        return menu;
    }
    
    public void onClick(Message message)
    {
        ActionEvent e = (ActionEvent)message.getUserData();
        JMenuItem source = (JMenuItem)e.getSource();
        String m = source.getName();
        Menu menu = getMenu(m,_menusList);
        // Only the text before the first # is sent as the message type, so DELETE#Delete sends
        // DELETE.
        m = m.split("#")[0];
        // The entry's value is refreshed from the item's selected state before it travels as the
        // message payload.
        menu._value = source.isSelected();
        Messaging.instance().send(new Message(m, menu));
        passivate();
    }
    
    /**
     * One popup entry: a leaf item when _menus is null, otherwise a submenu holding its child
     * entries.
     */
    public class Menu
    {
        String  _id;
        String  _label;
        String  _message;
        boolean _allow;
        ImageIcon _icon;
        /**
         * -1 means no accelerator; getKeyStroke then returns null.
         */
        int       _keyEvent = -1;
        int       _actionEvent = -1;
        int       _type;
        boolean      _value;
        List<Menu> _menus;
        
        public Menu(String label, String message, boolean allow,ImageIcon icon)
        {
            _label = label;
            _message = message;
            _allow = allow;
            _icon = icon;
            
        }
        
        public Menu(String label, String message, boolean allow,ImageIcon icon,int type,boolean value)
        {
            _label = label;
            _message = message;
            _allow = allow;
            _icon = icon;
            _type = type;
            _value = value;
            
        }
        
        Menu(String label, String message, boolean allow,ImageIcon icon,int keyEvent,int actionEvent)
        {
            _label = label;
            _message = message;
            _allow = allow;
            _icon = icon;
            _keyEvent = keyEvent;
            _actionEvent = actionEvent;
            
        }

        public void addMenu(String label, String message, boolean allow,ImageIcon icon,int type,boolean value)
        {
            if (_menus == null)
            {
                _menus = new ArrayList();
            }
            _menus.add(new Menu(label, message, allow,icon,type,value));
        }
        
        public void addMenu(String label, String message, boolean allow,ImageIcon icon)
        {
            if (_menus == null)
            {
                _menus = new ArrayList();
            }
            _menus.add(new Menu(label, message, allow,icon));
        }
        
        public KeyStroke getKeyStroke(){
            return _keyEvent != -1 ? KeyStroke.getKeyStroke( _keyEvent, _actionEvent) : null;
        }
        
        public String getLabel(){
            return _label;
        }
        
        public String getMessage(){
            return _message;
        }

        public boolean isAllow(){
            return _allow;
        }

        public ImageIcon getIcon(){
            return _icon;
        }
        
        public int getActionEvent(){
            return _actionEvent;
        }

        public int getType(){
            return _type;
        }
        
        public boolean isValue(){
            return _value;
        }

    }
}
