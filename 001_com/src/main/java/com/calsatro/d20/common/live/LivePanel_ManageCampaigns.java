/*
 * Lists the folders under the judge's campaigns folder and lets the judge create a campaign or
 * activate a listed one. initialize reads the folder names and loads them, sorted, into the list
 * model through SwingSafe. A selection in the list enables OK. Activating writes the campaign's
 * name to the preference file that loadActiveCampaign reads, then returns to the launch panel and
 * hands it the campaign.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.FileLibrary;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Lists the judge's campaigns; creates one, or activates one for the launch panel.
 */
final class LivePanel_ManageCampaigns extends LivePanel_Abstract {
	/**
	 * Both paths are relative to the working directory.
	 */
	private static final File CAMPAIGNS = new File("judge/campaigns");
	private static final File ACTIVE = new File("judge/pref/campaign.prp");

	private final LivePanel_LaunchJudge _parent;
	private final DefaultListModel<String> _names = new DefaultListModel<>();
	private final JList<String> _list = new JList<>(_names);
	private LivePanelOKCancelConstruct _construct;

	LivePanel_ManageCampaigns(LivePanel_LaunchJudge parent) {
		_parent = parent;
	}

	/**
	 * @return the campaign last activated, or null when none is or its folder is gone
	 */
	static CampaignBootstrap_DM loadActiveCampaign() {
		Properties props = new Properties();
		FileLibrary.loadProperties(props, ACTIVE);
		String name = props.getProperty(LivePanel_LaunchAbstract.Prop.Key.CAMP, LivePanel_LaunchAbstract.Prop.Default.CAMP);
		File root = new File(CAMPAIGNS, name);
		// An empty name, or one whose folder is no longer a directory, yields null, so a deleted
		// campaign is not loaded.
		return name.isEmpty() || !root.isDirectory() ? null : new CampaignBootstrap_DM(root);
	}

	@Override
	protected JComponent buildContent() {
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setFont(D20LF.F.common(FFS));
		// OK is enabled only while a name is selected, so the OK action always has a non-null
		// selection. The listener reads _construct, which is assigned further down, before any
		// selection can happen.
		_list.addListSelectionListener(e -> _construct.setEnabledOK(null != _list.getSelectedValue()));

		JComponent commands = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER));
		commands.add(LAF.Button.common(new AbstractAction("Create Campaign...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				createCampaign();
			}
		}));

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(commands, BorderLayout.NORTH);
		area.add(LAF.Area.sPane(_list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		_construct = new LivePanelOKCancelConstruct("Campaigns", area, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				activate(new CampaignBootstrap_DM(new File(CAMPAIGNS, _list.getSelectedValue())));
			}
		}, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accessWRP().assignPanel(_parent);
			}
		});
		_construct.setEnabledOK(false);
		return _construct;
	}

	@Override
	protected void initialize() {
		File[] folders = CAMPAIGNS.listFiles(File::isDirectory);
		// listFiles returns null when the folder is missing or unreadable, which shows as an empty
		// list. Sorting keeps the order independent of the file system.
		String[] names = null == folders ? new String[0] : Arrays.stream(folders).map(File::getName).sorted().toArray(String[]::new);
		SwingSafe.runSafeWait(() -> {
			_names.clear();
			for (String name : names)
				_names.addElement(name);
		});
	}

	private void createCampaign() {
		CreateCampaignWRP wrp = new CreateCampaignWRP(CAMPAIGNS);
		wrp.showDialog(accessContent());
		if (!wrp.isCancelled()) {
			String name = wrp.peekCampaign().accessCampaignName();
			// Reloads the list so the new folder appears, then selects it, which in turn enables
			// OK.
			initialize();
			_list.setSelectedValue(name, true);
		}
	}

	private void activate(CampaignBootstrap_DM campaign) {
		Properties props = new Properties();
		props.setProperty(LivePanel_LaunchAbstract.Prop.Key.CAMP, campaign.accessCampaignName());
		try {
			FileLibrary.storeProperties(props, ACTIVE, "Active campaign");
		} catch (Exception e) {
			D20LF.Dlg.showError(accessContent(), "Failed to save the active Campaign", e);
			// If the save fails, this panel stays up and the launch panel is not told about the
			// campaign.
			return;
		}
		// The launch panel is shown again before it receives the newly active campaign.
		accessWRP().assignPanel(_parent);
		_parent.pokeActiveCampaign(campaign);
	}
}
