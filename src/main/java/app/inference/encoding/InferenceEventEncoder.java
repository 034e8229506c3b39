/*
 * Encodes an InferenceEvent as a protobuf message with the Firebase encoders library. The static
 * block builds one field descriptor per field, pairing a name with a protobuf tag. encode then
 * adds the event's three getter values to the supplied context under those descriptors. The shared
 * INSTANCE and the descriptors are static and are not reassigned after class initialization, so
 * one encoder serves every call.
 */
package app.inference.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import util.Checks;

import java.io.IOException;

public final class InferenceEventEncoder implements ObjectEncoder {
    public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();
    public static final FieldDescriptor inferenceCommonLogEventDescriptor;
    public static final FieldDescriptor optionsDescriptor;
    public static final FieldDescriptor imageInfoDescriptor;

    static {
        // Each descriptor pairs a field name with an AtProtobuf tag of 1, 2 or 3. The tag is the
        // field number written to the protobuf output, so changing a tag changes the wire format.
        FieldDescriptor.Builder inferenceCommonLogEventBuilder = FieldDescriptor.builder("inferenceCommonLogEvent");
        AtProtobuf commonLogEventProperty = new AtProtobuf();
        commonLogEventProperty.tag(1);

        inferenceCommonLogEventDescriptor = inferenceCommonLogEventBuilder.withProperty(commonLogEventProperty.build()).build();

        FieldDescriptor.Builder optionsBuilder = FieldDescriptor.builder("options");
        AtProtobuf optionsProperty = new AtProtobuf();
        optionsProperty.tag(2);

        optionsDescriptor = optionsBuilder.withProperty(optionsProperty.build()).build();

        FieldDescriptor.Builder imageInfoBuilder = FieldDescriptor.builder("imageInfo");
        AtProtobuf imageInfoProperty = new AtProtobuf();
        imageInfoProperty.tag(3);

        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoProperty.build()).build();

    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        // Checks.checkValue runs before either cast. A value that is not an InferenceEvent, or a
        // context that is not an ObjectEncoderContext, fails with ClassCastException.
        Checks.checkValue(value);

        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;

        InferenceEvent event = (InferenceEvent) value;
        context.add(inferenceCommonLogEventDescriptor, event.getInferenceCommonLogEvent());
        context.add(optionsDescriptor, event.getOptions());
        context.add(imageInfoDescriptor, event.getImageInfo());
    }
}
