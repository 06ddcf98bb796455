/*
 * Renders a project node as a filled, bordered rectangle whose position, size and color are read
 * from the node's properties in the project model, with room below the node's height for two
 * 12-pixel statistics rows. Construction stores the model and node, looks up the project data
 * model and then loads the properties. update turns zero sizes into 120 by 24 and rebuilds the
 * box, adding an icon and the name only for parameter nodes. drawStat and drawStatForFileOnTask
 * add colored bars in the rows under _height, so they rely on the width and height that update has
 * settled.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanProtocol;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanResourceBuilder;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.util.ConfigColor;

/**
 * ContainerGraphic.
 * 
 */
public class ContainerGraphic extends Graphic {
    /**
     * Used only by getColor when the configuration lookup throws.
     */
    private static final Logger LOGGER = Logger.getLogger(ContainerGraphic.class);

    /** Color OK. */
    private static final Color COLOR_OK = new Color(69, 148, 25);

    /** Color for analyse OK. */
    private static final Color COLOR_OKANAL = new Color(248, 216, 6);

    /** Color error. */
    private static final Color COLOR_ERROR = new Color(220, 4, 4);

    /**
     * Fill for alive segments in drawStat and for the alive state in drawStatForFileOnTask.
     */
    private static final Color COLOR_ALIVE = new Color(4, 4, 220);
    /** Color sub bar. */
    private static final Color COLOR_SUB = new Color(248, 161, 2);

    /** Border color. */
    private static final Color COLOR_DEF_BORDER = new Color(169, 169, 169);

    /** Project model. */
    private ProjectModel _model;

    /** Associated node. */
    protected Node _element;

    /** Project data. */
    private ProjectData _projectData;

    /** Height of a bar. */
    int barheight = 12;

    /** Number of bars. */
    int nbBar = 2;

    /** Draw stat. */
    protected boolean _drawStat;

    /** Container element color. */
    Color _color = null;

    /** Default color. */
    Color _def_color;

    /** Map of icons. */
    Map<String, Image> images_ = new HashMap<String, Image>();

    /**
     * Builds a new container graphic.
     * 
     * @param model
     *            The project model
     * @param node
     *            The associated node
     */
    public ContainerGraphic(final ProjectModel model, final Node node) {
        _element = node;
        _model = model;
        _def_color = Color.LIGHT_GRAY;
        // The project data model is looked up once per graphic through the DataModelManager in the
        // model's context; subclasses read node properties from it through getProjectData.
        _projectData = (ProjectData) _model.getContext().getInput(DataModelManager.class)
                .getDataModel("PROJECT");
        setMinimumSize(new Dimension(50, 24));
        // loadproperties runs last because it needs _model, _element and, through getColor, the
        // default color assigned above.
        loadproperties();
    }

    /**
     * Builds a new container graphic.
     * 
     * @param model
     *            The project model
     * @param node
     *            The associated node
     * @param defColor
     *            The color
     */
    public ContainerGraphic(final ProjectModel model, final Node node, final Color defColor) {
        _element = node;
        _model = model;
        // Same as the other constructor, except that the caller chooses the fallback color
        // getColor returns when nothing else supplies one.
        _def_color = defColor;
        _projectData = (ProjectData) _model.getContext().getInput(DataModelManager.class)
                .getDataModel("PROJECT");
        setMinimumSize(new Dimension(50, 24));
        loadproperties();
    }

    /**
     * Returns associated node.
     * 
     * @return the node
     */
    public Node getNode() {
        return _element;
    }

    /**
     * Returns project data model.
     * 
     * @return the project data
     */
    public ProjectData getProjectData() {
        return _projectData;
    }

