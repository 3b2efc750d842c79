/*
 * Base for panels shown inside a LiveFrameWRP. A subclass supplies buildContent, which
 * accessContent calls once and then caches. The subclass reaches the frame's blocking view through
 * the wrapper handed in by assignWRP. Any use of the wrapper needs assignWRP to have run first, or
 * _wrp is null: stashFocusComponent, updateMessage and constructing an AbstractPanelTask all read
 * it. Static helpers build light-gray labels on tinted or clear panels and padded center and south
 * areas, read the autologon and beta system properties, and list license files.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class LivePanel_Abstract {
	public static final Color FG = Color.LIGHT_GRAY;
	/**
	 * FF serves both as the title font size and as the outer padding in pixels of the center and
	 * south areas.
	 */
	public static final int FF  = 20;
	public static final int FFS = 16;

	private JComponent _content;
	private LiveFrameWRP _wrp;

	public static final String AUTOLOGON = "Autologon";

	public final void assignWRP(LiveFrameWRP wrp) {
		_wrp = wrp;
	}

	/**
	 * Hook called on disconnect; subclasses clean up their protocol state here.
	 */
	protected void disconnect() {
		// subclasses should override if necessary
	}

	protected final LiveFrameWRP accessWRP() {
		return _wrp;
	}

	/**
	 * The wrapper is read when the queued runnable runs on the Swing thread, not when this method
	 * is called.
	 */
	protected final void stashFocusComponent(final JComponent component) {
		D20LF.swingSafe(new SafeRunnable("stashFocusComponent:" + component) {

			@Override
			protected void safeRun() {
				_wrp.accessBlockable().setComponentRequestingFocus(component);
			}
		}, true);
	}

	/**
	 * Needs accessContent to have built the content already, otherwise _content is null here.
	 */
	protected final void powerValidate() {
		_content.validate();
		_content.repaint();
	}

	public final JComponent accessContent() {
		// Built on first call only, so every later call returns the same component instance.
		if (null == _content)
			_content = buildContent();
		return _content;
	}

	protected abstract JComponent buildContent();

	protected abstract void initialize();

	public static JComponent buildContent_Title(String title) {
		return buildContent_TintLabel(title, SwingConstants.CENTER, D20LF.F.menu((float) LivePanel_Abstract.FF));
	}

	public static JComponent buildContent_TintLabel(String text, int size) {
		return buildContent_TintLabel(text, SwingConstants.RIGHT, size);
	}

	public static JComponent buildContent_TintLabel(String text, int align, int size) {
		return buildContent_TintLabel(text, align, D20LF.F.common(size));
	}

	public static JComponent buildContent_ClearLabel(final String text, int align, int size) {
		Font f = D20LF.F.common(size);
		// A null text becomes an empty vertical strut as tall as the font's size, which keeps the
		// row height in a labeled grid.
		if (null == text)
			return (JComponent) Box.createVerticalStrut(f.getSize());

		JLabel label = D20LF.L.label(text, align, f);
		label.setForeground(LivePanel_Abstract.FG);

		JComponent area = PanelFactory.newClearPanel();
		area.add(label, BorderLayout.CENTER);
		area.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));
		
		return area;
	}

	public static JComponent buildContent_TintLabel(final String text, int align, Font f) {
		if (null == text)
			return (JComponent) Box.createVerticalStrut(f.getSize());

		JLabel label = D20LF.L.label(text, align, f);
		label.setForeground(LivePanel_Abstract.FG);

		D20TintPanel area = new D20TintPanel(191);
		area.add(label, BorderLayout.CENTER);
		area.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));
		
		return area;
	}
	
	public static JComponent[] buildContent_Tints(String[] texts, int size) {
		JComponent[] tints = new JComponent[texts.length];
		// Fills from the last index down to the first; the order has no effect on the result, and
		// null entries become struts.
		for (int i = texts.length; i-- > 0;)
			tints[i] = LivePanel_Abstract.buildContent_TintLabel(texts[i], size);
		return tints;
	}
	
	public static JComponent[] buildContent_Clears(String[] texts, int size) {
		JComponent[] tints = new JComponent[texts.length];
		for (int i = texts.length; i-- > 0;)
			tints[i] = LivePanel_Abstract.buildContent_ClearLabel(texts[i], SwingConstants.RIGHT, size);
		return tints;
	}

	protected abstract class AbstractPanelTask extends BlockerControl {
		protected AbstractPanelTask(Class subclass) {
			// The inner class is not static, so accessWRP refers to the enclosing panel, whose
			// wrapper must already be assigned when a task is constructed.
			super(subclass.getName(), "Please wait...", accessWRP().accessBlockable(), false);
			setBlockDelay(0);
		}
		
		@Override
		protected final void work() {
			logic();
		}
		protected abstract void logic();
		
		protected final void updateMessage(String message) {
			accessWRP().accessBlockable().updateMessage(message);
		}
	}

	protected static JComponent buildContent_Center() {
		JComponent area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(LivePanel_Abstract.FF, LivePanel_Abstract.FF, 4, LivePanel_Abstract.FF));
		return area;
	}

	protected static JComponent buildContent_Center(LayoutManager layout) {
		JComponent area = buildContent_Center();
		area.setLayout(layout);
		return area;
	}

	protected static JComponent buildContent_South() {
		JComponent area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(4, LivePanel_Abstract.FF, LivePanel_Abstract.FF, LivePanel_Abstract.FF));
		return area;
	}

	protected static File[] collectLicensesOffDisk() {
		File dir = new File(D20LF.Pth.licenses());
		// Accepts names such as "license1.txt"; File.listFiles returns null when the directory is
		// missing or unreadable, and that null is passed on to the caller.
		File[] possibleLicenses = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("license") && name.endsWith(".txt");
			}
		});
		return possibleLicenses;
	}

	public static String formatProductName(String name, int slots) {
		StringBuilder txt = new StringBuilder(name);
		int numSlots = slots;
		// For example, name "Pro" with slots 2 gives "Pro + 3 Guests"; a zero or negative slot
		// count returns the name unchanged.
		if (numSlots > 0)
			txt.append(" + ").append(numSlots + 1).append(" Guests");
		return txt.toString();
	}

	public static boolean isAutoLogon() {
		// True only when the property equals "true" ignoring case; an unset property gives false.
		return "true".equalsIgnoreCase(System.getProperty(AUTOLOGON));
	}
	
	public static boolean isIgnoreBeta() {
		return "true".equalsIgnoreCase(System.getProperty("IgnoreBeta"));
	}

	protected final void updateMessage(String message) {
		accessWRP().accessBlockable().updateMessage(message);
	}

}
