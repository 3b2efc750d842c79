package com.calsatro.d20.common.game;

/**
 * The copy of a judge's creature that players receive.
 */
public final class PublicCreatureInPlay extends AbstractCreatureInPlay {
	private static final long serialVersionUID = 1L;

	public PublicCreatureInPlay(AbstractCreatureInPlay source) {
		super(source);
	}
}
