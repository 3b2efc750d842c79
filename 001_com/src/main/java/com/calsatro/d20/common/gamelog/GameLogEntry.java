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

	/**
	 * @return the entry as players get it, their hidden rolls hidden
	 */
	public GameLogEntry forPlayers() {
		List<GameLogEntryToken> tokens = new ArrayList<>();
		for (GameLogEntryToken token : _tokens)
			tokens.add(token.forPlayers());
		return new GameLogEntry(tokens, _category);
	}

	public String getCategory() {
		return _category;
	}
}
