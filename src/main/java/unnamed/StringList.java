package unnamed;

/**
 * Growable list of entries, read with a cast by its callers; size is the number of entries held.
 */
public final class StringList {
    public int size = 0;
    private Object[] data;

    public StringList() {
        this(10);
    }

    /**
     * A capacity of zero or less becomes 1. Doubling 0 would stay 0, and the first insert would
     * then overflow the array.
     */
    public StringList(int capacity) {
        data = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object item) {
        insert(size, item);
    }

    public final Object get(int index) {
        checkIndex(index, size);
        return data[index];
    }

    public final void set(int index, Object item) {
        checkIndex(index, size);
        data[index] = item;
    }

    // Shifts the entries from index on one place up; index may equal size to append.
    public final void insert(int index, Object item) {
        // The limit is size + 1, so index == size appends. An index beyond that throws instead of
        // leaving a gap.
        checkIndex(index, size + 1);
        if (size == data.length) {
            Object[] grown = new Object[data.length * 2];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        // When index == size this copies nothing.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = item;
        size++;
    }

    public final void removeAt(int index) {
        checkIndex(index, size);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        // The vacated last slot is nulled so the removed entry is not held.
        data[--size] = null;
    }

    public final void clear() {
        // Only the first size slots can hold entries, so only those are cleared; the capacity
        // stays as it was.
        for (int i = 0; i < size; i++) {
            data[i] = null;
        }
        size = 0;
    }

    private static void checkIndex(int index, int limit) {
        if (index < 0 || index >= limit) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
}
