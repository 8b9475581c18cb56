/*
 * One shared instance whose map starts with no entries.
 */
package viewmodel.factory;

/** Extras with no entries. */
public final class Empty extends CreationExtras {
    public static final Empty INSTANCE = new Empty();
}
