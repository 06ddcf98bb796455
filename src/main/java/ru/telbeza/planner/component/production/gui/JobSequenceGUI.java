/*
 * Lays out a fixed 800 by 800 frame for managing a job sequence. A read-only text pane inside a
 * scroll pane sits above one row of six control buttons. All components are public fields and no
 * listeners are attached here, so the code that creates the frame reads and wires them directly.
 */
package ru.telbeza.planner.component.production.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import ru.telbeza.utils.Translator;

public class JobSequenceGUI extends JFrame{
    /**
     * Shows information set by code; the constructor makes it read-only for the user.
     */
    public JTextPane _info = null;
    // the toolbar
    public JButton _suspend = null;
    public JButton _resume = null;
    public JButton _stop = null;
    public JButton _close = null;
    public JButton _next = null;
    public JButton _previous = null;

    public JobSequenceGUI() {
        super();
        this.setTitle(Translator.translate("JOB_SEQUENCE_MANAGEMENT"));
        build();
    }
    private void build(){
        Dimension d = new Dimension(800, 800);
        this.setSize(d);
        
        // The vertical box puts the scrolled text pane first and the button row beneath it.
        Box verticalBox = new Box(BoxLayout.Y_AXIS);
        this.add(verticalBox);
        _info = new JTextPane();
        _info.setEditable(false);
        _suspend = new JButton(Translator.translate("SUSPEND"));
        _resume = new JButton(Translator.translate("RESUME"));
        _stop = new JButton(Translator.translate("STOP"));
        _close = new JButton(Translator.translate("CLOSE"));
        _next = new JButton(Translator.translate("NEXT"));
        _previous = new JButton(Translator.translate("PREVIUOS"));
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(_info);
        verticalBox.add(scroll);
        // Buttons are laid out left to right in add order, which places previous before next even
        // though next is created first.
        Box lineBox = new Box(BoxLayout.LINE_AXIS);
        lineBox.add(_suspend);
        lineBox.add(_resume);
        lineBox.add(_stop);
        lineBox.add(_close);
        lineBox.add(_previous);
        lineBox.add(_next);
        verticalBox.add(lineBox);
        this.validate();

        // The icon is looked up through the system class loader under images/operations.png.
        ImageIcon gdkIcon = new ImageIcon(ClassLoader.getSystemResource("images/operations.png"));
        this.setIconImage(gdkIcon.getImage());
    }
}
