package com.zenvetra.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours for the window's widgets.
 */
public class SWTResourceManager {

	/**
	 * The system colour with the given SWT id, e.g. SWT.COLOR_WHITE, from the current Display.
	 * System colours belong to the Display and are not disposed by the caller.
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}
}
