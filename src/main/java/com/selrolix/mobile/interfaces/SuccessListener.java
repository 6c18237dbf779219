package com.selrolix.mobile.interfaces;

/**
 * Interface to notify clients of success resulting from a load request.
 */
public interface SuccessListener<T> {
    /**
     * Sends notification of success updating an entity
     *
     * @param value param returned after a successful update
     */
    public void onSuccess(T value);
}
