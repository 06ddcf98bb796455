/*
 * Panel that paints a supplied image at its natural size and overlays two translated lines, a
 * title and a patch note, right-aligned near the top in translucent white. The constructor fixes
 * quality rendering hints and fetches both strings once, and the preferred size follows the image.
 */
package ru.telbeza.core.foundation.component.aboutpanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import ru.telbeza.utils.Translator;

public class AboutPanel extends JPanel
{
	private RenderingHints hints_;
	private Image img_;
	/**
	 * Font.decode reads this as the family "Calibri" at 20 points, plain style.
	 */
	private Font font_= Font.decode("Calibri 20");
	private String versionString_= null;
	private String patchString_= null;

	public AboutPanel(Image imgApplin)
	{
		super();
		hints_= new RenderingHints(
			RenderingHints.KEY_ALPHA_INTERPOLATION,
			RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		hints_.put(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		hints_.put(RenderingHints.KEY_COLOR_RENDERING,
			RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		hints_.put(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints_.put(RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);
		img_= imgApplin;

		versionString_= Translator
			.translate("APPLICATION_TITLE_NAME");
		patchString_= Translator.translate("APPLICATION_PATCH_INFO");
	}

	public Dimension getPreferredSize()
	{
		// Image.getWidth and getHeight return -1 while the image size is not yet known.
		return new Dimension(img_.getWidth(this), img_.getHeight(this));
	}

	public void paintComponent(Graphics g)
	{
		// 165 of 255 makes the text roughly 65 percent opaque, letting the image show through.
		int alpha= 165;
		Graphics2D g2= (Graphics2D)g;
		g2.setRenderingHints(hints_);
		g2.drawImage(img_, 0, 0, this);
		// draw the version string
		g2.setFont(font_);
		g2.setPaint(new Color(255, 255, 255, alpha));
		int textWidth= g.getFontMetrics().stringWidth(versionString_);
		// Right-aligns with a 5 pixel margin: a 400 pixel wide panel and 120 pixel text give x =
		// 275; 18 is the text baseline.
		g2.drawString(versionString_, getWidth() - textWidth - 5, 18);
		// draw the patch string
		if(patchString_ != null)
		{
			textWidth=
				g.getFontMetrics().stringWidth(patchString_);
			// Baseline 40 places the patch line below the title, with the same right margin.
			g2.drawString(patchString_, getWidth() - textWidth - 5,
				40);
		}
	}
}
