/*
 * Base for extras; its map keeps insertion order and any holder can change it.
 */
package viewmodel.factory;

import java.util.LinkedHashMap;
import java.util.Map;

/** Extras handed to a view model factory, kept by key. */
public abstract class CreationExtras {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
