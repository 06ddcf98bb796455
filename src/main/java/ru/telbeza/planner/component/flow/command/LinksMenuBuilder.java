/*
 * Supplies a menu of five link-type commands, each an UpdateLinkCommandBuilder set up with a
 * label, a description, a link type key and a small icon. The same key string given to setLinkType
 * is passed to GraphicFactory.getLinkColor, so each icon shows the color tied to that link type.
 * No keyboard shortcuts are registered for these items.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicFactory;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.utils.Translator;

public class LinksMenuBuilder extends MultiCommandMenuItemBuilder {
	
	//-----------------------------------------------------------------------
	
	@Override
	public CommandBuilder[] getCommandBuilders(ContextI context) {

		// A fresh set of builders is created on each call, and the context argument is not used.
		UpdateLinkCommandBuilder infoLinkCmdBuilder = new UpdateLinkCommandBuilder();
		infoLinkCmdBuilder.setLabel(Translator.translate("INFORMATION"));
		infoLinkCmdBuilder.setDescription(Translator.translate("INFORMATION_LINK"));
		infoLinkCmdBuilder.setLinkType("information");
		infoLinkCmdBuilder.setImage(buildImage(GraphicFactory.getLinkColor("information")));

		UpdateLinkCommandBuilder subLinkCmdBuilder = new UpdateLinkCommandBuilder();
		subLinkCmdBuilder.setLabel(Translator.translate("SUBMISSION"));
		subLinkCmdBuilder.setDescription(Translator.translate("SUBMISSION_LINK"));
		subLinkCmdBuilder.setLinkType("submit_next");
		subLinkCmdBuilder.setImage(buildImage(GraphicFactory.getLinkColor("submit_next")));


		UpdateLinkCommandBuilder subWaitLinkCmdBuilder = new UpdateLinkCommandBuilder();
		subWaitLinkCmdBuilder.setLabel(Translator.translate("SUBMISSION_WHEN_ALL_COMPLETE"));
		subWaitLinkCmdBuilder.setDescription(Translator.translate("SUBMISSION_WHEN_ALL_COMPLETE_LINK_AUTOMATIC"));
		subWaitLinkCmdBuilder.setLinkType("submit_wait");
		subWaitLinkCmdBuilder.setImage(buildImage(GraphicFactory.getLinkColor("submit_wait")));

		UpdateLinkCommandBuilder depLinkCmdBuilder = new UpdateLinkCommandBuilder();
		depLinkCmdBuilder.setLabel(Translator.translate("DEPENDENCY"));
		depLinkCmdBuilder.setDescription(Translator.translate("DEPENDENCY_LINK_MANUAL_SUBMISSION_FORBIDDEN_AS_LONG"));
		depLinkCmdBuilder.setLinkType("no_submit_next");
		depLinkCmdBuilder.setImage(buildImage(GraphicFactory.getLinkColor("no_submit_next")));

		UpdateLinkCommandBuilder to2LinkCmdBuilder = new UpdateLinkCommandBuilder();
		// Label and description are literal strings here, unlike the other entries, which go
		// through Translator.
		to2LinkCmdBuilder.setLabel("TO2");
		to2LinkCmdBuilder.setDescription("TO2 link");
		to2LinkCmdBuilder.setLinkType("to2_next");	
		to2LinkCmdBuilder.setImage(buildImage(GraphicFactory.getLinkColor("to2_next")));

		// The array order is the menu order: information, submission, submission when all
		// complete, dependency, TO2.
		return new CommandBuilder[] { infoLinkCmdBuilder, subLinkCmdBuilder, subWaitLinkCmdBuilder, depLinkCmdBuilder, to2LinkCmdBuilder };
	}

	//-----------------------------------------------------------------------

	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		// A new empty map on each call means the menu items have no key bindings.
		return new HashMap<KeyStroke, Action>();
	}

	//-----------------------------------------------------------------------------------------------------------------
	
	private BufferedImage buildImage(Color c) {
		
		// Uses the default screen's configuration so the image format suits the display; in a
		// headless environment getDefaultScreenDevice throws HeadlessException.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();

		int width = 16;
		int height = 16;
        // BITMASK transparency gives pixels that are either fully opaque or fully transparent.
        BufferedImage bufImg = gc.createCompatibleImage(width, height, Transparency.BITMASK);
		Graphics2D g = (Graphics2D)bufImg.getGraphics();
		// clearRect fills with the background color, so a fully transparent background leaves only
		// the drawn line visible.
		g.setBackground(new Color(0,0,0,0));
		g.setColor(c);
		g.clearRect(0, 0, width, height);
		g.setStroke(new BasicStroke(3));
		// A 3-pixel-wide horizontal stroke across the middle row, from x=2 to x=14, leaving a
		// 2-pixel margin at each end of the 16-pixel icon.
		g.drawLine(2, 8, 14, 8);
		
		return bufImg;
	}

	//-----------------------------------------------------------------------

}
