package ru.telbeza.core.component.patchmanagement.log;

import javax.swing.JTextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4J Appender for writing into a <code>javax.swing.JTextArea</code>
 */
public class DocumentAppender extends AppenderSkeleton {
   private JTextArea doc_;
   private Layout layout_;

   /** Default constructor necessary for PropertyConfigurator */
   public DocumentAppender() {
   }
   
   /**
    * Public Constructor. 
    * @param layout used to format the events
    * @param component the text area the messages are appended to.
    */
   public DocumentAppender(Layout layout, JTextArea component) {
      this.doc_ = component;
      this.layout_ = layout;
   }

   /**
    * Sets the component for this logger
    */
   public void setComponent(JTextArea doc) {
     this.doc_ = doc;
   }

   /**
    * Sets the Layout for this logger
    */
   public void setLayout(Layout layout) {
      this.layout_ = layout;
   }

   /**
    * This method is called by the {@link 
    * org.apache.log4j.AppenderSkeleton#doAppend(LoggingEvent)} 
    * method.
    */
   protected
      void append(LoggingEvent event) {
      // Only the rendered message text is written and each event gets its own line; layout_ is
      // never consulted here. doc_ must be set before the first event arrives.
      doc_.append(event.getRenderedMessage() + "\n");
   }

      /**
    * This method closes this logger.
    */
  public void close() {
     // Marks the appender closed so AppenderSkeleton stops delivering events; the text area itself
     // is left as it is.
     this.closed = true;
  }

    /**
    * Layouts are optional. This method always return <code>false</code>
    */
  public boolean requiresLayout() {
     // Returning false lets a configuration omit the layout entirely.
     return false;
  }
}
