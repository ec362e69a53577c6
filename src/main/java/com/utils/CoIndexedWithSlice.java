package com.utils;

import java.util.List;

/**
 * A list of keyed elements that can be sliced by index or by key and is notified
 * about key changes of its elements.
 *
 * @param <E> the element type
 */
interface CoIndexedWithSlice<E extends WrappableKeyedObject<E>>
        extends List<E>, Notifiable<E> {

    /**
     * In CoIndexList, negative indices count from the end, and a reversed range yields an empty
     * slice.
     */
    CoIndexedWithSlice<E> slice(int fromIndexInclusive);

    CoIndexedWithSlice<E> slice(int fromIndexInclusive, int toIndexExclusive);

    CoIndexedWithSlice<E> slice(int fromIndex, boolean fromInclusive, int toIndex, boolean toInclusive);

    /**
     * Key slices select by key order, not list position; a negative key counts from the largest
     * key, -1 being the last.
     */
    CoIndexedWithSlice<E> sliceByKey(Long fromKeyInclusive);

    CoIndexedWithSlice<E> sliceByKey(Long fromKeyInclusive, Long toKey);

    CoIndexedWithSlice<E> sliceByKey(Long fromKey, Long toKey, boolean toInclusive);

    CoIndexedWithSlice<E> sliceByKey(Long fromKey, boolean fromInclusive, Long toKeyExclusive);

    CoIndexedWithSlice<E> sliceByKey(Long fromKey, boolean fromInclusive, Long toKey, boolean toInclusive);
}
