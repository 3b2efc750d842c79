/*
 * Builds the About tab as a labelled area. It shows the program's version constant, the Java
 * version with its vendor, and the operating system's name and version, all read when the content
 * is built.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

/**
 * The "About" options tab: the program's version and what it runs on.
 */
public class Console_OptionsContent_About extends TabbedStackContent {
	@Override
	public String getName() {
		return "About";
	}

	@Override
	protected JComponent buildContent() {
		// The headers go side by side with the values below, index for index, so both arrays keep
		// the same order and length.
		String[] headers = { "Version ", "Java ", "System " };
		JComponent[] values = { D20LF.L.labelCommon_Left(D20.VERSION),
				D20LF.L.labelCommon_Left(System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"),
				D20LF.L.labelCommon_Left(System.getProperty("os.name") + " " + System.getProperty("os.version")) };
		JComponent area = D20LF.Pnl.labeled(headers, values);
		area.setBorder(D20LF.Brdr.padded(6));
		return PanelFactory.newHuggingPanelN(area);
	}
}
