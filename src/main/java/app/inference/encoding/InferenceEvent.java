package app.inference.encoding;

/**
 * An inference event as InferenceEventEncoder writes it: the common log event, the options and
 * the image info, each as text.
 */
public final class InferenceEvent {
    private final String inferenceCommonLogEvent;
    private final String options;
    private final String imageInfo;

    public InferenceEvent(String inferenceCommonLogEvent, String options, String imageInfo) {
        this.inferenceCommonLogEvent = inferenceCommonLogEvent;
        this.options = options;
        this.imageInfo = imageInfo;
    }

    public String getInferenceCommonLogEvent() {
        return inferenceCommonLogEvent;
    }

    public String getOptions() {
        return options;
    }

    public String getImageInfo() {
        return imageInfo;
    }
}
