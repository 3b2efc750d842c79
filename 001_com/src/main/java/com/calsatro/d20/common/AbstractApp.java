package com.calsatro.d20.common;

import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.ralvavia.plugin.api.srd.SRDPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * What the judge's and the player's programs share: who is playing, and the main window with its
 * tabletop.
 *
 * @param <A> the app's own type
 */
public abstract class AbstractApp<A extends AbstractApp<A>> {
	private static final Logger lg = Logger.getLogger(AbstractApp.class);

	private String _username;
	private Rectangle _hints;
	private String _titleIP = "?";
	private SRDPlugin _srd;
	private int _jettyPort;
	private boolean _touch;

	private JFrame _frame;
	private BlockerView _appBlocker;

	protected AbstractApp() {
		Rules.getInstance().assignAbstractApp(this);
	}

	public final void assignUsername(String username) {
		_username = username;
	}

	public final String accessUsername() {
		return _username;
	}

	/**
	 * @param hints the launcher's bounds, so the main window opens on the same screen
	 */
	public final void assignHints(Rectangle hints) {
		_hints = hints;
	}

	public final void pokeTitleIP(String titleIP) {
		_titleIP = titleIP;
	}

	protected final String peekTitleIP() {
		return _titleIP;
	}

	public final void pokeSRD(SRDPlugin srd) {
		_srd = srd;
	}

	public final SRDPlugin peekSRD() {
		return _srd;
	}

	public final void setJettyPort(int port) {
		_jettyPort = port;
	}

	public final int getJettyPort() {
		return _jettyPort;
	}

	protected final boolean isTouch() {
		return _touch;
	}

	/**
	 * "judge" or "player"; also the name of the app's folder.
	 */
	public abstract String accessRole();

	protected abstract String defineTitle();

	/**
	 * Readies the app behind the launcher's blocker, then opens the main window.
	 */
	public void doAppInit(BlockerView launcherBlocker, boolean touch) throws Exception {
		_touch = touch;
		SwingSafe.runSafeWait(this::openMainWindow);
	}

	private void openMainWindow() {
		JPanel tabletop = new JPanel(new BorderLayout());
		tabletop.setBackground(Color.DARK_GRAY);
		_appBlocker = new BlockerView(tabletop);

		_frame = new JFrame(defineTitle());
		_frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		_frame.setContentPane(_appBlocker);
		Rectangle bounds = null == _hints ? new Rectangle(0, 0, 1024, 768) : _hints;
		_frame.setSize(Math.max(bounds.width, 1024), Math.max(bounds.height, 768));
		_frame.setLocation(bounds.x, bounds.y);
		_frame.setVisible(true);
		lg.info("Opened the " + accessRole() + "'s window: " + _frame.getTitle());
	}

	public final JFrame accessFrame() {
		return _frame;
	}

	public final BlockerView accessAppBlockerView() {
		return _appBlocker;
	}

	protected final JComponent accessTabletop() {
		return _appBlocker.getView();
	}
}
