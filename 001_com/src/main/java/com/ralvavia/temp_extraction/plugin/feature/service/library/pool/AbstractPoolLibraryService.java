package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base of the pool libraries; export refuses locked pools.
 */
public abstract class AbstractPoolLibraryService extends CommonRulesLibrary<Pool> {
	protected ArrayList<Pool> pools = new ArrayList<>();

	protected AbstractPoolLibraryService(AbstractApp<?> app) {
		super(app);
	}

	public List<Pool> getPools() {
		return pools;
	}

	@Override
	public List<Pool> findSame(Pool pool) {
		return pools.stream().filter(p -> p.same(pool)).collect(Collectors.toList());
	}

	@Override
	public void exportToDirectory(Pool pool, File location) throws UserVisibleException {
		exportToXML(pool, new File(location, pool.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".xml"));
	}

	@Override
	public void exportToXML(Pool pool, File location) throws UserVisibleException {
		if (pool.isEncrypted())
			throw new UserVisibleException("Locked pool may not be exported. \nPlease deselect any features that are locked and try again.");
		super.exportToXML(pool, location);
	}
}
