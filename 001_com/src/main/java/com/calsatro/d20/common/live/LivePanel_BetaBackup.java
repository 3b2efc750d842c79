/*
 * Asks whether to copy the active campaign before a beta build runs it. OK starts a BackupTask
 * that copies the campaign tree into a sibling folder named after the campaign and the version.
 * Cancel, a failed copy and a finished copy all report to the launch panel through
 * resumePostBetaBackup, passing whether a backup was made.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.D20;
import com.calsatro.d20.dm.CampaignBootstrap_DM;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Before a beta version first runs a campaign, offers to copy the campaign aside.
 */
final class LivePanel_BetaBackup extends LivePanel_Abstract {
	private static final Logger lg = Logger.getLogger(LivePanel_BetaBackup.class);

	private final LivePanel_LaunchJudge _parent;

	LivePanel_BetaBackup(LivePanel_LaunchJudge parent) {
		_parent = parent;
	}

	private static File backupFolder(CampaignBootstrap_DM campaign) {
		// The folder sits beside the campaign, so each version gets its own backup of each
		// campaign.
		return new File(campaign.getRoot().getParentFile(), campaign.accessCampaignName() + "-backup-" + D20.VERSION);
	}

	/**
	 * Applies to a beta version whose backup of this campaign does not exist yet.
	 */
	static boolean isApplicable(CampaignBootstrap_DM campaign) {
		// Offered only when three things hold: beta checks are not ignored, the version string
		// contains "beta" in any letter case, and this version's backup folder is absent. A
		// finished backup is therefore never asked for again.
		return !isIgnoreBeta() && D20.VERSION.toLowerCase().contains("beta") && !backupFolder(campaign).exists();
	}

	@Override
	protected JComponent buildContent() {
		JComponent text = buildContent_TintLabel("This beta may change your campaign. Back it up first?", FFS);
		return new LivePanelOKCancelConstruct("Beta Backup", text, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new BackupTask();
			}
		}, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_parent.resumePostBetaBackup(false);
			}
		});
	}

	@Override
	protected void initialize() {
		// nothing to prepare
	}

	private final class BackupTask extends AbstractPanelTask {
		private BackupTask() {
			super(BackupTask.class);
			startThread();
		}

		@Override
		protected void logic() {
			updateMessage("Backing up the campaign...");
			Path from = _parent.peekActiveCampaign().getRoot().toPath();
			Path to = backupFolder(_parent.peekActiveCampaign()).toPath();
			try (Stream<Path> paths = Files.walk(from)) {
				// Files.walk lists each folder before its contents, so every parent folder is
				// copied before its files. The campaign root itself maps to the backup folder.
				for (Path p : (Iterable<Path>) paths::iterator)
					Files.copy(p, to.resolve(from.relativize(p)));
				_parent.resumePostBetaBackup(true);
			} catch (IOException e) {
				lg.error("Backup failed", e);
				com.calsatro.d20.common.D20LF.Dlg.showError(accessWRP(), "Failed to back up the campaign", e);
				_parent.resumePostBetaBackup(false);
			}
		}
	}
}
