package com.selrolix.mobile.data;

/**
 * Base of every stored entity: cupboard keeps the local row id in _id.
 */
public abstract class Entity {

    public Long _id;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entity entity = (Entity) o;

        return _id != null ? _id.equals(entity._id) : entity._id == null;
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}
