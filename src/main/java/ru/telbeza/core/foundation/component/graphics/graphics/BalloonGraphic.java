/*
 * Draws a node as a rounded box with its type icon at the top left and its name followed by any
 * comment lines, one text line per entry. Position, size and fill color come from the property
 * loading in ContainerGraphic. update starts with clear() and then adds the box, the icon and the
 * text lines.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Rectangle;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Balloon graphic.
 * 
 */
public class BalloonGraphic extends ContainerGraphic {
    /** Default background color. */
    private static final Color COLOR_DEF_BG = new Color(167, 195, 215);

    /** Default border color. */
    private static final Color COLOR_DEF_BORDER = new Color(169, 169, 169);

    /**
     * Builds new balloon graphic.
     * 
     * @param model
     *            The project model
     * @param node
     *            Associated Node
     */
    public BalloonGraphic(final ProjectModel model, final Node node) {
        // The light blue default becomes _def_color, so getColor falls back to it instead of light
        // grey when neither a color property nor a configured color exists.
        super(model, node, COLOR_DEF_BG);
    }

    @Override
    public void update() {
        clear();
        // A zero width or height means the property was absent, since loadproperties stores 0 in
        // that case; 120 by 24 is the fallback size.
        if (_width == 0.0) {
            _width = 120;
        }
        if (_height == 0.0) {
            _height = 24;
        }
        _calculatedHeight = _height;

        // The comments property is appended after a newline, so a name Task with the comment a\nb
        // yields three lines: Task, a and b.
        String comment = getProjectModel().getPropertyValue(_element, "comments");
        String textContent = _element.getName();
        if (comment != null && !comment.isEmpty()) {
            textContent += "\n" + comment;
        }

        String[] comments = null;
        if (textContent != null) {
            comments = textContent.split("\n");
        }

        // Bounds use only the stored size and add no room for statistics rows, unlike
        // ContainerGraphic.update.
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));

        // Head
        RoundRectangleGraphic rectangle = new RoundRectangleGraphic(0, 0,
                (int) _width, (int) _height);

        Style style = new Style();
        style.setBgColor(_color);
        style.setFgColor(COLOR_DEF_BORDER);
        rectangle.setStyle(style);

        style.setLineStyle(0);
        style.setLineWidth(1);
        addGraphic(rectangle);
        // The type image is scaled to 14 by 14 and placed at (2,2).
        int widthIAc = 14;
        int heightIAc = 14;

        // Icon
        IconGraphic icon = new IconGraphic(2, 2, widthIAc, heightIAc, ImageIconService
                .getScaled(getImage(), widthIAc, heightIAc).getImage());

        style = new Style();
        style.setBgColor(COLOR_DEF_BG);
        style.setAlignment(1000);
        style.setFont(font);

        icon.setStyle(style);
        addGraphic(icon);

        // Element text, one line per entry
        style = new Style();
        style.setLineStyle(0);
        style.setLineWidth(1);
        style.setFont(font);
        style.setBgColor(Color.BLACK);
        style.setFgColor(Color.BLACK);
        style.setAlignment(1001);

        int x = 28;
        int y = 0;
        double height = 12;

        // Lines start at y 0 and step down 14 pixels, each 12 high, at x 33 to the right of the
        // icon; three lines sit at 0, 14 and 28.
        for (int i = 0; i < comments.length; i++) {
            TextGraphic text = new TextGraphic(x + 5, y,
                    (int) _width, (int) height, comments[i]);
            text.setStyle(style);
            y += 14;
            addGraphic(text);
        }
    }
}
