/*
 * Swing ConsoleI that appends styled lines to a read-only JTextPane inside a scroll pane. Every
 * print and clear is queued with invokeLater, so any thread can call them and the edits apply in
 * call order. When the text grows past MAX_SIZE, the oldest MAX_SIZE characters are dropped before
 * the next line is added.
 */
package ru.telbeza.core.foundation.application.console;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

public class SimpleConsole implements ConsoleI {

  private JTextPane display_;
  private Container parent_;
  private JScrollPane scroll_;
  private String title_ = "Console";

  /**
   * Read once, when the class loads. A non-numeric property value throws NumberFormatException
   * during class initialization.
   */
  private static final int MAX_SIZE =
          Integer.valueOf(System.getProperty("gaia.simple_console.max_size", "999999"));


  private static final Logger LOGGER = Logger.getLogger(SimpleConsole.class);

  /**
   * These styles are shared by every instance. All three use a monospaced font; error lines are
   * also bold red, and special lines italic gray.
   */
  private static SimpleAttributeSet OUTPUT_STYLE = new SimpleAttributeSet();
  private static SimpleAttributeSet OUTPUT_ERROR_STYLE = new SimpleAttributeSet();
  private static SimpleAttributeSet OUTPUT_SPECIAL_STYLE = new SimpleAttributeSet();

  static {
    StyleConstants.setBold(OUTPUT_ERROR_STYLE, true);
    StyleConstants.setForeground(OUTPUT_ERROR_STYLE, Color.RED);
    StyleConstants.setFontFamily(OUTPUT_STYLE, "Monospaced");
    StyleConstants.setFontFamily(OUTPUT_ERROR_STYLE, "Monospaced");

    StyleConstants.setItalic(OUTPUT_SPECIAL_STYLE, true);
    StyleConstants.setForeground(OUTPUT_SPECIAL_STYLE, Color.GRAY);
    StyleConstants.setFontFamily(OUTPUT_SPECIAL_STYLE, "Monospaced");
  }

  private final void init(Container parent, String title) {
    parent_ = parent;
    title_ = title;
    display_ = new JTextPane(new DefaultStyledDocument());
    display_.setEditable(false);
    scroll_ = new JScrollPane(display_);
  }

  /**
   * This constructor leaves title_ null, replacing the "Console" default, so show() opens an
   * untitled frame unless setTitle is called first.
   */
  public SimpleConsole(Container parent) {
    init(parent, null);
  }

  public SimpleConsole(Container parent, String title) {
    init(parent, title);
  }

  public void setBackground(Color color) {
    display_.setBackground(color);
  }

  /**
   * Each call opens a new 320x240 frame. That frame wraps display_ in its own new JScrollPane, not
   * scroll_.
   */
  public void show() {
    JFrame f = new JFrame(title_);
    f.getContentPane().add(new JScrollPane(display_));
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.setSize(320, 240);
    f.setLocationRelativeTo(parent_);
    f.setVisible(true);
  }

  public void setTitle(String title) {
    title_ = title;
  }

  public JScrollPane getComponent() {
    return scroll_;
  }

  public void printLine(final String line) {
    printLine(line, OUTPUT_STYLE);
  }

  public void printErrorLine(final String line) {
    printLine(line, OUTPUT_ERROR_STYLE);
  }

  public void printLine(final String line, final SimpleAttributeSet style) {
    // A null line is ignored, and nothing is queued for it.
    if(line != null) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          Document doc = display_.getDocument();
          try {
            // For example, with the default limit, a length of 1,000,005 exceeds 999,999, so the
            // first 999,999 characters are removed and 6 remain before the new line is inserted.
            if (doc.getLength() > MAX_SIZE) {
              doc.remove(0, MAX_SIZE);
            }
            doc.insertString(doc.getLength(), "" + line + '\n', style);
            // Runs after the insert, so the view ends on the line just added.
            scrollToBottom();
          } catch(BadLocationException e) {
            LOGGER.error("Cannot insert at the specified position", e);
          }
        }
      });
    }
  }

  public void printSpecialLine(final String line) {
    printLine(line, OUTPUT_SPECIAL_STYLE);
  }

  public void clear() {
    // Queued like the prints, so a clear runs after any lines printed before it.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        display_.setText("");
      }
    });
  }

  public void scrollToBottom() {
    display_.revalidate();
    scroll_.revalidate();
    // The scrollbar model clamps Integer.MAX_VALUE to its maximum, which moves the view to the
    // bottom.
    scroll_.getVerticalScrollBar().setValue(Integer.MAX_VALUE);
  }

}
