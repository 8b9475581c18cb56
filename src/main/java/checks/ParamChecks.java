package checks;

import kotlin.jvm.internal.Intrinsics;

/** The parameter check of the library parts; it hands on to Kotlin's Intrinsics. */
public final class ParamChecks {
    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
