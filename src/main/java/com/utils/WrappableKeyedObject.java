/*
 * Keyed wrappable base: setKey rejects negative keys, tells the optional Notifiable the old and
 * new key, and only then stores the key through the subclass hook.
 */
package com.utils;

// Keyed object that notifies its list when its key changes

public abstract class WrappableKeyedObject<E extends WrappableKeyedObject<E>>
        extends Wrappable<E>
        implements HasCoKey {

    Notifiable<E> notifiable;

    protected WrappableKeyedObject() {
    }

    protected WrappableKeyedObject(Notifiable<E> indexList) {
        this.notifiable = indexList;
    }

    protected abstract void setKeyInternal(Long newKey);

    @Override
    public final void setKey(Long newKey) {

        if (newKey < 0) {
            throw new RuntimeException("Negative keys are not allowed for co-index in co-index " +
                    "lists! Key was ="+newKey);
        }

        Long oldKey = getKey();

        if (notifiable != null) {
            // Runs before setKeyInternal, so getKey still gives the old key while the list moves
            // its entry; if the list throws, the key stays unchanged.
            notifiable.onKeyChanged((E) this, oldKey, newKey);
        }

        setKeyInternal(newKey);
    }

    public Notifiable<E> getNotifiable() {
        return notifiable;
    }

    public void setNotifiable(Notifiable<E> notifiable) {
        this.notifiable = notifiable;
    }
}
