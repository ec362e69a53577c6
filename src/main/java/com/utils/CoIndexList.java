package com.utils;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * A list of keyed elements that additionally keeps them in a co-index ordered by their keys.
 *
 * @param <E> the element type
 */
public class CoIndexList<E extends WrappableKeyedObject<E>>
        extends ArrayList<E> implements CoIndexedWithSlice<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each key to one element. A second element with the same key displaces the first here,
     * but both stay in the list.
     */
    TreeMap<Long, E> coIndex;

    //           ---- Constructors ----
    // Construct an empty CoIndexList.
    public CoIndexList() {
        coIndex = new TreeMap<>();
    }

    // Construct a CoIndexList initialized with the elements of the given collection.
    public CoIndexList(Collection<? extends E> c) {
        // A null collection gives an empty list.
        this();
        if (c != null) {
            addAll(c);
        }
        // Puts each element again under its own key, which leaves the co-index as addAll built it.
        putByCoIndex(this);
    }

    // Convenience constructor for initializing co-index lists (e.g. in tests).
    public CoIndexList(E... c) {
        this(Arrays.asList(c));
    }

    //         ---- "Utility" Functions ---

    // Wraps every element in the co-indexed list in its own corresponding wrapper
    public <W extends WrappableKeyedObject<W>> CoIndexList<W> wrapInto(
            BiFunction<E, CoIndexList<W>, W> wrapping) {

        // The new list is passed to wrapping so each wrapper can refer to the list it is added to;
        // element order is kept.
        CoIndexList<W> thisWrapped = new CoIndexList<>();

        // Iterable.forEach needs API 24; both branches add the same wrappers in the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.forEach(element -> thisWrapped.add(wrapping.apply(element, thisWrapped)));
        } else { // SDK < N
            for (E element : this) {
                thisWrapped.add(wrapping.apply(element, thisWrapped));
            }
        }
        return thisWrapped;
    }

    //     ---- Bookkeeping/Notification Functions ----

    @Override
    public void onKeyChanged(E elem,
                             Long oldKey,
                             Long newKey) {

        // remove(key, value) succeeds only if oldKey maps to this element, so a displaced element
        // with a duplicate key makes this throw.
        if (!coIndex.remove(oldKey, elem)) {
            throw new RuntimeException("changed element object is not present"
                    + " in the co-index of this " + this.getClass().getSimpleName());
        }
        // An element already held under newKey is displaced from the co-index. The list position
        // is not changed, so list order may then differ from key order.
        coIndex.put(newKey,elem);
    }

    private void putByCoIndex(Collection<? extends E> c) {
        c.forEach(
                element -> {
                    coIndex.put(element.getKey(),element);
                }
        );
    }

    private void putByCoIndex(E ele) {
        coIndex.put(ele.getKey(),ele);
    }

    //           ---- End Bookkeeping/Notification Functions ----

    //           ---- List functionality: NOT Synchronized! ----

    public int length() {
        return this.size();
    }

    @Override
    public boolean add(E element) {
        // Appends at the end regardless of key order.
        putByCoIndex(element);
        return super.add(element);
    }

    @Override
    public void add(int index, E element) {
        if (size() == 0) {
            putByCoIndex(element);
            set(index, element);
            return;
        }
        // Rejects an element whose key is larger than the key now at index.
        if (index < size() && get(index).getKey() < element.getKey()) {
            throw new RuntimeException("Can't add element without violating the monotony constraint");
        }
        // the element must also not be smaller than the key preceding the one at index
        if (index > 0 && get(index - 1).getKey() > element.getKey()) {
            throw new RuntimeException("Can't add element without violating the monotony constraint");
        }
        putByCoIndex(element);
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        putByCoIndex(c);
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        // Inserts at index without any key-order check.
        putByCoIndex(c);
        return super.addAll(index, c);
    }

    public boolean addByCoIndex(E element) {
        // The co-index must not be empty: TreeMap.lastKey throws NoSuchElementException on an
        // empty map. An equal key is accepted and displaces the older entry.
        if (coIndex.lastKey() > element.getKey()) {
            throw new RuntimeException("Can't add element without violating the monotonie constraint");
        }
        putByCoIndex(element);
        return super.add(element);
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator) {
        // Replacing elements in place would bypass the co-index, so this always throws.
        throw new RuntimeException("Method not implemented yet");
    }

    @Override
    public void sort(Comparator<? super E> c) {
        throw new RuntimeException("Method not implemented yet");
    }

    public E getByKey(Long index) {
        return coIndex.get(index); // might return null
    }

    @Override
    public E get(int index) {
        // Past the end this returns null instead of throwing; a negative index still throws.
        if (index>this.lastIndex())
            return null;
        return super.get(index);
    }

    public void push(E element) {
        this.add(element);
    }

    int lastIndex() {
        return super.size() - 1;
    }

    Long lastKey() {
        return coIndex.lastKey();
    }

    Long firstKey() {
        return coIndex.firstKey();
    }

    @Override
    public E set(int index, E element) {
        if (index > lastIndex()) {
            // pad the list with empty slots up to index
            super.addAll(Arrays.asList((E[]) new WrappableKeyedObject[index-size()+1]));
        }
        if (get(index) != null) coIndex.remove(get(index).getKey(), get(index));
        this.putByCoIndex(element);
        return super.set(index, element);
    }

    //           ---- Slicing Functions ----

    //              ---- By Index ----

    @Override
    public CoIndexList<E> slice(int fromIndex) {
        return slice(fromIndex, this.size());
    }

    /**
     * Returns a new CoIndexList containing the elements of this list from fromIndex
     * until toIndexExclusive. Negative indices count from the end of the list.
     * @param fromIndex first index, inclusive
     * @param toIndexExclusive last index, exclusive
     * @return the new list
     */
    @Override
    public CoIndexList<E> slice(int fromIndex, int toIndexExclusive) {

        // Negative indices count from the end. Example: for size 5, slice(-2) is indices 3 to 5,
        // the last two elements.
        if (fromIndex < 0) {
            if (fromIndex < -this.size()) {
                throw new IndexOutOfBoundsException(
                        "fromIndex may not be smaller than " + (-this.size()) + " but was " + fromIndex);
            } else {
                fromIndex += this.size();
            }
        }
        if (toIndexExclusive < 0) {
            if (toIndexExclusive < -this.size()) {
                throw new IndexOutOfBoundsException(
                        "toIndex may not be smaller than " + (-this.size()) + " but was " + toIndexExclusive);
            } else {
                toIndexExclusive += this.size();
            }
        }

        // A reversed range yields an empty list rather than an exception; toIndexExclusive above
        // size() still throws from subList.
        if (toIndexExclusive < fromIndex) {
            toIndexExclusive = fromIndex; // return empty list
        }

        // The elements are shared, not copied, and keep their own notifiable, so their key changes
        // update the source list and not this slice.
        return new CoIndexList<>(this.subList(fromIndex, toIndexExclusive));
    }

    @Override
    public CoIndexedWithSlice<E> slice(int fromIndex, boolean fromInclusive, int toIndex, boolean toInclusive) {
        return null;
    }

    @Override
    public String toString() {
        return '(' + this.getClass().getSimpleName() + ")["
                + this.stream().map(element ->  element + "")
                .collect(Collectors.joining(","))
                + ']';
    }

    //              ---- By Key ----

    @Override
    public CoIndexList<E> sliceByKey(Long fromKeyInclusive) {
       // lastKey() + 1 makes the largest key included; throws on an empty co-index.
       return sliceByKey(fromKeyInclusive, coIndex.lastKey() + 1);
    }

    /**
     * Returns a new CoIndexList with the elements whose keys lie between fromKeyInclusive
     * (inclusive) and toKey (exclusive).
     * @param fromKeyInclusive first key, inclusive
     * @param toKey last key, exclusive
     * @return the new list
     */
    @Override
    public CoIndexList<E> sliceByKey(Long fromKeyInclusive, Long toKey) {
        return sliceByKey(fromKeyInclusive,true, toKey,false);
    }

    @Override
    public CoIndexList<E> sliceByKey(Long fromKey, boolean fromInclusive, Long toKey) {
        return sliceByKey(fromKey,fromInclusive,toKey,false);
    }

    @Override
    public CoIndexList<E> sliceByKey(Long fromKey, Long toKey, boolean toInclusive) {
        return sliceByKey(fromKey, true, toKey, toInclusive);
    }

    /**
     * Returns a new CoIndexList with the elements whose keys lie in the given range.
     * Negative keys address the keys in reverse order, -1 being the last key.
     * @param fromKey first key of the range
     * @param fromInclusive whether fromKey is included
     * @param toKey last key of the range
     * @param toInclusive whether toKey is included
     * @return the new list
     */
    @Override
    public CoIndexList<E> sliceByKey(Long fromKey, boolean fromInclusive, Long toKey, boolean toInclusive) {
        // A negative key -n becomes the n-th largest key. Example: keys {10, 20, 30} give -1 → 30
        // and -3 → 10.
        if (fromKey < 0) {
            if (fromKey < -this.size()) {
                throw new IndexOutOfBoundsException(
                        "fromIndex may not be smaller than " + (-this.size()) + " but was " + fromKey);
            } else {
                // indexing in reverse order, -1 is the last element of the collection
                Long i = 1L;
                for (Long key : (coIndex.descendingKeySet())) {

                    if (i == -fromKey) {
                        fromKey = key;
                    }
                    i++;
                }
            }
        }
        if (toKey < 0) {
            if (toKey < -this.size()) {
                throw new IndexOutOfBoundsException(
                        "toIndex may not be smaller than " + (-this.size()) + " but was " + toKey);
            } else {
                Long i = 1L;
                for (Long key : (coIndex.descendingKeySet())) {
                    if (i == -toKey) {
                        toKey = key;
                    }
                    i++;
                }
            }
        }

        // With both bounds inclusive, a reversed range still yields the entry at fromKey, if there
        // is one.
        if (toKey < fromKey) {
            toKey = fromKey; // return empty list
        }

        NavigableMap<Long, E> view;
        view = coIndex.subMap(fromKey, fromInclusive, toKey, toInclusive);

        // The result is in ascending key order, whatever the order in the source list.
        return new CoIndexList<>(view.values());
    }

    public boolean containsKey(Long key) {
        return coIndex.containsKey(key);
    }

    public boolean containsValue(E value) {
        // Linear scan of the TreeMap values.
        return coIndex.containsValue(value);
    }

    public E get(Long key) {
        return coIndex.get(key);
    }

    /**
     * Removes every list element with this key, including ones displaced from the co-index;
     * returns only the co-index element.
     */
    public E remove(Long key) {
        removeIf(e -> Objects.equals(e.getKey(), key));
        return coIndex.remove(key);
    }

    public void putAll(Map<? extends Long, ? extends E> m) {
        coIndex.putAll(m);
        super.addAll(m.values());
        super.sort((e1, e2) -> e1.getKey().compareTo(e2.getKey()));
    }

    /**
     * This view and the two below are live views of the co-index; changes through them bypass the
     * list.
     */
    public SortedSet<Long> keySet() {
        return (SortedSet<Long>) coIndex.keySet();
    }

    public Collection<E> values() {
        return coIndex.values();
    }

    public Set<Map.Entry<Long,E>> entrySet() {
        return coIndex.entrySet();
    }

    public static void main(String[] args) {
    }
}
