package com.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An {@link ArrayList} that is sorted by its comparator after every single insert.
 * <p>
 * For inserts of multiple elements use Collection manipulation methods
 * with add all, then sort.
 *
 * @param <T> the element type
 */
public class SortedArrayList<T extends Comparable<T>>
        extends ArrayList<T> {

    /**
     * Applied by every add; replacing it requires a new instance.
     */
    private Comparator<T> comparator;

    public SortedArrayList(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public SortedArrayList() {
        this.comparator = Comparable::compareTo;
    }

    @Override
    public boolean add(T elem) {
        boolean result = super.add(elem);
        // Full re-sort on every insert costs O(n log n) per add; the sort is stable, so equal
        // elements keep insertion order.
        Collections.sort(this, comparator);

        return result;
    }

    @Override
    public void add(int i, T elem) {
        // The element may not stay at index i after the sort; addAll is not overridden.
        super.add(i, elem);
        Collections.sort(this, comparator);
    }
}