    /**
     * Loads properties.
     */
    @SuppressWarnings("unchecked")
    protected void loadproperties() {
        // Properties are matched by their name field; when the model returns no list, every lookup
        // stays null and the defaults for missing properties apply.
        List<Property> properties = _model.getProperties(_element);
        Property xProp = null;
        Property yProp = null;
        Property wProp = null;
        Property hProp = null;
        Property cProp = null;
        if (properties != null) {
            xProp = (Property) DataUtilities.getData(properties, "name", "x");
            yProp = (Property) DataUtilities.getData(properties, "name", "y");
            wProp = (Property) DataUtilities.getData(properties, "name", "width");
            hProp = (Property) DataUtilities.getData(properties, "name", "height");
            cProp = (Property) DataUtilities.getData(properties, "name", "color");
        }

        // A missing x or y property places the graphic at -100, while a present but empty value
        // gives 0; text that is not an integer, such as 12.5, makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        if (xProp != null) {
            String valuestring = xProp.getValue();
            double val = (valuestring != null && !valuestring.isEmpty()) ? Integer
                    .parseInt(valuestring) : 0;
            _x = val;
        } else {
            _x = -100;
        }

        if (yProp != null) {
            String valuestring = yProp.getValue();
            double val = (valuestring != null && !valuestring.isEmpty()) ? Integer
                    .parseInt(valuestring) : 0;
            _y = val;
        } else {
            _y = -100;
        }

        // Width and height are handled differently: a missing property stores 0, which update
        // later replaces with 120 or 24, while an empty value gets 120 or 24 at once.
        if (wProp != null) {
            String valuestring = wProp.getValue();
            _element.getName();
            double val = (valuestring != null && !valuestring.isEmpty()) ? Integer
                    .parseInt(valuestring) : 120;
            _width = val;
        } else {
            _width = 0;
        }

        if (hProp != null) {
            String valuestring = hProp.getValue();
            double val = (valuestring != null && !valuestring.isEmpty()) ? Integer
                    .parseInt(valuestring) : 24;
            _height = val;
        } else {
            _height = 0;
        }

