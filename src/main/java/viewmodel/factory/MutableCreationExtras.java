package viewmodel.factory;

import kotlin.jvm.internal.Intrinsics;

/**
 * A general purpose, mutable implementation of the [CreationExtras] class.
 */
public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries of initialExtras once, when this object is built.
        map.putAll(initialExtras.map);
    }

    /**
     * The int argument is ignored. The new object starts with the entries of Empty.INSTANCE.
     */
    public MutableCreationExtras(int unused) {
        this(Empty.INSTANCE);
    }
}
