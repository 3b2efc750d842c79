package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.service.library.StoredLibraryEntries;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;

/**
 * The judge's pool library, kept in the campaign and shared with the players.
 */
public class PoolLibraryService_DM extends AbstractPoolLibraryService {
	private final StoredLibraryEntries<Pool> _stored;

	public PoolLibraryService_DM(DM dm) {
		super(dm);
		_stored = new StoredLibraryEntries<>(dm, "pool", pools);
		_stored.reload();
	}

	@Override
	public void syncLibWithCommonData() {
		((DM) app).accessCommonDataSyncManager().getFeatureLibraryCommonData().setPools(pools);
	}

	@Override
	public void broadcastChanges() {
		((DM) app).broadcastGame();
	}

	/**
	 * A pool named "new pool 2" or the next free number.
	 */
	@Override
	public Pool createInStorage() throws UserVisibleException {
		Pool pool = new Pool();
		pool.setName(_stored.unusedName("new pool"));
		addToStorage(pool);
		return pool;
	}

	@Override
	public List<Pool> reloadFromStorage() {
		return _stored.reload();
	}

	@Override
	public void addToStorage(Pool pool) throws UserVisibleException {
		_stored.add(pool);
		syncLibWithCommonData();
	}

	@Override
	public void deleteFromStorage(List<Pool> doomed) {
		_stored.delete(doomed);
		syncLibWithCommonData();
	}

	@Override
	public void updateInStorage(Pool pool) throws IOException, XMLException {
		_stored.update(pool);
		syncLibWithCommonData();
	}

	@Override
	public Pool copyInStorage(Pool pool) throws UserVisibleException {
		Pool copy = _stored.copy(pool);
		syncLibWithCommonData();
		return copy;
	}
}
