/*
 * Holds a raw Class reference for a factory; it is set once and never checked.
 */
package viewmodel.factory;

/** Names the view model class that a factory can make. */
public final class ViewModelInitializer {
    public final Class clazz;

    public ViewModelInitializer(Class clazz) {
        this.clazz = clazz;
    }
}
