package app.inference.encoding;

import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

/**
 * Builds the {@link Protobuf} property that gives an encoder field its proto tag, through the
 * library's own {@link AtProtobuf} builder. The int encoding stays DEFAULT.
 */
final class ProtoAnnotationBuilder {
    private int tag;

    public ProtoAnnotationBuilder tag(int tag) {
        this.tag = tag;
        return this;
    }

    public Protobuf build() {
        return AtProtobuf.builder().tag(tag).build();
    }
}
