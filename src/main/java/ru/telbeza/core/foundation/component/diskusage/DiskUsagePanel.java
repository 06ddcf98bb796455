/*
 * Lays out a panel with a translated heading at the top and a body that stacks its children
 * vertically. The body is reached through getBody so callers can add one component per reading;
 * both parts are made once in the constructor.
 */
package ru.telbeza.core.foundation.component.diskusage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.utils.Translator;

class DiskUsagePanel extends JPanel
{
  private JLabel head_;
  private JPanel body_;

  DiskUsagePanel()
  {
    super(new BorderLayout());

    head_ = new JLabel(Translator.translate("DISK_USAGE"));
    add(head_, BorderLayout.NORTH);

    body_ = new JPanel();
    add(body_, BorderLayout.CENTER);
    // BoxLayout is bound to body_ itself, so it cannot be reused for another panel.
    body_.setLayout(new BoxLayout(body_, BoxLayout.Y_AXIS));
    body_.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
    this.setBorder(BorderFactory.createEmptyBorder(4, 1, 1, 1));
  }

  JLabel getHead()
  {
    return head_;
  }

  JPanel getBody()
  {
    return body_;
  }
}
