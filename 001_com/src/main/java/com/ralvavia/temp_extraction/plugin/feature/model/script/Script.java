/*
 * Holds a library script's name, product, source, JavaScript text and description, with flags for
 * whether it passed validation and whether it shows when encrypted, as a LibraryObject of type
 * "Script". Equality, hashing and same all rest on the inherited comparison plus name, product,
 * source and script text. The description and both flags are left out, so changing only those does
 * not make a different script.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.script;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

import java.util.Objects;

/**
 * A JavaScript text kept in the script library, which effects and expressions can call.
 */
public class Script extends LibraryObject {
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _product;
	private String _source;
	private String _script;
	private String _description;
	private boolean _valid;
	private boolean _showWhenEncrypted;

	@Override
	public String getType() {
		return "Script";
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	public String getProduct() {
		return _product;
	}

	public void setProduct(String product) {
		_product = product;
	}

	public String getSource() {
		return _source;
	}

	public void setSource(String source) {
		_source = source;
	}

	public String getScript() {
		return _script;
	}

	public void setScript(String script) {
		_script = script;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Whether the text passed the validator when last saved.
	 */
	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	public boolean isShowWhenEncrypted() {
		return _showWhenEncrypted;
	}

	public void setShowWhenEncrypted(boolean showWhenEncrypted) {
		_showWhenEncrypted = showWhenEncrypted;
	}

	@Override
	public boolean same(LibraryObject other) {
		// Two scripts count as the same library entry only when equals holds, so a script whose
		// text was edited is a different entry even under the same name.
		return equals(other);
	}

	/**
	 * The library flags and the content: name, product, source and text.
	 */
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o))
			return false;
		Script other = (Script) o;
		return Objects.equals(_name, other._name) && Objects.equals(_product, other._product) && Objects.equals(_source, other._source) && Objects.equals(_script, other._script);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal scripts hash alike; a field added
		// to one method must be added to the other.
		return Objects.hash(super.hashCode(), _name, _product, _source, _script);
	}
}
