package com.utils;

public interface Notifiable<E extends WrappableKeyedObject<E>> {

    /**
     * Called before the element stores newKey, so getKey() still returns oldKey.
     */
    void onKeyChanged(E element, Long oldKey, Long newKey); // will be called from the keyed object
}
