/*
 * Produces the tooltip-style text for a chart graphic through GraphicDataInfoI, reading the
 * graphic's user data as TapesLimitData and joining its tapes number, processing, line and the min
 * and max of both named axes into one parenthesized string.
 */
package ru.telbeza.planner.data;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicDataInfoI;

/**
 * Get info from tapes limit graphic data
 */
public class TapesLimitDataInfo implements GraphicDataInfoI {

    public TapesLimitDataInfo() {
    }

    @Override
    public String getInfo(Graphic graphic) {
        // A null graphic yields an empty string. Non-null user data must be a TapesLimitData, or
        // the cast fails.
        if (graphic == null) {
            return "";
        }
        TapesLimitData data = (TapesLimitData) graphic.getUserData();
        String tapes = data.getTapesNumber();
        String line = data.getLine();
        String processing = data.getProcessing();
        double minX = data.getMinX();
        double maxX = data.getMaxX();
        double minY = data.getMinY();
        double maxY = data.getMaxY();
        String wordX = data.getXName();
        String wordY = data.getYName();

        // For tapes T1, processing P, line L, X named A with 0.0 to 1.5, and Y named B with 2.0 to
        // 3.0, this gives "(T1 P L \nMot A: min=0.0 max=1.5 Mot B: min=2.0 max=3.0)". The newline
        // splits the output into two lines.
        return "(" + tapes + " " + processing + " " + line + " " + "\n" + "Mot " + wordX + ": min=" + minX + " max=" + maxX + " " + "Mot " + wordY + ": min=" + minY + " max=" + maxY + ")";
    }
}
