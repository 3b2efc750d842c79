package com.calsatro.res;

import com.calsatro.res.server.RESEntity;

import java.io.IOException;
import java.util.Collection;

/**
 * A resource store that can say what it holds.
 */
public interface RESListing {
	/**
	 * @return the entities of the category, by id
	 */
	Collection<RESEntity> getListing(String category) throws IOException;
}
