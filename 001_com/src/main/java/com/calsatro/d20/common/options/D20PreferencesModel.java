/*
 * Holds application preferences in one string-keyed map of mixed values: Booleans, strings, a
 * Color, an Integer and helper model objects for units, fast skills, creature image import and
 * image shaping. The constructor fills defaults. It then asks the Rules singleton, through method
 * and field names passed as strings, for add-on preferences, which overwrite matching keys with
 * Boolean values. Typed accessors cast stored values back. The accessors for units, fast skills,
 * the image shaper and the game system recreate and store a default when the value is missing.
 */
package com.calsatro.d20.common.options;

import com.ralvavia.common.hyperlink.HyperlinkTriggerMode;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.options.D20PreferenceModel_ImportCreatureImage;
import com.calsatro.res.RESImageShaper;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class D20PreferencesModel {

	public static final String KEY_GAME_SYSTEM = "gameSystem";

	public static final String KEY_FULL_SCREEN = "fullScreen";

	public static final String KEY_SOUND_ON = "soundOn";

	public static final String KEY_SHOW_ID_ON = "imageIDOn";

	public static final String KEY_AUTOSCROLL = "autoscroll";

	public static final String KEY_MOUSEZOOM = "mousezoom";

	public static final String KEY_ALLOW_HINTS = "allowHints";

	public static final String KEY_CONFIRM_EXIT = "confirmExit";

	public static final String KEY_OPAQUE_GUMP = "opaqueGump";

	public static final String KEY_SHOW_CREATURE_BORDER = "showCreatureBorder";

	public static final String KEY_SHOW_GENERAL_ADVANCED = "showGeneralAdvanced";

	public static final String KEY_SHOW_GAME_TIME = "showGameTime";

	public static final String KEY_DECLARE_ATTACKS_ONE_CLICK = "declareAttacksOneClick";

	public static final String KEY_SHOW_CREATURE_MENU_BUTTON = "showCreatureMenuButton";

	public static final String KEY_SHOW_TOOLTIP = "showTooltips";

	public static final String KEY_MAX_IMAGE_DIM = "maxImgDim";

	public static final String KEY_ALT_SOUND = "altSound";

	public static final String KEY_TRIGGER_HYPERLINK = "triggerHyperlink";

	public static final String KEY_PROMPT_GUMP_CLOSE = "promptGumpClose";

	public static final String KEY_IMPORT_CTR_IMG = "createCreatureImage";

	public static final String KEY_DEFAULT_TEMPLATE_COLOR = "Template Color";
	public static final String KEY_DEFAULT_TEMPLATE_ALPHA = "Template Alpha";

	public static final String KEY_NATIVE = "nativeFileChooser";

	public static final String KEY_UNITS = "units";

	public static final String KEY_FAST_SKILLS = "fastSkills";
	public static final String KEY_USE_FLAT_AC = "useFlatAC";
	public static final String KEY_USE_TOUCH_AC = "useTouchAC";

	public static final String DICE_DIR = "diceDir";

	public static final String KEY_USE_INSPIRATION = "useInspiration";
	public static final String KEY_USE_DEATH_SAVES = "useDeathSaves";

	public static final String KEY_RULES_ADDON = "addOnRules";
	public static final String KEY_USE_PUBNUB = "usePubNub";
	
	public static final String KEY_PAIZO_TOKEN = "paizoAuthorization";
	
	public static final String KEY_SHOW_FOW_EDGES_TO_PLAYERS = "showFOWEdgesToPlayers";
	public static final String KEY_FORCE_BONUS_SPELLS = "forceBonusSpells";
	public static final String KEY_CUSTOM_SHEET_URL = "customSheetURL";
	public static final String KEY_CUSTOM_ROLL_URL = "customRollURL";
	public static final String KEY_VIDEO_BG_URL = "videoBGURL";
	public static final String KEY_MAX_SEGMENTATION = "maxSegmentation";
	public static final String KEY_SCALE_TO_X = "scaleToX";
	public static final String KEY_SCALE_TO_Y = "scaleToY";
	public static final String KEY_SCALE_TO_DIAG = "scaleToDiag";
	public static final String KEY_ZOOM_LOCK = "zoomLock";

	/**
	 * Keys are the KEY_* constants plus any names supplied by the Rules add-on map. Values may be
	 * null, because init stores null for several keys.
	 */
	private final HashMap<String, Object> _preferences;

	public D20PreferencesModel() {
		_preferences = new HashMap<>();
		init();
	}

	/**
	 * Copies every entry of the add-on map from Rules into this model as a Boolean, replacing
	 * defaults that have the same key. Any failure is caught and ignored, such as Rules not
	 * providing the field or a value that is not a Boolean. Entries copied before the failure
	 * stay, and the rest keep their earlier values.
	 */
	public void loadAddOnPrefsFromRules() {
		try {
			String system = (String) Rules.getInstance().invokeMethod("Rules.GameSystem.getSystem");
			@SuppressWarnings("unchecked")
			Map<String, Object> ADDONS = (Map<String, Object>) Rules.getInstance().getFieldValue("Rules.Prefs.ADDON");
			for (Map.Entry<String, Object> entry : ADDONS.entrySet()) {
				assignBoolean(entry.getKey(), (Boolean) entry.getValue());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs once from the constructor on an empty map, so reading a key before writing it gives the
	 * missing-key result: accessBoolean returns false and accessObject returns null. The
	 * read-then-write lines therefore store false or null explicitly, which makes those keys
	 * present in the map.
	 */
	private void init() {
		assignObject(KEY_DEFAULT_TEMPLATE_COLOR, Color.RED);
		assignObject(KEY_DEFAULT_TEMPLATE_ALPHA, 100);

		assignBoolean(KEY_FULL_SCREEN, false);
		assignBoolean(KEY_SOUND_ON, true);
		assignBoolean(KEY_SHOW_ID_ON, false);
		assignBoolean(KEY_AUTOSCROLL, false);
		assignBoolean(KEY_MOUSEZOOM, true);
		assignBoolean(KEY_ALLOW_HINTS, true);

		assignBoolean(KEY_NATIVE, false);
		assignBoolean(KEY_CONFIRM_EXIT, true);
		assignBoolean(KEY_OPAQUE_GUMP, false);
		assignBoolean(KEY_SHOW_CREATURE_BORDER, true);
		assignBoolean(KEY_SHOW_GENERAL_ADVANCED, false);
		assignBoolean(KEY_SHOW_GAME_TIME, true);
		assignBoolean(KEY_DECLARE_ATTACKS_ONE_CLICK, true);
		assignBoolean(KEY_SHOW_CREATURE_MENU_BUTTON, true);
		assignBoolean(KEY_SHOW_TOOLTIP, true);
		assignBoolean(KEY_ALT_SOUND, false);
		assignBoolean(KEY_PROMPT_GUMP_CLOSE, false);
		assignBoolean(KEY_USE_PUBNUB, false);

		assignObject(KEY_IMPORT_CTR_IMG, new D20PreferenceModel_ImportCreatureImage());
		assignObject(KEY_UNITS, new D20PreferenceModel_Units());
		assignObject(KEY_FAST_SKILLS, new D20PreferenceModel_FastSkills());
		assignObject(KEY_PAIZO_TOKEN, "");

		assignBoolean(KEY_SHOW_FOW_EDGES_TO_PLAYERS, accessBoolean(KEY_SHOW_FOW_EDGES_TO_PLAYERS));
		
		assignBoolean(KEY_FORCE_BONUS_SPELLS, accessBoolean(KEY_FORCE_BONUS_SPELLS));
		
		assignObject(KEY_CUSTOM_SHEET_URL, accessObject(KEY_CUSTOM_SHEET_URL));
		assignObject(KEY_CUSTOM_ROLL_URL, accessObject(KEY_CUSTOM_ROLL_URL));

		assignObject(KEY_VIDEO_BG_URL, accessObject(KEY_VIDEO_BG_URL));

		// With the map still empty, this stores the default 20.
		assignObject(KEY_MAX_SEGMENTATION, (accessObject(KEY_MAX_SEGMENTATION) != null) ? accessObject(KEY_MAX_SEGMENTATION) : 20);
		
		try {
			// If Rules cannot supply the add-on preferences object, the key is still created,
			// holding null at this point.
			assignObject(KEY_RULES_ADDON, Rules.getInstance().invokeMethod("Rules.D20PreferencesModel_AddOn.accessPrefs"));
		} catch (Exception e) {
			assignObject(KEY_RULES_ADDON, accessObject(KEY_RULES_ADDON));
		}

		assignObject(KEY_MAX_IMAGE_DIM, new RESImageShaper());

		assignObject(KEY_TRIGGER_HYPERLINK, HyperlinkTriggerMode.LocalAndRemote);

		assignBoolean(KEY_USE_INSPIRATION, accessBoolean(KEY_USE_INSPIRATION));
		assignBoolean(KEY_USE_DEATH_SAVES, accessBoolean(KEY_USE_DEATH_SAVES));
		assignBoolean(KEY_USE_FLAT_AC, accessBoolean(KEY_USE_FLAT_AC));
		assignBoolean(KEY_USE_TOUCH_AC, accessBoolean(KEY_USE_TOUCH_AC));

		// The game system defaults to "3.5"; accessGameSystem applies the same fallback when the
		// key holds null.
		assignObject(KEY_GAME_SYSTEM, "3.5");

		assignObject(KEY_SCALE_TO_X, accessObject(KEY_SCALE_TO_X));
		assignObject(KEY_SCALE_TO_Y, accessObject(KEY_SCALE_TO_Y));
		assignObject(KEY_SCALE_TO_DIAG, accessObject(KEY_SCALE_TO_DIAG));
		assignBoolean(KEY_ZOOM_LOCK, accessBoolean(KEY_ZOOM_LOCK));

		// reset add on stuff
		loadAddOnPrefsFromRules();
	}

	public final void assignObject(String key, Object value) {
		_preferences.put(key, value);
	}

	public final Object accessObject(String key) {
		return _preferences.get(key);
	}

	/**
	 * A missing key reads as false. A key that is present must hold a non-null Boolean, or the
	 * cast or the unboxing throws.
	 */
	public final boolean accessBoolean(String key) {
		if (!_preferences.containsKey(key)) {
			return false;
		}
		return ((Boolean) _preferences.get(key)).booleanValue();
	}

	public D20PreferenceModel_ImportCreatureImage accessImportCreatureImage() {
		return (D20PreferenceModel_ImportCreatureImage) accessObject(KEY_IMPORT_CTR_IMG);
	}

	public final void assignBoolean(String key, boolean value) {
		// Values are boxed as Boolean so that accessBoolean can cast them back.
		_preferences.put(key, new Boolean(value));
	}

	/**
	 * Besides returning the system name, each call pushes it into the Rules singleton through
	 * setSYSTEM, so reading this preference also sets the active rules system. A null value is
	 * logged, replaced by "3.5" and stored.
	 */
	public final String accessGameSystem() {
		String gs = (String) accessObject(KEY_GAME_SYSTEM);
		if (null == gs) {
			LoggingManager.warn(D20PreferencesModel.class, "GameSystem was null");
			gs = "3.5";
			assignObject(KEY_GAME_SYSTEM, gs);
		}
		Rules.getInstance().setSYSTEM(gs);
		return gs;
	}

	/**
	 * A missing units model is logged and replaced by a new one in Feet mode. The new model is
	 * stored so that later calls get the same instance.
	 */
	public final D20PreferenceModel_Units accessUnits() {
		D20PreferenceModel_Units units = (D20PreferenceModel_Units) accessObject(KEY_UNITS);
		if (null == units) {
			LoggingManager.warn(D20PreferencesModel.class, "D20PreferenceModel_Units was null");
			units = new D20PreferenceModel_Units();
			assignObject(KEY_UNITS, units);
		}

		return units;
	}

	/**
	 * Same repair as accessUnits: when the key holds null or is absent, a fresh default is logged,
	 * stored and returned.
	 */
	public final D20PreferenceModel_FastSkills accessFastSkills() {
		D20PreferenceModel_FastSkills fastSkills = (D20PreferenceModel_FastSkills) accessObject(
				KEY_FAST_SKILLS);
		if (null == fastSkills) {
			LoggingManager.warn(D20PreferencesModel.class, "D20PreferenceModel_FastSkills was null");
			fastSkills = new D20PreferenceModel_FastSkills();
			assignObject(KEY_FAST_SKILLS, fastSkills);
		}

		return fastSkills;
	}

	/**
	 * Also creates, stores and returns a default shaper when the key holds null or is absent.
	 */
	public final RESImageShaper peekImageShaper() {
		RESImageShaper shaper = (RESImageShaper) accessObject(KEY_MAX_IMAGE_DIM);
		if (null == shaper) {
			LoggingManager.warn(D20PreferencesModel.class, "RESImageShaper was null");
			shaper = new RESImageShaper();
			assignObject(KEY_MAX_IMAGE_DIM, shaper);
		}
		return shaper;
	}

	@Deprecated
	public final HashMap<String, Object> getPrefs() {
		return _preferences;
	}

	@Deprecated
	public final void setPrefs(HashMap<String, Object> options) {
		for (Map.Entry<String, Object> entry : options.entrySet()) {
			_preferences.put(entry.getKey(), entry.getValue());
		}
	}
}
