package com.calsatro.d20.common.live;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Initialises MouseEvent before a test class opens any window. When a test's first MouseEvent is
 * made on the event thread while the X toolkit thread handles the first pointer crossing, the
 * two wait on each other (the toolkit lock and the class's initialisation) and the test hangs.
 */
public class MouseEventFirst implements BeforeAllCallback {
	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		Class.forName("java.awt.event.MouseEvent");
	}
}
