/*
 * Sets the screen's current control, requests endpoints for its linked positions, and returns an
 * event page.
 */
package com.cytavo.client.gui;

import com.cytavo.control.Control;

public final class PanelNodeEditors {
	private PanelNodeEditors() {}

	public static PanelPage events(ControlPanelScreen screen,Control control) {
		screen.currentControl(control);
		screen.requestEndpoints(control.taggedLinks.values());
		return new EventPage(screen,control);
	}
}
