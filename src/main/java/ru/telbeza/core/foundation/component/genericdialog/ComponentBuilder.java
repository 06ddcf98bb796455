/*
 * Builds Swing panels that show a short headline above a read-only detail text. The overloads feed
 * into one another: a status is split into headline and detail, an exception is folded into the
 * detail text, and every path ends in the four-argument builder that lays out the label and the
 * text area.
 */
package ru.telbeza.core.foundation.component.genericdialog;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.telbeza.core.foundation.common.Status;

public class ComponentBuilder {

	/**
	 * The label goes to the top and the detail text fills the centre. The area is made non-opaque
	 * so the panel shows through it, and it is wrapped in a scroll pane only when scrolling is
	 * requested.
	 */
	public static JComponent buildMessageBox(String parShortMsg, String parDetailMsg, boolean parScoll, Font parDetailFont) {
		JPanel pan = new JPanel(new BorderLayout());
		JLabel shortMsg = new JLabel(parShortMsg);
		pan.add(shortMsg, BorderLayout.NORTH);
		JTextArea txtDetail = new JTextArea(parDetailMsg);
		txtDetail.setEditable(false);
		txtDetail.setOpaque(false);
		if (parDetailFont != null) txtDetail.setFont(parDetailFont);
		JComponent detailComponent = null;
		if (parScoll) {
			JScrollPane sp = new JScrollPane(txtDetail);
			detailComponent = sp;
		}
		else {
			detailComponent = txtDetail;
		}
		
		pan.add(detailComponent, BorderLayout.CENTER);
		return pan;
	}

	public static JComponent buildMessageBox(String parShortMsg, String parDetailMsg) {
		return buildMessageBox(parShortMsg, parDetailMsg, false, null);
	}

	public static JComponent buildMessageBox(Status parStatus) {
		String statusMsg = parStatus.getShortMsg();
		// Splits at the first newline only: "Save failed\nDisk full\nretry" gives headline "Save
		// failed" and detail "Disk full\nretry"; without a newline the detail is null.
		String[] msg = statusMsg.split("\n", 2);
		String bigMsg = msg[0];
		String detailMsg = (msg.length == 1 ? null : msg[1]);
		Throwable exc = parStatus.getSourceException();
		return buildMessageBox(bigMsg, detailMsg, exc);
	}

	public static JComponent buildMessageBox(String parBigMsg, Throwable parSourceException) {
		return buildMessageBox(parBigMsg, "", parSourceException);
	}

	public static JComponent buildMessageBox(String parBigMsg, String parDetailMsg,
			Throwable parSourceException) {
		if (parSourceException != null) {
			StringBuilder detail = new StringBuilder(parDetailMsg == null ? "" : parDetailMsg);
			detail.append("\n[").append(parSourceException.getClass().getSimpleName());
			detail.append(']');
			// With headline "Save failed", a null detail and an IOException whose message is "Disk
			// full", the detail becomes "\n[IOException] Disk full"; the exception message is left
			// out when it equals the headline.
			if (!parBigMsg.equals(parSourceException.getMessage())) detail.append(' ').append(parSourceException.getMessage());
			parDetailMsg = detail.toString();
		}
		return buildMessageBox(parBigMsg, parDetailMsg);
	}
}
