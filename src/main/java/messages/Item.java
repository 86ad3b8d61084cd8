/*
 * A protobuf-lite message with no declared fields. Parsing reads every tag and copies each field's
 * bytes into an unknown-fields buffer. Writing emits those bytes unchanged, so the serialized size
 * is just their length. The builder merges by concatenating these bytes, and build returns
 * buildPartial since nothing needs checking. One default instance with empty bytes is shared by
 * the message and its builder.
 */
package messages;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * One element of an ItemListMessage. It names no fields: everything it reads is kept as its
 * unknown fields and written back as it came.
 */
public final class Item extends GeneratedMessageLite
        implements MessageLiteOrBuilder {

    /**
     * Each parse makes a new Item from the stream; on a malformed stream the thrown exception
     * carries the partly read Item.
     */
    public static Parser<Item> PARSER = new com.google.protobuf.AbstractParser<Item>() {
        @Override
        public Item parsePartialFrom(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Item(input, extensionRegistry);
        }
    };

    /**
     * The raw bytes of every field read, in input order; empty for the default instance.
     */
    private final ByteString unknownFields;

    private Item(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Builds the default instance, whose unknown fields are empty.
     */
    private Item(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }
    private static final Item defaultInstance = new Item(true);

    public Item getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static Item.Builder newBuilder() {
        return new Item.Builder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Item, Item.Builder>
            implements MessageLiteOrBuilder {

        private Builder() {
        }

        public Item getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(Item other) {
            // Appends the other item's bytes after this builder's, so merging two items that each
            // hold field 1 gives bytes with field 1 twice.
            this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream is,
                                 ExtensionRegistryLite ext)
                throws IOException {
            // Parses a whole Item and merges it; if parsing fails, what was read before the error
            // is merged first and the exception is then rethrown.
            try {
                return mergeFrom(PARSER.parsePartialFrom(is, ext));
            } catch (InvalidProtocolBufferException e) {
                mergeFrom((Item) e.getUnfinishedMessage());
                throw e;
            }
        }

        @Override
        public Builder clone() {
            return newBuilder().mergeFrom(buildPartial());
        }

        @Override
        public Item build() {
            return buildPartial();
        }

        public Item buildPartial() {
            return new Item(this);
        }
    }

    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Writes the kept bytes as they are, with no tag or length of their own; getSerializedSize
        // matches this by returning their length.
        output.writeRawBytes(this.unknownFields);
    }

    public Parser<Item> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        return unknownFields.size();
    }

    public final boolean isInitialized() {
        return true;
    }

    public MessageLite.Builder newBuilderForType() {
        return newBuilder();
    }

    public MessageLite.Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    private Item(CodedInputStream input,
                 ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        ByteString.Output unknownFields = ByteString.newOutput();
        CodedOutputStream output = CodedOutputStream.newInstance(unknownFields, 1);
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                // Tag 0 ends the input; every other field is kept as it was read.
                if (tag == 0 || !parseUnknownField(input, output, extensionRegistry, tag)) {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly built Item so the builder's mergeFrom can keep what was read
            // before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage())
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike: flushing pushes out buffered bytes, and
            // unknownFields is set even if the flush throws, so a partial Item still holds what
            // was read.
            try {
                output.flush();
            } catch (IOException e) {
            } finally {
                this.unknownFields = unknownFields.toByteString();
            }
            makeExtensionsImmutable();
        }
    }
}
