package com.calsatro.d20.common.gamelog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of the game log: its tokens and the category it is filed under.
 */
public class GameLogEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<GameLogEntryToken> _tokens;
	private final String _category;

	public GameLogEntry(List<GameLogEntryToken> tokens, String category) {
		_tokens = new ArrayList<>(tokens);
		_category = category;
	}

	public List<GameLogEntryToken> accessTokens() {
		return _tokens;
	}

	public String getCategory() {
		return _category;
	}
}
