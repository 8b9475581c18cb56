/*
 * Immutable value for one forecast, saved or demo. Every field is final and set once by the
 * constructor, which checks nothing, so null strings or a score outside 0 to 100 are kept as
 * given.
 */
package app.forecast.ui;

/** One forecast: the domain, its score out of 100 and label, when it was saved, and whether it is the demo. */
public final class ForecastData {
    public final String domain;
    public final int score;
    public final String label;
    public final long timestamp;
    public final boolean isDemo;

    public ForecastData(String domain, int score, String label, long timestamp, boolean isDemo) {
        this.domain = domain;
        this.score = score;
        this.label = label;
        this.timestamp = timestamp;
        this.isDemo = isDemo;
    }
}
