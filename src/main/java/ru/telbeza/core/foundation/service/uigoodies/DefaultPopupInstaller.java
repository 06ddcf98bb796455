/*
 * Adds a cut/copy/paste context menu to a Swing text component. hook registers a mouse listener,
 * and each popup trigger builds a new menu with buildPopup. Building on each trigger means item
 * visibility reflects the current selection and editability. Each item's listener holds the
 * component and works on its selected range through the system clipboard and the component's
 * Document.
 */
package ru.telbeza.core.foundation.service.uigoodies;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DefaultPopupInstaller {
    
    private static final Logger LOGGER = Logger.getLogger(DefaultPopupInstaller.class);
    
    /**
     * Both press and release are checked because platforms differ on which mouse event is the
     * popup trigger. Every call adds another listener to the component.
     */
    public static void hook(final JTextComponent text)
    {
        text.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    JPopupMenu popup = buildPopup(text);
                    popup.show(text, e.getX(), e.getY());
                    
                }
            }
            
            public void mouseReleased(MouseEvent e)
            {
                // Release uses the same handling as press, so the menu opens on whichever event
                // the platform reports as the trigger.
                mousePressed(e);
            }
        });
    }
    
    /**
     * Items are hidden, never removed, and all three are always added. With no selection, copy and
     * cut are hidden. A read-only component hides cut and paste. A read-only component with
     * nothing selected shows no visible items.
     */
    private static JPopupMenu buildPopup(JTextComponent parent) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem cut = new JMenuItem(Translator.translate("CUT"),ImageIconService.getGaiaIcon("cut.png"));
        JMenuItem copy = new JMenuItem(Translator.translate("COPY"),ImageIconService.getGaiaIcon("copy.png"));
        JMenuItem paste = new JMenuItem(Translator.translate("PASTE"),ImageIconService.getGaiaIcon("paste.png"));
        cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        // The selection is read once, when the menu is built. The listeners read it again when an
        // item is chosen.
        String selection = parent.getSelectedText();
        boolean isEmpty = selection == null || selection.length() == 0;
        
        copy.addActionListener(new CopyActionListener(parent));
        cut.addActionListener(new CutActionListener(parent));
        paste.addActionListener(new PasteActionListener(parent));
        if(isEmpty) {
            copy.hide();
            cut.hide();
        }
        if(!parent.isEditable()) {
            cut.hide();
            paste.hide();
        }
        
        menu.add(cut);
        menu.add(copy);
        menu.add(paste);
        
        return menu;
    }
    /**
     * Copies the current selection to the system clipboard as plain text and registers itself as
     * clipboard owner. Losing ownership needs no action.
     */
    private static class CopyActionListener implements ActionListener, ClipboardOwner  {
        JTextComponent comp_;
        CopyActionListener(JTextComponent comp) {
            comp_ = comp;
        }
        
        public void actionPerformed(ActionEvent e) {
            final String text = comp_.getSelectedText();
            StringSelection strSel = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSel, this);
        }
        public void lostOwnership(Clipboard clipboard, Transferable contents) { }
    }
    private static class CutActionListener implements ActionListener, ClipboardOwner  {
        JTextComponent comp_;
        CutActionListener(JTextComponent comp) {
            comp_ = comp;
        }
        
        public void actionPerformed(ActionEvent e) {
            final String text = comp_.getSelectedText();
            StringSelection strSel = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSel, this);
            // The bounds are read after copying. The removal takes end - start characters, so a
            // selection from 3 to 7 removes 4 characters.
            int start = comp_.getSelectionStart();
            int end = comp_.getSelectionEnd();
            try
            {
                comp_.getDocument().remove(start, end - start);
            } catch (BadLocationException e1)
            {
                JOptionPane.showMessageDialog(comp_, "Failed to cut text: " + e1.getMessage(), "Failed to cut text", JOptionPane.ERROR_MESSAGE);
            }
        }
        public void lostOwnership(Clipboard clipboard, Transferable contents) { }
    }
    private static class PasteActionListener implements ActionListener   {
        JTextComponent comp_;
        PasteActionListener(JTextComponent comp) {
            comp_ = comp;
        }
        
        public void actionPerformed(ActionEvent e) {
            // Reads whatever the system clipboard currently holds. Only content readable as
            // stringFlavor is pasted below.
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            String s = null;
            try {
                // Content without a string flavor, or a failed read, is logged and leaves s null,
                // so the paste then does nothing.
                s = (String)t.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException e1) {
                LOGGER.warn("Cannot get clipboard content as string",e1);
            } catch (IOException e1) {
                LOGGER.warn("Cannot get clipboard content",e1);
            }
            if(s != null) {
                int start = comp_.getSelectionStart();
                int end = comp_.getSelectionEnd();
                try
                {
                    // Removes the selection first, then inserts at its start. With no selection,
                    // start equals end, so the text is simply inserted at the caret.
                    comp_.getDocument().remove(start, end - start);
                    comp_.getDocument().insertString(start, s, null);
                } catch (BadLocationException e1)
                {
                    JOptionPane.showMessageDialog(comp_, "Failed to cut text: " + e1.getMessage(), "Failed to cut text", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

}
