/*
 * Owns the launcher window and swaps live panels, one at a time, into a centred holder inside a
 * BlockerView. assignPanel gives each panel this frame and places its content through SwingSafe,
 * then runs the panel's initialize() from a BlockerControl. The background is a vertical gradient
 * from the current slide colour to black, advanced by a Swing timer. Closing the window stops the
 * timer and, while marked for death, ends the program.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The launcher: a window that shows one live panel at a time over a slowly changing background.
 */
public final class LiveFrameWRP extends JPanel {
	private static final Color[] SLIDES = { new Color(24, 32, 48), new Color(40, 24, 32), new Color(24, 40, 32) };

	private final JFrame _frame;
	private final JPanel _holder = new JPanel(new GridBagLayout());
	private final BlockerView _blocker;
	private final Slideshow _slideshow = new Slideshow();
	/**
	 * Starts true, so closing the launcher exits the program unless something clears this first.
	 */
	private volatile boolean _markedForDeath = true;

	public LiveFrameWRP(LivePanel_Abstract first) {
		super(new java.awt.BorderLayout());
		_holder.setOpaque(false);
		_blocker = new BlockerView(_holder);
		add(_blocker);

		_frame = new JFrame("Tabletop Launcher");
		_frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		_frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				_slideshow.kill();
				// A caller that clears the mark first can dispose the window without ending the
				// program.
				if (_markedForDeath)
					System.exit(0);
			}
		});
		_frame.setContentPane(this);
		_frame.setSize(900, 720);
		_frame.setLocationRelativeTo(null);
		_frame.setVisible(true);
		assignPanel(first);
	}

	public BlockerView accessBlockable() {
		return _blocker;
	}

	/**
	 * Shows the panel, then runs its initialize() off the Swing thread behind the blocker.
	 */
	public void assignPanel(final LivePanel_Abstract panel) {
		panel.assignWRP(this);
		SwingSafe.runSafeWait(() -> {
			JComponent content = panel.accessContent();
			GridBagConstraints c = new GridBagConstraints();
			// Only a construct built with a MaxRealEstateControl stretches over the whole holder.
			// Anything else keeps its preferred size and sits centred, because the single cell
			// carries all the weight.
			boolean fill = content instanceof LivePanelOKCancelConstruct && ((LivePanelOKCancelConstruct) content).isMaxRealEstate();
			c.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
			c.weightx = c.weighty = 1;
			// The holder shows just one panel, so the previous one is removed first.
			_holder.removeAll();
			_holder.add(content, c);
			_holder.revalidate();
			_holder.repaint();
		});
		BlockerControl init = new BlockerControl(panel.getClass().getName(), "Please wait...", _blocker, false) {
			@Override
			protected void work() {
				panel.initialize();
			}
		};
		init.startThread();
	}

	/**
	 * @return where the launcher is, so the app's window opens there too
	 */
	public Rectangle accessHints() {
		return _frame.getBounds();
	}

	/**
	 * While marked for death, closing the launcher ends the program.
	 */
	public void assignMarkedForDeath(boolean markedForDeath) {
		_markedForDeath = markedForDeath;
	}

	public Slideshow accessSlideshow() {
		return _slideshow;
	}

	public void disposeWindow() {
		SwingSafe.runSafe(_frame::dispose);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Paints the whole area without calling super, so the gradient is the panel's only
		// background.
		Graphics2D g2 = (Graphics2D) g;
		Color from = SLIDES[_slideshow._slide];
		g2.setPaint(new GradientPaint(0, 0, from, 0, getHeight(), Color.BLACK));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Moves the background on to its next slide every few seconds until killed.
	 */
	public final class Slideshow {
		private final Timer _timer = new Timer(8000, e -> next());
		private volatile int _slide = 0;

		private Slideshow() {
			_timer.start();
		}

		private void next() {
			// Cycles through 0, 1, 2, 0 over the three slides, one step every 8 seconds on the
			// Swing thread.
			_slide = (_slide + 1) % SLIDES.length;
			repaint();
		}

		public void kill() {
			_timer.stop();
		}
	}
}
