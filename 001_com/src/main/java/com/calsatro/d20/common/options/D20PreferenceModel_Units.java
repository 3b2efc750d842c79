/*
 * Converts distances measured in map squares to display units and back, for one of three modes.
 * Feet uses 5 units per square with the shorthand ', Meters uses 2 per square with m, and Natural
 * uses 1 per square with no suffix. assignMode sets the multiplier, shorthand and resolution
 * together, and accessMode recovers the mode name from the multiplier and shorthand pair.
 */
package com.calsatro.d20.common.options;

public class D20PreferenceModel_Units {
	private static final String FEET = "Feet";
	private static final String METERS = "Meters";
	private static final String NATURAL = "Natural";

	public final static String[] MODES = { FEET, METERS, NATURAL };

	private double _multiplier;

	private String _shorthand;

	private double _resolution;

	public static String defaultMode() {
		return FEET;
	}

	public D20PreferenceModel_Units() {
		assignMode(defaultMode());
	}

	/**
	 * Any string other than Meters or Natural, including null, selects Feet. Every mode resets
	 * resolution to 2.0, overwriting a value set earlier through assignResolution.
	 */
	public void assignMode(String mode) {
		if (METERS.equals(mode)) {
			_multiplier = 2.0;
			_shorthand = "m";
			_resolution = 2.0D;
		} else if (NATURAL.equals(mode)) {
			_multiplier = 1.0;
			_shorthand = "";
			_resolution = 2.0D;
		} else {
			_multiplier = 5.0;
			_shorthand = "'";
			_resolution = 2.0D;
		}
	}

	public String accessMode() {
		// A pair that matches neither Meters nor Natural is reported as Feet, and the multiplier
		// and shorthand are forced to the Feet values. Resolution is left as it was.
		if (2.0 == _multiplier && "m".equals(_shorthand)) {
			return METERS;
		} else if (1.0 == _multiplier && "".equals(_shorthand)) {
			return NATURAL;
		} else {
			_multiplier = 5.0;
			_shorthand = "'";
			return FEET;
		}

	}

	public double accessResolution() {
		return _resolution;
	}

	public void assignResolution(double resolution) {
		_resolution = resolution;
	}

	/**
	 * For Feet, 6 squares gives 6 * 5 = 30 and the text "30'"; for Meters, 3 squares gives "6m".
	 */
	public String formatUnits(int squares) {
		StringBuffer buf = new StringBuffer();
		buf.append(fromSquaresToUnits(squares));
		buf.append(getShorthand());
		return buf.toString();
	}

	public int fromSquaresToUnits(int squares) {
		return (int) (squares * getMultiplier());
	}

	/**
	 * The cast truncates toward zero: in Feet mode, 12 units is 12 / 5 = 2.4, giving 2 squares.
	 */
	public int fromUnitsToSquares(int units) {
		return (int) (units / getMultiplier());
	}

	public double getMultiplier() {
		return _multiplier;
	}

	public String getShorthand() {
		return _shorthand;
	}

	public double getResolution() {
		return _resolution;
	}

	@Deprecated
	public void setMultiplier(double multiplier) {
		_multiplier = multiplier;
	}

	@Deprecated
	public void setShorthand(String shorthand) {
		_shorthand = shorthand;
	}

	@Deprecated
	public void setResolution(double resolution) {
		_resolution = resolution;
	}
}
