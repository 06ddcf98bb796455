/*
 * Builds the Swing pieces of a usage display: a root panel, and small components that each paint
 * one DiskUsageInfo as a title, a right-aligned percent-and-size text and a thin bar. The four
 * view builders share the same drawing steps and differ only in how the title is chosen and where
 * the tooltip text comes from. The rendering hints, font and theme name are static and shared by
 * every component. Each component reads the info it captured on every repaint, so it shows
 * whatever that object holds at paint time.
 */
package ru.telbeza.core.foundation.component.diskusage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.common.GDataSize;
import ru.telbeza.utils.Translator;

class DiskUsageGUIBuilder
{
  /**
   * Shared by all components; the static block below adds more hints after this field is
   * initialised, because static initialisers run in textual order.
   */
  static final RenderingHints HINTS = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
  protected final static Font FONT = Font.decode("Dialog").deriveFont(12f).deriveFont(Font.PLAIN);
  /**
   * Read once when the class loads, so changing the environment later has no effect; when unset it
   * is null and the right-hand text is black.
   */
  static String themeName = System.getenv("ALTAIR_THEME");
  static
  {
    HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    HINTS.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    HINTS.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
  }

  /**
   * Returns a new, empty panel each call; callers add disk views to its body.
   */
  static DiskUsagePanel buildRootPanel()
  {
    return new DiskUsagePanel();
  }

  /**
   * Uses the info's name as given for the title, with no translation.
   */
  public static Component buildDiskView(final DiskUsageModel.DiskUsageInfo usage, final Color color)
  {
    JComponent comp = new JComponent()
    {
      @Override
      protected void paintComponent(Graphics g)
      {
        // The width is read on every paint, so the bar stretches when the component is resized.
        int w = getSize().width;
        final int margin = 4;

        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHints(HINTS);

        g2D.setFont(FONT);
        FontMetrics fontMetrics = g2D.getFontMetrics();
        // The text baseline sits at y = fh, and the bar starts just below it at fh + 2, since
        // margin / 2 is 2 in integer division.
        int fh = fontMetrics.getHeight();
        // Drawn before any setColor call, so the title keeps the color the incoming Graphics
        // already had.
        g2D.drawString(usage.name, margin, fh);

        // For example, usage 73 gives "73% " followed by the GB label from getLabel.
        String p = String.valueOf(usage.getUsage()) + "% " + usage.getLabel();
        int pwidth = fontMetrics.stringWidth(p);

        g2D.setColor(new Color(0, 0, 0, 64));
        // With w = 100 the bar is 92 pixels wide, leaving a 4-pixel margin on each side.
        int barWidth = w - 2 * margin;
        g2D.drawRect(margin, fh + margin / 2, barWidth, 5);
        g2D.setColor(color);
        // The fill width uses integer division: 92 * 73 / 100 = 6716 / 100 = 67 pixels.
        g2D.fillRect(margin, fh + margin / 2, barWidth * usage.getUsage() / 100, 5);
        // The theme name is compared case-insensitively; only the right-aligned text drawn next
        // gets this color.
        if(themeName != null && themeName.equalsIgnoreCase("Dark"))
          g2D.setColor(Color.GRAY.brighter());
        else
          g2D.setColor(Color.BLACK);

        // Right-aligned by starting at w - margin - pwidth; text wider than the component starts
        // at a negative x and overlaps the title.
        g2D.drawString(p, w - margin - pwidth, fh);
      }
    };
    // Tooltip shows free and total sizes through GDataSize rather than the whole-GB label drawn on
    // the bar.
    comp.setToolTipText(usage.name + ": " + GDataSize.buildText(usage.free, false, true, "B") + " " +
        Translator.translate("SPACE_LEFT_ON") + " " + GDataSize.buildText(usage.total, false, true, "B") + " " +
        Translator.translate("SPACE_TOTAL"));
    // The preferred height stays 20 whatever the font height, and the bar still stretches with the
    // width.
    comp.setPreferredSize(new Dimension(100, 20));
    return comp;
  }


