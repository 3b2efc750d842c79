/*
 * Builds a read-only Network tab for a DM. Each build looks up the local and public addresses
 * through WhatIsMyIPAddressWRP, which posts progress text on the app blocker view, and shows them
 * beside the listening port in labelled rows.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

/**
 * The judge's "Network" options tab: where players find the judge.
 */
public class Console_OptionsContent_Network extends TabbedStackContent {
	private static final String UNAVAILABLE = "Unavailable";

	private final DM _dm;

	public Console_OptionsContent_Network(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Network";
	}

	@Override
	protected JComponent buildContent() {
		String localIP = WhatIsMyIPAddressWRP.resolveLocalIP(_dm.accessAppBlockerView());
		String publicIP = WhatIsMyIPAddressWRP.resolvePublicIP(_dm.accessAppBlockerView());
		String[] headers = { "Local Address ", "Public Address ", "Port " };
		// A null or empty address reads Unavailable. The port shows only while the DM has a
		// transport; otherwise the row reads Not listening.
		JComponent[] values = {
				D20LF.L.labelCommon_Left(WhatIsMyIPAddressWRP.isAvailable(localIP) ? localIP : UNAVAILABLE),
				D20LF.L.labelCommon_Left(WhatIsMyIPAddressWRP.isAvailable(publicIP) ? publicIP : UNAVAILABLE),
				D20LF.L.labelCommon_Left(null == _dm.accessTransport() ? "Not listening" : String.valueOf(_dm.accessServerPort())) };
		JComponent area = D20LF.Pnl.labeled(headers, values);
		area.setBorder(D20LF.Brdr.padded(6));
		return PanelFactory.newHuggingPanelN(area);
	}
}
