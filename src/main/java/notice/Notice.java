/*
 * Supplies the constant notice code that acknowledging saves and that later starts compare
 * against.
 */
package notice;

/** The splash notice that the app and its pages show. */
public final class Notice {
    /** The current notice's code: the version that acknowledging it records. */
    public static String code() {
        return "splash-v1-2026-11-15";
    }
}