  /**
   * Same drawing as buildDiskView, but the title is a translation looked up with the lowercased
   * name, so "SDS" becomes the key "sds".
   */
  public static Component buildDiskViewSDS(final DiskUsageModel.DiskUsageInfo usage, final Color color)
  {
    JComponent comp = new JComponent()
    {
      @Override
      protected void paintComponent(Graphics g)
      {
        int w = getSize().width;
        final int margin = 4;

        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHints(HINTS);

        g2D.setFont(FONT);
        FontMetrics fontMetrics = g2D.getFontMetrics();
        int fh = fontMetrics.getHeight();
        g2D.drawString(Translator.translate(usage.name.toLowerCase()), margin, fh);


        String p = String.valueOf(usage.getUsage()) + "% " + usage.getLabel();
        int pwidth = fontMetrics.stringWidth(p);

        g2D.setColor(new Color(0, 0, 0, 64));
        int barWidth = w - 2 * margin;
        g2D.drawRect(margin, fh + margin / 2, barWidth, 5);
        g2D.setColor(color);
        g2D.fillRect(margin, fh + margin / 2, barWidth * usage.getUsage() / 100, 5);
        if(themeName != null && themeName.equalsIgnoreCase("Dark"))
          g2D.setColor(Color.GRAY.brighter());
        else
          g2D.setColor(Color.BLACK);
        g2D.drawString(p, w - margin - pwidth, fh);
      }
    };
    // The tooltip text is the info's sdsAll field, the status lines the model read.
    comp.setToolTipText(usage.getUsageSDSALL());
    comp.setPreferredSize(new Dimension(100, 20));
    return comp;
  }

  /**
   * Identical to the SDS variant except for the tooltip getter, and both getters return the same
   * sdsAll field.
   */
  public static Component buildDiskViewXPS(final DiskUsageModel.DiskUsageInfo usage, final Color color)
  {
    JComponent comp = new JComponent()
    {
      @Override
      protected void paintComponent(Graphics g)
      {
        int w = getSize().width;
        final int margin = 4;

        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHints(HINTS);

        g2D.setFont(FONT);
        FontMetrics fontMetrics = g2D.getFontMetrics();
        int fh = fontMetrics.getHeight();
        g2D.drawString(Translator.translate(usage.name.toLowerCase()), margin, fh);


        String p = String.valueOf(usage.getUsage()) + "% " + usage.getLabel();
        int pwidth = fontMetrics.stringWidth(p);

        g2D.setColor(new Color(0, 0, 0, 64));
        int barWidth = w - 2 * margin;
        g2D.drawRect(margin, fh + margin / 2, barWidth, 5);
        g2D.setColor(color);
        g2D.fillRect(margin, fh + margin / 2, barWidth * usage.getUsage() / 100, 5);
        if(themeName != null && themeName.equalsIgnoreCase("Dark"))
          g2D.setColor(Color.GRAY.brighter());
        else
          g2D.setColor(Color.BLACK);
        g2D.drawString(p, w - margin - pwidth, fh);
      }
    };
    // The tooltip is the raw status text stored on the info, which for an XPS info is the single
    // df line it parsed.
    comp.setToolTipText(usage.getUsageXPSALL());
    comp.setPreferredSize(new Dimension(100, 20));
    return comp;
  }
  
    /**
     * Draws exactly as the XPS variant does and takes its tooltip from the same getter.
     */
    public static Component buildDiskViewMemory(final DiskUsageModel.DiskUsageInfo usage, final Color color)
  {
    JComponent comp = new JComponent()
    {
      @Override
      protected void paintComponent(Graphics g)
      {
        int w = getSize().width;
        final int margin = 4;

        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHints(HINTS);

        g2D.setFont(FONT);
        FontMetrics fontMetrics = g2D.getFontMetrics();
        int fh = fontMetrics.getHeight();
        g2D.drawString(Translator.translate(usage.name.toLowerCase()), margin, fh);


        String p = String.valueOf(usage.getUsage()) + "% " + usage.getLabel();
        int pwidth = fontMetrics.stringWidth(p);

        g2D.setColor(new Color(0, 0, 0, 64));
        int barWidth = w - 2 * margin;
        g2D.drawRect(margin, fh + margin / 2, barWidth, 5);
        g2D.setColor(color);
        g2D.fillRect(margin, fh + margin / 2, barWidth * usage.getUsage() / 100, 5);
        if(themeName != null && themeName.equalsIgnoreCase("Dark"))
          g2D.setColor(Color.GRAY.brighter());
        else
          g2D.setColor(Color.BLACK);
        g2D.drawString(p, w - margin - pwidth, fh);
      }
    };
    // Shows the info's sdsAll field; for a Memory or SWAP info that is the one line of free output
    // it parsed.
    comp.setToolTipText(usage.getUsageXPSALL());
    comp.setPreferredSize(new Dimension(100, 20));
    return comp;
  }
}