        // The color comes from the color property if there is one, otherwise from the
        // configuration keyed by node type, otherwise from the default color.
        _color = getColor(cProp);
    }

    /**
     * Returns project model.
     * 
     * @return the project model
     */
    public ProjectModel getProjectModel() {
        return _model;
    }

    /**
     * Returns color.
     * 
     * @param prop
     *            Color
     * @return Color
     */
    private Color getColor(final Property prop) {
        // color is typed Object because the configuration may return either a Color or a String;
        // it starts as the default so that a failed lookup still yields a color.
        Object color = _def_color;
        if (prop == null) {
            // If the lookup throws, the error is logged and color keeps the default, which is
            // neither null nor a String, so the fallback branch below is skipped.
            try {
                color = _model.getContext().getConfig()
                        .get("color", getNode().getType());
            } catch (Exception ex) {
                LOGGER.error("Cannot get the color", ex);
            }
            // A null result falls back to the configuration parameter named after the node type,
            // and a String result is parsed by ConfigColor; when no text is found at all, the
            // default is used.
            if (color == null || color instanceof String) {
                String c = color == null ? _model.getContext().getConfig()
                        .getParameter(getNode().getType()) : (String) color;
                if (c == null) {
                    color = _def_color;
                } else {
                    color = ConfigColor.getColor(c, true);
                }
            }
        } else {
            // With a color property, its text is parsed; a null value keeps the default, and a
            // parse result of null also reverts to it.
            String cname = prop.getValue();
            if (cname != null) {
                color = ConfigColor.getColor(cname, true);
            }
            if (color == null) {
                color = _def_color;
            }
        }
        return (Color) color;
    }

    @Override
    public void update() {
        clear();
        // Zero here means loadproperties found no width or height property.
        if (_width == 0.0) {
            _width = 120;
        }
        if (_height == 0.0) {
            _height = 24;
        }
        // The calculated height leaves out the statistics rows drawn below it.
        setCalculatedHeight(_height);

        // Two 12-pixel rows plus one pixel are added below _height: at the default 24, the bounds
        // and the background rectangle are 49 pixels tall, which covers both rows drawStat draws
        // for index 0.
        int barCount = 2;
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height + barCount
                * barheight + 1));

        RectangleGraphic rectangle = new RectangleGraphic(0, 0, (int) _width, (int) _height
                + barCount * barheight + 1);

        Style style = new Style();
        style.setBgColor(_color);
        style.setFgColor(COLOR_DEF_BORDER);
        style.setLineWidth(1);
        rectangle.setStyle(style);

        addGraphic(rectangle);

        // Only parameter nodes, compared in lower case, get an icon and a name here; for other
        // types the filled rectangle is the whole content until statistics bars are added.
        if (_element.getType().toLowerCase().equals("parameter")) {
            int widthIAc = 14;
            int heightIAc = 14;

            // The type icon is scaled to 14 by 14 and set at (2,2).
            IconGraphic icon = new IconGraphic(2, 2, widthIAc, heightIAc, ImageIconService
                    .getScaled(getImage(), widthIAc, heightIAc).getImage());

            style = new Style();
            style.setBgColor(Color.LIGHT_GRAY);
            style.setAlignment(1000);
            style.setGradiantPaint(true);
            style.setFont(font);

            icon.setStyle(style);
            addGraphic(icon);

            // Element
            int x = 28;
            // The name starts at x 28, right of the icon, and takes the remaining width: 92 pixels
            // at the default width of 120.
            int width = (int) (_width - x);
            TextGraphic text = new TextGraphic(x, 0, width, (int) _height,
                    _element.getName());
            style = new Style();
            style.setFont(font);
            style.setBgColor(Color.BLACK);
            style.setFgColor(Color.BLACK);
            style.setAlignment(1001);
            text.setStyle(style);
            addGraphic(text);
        }
    }

    /**
     * Returns node.
     * 
     * @return the node
     */
    public Node getElement() {
        return _element;
    }

    /**
     * Returns image.
     * 
     * @return the corresponding icon
     */
    protected Image getImage() {
        return getImage(_element.getType());
    }

    /**
     * Returns image.
     * 
     * @param type
     *            The type of node
     * @return the corresponding icon
     */
    protected Image getImage(final String type) {
        // A null or empty type falls back to the node's own type.
        String t = type;
        if (t == null || t.length() <= 0) {
            t = _element.getType();
        }
        // Images are cached per graphic and keyed by type; only images that are found are stored,
        // so a type with no configured resource is looked up again on each call.
        Image image = images_.get(t);
        if (image == null) {
            BeanResourceBuilder builder = (BeanResourceBuilder) BeanProtocol
                    .instance().getResourceBuilder();
            // The type's resource entry comes from the configuration of the BeanProtocol resource
            // builder, and the builder turns it into the node image.
            IOResourceBuilder.ResourceImage ri = (IOResourceBuilder.ResourceImage) builder.getConfig().getProperty(
                    t);
            if (ri != null) {
                image = builder.getNodeImage(ri);
                images_.put(t, image);
            }
        }
        return image;
    }

    /**
     * Draws statistics bars.
     * 
     * @param tableName
     *            The table name
     * @param okVal
     *            The OK value
     * @param okAnalVal
     *            The OK-ANAL value
     * @param nokVal
     *            The not OK value
     * @param checkedVal
     *            The checked value
     * @param unCheckedVal
     *            The unchecked value
     * @param subVal
     *            The sub value
     * @param aliveVal
     *            The alive value
     * @param totalVal
     *            The total value
     * @param index
     *            The index
     */
    public void drawStat(final String tableName, final int okVal,
            final int okAnalVal, final int nokVal, final int checkedVal,
            final int unCheckedVal, final int subVal, final int aliveVal,
            final int totalVal, final int index) {
        // Each segment's width is its count's share of the inner width _width - 4, truncated to
        // whole pixels: with _width 120, totalVal 10 and okVal 3, 116 / 10 * 3 = 34.8 becomes 34.
        // With totalVal 0 the float division is infinite, so a zero count casts to 0 through NaN
        // and a positive count casts to Integer.MAX_VALUE.
        float widthOk = (float) (_width - 4.0) / totalVal * okVal;
        float widthOkAnal = (float) (_width - 4.0) / totalVal * okAnalVal;
        float widthNOk = (float) (_width - 4.0) / totalVal * nokVal;
        float widthSub = (float) (_width - 4.0) / totalVal * subVal;
        float widthAlive = (float) (_width - 4.0) / totalVal * aliveVal;
        int widthOkInt = (int) widthOk;
        int widthOkAnalInt = (int) widthOkAnal;
        int widthNOkInt = (int) widthNOk;
        int widthSubInt = (int) widthSub;
        int widthAliveInt = (int) widthAlive;
        // The checked width is also scaled against totalVal, not against okVal.
        float checked = (float) (_width - 4.0) / totalVal * checkedVal;
        int checkedInt = (int) checked;

        // Now we draw the bar
        int offset = 0;
        // The complete bar is styled but not added
        RectangleGraphic completeBar = new RectangleGraphic(2,
                (int) _height + index * barheight * 2 - offset, (int) _width,
                barheight);

        Style style = new Style();
        style.setFgColor(Color.BLACK);
        style.setGradiantPaint(true);
        completeBar.setStyle(style);
        style.setLineStyle(0);
        style.setLineWidth(1);

        // Set the OK Value
        if (widthOkInt > 0) {
            // Each index uses two rows starting at _height + index * 24: the status segments on
            // the first row and the checked share on the second, so index 0 spans y _height to
            // _height + 24.
            ProgressBarGraphic jobOkBar = new ProgressBarGraphic(2.0,
                    (int) _height + index * barheight * 2 - offset, widthOkInt,
                    barheight);

            style = new Style();
            style.setBgColor(COLOR_OK);
            style.setFgColor(Color.BLACK);
            jobOkBar.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobOkBar);
        }
        // Set the OK-ANAL Value
        if (widthOkAnalInt > 0) {
            // Segments run left to right from x 2, each starting after the truncated widths of
            // those before it.
            ProgressBarGraphic jobOkAnal = new ProgressBarGraphic(
                    widthOkInt + 2, (int) _height + index * barheight * 2
                            - offset, widthOkAnalInt, barheight);

            style = new Style();
            style.setBgColor(COLOR_OKANAL);
            style.setFgColor(Color.LIGHT_GRAY);
            jobOkAnal.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobOkAnal);
        }
        // Set the NOK Value
        if (widthNOkInt > 0) {
            ProgressBarGraphic jobNOkBar = new ProgressBarGraphic(2
                    + widthOkInt + widthOkAnalInt, (int) _height + index
                    * barheight * 2 - offset, widthNOkInt, barheight);

            style = new Style();
            style.setBgColor(COLOR_ERROR);
            style.setFgColor(Color.BLACK);
            jobNOkBar.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobNOkBar);
        }
        // The sub bar is added before the alive bar, but its x also includes widthAliveInt, so it
        // sits to the right of the alive segment.
        if (widthSubInt > 0) {
            ProgressBarGraphic jobSubBar = new ProgressBarGraphic(
                    2 + widthOkInt + widthOkAnalInt + widthNOkInt + widthAliveInt, (int) _height
                            + index * barheight * 2 - offset, widthSubInt,
                    barheight);

            style = new Style();
            style.setBgColor(COLOR_SUB);
            style.setFgColor(Color.BLACK);
            jobSubBar.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobSubBar);
        }
        if (widthAliveInt > 0) {
            ProgressBarGraphic jobSubBar = new ProgressBarGraphic(2
                    + widthOkInt + widthOkAnalInt + widthNOkInt, (int) _height
                    + index * barheight * 2 - offset, widthAliveInt, barheight);

            style = new Style();
            style.setBgColor(COLOR_ALIVE);
            style.setFgColor(Color.BLACK);
            jobSubBar.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobSubBar);
        }

        // The first label reads okVal / totalVal, for example 3 / 10, drawn 2 pixels above its
        // row.
        String textOk = okVal + " / " + totalVal;
        TextGraphic text = new TextGraphic(2, (int) _height + index * barheight
                * 2 - 2 - offset, (int) _width - 4, barheight, textOk);

        style = new Style();
        style.setFont(font);
        style.setBgColor(Color.BLACK);
        style.setFgColor(Color.BLACK);
        style.setAlignment(1000);
        text.setStyle(style);
        addGraphic(text);

        // Now the checked / unchecked
        if (checkedInt > 0) {
            // With _width 120, totalVal 10 and checkedVal 5, the checked segment is 116 / 10 * 5 =
            // 58 pixels wide.
            ProgressBarGraphic jobCheckedBar = new ProgressBarGraphic(2.0,
                    (int) _height + index * barheight * 2 + barheight - offset,
                    checkedInt, barheight);

            style = new Style();
            style.setBgColor(new Color(15, 138, 190));
            style.setFgColor(Color.BLACK);
            jobCheckedBar.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(jobCheckedBar);
        }
        // Remaining unchecked part
        if (_width - 4.0 - checkedInt > 0) {
            // The grey remainder fills from 2 + checkedInt to the end of the inner width, 58
            // pixels in the example above; when the checked part already spans the inner width,
            // nothing is added.
            ProgressBarGraphic otherJobs = new ProgressBarGraphic(2.0
                    + checkedInt,
                    (int) _height + index * barheight * 2 + barheight - offset,
                    _width - checkedInt - 4.0, barheight);

            style = new Style();
            style.setBgColor(COLOR_DEF_BORDER);
            style.setFgColor(Color.BLACK);
            otherJobs.setStyle(style);
            style.setLineStyle(0);
            style.setLineWidth(1);
            addGraphic(otherJobs);
        }
        // The second label reads checkedVal / okVal, so its denominator differs from the totalVal
        // used to size the checked bar.
        String textCheck = checkedVal + " / " + okVal;
        TextGraphic textGraphCheck = new TextGraphic(2, (int) _height + index
                * barheight * 2 + barheight - 2, (int) _width - 4, barheight,
                textCheck);
        style = new Style();
        style.setFont(font);
        style.setBgColor(Color.BLACK);
        style.setFgColor(Color.BLACK);
        style.setAlignment(1000);
        textGraphCheck.setStyle(style);
        addGraphic(textGraphCheck);
    }

    /**
     * Method to change graph statistics for files displayed on tasks.
     * 
     * @param okVal
     *            The green
     * @param okAnalVal
     *            The yellow
     * @param nokVal
     *            The red
     * @param checkedVal
     *            The checked indicator (blue=checked, grey=unchecked)
     * @param nbSub
     *            Orange bar
     * @param nbAlive
     *            Blue bar
     */
    public void drawStatForFileOnTask(final int okVal, final int okAnalVal,
            final int nokVal, final int checkedVal, final int nbSub,
            final int nbAlive) {
        // Only a value of exactly 1 counts. The first flag set, in the order OK, OK-ANAL, NOK,
        // sub, alive, picks the upper bar color, and none set gives grey; for example okVal 0,
        // nokVal 1 and nbSub 1 give red.
        Color firstColorBar = Color.GRAY;
        Color secondColorBar = Color.GRAY;
        if (okVal == 1) {
            firstColorBar = COLOR_OK;
        } else if (okAnalVal == 1) {
            firstColorBar = COLOR_OKANAL;
        } else if (nokVal == 1) {
            firstColorBar = COLOR_ERROR;
        } else if (nbSub == 1) {
            firstColorBar = COLOR_SUB;
        } else if (nbAlive == 1) {
            firstColorBar = COLOR_ALIVE;
        }

        // The lower bar is blue when checkedVal is 1 and light grey otherwise, so the initial grey
        // is always replaced.
        if (checkedVal == 1) {
            secondColorBar = new Color(15, 138, 190);
        } else {
            secondColorBar = new Color(190, 197, 198);
        }

        // Now the complete progress bar
        ProgressBarGraphic completeBar = new ProgressBarGraphic(2.0,
                (int) _height, (int) _width - 4, barheight);
        // Both bars span the inner width _width - 4, one at _height and one 12 pixels below it,
        // inside the space update reserves.
        Style style = new Style();
        style.setBgColor(firstColorBar);
        style.setFgColor(Color.BLACK);
        completeBar.setStyle(style);
        style.setLineStyle(0);
        style.setLineWidth(1);
        addGraphic(completeBar);

        ProgressBarGraphic completeBarUnder = new ProgressBarGraphic(2.0,
                (int) _height + barheight, (int) _width - 4, barheight);
        style = new Style();
        style.setBgColor(secondColorBar);
        style.setFgColor(Color.BLACK);
        completeBarUnder.setStyle(style);
        style.setLineStyle(0);
        style.setLineWidth(1);
        addGraphic(completeBarUnder);
    }
}
