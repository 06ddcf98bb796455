/*
 * Puts a label and a progress bar in a bordered box centred in an outer panel. The WaitPanelI
 * methods pass straight to that label and bar. The label holds both the icon and the HTML text, so
 * getIcon reads it back from the label.
 */
package ru.telbeza.toolkit.gui.waitpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Wait panel made of an icon and a text over a progress bar, centred; used when the locker is
 * given none.
 */
public class DefaultWaitPanel implements WaitPanelI {

    /**
     * GridBagLayout with one child and default constraints keeps the box at its preferred size,
     * centred.
     */
    private final JPanel panel_ = new JPanel(new GridBagLayout());

    private final JLabel label_ = new JLabel("", SwingConstants.CENTER);

    /**
     * Range 0 to 100 matches the percentage; the bar's default model clamps values outside it.
     */
    private final JProgressBar bar_ = new JProgressBar(0, 100);

    public DefaultWaitPanel() {
        JPanel box = new JPanel(new BorderLayout(4, 4));
        box.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        box.add(label_, BorderLayout.CENTER);
        box.add(bar_, BorderLayout.SOUTH);
        panel_.add(box);
    }

    @Override
    public Component getComponent() {
        return panel_;
    }

    @Override
    public Icon getIcon() {
        return label_.getIcon();
    }

    @Override
    public void setIcon(Icon icon) {
        label_.setIcon(icon);
    }

    @Override
    public void setInfo(String info, String detail) {
        label_.setText(htmlText(info, detail));
    }

    @Override
    public void setProgress(int percentage) {
        bar_.setValue(percentage);
    }

    private static String htmlText(String info, String detail) {
        // The HTML shows info in bold with detail on the line below, both centred; a null part
        // becomes empty.
        return "<html><center><b>" + (info == null ? "" : info) + "</b><br>" + (detail == null ? "" : detail)
                + "</center></html>";
    }
}
