/*
 * Encodes an InferenceStats record as a protobuf message with the Firebase encoders library, in
 * the same shape as the event encoder. A static block builds three field descriptors tagged 1 to
 * 3. encode casts its arguments and adds the key, the count and the duration statistics to the
 * context under those descriptors.
 */
package app.inference.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import util.Checks;

import java.io.IOException;

public final class InferenceStatsEncoder implements ObjectEncoder {
    public static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();
    public static final FieldDescriptor logEventKeyDescriptor;
    public static final FieldDescriptor eventCountDescriptor;
    public static final FieldDescriptor inferenceDurationStatsDescriptor;

    static {
        // logEventKey takes tag 1, eventCount tag 2 and inferenceDurationStats tag 3. Readers
        // decode by these numbers, so they must stay distinct within this message and stable
        // across releases.
        FieldDescriptor.Builder keyBuilder = FieldDescriptor.builder("logEventKey");
        AtProtobuf keyProperty = new AtProtobuf();
        keyProperty.tag(1);

        logEventKeyDescriptor = keyBuilder.withProperty(keyProperty.build()).build();

        FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
        AtProtobuf eventCountProperty = new AtProtobuf();
        eventCountProperty.tag(2);

        eventCountDescriptor = eventCountBuilder.withProperty(eventCountProperty.build()).build();

        FieldDescriptor.Builder statsBuilder = FieldDescriptor.builder("inferenceDurationStats");
        AtProtobuf statsProperty = new AtProtobuf();
        statsProperty.tag(3);

        inferenceDurationStatsDescriptor = statsBuilder.withProperty(statsProperty.build()).build();
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {

        // The value is checked before the casts below. An argument of the wrong type fails with
        // ClassCastException before anything is added to the context.
        Checks.checkValue(value);

        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;

        InferenceStats stats = (InferenceStats) value;
        // The three adds follow tag order 1, 2, 3, matching the descriptors built in the static
        // block.
        context.add(logEventKeyDescriptor, stats.getLogEventKey());
        context.add(eventCountDescriptor, stats.getEventCount());
        context.add(inferenceDurationStatsDescriptor, stats.getInferenceDurationStats());


    }
}
