/*
 * Subclasses GenericCtrl, adding setSample and redraw methods whose bodies perform no work.
 */
package ru.telbeza.core.component.sampleplot2d;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;

public class SamplePlot2DCtrl extends GenericCtrl {

	public void setSample(Sample s) {
	}

	public void redraw() {

	}
}
