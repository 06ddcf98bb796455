/*
 * Draws a non-job file node as a rounded box with an optional validation badge and either a small
 * file icon beside the name or, for png, jpg, jpeg and gif files, a scaled thumbnail below a
 * header strip. update() rebuilds the box on every call: it clears the old children, sets a
 * default size, then adds the background, the badge, the icon or thumbnail, and finally the name
 * text. The file comes from the node's "path" property. Thumbnails load through getImageFromFile,
 * whose static map of modification times is shared by all instances and reloads a file changed on
 * disk since it was last seen.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.SystemPropertiesUtil;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

public class NonJobFileGraphic extends ContainerGraphic
{
    private static final Logger LOGGER = Logger.getLogger(NonJobFileGraphic.class);
    private static final List<String> IMAGE_FORMATS = Arrays.asList("png", "jpg", "jpeg", "gif");
    /**
     * Upper bound in pixels for each thumbnail side, read from a system property with a default of
     * 512; it applies however large the box is.
     */
    private static final int MAX_DIM = SystemPropertiesUtil.getInt("planner.flowchart.image_thumbnail_size", 512);
    private static final int HEADER_HEIGHT = 20;
    private static final int ICON_DIM = 16;
    private static final int MARGIN = 4;
    /**
     * Last modification time seen for each image path; it is static, gains one entry per distinct
     * path, and is read and written only inside synchronized(FILES_DATES_MAP).
     */
    private static final Map<String, Long> FILES_DATES_MAP = new HashMap<>();

	public NonJobFileGraphic(ProjectModel model, Node node) {
		super(model, node);
	}

	@Override
	public  void update()
	{
	    ProjectData pdata = getProjectData();
	    // The parent is used only to decide whether a validation badge is drawn; a node without a
	    // parent never gets one.
	    Node parent = pdata.getParent(_element);

        // Removes the children added by the previous update so they do not pile up on each redraw.
        clear();

        // A zero size means the node was never sized, so it falls back to 120 by 24.
        if(_width==0.)
            _width  = 120.;
        if(_height==0.)
            _height = 24.;

        setCalculatedHeight(_height);

//        Cette ligne permet de definir la taille de la zone d'affichage
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));

        // Un rectangle;
        RoundRectangleGraphic rectangle = new RoundRectangleGraphic(0, 0, (int) _width, (int) _height);

        Style style = new Style();
        style.setBgColor(_color);
        style.setFgColor(Color.BLUE);
        style.setGradiantPaint(true);
        rectangle.setStyle(style);

        addGraphic(rectangle);

        if(null != parent)
        {
            // The badge sits inside the margin, 24 wide and ICON_DIM tall, and is added only when
            // the validation property is non-empty.
            final RoundRectangleGraphic rectangle2 = new RoundRectangleGraphic(MARGIN, MARGIN, 24, ICON_DIM);
            String validat = pdata.getPropertyValue(_element, "validation");
            if(validat!=null && !validat.equals(""))
            {
                style = new Style();
                // A value starting with "OK" is green and one starting with "NOK" is red; "NOK"
                // does not start with "OK", so the order of the tests does not matter, and any
                // other text gives a black badge.
                if(validat.startsWith("OK"))
                {
                    style.setBgColor(Color.GREEN);
                    style.setFgColor(Color.BLACK);
                }
                else
                    if(validat.startsWith("NOK"))
                    {
                        style.setBgColor(Color.RED);
                        style.setFgColor(Color.BLACK);
                    }
                    else
                    {
                        style.setBgColor(Color.BLACK);
                        style.setFgColor(Color.BLACK);
                    }
                style.setGradiantPaint(false);
                rectangle2.setStyle(style);

                //            Ajout de l'element dans l'affichage
                addGraphic(rectangle2);
            }
        }

        Style textStyle = new Style();
        textStyle.setFont(font);
        textStyle.setBgColor(Color.BLACK);
        textStyle.setFgColor(Color.BLACK);
        textStyle.setAlignment(1001);

	    // The thumbnail area is the box minus a margin on each side and minus the header and
	    // bottom margin; at the default 120 by 24 this gives 112 by 0, so a default-sized node
	    // shows the small icon.
	    int tnWidth = ((int) getWidth()) - (2 * MARGIN);
	    int tnHeight = ((int) getHeight()) - HEADER_HEIGHT - MARGIN;
	    Image thumbnail = null;
	    if(1 < tnWidth && 1 < tnHeight)
	    {
	        thumbnail = getThumbnail(tnWidth, tnHeight);
	    }

	    final TextGraphic text;

	    // Without a thumbnail, a small icon goes in the corner and the name starts at x=28; with
	    // one, the image goes below the header and the name spans the full width from x=2.
	    if(null == thumbnail)
	    {
	        // Icon
	        final IconGraphic icon = new IconGraphic(2, 2, 12, 12, getImage());

	        style = new Style();
	        style.setBgColor(Color.LIGHT_GRAY);
	        style.setAlignment(1001);
	        style.setGradiantPaint(true);
	        style.setFont(font);

	        icon.setStyle(style);

	        // Ajout de l'element dans l'affichage
	        addGraphic(icon);

	        int x = 28;
	        int width = (int) (_width - x);
	        text = new TextGraphic(x, 0, width, (int) _height, _element.getName());
	    }
	    else
	    {
	        // Icon
	        final IconGraphic icon = new IconGraphic(2, HEADER_HEIGHT, thumbnail.getWidth(null), thumbnail.getHeight(null), thumbnail);

	        style = new Style();
	        style.setBgColor(Color.LIGHT_GRAY);
	        style.setAlignment(1001);
	        style.setGradiantPaint(true);
	        style.setFont(font);

	        icon.setStyle(style);

	        // Ajout de l'element dans l'affichage
	        addGraphic(icon);

	        int width = (int) _width;
	        text = new TextGraphic(2, 0, width, (int) _height, _element.getName());
	    }


        text.setStyle(textStyle);

        addGraphic(text);
	}

	/**
	 * Returns null unless the path has one of the listed image extensions; otherwise it loads the
	 * file and shrinks it to fit the box and MAX_DIM while keeping its aspect ratio.
	 */
	private Image getThumbnail(int boxWidth, int boxHeight)
	{
	    // The caller already requires both sides to be greater than 1, so this only guards against
	    // direct zero sizes.
	    if(boxWidth == 0 || boxHeight == 0)
	        return null;

	    String fpath = getPath();
	    String extension = FileUtils.getExtension(fpath);
	    if(null == extension)
	        return null;

	    extension = extension.toLowerCase();
	    if(!IMAGE_FORMATS.contains(extension))
	        return null;

	    ImageIcon ii = getImageFromFile(fpath);

	    int imgW = ii.getIconWidth();
	    int imgH = ii.getIconHeight();

	    int w = Math.min(MAX_DIM, Math.min(imgW, boxWidth));
	    int h = Math.min(MAX_DIM, Math.min(imgH, boxHeight));

	    // Scaling happens only when the image is larger than the limit, so small images keep their
	    // own size; for an 800 by 400 image in a 100 by 100 box, the ratios are 0.125 and 0.25,
	    // the smaller one wins, and the result is 100 by 50.
	    if(w < imgW || h < imgH)
	    {
	        float wRatio = (float) w / imgW;
	        float hRatio = (float) h / imgH;
	        float ratio = Math.min(wRatio, hRatio);
	        // The multiplication truncates, so a scaled side can come out one pixel short of the
	        // limit.
	        w = (int) (imgW * ratio);
	        h = (int) (imgH * ratio);
	        ii = new ImageIcon(ii.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
	    }

        return ii.getImage();
	}

    private ImageIcon getImageFromFile(String path)
    {
        ImageIcon ii = new ImageIcon(path);
        long fileDate = new File(path).lastModified();
        synchronized(FILES_DATES_MAP)
        {
            // The new date is recorded before the comparison; a path seen for the first time is
            // only recorded, and a reload happens only when a newer date replaces an older one.
            Long imageDate = FILES_DATES_MAP.get(path);
            FILES_DATES_MAP.put(path, fileDate);
            if (imageDate != null && imageDate < fileDate)
            {
                LOGGER.debug("Reloading image from " + path + ", updated on " + new GDate(fileDate));
                // Flushing drops the image data already loaded for this path, so the new ImageIcon
                // reads the changed file instead of reusing the earlier pixels.
                ii.getImage().flush();
                ii = new ImageIcon(path);
            }
            return ii;
        }
    }

    /**
     * The node's "path" property, used both for the thumbnail and for the file-type icon.
     */
    private String getPath()
	{
	    return getProjectData().getPropertyValue(getNode(), "path");
	}

    /**
     * Icon shown when there is no thumbnail, looked up by the file protocol's resource builder
     * from the file's URI.
     */
    @Override
    protected Image getImage()
    {
        String fpath = getPath();
        return FileProtocol.instance().getResourceBuilder().getResourceImage(new File(fpath).toURI());
    }

}
