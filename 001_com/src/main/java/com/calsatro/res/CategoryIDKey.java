/*
 * Immutable key pairing a category name with a short id; two keys are equal only when both parts
 * match, and toString prints them as category:id.
 */
package com.calsatro.res;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one resource: its category and its id within it.
 */
public final class CategoryIDKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _category;
	private final short _id;

	public CategoryIDKey(String category, short id) {
		_category = category;
		_id = id;
	}

	public String getCategory() {
		return _category;
	}

	public short getID() {
		return _id;
	}

	@Override
	public boolean equals(Object o) {
		// The category is dereferenced here, so keys are expected to carry a non-null one; the
		// cheaper id test runs first.
		return o instanceof CategoryIDKey && _id == ((CategoryIDKey) o)._id && _category.equals(((CategoryIDKey) o)._category);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_category, _id);
	}

	@Override
	public String toString() {
		return _category + ":" + _id;
	}
}
