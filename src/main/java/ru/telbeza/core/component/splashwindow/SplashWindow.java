/*
 * Shows a borderless window holding an image loaded from a URL, centred on screen, with a version
 * string, a progress message and a dotted progress bar drawn over the image. The constructor waits
 * until the image is loaded so that its width and height can size the content pane, then packs and
 * centres the window. setProgress stores the message and percentage in the window's fields and
 * repaints at once. The content pane paints the image, then hands its own Graphics to the shared
 * SplashPainter, which keeps that reference and draws the panel, the message and the bar with it.
 */
package ru.telbeza.core.component.splashwindow;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JWindow;

import org.apache.log4j.Logger;

/**
 * Splash window.
 * Showed while the application is initializing.
 * 
 */
public class SplashWindow extends JWindow
{
	private static final Logger LOGGER = Logger.getLogger(SplashWindow.class);
    
    /** High quality renderer for painters */
    private SplashPainter updater_;

    /** Text showed as actual progress status */
    private String text_ = "";
    
    /** Progress percentage */
    private int percentage_;
    
    /** Splash image */
    private ImageIcon icon_;

    /**
     * Class constructor.
     * @param imageURL The image that is displayed in this splash screen. 
     * @param version Version indicator.
     */
    public SplashWindow(URL imageURL, String version)
    {
        setBackground(Color.BLACK);
        icon_ = new ImageIcon(imageURL);
        MyContentPane contentPane = new MyContentPane();  
        
        this.setContentPane(contentPane);
        
        // The tracker blocks the constructor until the image is ready, so the icon's width and
        // height below are its real size.
        MediaTracker tracker = new MediaTracker(contentPane);


        tracker.addImage(icon_.getImage(), 1);
        try
        {
            tracker.waitForID(1);
        }
        catch (InterruptedException e)
        {
            // On interrupt the constructor returns before the window is sized, placed or given its
            // painter.
            LOGGER.error("Interrupted!", e);
            return;
        }

        Dimension size = new Dimension(icon_.getIconWidth(), icon_.getIconHeight());
        contentPane.setSize(size);
        // The preferred size is what pack() reads, so the window ends up exactly as large as the
        // image.
        contentPane.setPreferredSize(size);
        
        pack();
        
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
       
        // The painter starts on the window's own graphics; every repaint later swaps in the paint
        // graphics and draws the version string again.
        updater_ = new SplashPainter((Graphics2D) getGraphics(), size, version);
        updater_.needClear_ = false;
        
        // Centres the window, e.g. a 400x300 image with screen centre (960,540) is placed at
        // (760,390).
        setLocation(center.x - (size.width/  2), center.y - (size.height / 2));
    }

    /**
     * Set progress informations on splash.
     * @param aProgressText String The progression state message.
     * @param aPercentage int The progression percentage value.
     */
    public void setProgress(String aProgressText, int aPercentage)
    {
        // A null message becomes "[ ? ]" so the painter always has a string to measure and draw.
        text_ = aProgressText == null ? "[ ? ]" : aProgressText;
        percentage_ = aPercentage;
        
        // JWindow.update calls paint, so the new progress is drawn on the calling thread rather
        // than waiting for a queued repaint.
        update(getGraphics());
    }
    
    /**
     * Close and dispose the splash screen.
     */
    public void dispose()
    {
        super.dispose();
    }

    /**
     * Inner class so that painting can read the outer window's icon, text, percentage and painter.
     */
    class MyContentPane extends JPanel
    {
        public void paintComponent(Graphics g)
        {
            // Draw the background, then the Splash image
            super.paintComponent(g);

            // Drawn at the origin; the pane has the image's size, so the image covers it fully.
            icon_.paintIcon(this, g, 0, 0);
            
            // Let the painter draw the progress on the current graphics
            updater_.g_ = (Graphics2D) g;
            updater_.update(text_, percentage_);
        }
    }

    // Class that performs high quality rendering
    // Especial for text and gradient
    public static class SplashPainter
    {
        private Graphics2D g_;
        private Dimension  size_;
        private RenderingHints hints_;
        private boolean needClear_ = true;
        /**
         * A zero-length dash with round caps draws a dot 5 px wide every 8 units, which makes the
         * bar dotted.
         */
        private final BasicStroke dotted = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 0, 8 }, 0);
        /**
         * Black at alpha 127, about half transparent.
         */
        private static Color TRANS_BLACK = new Color(0, 0, 0, 127);
        private int percentage_; 
        private String text_;
        private String version_;

        public SplashPainter(Graphics2D g, Dimension size, String version)
        {
            g_    = g;
            size_ = size;
            version_ = version;
            
            hints_ = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                        RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY); 

            hints_.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            hints_.put(RenderingHints.KEY_COLOR_RENDERING, 
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            hints_.put(RenderingHints.KEY_INTERPOLATION, 
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            hints_.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            
            g_.setRenderingHints(hints_);

            int textWidth = g_.getFontMetrics().stringWidth(version);

            g_.setPaintMode();
            g_.setColor(Color.GRAY);
            // Right-aligns the version 8 px from the right edge on baseline 22, e.g. width 400 and
            // text width 50 give x = 342.
            g_.drawString(version, size_.width - textWidth - 8, 22);
        }

        public void update(String text, int amount)
        {    
            this.percentage_ = amount;
            this.text_ = text;
            
            redraw();
        }

        public void redraw()
        {
            final int x = 20;
            // The progress box starts at 11/16 of the height, e.g. 320 px high gives y = 220, so
            // the 36 px box spans 220 to 256.
            final int y = (size_.height * 11) / 16;
            final int w = size_.width - 2 * x;
            final int h = 36;
            
            // Under the Clear composite the fill erases the box to transparent pixels, whatever
            // the colour; setPaintMode then restores normal drawing.
            if (needClear_)
            {    
                g_.setComposite(AlphaComposite.Clear);
                g_.setColor(TRANS_BLACK);
                g_.fillRect(x, y, w, h);
                g_.setPaintMode();
            }
            
            // The hints are set again because g_ may be a new Graphics handed over by the last
            // paint.
            g_.setRenderingHints(hints_);
            g_.setColor(TRANS_BLACK);
            g_.fillRoundRect(x, y, w, h, 12, 12);
            g_.setColor(Color.GRAY);
            // The version is redrawn on every paint because the image has just been painted over
            // it.
            g_.drawString(version_, size_.width - g_.getFontMetrics().stringWidth(version_) - 8, 22);
            g_.setColor(Color.WHITE);
            int textWidth = g_.getFontMetrics().stringWidth(text_);
            // Centres the message in the box, shifted 8 px right, e.g. w = 360 and text width 100
            // give x = 20 + 8 + 130 = 158.
            g_.drawString(text_, x + 8 + (w - textWidth) / 2, y + 18);
            g_.setStroke(dotted);
            
            g_.setColor(TRANS_BLACK);
            // A translucent track is drawn first, then the white part over it; with w = 360 and 50
            // percent the white line runs 344 * 50 / 100 = 172 px, ending at x = 200.
            g_.draw(new Line2D.Double(x + 8, y + 27, x + w - 8, y + 27));
            g_.setColor(Color.WHITE);
            g_.draw(new Line2D.Double(x + 8, y + 27, x + 8 + (w - 16) * percentage_ / 100, y + 27));
        }
     }
}
