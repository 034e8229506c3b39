package app.inference.encoding;

/**
 * Inference stats as InferenceStatsEncoder writes them: the log event key, how many events were
 * counted, and the inference duration stats as text.
 */
public final class InferenceStats {
    private final String logEventKey;
    private final int eventCount;
    private final String inferenceDurationStats;

    public InferenceStats(String logEventKey, int eventCount, String inferenceDurationStats) {
        this.logEventKey = logEventKey;
        this.eventCount = eventCount;
        this.inferenceDurationStats = inferenceDurationStats;
    }

    public String getLogEventKey() {
        return logEventKey;
    }

    public int getEventCount() {
        return eventCount;
    }

    public String getInferenceDurationStats() {
        return inferenceDurationStats;
    }
}
