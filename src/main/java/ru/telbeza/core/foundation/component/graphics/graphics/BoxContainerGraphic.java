/*
 * Draws a node as an outlined rectangle whose bottom 24 pixels form a band filled with the node
 * color. The band holds the text name:comment and, when the node has an attached file, a small
 * icon. Position, size and color come from the property loading in ContainerGraphic, and
 * properties are read here through getProjectData rather than the project model.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Rectangle;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * BoxContainerGraphic.
 * 
 */
public class BoxContainerGraphic extends ContainerGraphic {
    /**
     * Builds new container graphic.
     * 
     * @param model
     *            The project model
     * @param node
     *            The associated node
     */
    public BoxContainerGraphic(ProjectModel model, final Node node) {
        super(model, node);
    }

    @Override
    public void update() {
        clear();
        // Zero means loadproperties found no width or height property, so the box falls back to
        // 120 by 24.
        if (_width == 0.0) {
            _width = 120;
        }
        if (_height == 0.0) {
            _height = 24;
        }
        setCalculatedHeight(_height);

        // Bounds use the stored size with no extra statistics rows.
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));

        RectangleGraphic rectangle = new RectangleGraphic(0, 0, (int) _width, (int) _height);

        Style style = new Style();
        style.setFgColor(Color.BLACK);
        rectangle.setStyle(style);

        style.setLineStyle(0);
        style.setLineWidth(1);
        addGraphic(rectangle);

        // band
        RectangleGraphic rectangle2 = new RectangleGraphic(0.0, (0.0 + _height) - 24.0, (int) _width,
                24.0);

        // The band is 24 pixels high at y = _height - 24, so at the default height of 24 it fills
        // the whole box, and at a height of 100 it starts at y 76.
        style = new Style();
        style.setBgColor(_color);
        style.setFgColor(Color.black);
        rectangle2.setStyle(style);

        style.setLineStyle(0);
        style.setLineWidth(1);
        addGraphic(rectangle2);

        String attach = getProjectData().getPropertyValue(getNode(), "attached file");

        // The icon is added only when the attached file property has text; it is 10 by 10, 24
        // pixels in from the right and bottom edges, inside the band.
        if ((attach != null) && (!attach.equals(""))) {
            // icon
            int icrtlx = (int) _width - 24;
            int icrtly = (int) _height - 24;
            IconGraphic icon = new IconGraphic(icrtlx, icrtly, 10, 10, getImage());

            // the band's style is reused for the icon
            style.setAlignment(1000);
            style.setFont(font);
            icon.setStyle(style);
            addGraphic(icon);
        }

        int txtx = 0;
        int txty = ((0 + (int) _height) - 24);
        int heightTxt = 24;

        // text
        String comment = getProjectData().getPropertyValue(getNode(), "comments");
        // A missing comment leaves a trailing colon, for example Build:.
        String info = getNode().getName() + ":" + (comment != null ? comment : "");

        // The text starts 2 pixels in and takes the band's position and 24-pixel height.
        TextGraphic text = new TextGraphic(txtx + 2, txty, (int) _width, heightTxt, info);

        style = new Style();
        style.setFont(font);
        style.setBgColor(Color.BLACK);
        style.setFgColor(Color.BLACK);
        style.setAlignment(1001);
        text.setStyle(style);
        addGraphic(text);
    }
}
