package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The marks painted over a creature's 32 by 32 portrait: the change of its hit points at the
 * bottom, its saves at the top corners and the attack at the bottom left.
 */
public final class GameLogEntryToken_ImageIcon {
	private static final int SIZE = 32;
	private static final int MARK = 9;

	private GameLogEntryToken_ImageIcon() {
	}

	/**
	 * @param delta the hit points gained, negative for those lost; nothing shows for 0
	 */
	public static void paintDelta(Graphics2D g2, int delta) {
		if (0 == delta)
			return;
		String text = delta > 0 ? "+" + delta : String.valueOf(delta);
		g2.setFont(D20LF.F.common(12).deriveFont(java.awt.Font.BOLD));
		int width = g2.getFontMetrics().stringWidth(text);
		g2.setColor(new Color(0, 0, 0, 150));
		g2.fillRect(SIZE - width - 2, SIZE - 12, width + 2, 12);
		g2.setColor(delta > 0 ? Color.GREEN : Color.RED);
		g2.drawString(text, SIZE - width - 1, SIZE - 2);
	}

	/**
	 * @param result 0 no save, 1 saved, 2 failed
	 */
	public static void paintPrimarySaveResult(Graphics2D g2, byte result) {
		paintMark(g2, result, 0, 0);
	}

	public static void paintSecondarySaveResult(Graphics2D g2, byte result) {
		paintMark(g2, result, SIZE - MARK, 0);
	}

	/**
	 * @param result 0 no attack, 1 hit, 2 missed
	 */
	public static void paintAttackResult(Graphics2D g2, byte result) {
		if (0 != result)
			paintMark(g2, (byte) (1 == result ? 2 : 1), 0, SIZE - MARK);
	}

	/**
	 * A green disc for 1 (for the creature), a red one for 2 (against it), none for 0.
	 */
	private static void paintMark(Graphics2D g2, byte result, int x, int y) {
		if (0 == result)
			return;
		g2.setColor(1 == result ? new Color(0, 160, 0) : new Color(200, 0, 0));
		g2.fillOval(x, y, MARK, MARK);
		g2.setColor(Color.WHITE);
		g2.drawOval(x, y, MARK, MARK);
	}
}
