/*
 * Describes one rectangle of limits on two axes: minimum and maximum X and Y, a java.awt.Color,
 * three label strings (tapes number, processing and line) and the names of the X and Y axes. Its
 * only constructor sets every field, and the setters then change single values.
 */
package ru.telbeza.planner.data;

import java.awt.Color;

public class TapesLimitData {
	
	/**
	 * The 0.0, null and empty-string defaults are always overwritten, because the only constructor
	 * assigns every field. Nothing checks that minX is at most maxX or that minY is at most maxY.
	 */
	double minX_ = 0.0;
	double maxX_ = 0.0;
	double minY_ = 0.0;
	double maxY_ = 0.0;
	Color color_ = null;
	
	String tapesNumber_ = "";
	String processing_ = "";
	String line_ = "";
	
	String xName_ = "";
	String yName_ = "";

	public TapesLimitData(String tapesNumber,
						String processing,
						String line,
						double minX,
						double maxX,
						double minY,
						double maxY,
						Color color,
						String xName,
						String yName){
		
		// Values are stored as given. A null string or color passed here replaces the empty or
		// null default.
		tapesNumber_ = tapesNumber;
		processing_ = processing;
		line_ = line;
		minX_ = minX;
		maxX_ = maxX;
		minY_ = minY;
		maxY_ = maxY;
		color_ = color;
		xName_ = xName;
		yName_ = yName;
		
	}
	
	public Color getColor() {
		return color_;
	}

	/**
	 * Setters for the bounds and color end in an underscore while the string setters do not, so
	 * callers must use these exact names.
	 */
	public void setColor_(Color color) {
		color_ = color;
	}

	public double getMaxX() {
		return maxX_;
	}

	public void setMaxX_(double maxX) {
		maxX_ = maxX;
	}

	public double getMaxY() {
		return maxY_;
	}

	public void setMaxY_(double maxY) {
		maxY_ = maxY;
	}

	public double getMinX() {
		return minX_;
	}

	public void setMinX_(double minX) {
		minX_ = minX;
	}

	public double getMinY() {
		return minY_;
	}

	public void setMinY_(double minY) {
		minY_ = minY;
	}
	
	public String getLine() {
		return line_;
	}

	public void setLine(String line) {
		line_ = line;
	}

	public String getProcessing() {
		return processing_;
	}

	public void setProcessing(String processing) {
		processing_ = processing;
	}

	public String getTapesNumber() {
		return tapesNumber_;
	}

	public void setTapesNumber(String tapesNumber) {
		tapesNumber_ = tapesNumber;
	}

	public String getXName() {
		return xName_;
	}

	public void setXName(String name) {
		this.xName_ = name;
	}
	
	public String getYName() {
		return yName_;
	}

	public void setYName(String name) {
		this.yName_ = name;
	}
	
}
