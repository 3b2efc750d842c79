package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;

/**
 * Base abstract class for all Library objects
 */
public abstract class LibraryObject implements Serializable {
    /**
     * Changing this value stops stored library objects from deserializing.
     */
    private static final long serialVersionUID = -5439752712784554477L;

    private int idInLib;
    private boolean encrypted;
    private boolean isEnabled;
    /**
     * New objects start editable and public but not enabled.
     */
    private boolean isEditable = true;
    private boolean isPublic = true;


    /**
     * Requires the same concrete class and compares only id, encryption, enabled and editable
     * state. Name and isPublic are ignored, so objects differing only there are equal. same() is
     * the separate, subclass-defined comparison.
     */
    @Override
    public boolean equals(final Object o) {

        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        final LibraryObject object = (LibraryObject) o;

        if (idInLib != object.idInLib){
            return false;
        }
        if (encrypted != object.encrypted){
            return false;
        }
        if (isEnabled != object.isEnabled){
            return false;
        }
        return isEditable == object.isEditable;
    }

    /**
     * Uses exactly the fields equals compares, so equal objects always get identical hashes.
     */
    @Override
    public int hashCode() {
        int result = idInLib;
        result = 31 * result + (encrypted ? 1 : 0);
        result = 31 * result + (isEnabled ? 1 : 0);
        result = 31 * result + (isEditable ? 1 : 0);
        return result;
    }

    /**
     * @return ID in Library
     */
    public int getIdInLib() {
        return idInLib;
    }

    public void setIdInLib(final int idInLib) {
        this.idInLib = idInLib;
    }

    /**
     * @return Library object type
     */
    abstract public String getType();

    /**
     * @return name of the library object
     */
    abstract public String getName();

    abstract public void setName(String name);

    /**
     * Checks whether the given library object is the same as this one,
     * depending on the specific implementation
     *
     * @param other Library object to compare with
     * @return {@code true} if both objects are the same, {@code false} otherwise
     */
    abstract public boolean same(LibraryObject other);

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(final boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(final boolean editable) {
        isEditable = editable;
    }

    public void setPublic(final boolean isPublic) {this.isPublic = isPublic;}
    public boolean isPublic() {return isPublic;}
}
