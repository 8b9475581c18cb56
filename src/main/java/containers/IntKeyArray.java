/*
 * Bare storage with public fields; the values array starts with room for ten.
 */
package containers;

/** Entries kept by int key: the first size slots of values are in use. */
public final class IntKeyArray {
    public int size;
    public Object[] values = new Object[10];
}
