/*
 * Protocol Buffers lite message holding a repeated list of Item messages under field 1, together
 * with the raw bytes of any fields it doesn't recognise. Parsing goes through PARSER into the
 * stream constructor, which fills an unmodifiable list. The Builder gathers items from other
 * messages or streams into a copy-on-write list and freezes it when building. writeTo emits every
 * item as field 1 followed by the saved unknown bytes, and getSerializedSize computes and memoises
 * the matching byte count.
 */
package messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ItemListMessage extends GeneratedMessageLite
        implements MessageLiteOrBuilder {

    /**
     * Every parse entry point creates the message through the stream constructor; parsePartialFrom
     * performs no initialisation check.
     */
    public static Parser<ItemListMessage> PARSER = new com.google.protobuf.AbstractParser<ItemListMessage>() {
        @Override
        public ItemListMessage parsePartialFrom(CodedInputStream input,
                                 ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ItemListMessage(input, extensionRegistry);
        }
    };

    /**
     * Unrecognised fields, kept as raw bytes and written back after the items, so they survive a
     * parse-and-serialise round trip.
     */
    private final ByteString unknownFields;

    /**
     * After construction this is either an empty list or an unmodifiable one, so builders can
     * share it without copying.
     */
    private List<Item> items;

    /**
     * -1 means not yet computed. The cached value stays valid because items and unknownFields are
     * not changed after construction.
     */
    private int memoizedSerializedSize = -1;

    private ItemListMessage(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance, which has no unknown bytes.
     */
    private ItemListMessage(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }
    private static final ItemListMessage defaultInstance = new ItemListMessage(
            true);

    static {
        // Runs after the default instance is built, so its list is empty instead of null.
        defaultInstance.initFields();
    }

    public static ItemListMessage getDefaultInstance() {
        return defaultInstance;
    }

    public ItemListMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    private void initFields() {
        items = Collections.emptyList();
    }

    /**
     * The shown code only ever stores 1 here, so isInitialized always returns true.
     */
    private byte memoizedIsInitialized = -1;

    public static ItemListMessage.Builder newBuilder() {
        return ItemListMessage.Builder.create();
    }

    public static ItemListMessage.Builder newBuilder(ItemListMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    public static final class Builder extends GeneratedMessageLite.Builder<ItemListMessage, ItemListMessage.Builder>
            implements MessageLiteOrBuilder{

        private Builder(){
            maybeForceBuilderInitialization();
        }

        private static ItemListMessage.Builder create(){
            return new ItemListMessage.Builder();
        }
        /**
         * A set bit 1 in bitField0 means builderItems is an ArrayList owned by this builder.
         * Otherwise it may be an empty list or another message's list, and it is copied before any
         * write.
         */
        private void ensureItemsMutable(){
            if ((bitField0 & 1) != 1) {
                builderItems =  new ArrayList<Item>(builderItems);
                bitField0 |= 1;
            }
        }

        public Builder clear() {
            super.clear();
            builderItems = Collections.emptyList();
            // The fresh empty list isn't owned by the builder, so the bit is cleared.
            bitField0 = (bitField0 & ~1);
            return this;
        }

        public ItemListMessage getDefaultInstanceForType() {
            return ItemListMessage.getDefaultInstance();
        }

        public final boolean isInitialized() {
            return true;
        }

        private List<Item> builderItems = Collections.emptyList();

        @Override
        public Builder mergeFrom(ItemListMessage other){
            if (other == ItemListMessage.getDefaultInstance())
                return this;
            if (!other.items.isEmpty()) {
                // An empty builder adopts the other message's list without copying. For example,
                // merging [a, b] and then [c] first shares [a, b], then copies it into a new
                // ArrayList and appends c, leaving the first message unchanged.
                if (builderItems.isEmpty()) {
                    builderItems = other.items;
                    bitField0 = (bitField0 & ~1);
                } else {
                    ensureItemsMutable();
                    builderItems.addAll(other.items);
                }
            }
            // The unknown bytes of merged messages are appended in merge order.
            this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream is,
                         ExtensionRegistryLite ext)
                throws IOException {
            // If parsing fails, the finally block still merges whatever was read before the error,
            // and the exception is rethrown, so the builder keeps the partial items.
            ItemListMessage parsedMessage = null;

            try {
                parsedMessage = PARSER.parsePartialFrom(is, ext);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ItemListMessage) e.getUnfinishedMessage();
                throw e;
            } finally {
                if(parsedMessage!=null){
                    this.mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        private int bitField0;
        @Override
        public Builder clone() {
            // buildPartial freezes builderItems, so the clone and this builder share one
            // unmodifiable list until either adds to it.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public ItemListMessage build() {
            ItemListMessage result = buildPartial();
            // Since isInitialized always returns true, build never throws here.
            if (!result.isInitialized()) {
                throw AbstractMessageLite.Builder.newUninitializedMessageException(result);
            }
            return result;
        }
        public ItemListMessage buildPartial() {
            ItemListMessage result = new ItemListMessage(this);
            // Wrapping the owned list and clearing the bit makes later builder changes copy first,
            // so a built message never sees them.
            if ((bitField0 & 1) == 1) {
                builderItems = Collections.unmodifiableList(builderItems);
                bitField0 = (bitField0 & ~1);
            }
            result.items = builderItems;
            return result;
        }
        private void maybeForceBuilderInitialization() {
        }
    }
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called for its side effect of caching this message's size before the writes.
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            output.writeMessage(1, this.items.get(i));
        }
        output.writeRawBytes(
                this.unknownFields);
    }

    public Parser<ItemListMessage> getParserForType() {
        return PARSER;
    }

    /**
     * For each item, computeMessageSize adds the tag, the varint length and the item's bytes. For
     * example, an item of 5 bytes costs 1 + 1 + 5 = 7 bytes.
     */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Each item is counted under field number 1, matching the writes in writeTo().
            size += CodedOutputStream.computeMessageSize(1, items.get(i));
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1)
            return true;
        if (isInitialized == 0)
            return false;

        memoizedIsInitialized = 1;
        return true;
    }

    public MessageLite.Builder newBuilderForType() {
        return createBuilder();
    }

    public int getItemCount() {
        return items.size();
    }

    public List<Item> getItemsList() {
        return items;
    }

    public MessageLite.Builder toBuilder() {
        return createBuilderFromThis();
    }



    public ItemListMessage.Builder createBuilder() {
        return newBuilder();
    }

    public ItemListMessage.Builder createBuilderFromThis() {
        return newBuilder(this);
    }

    private ItemListMessage(CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Fields get their defaults first, so a stream without field 1 yields an empty list.
        initFields();
        int mutable_bitField0_ = 0;
        ByteString.Output unknownFields = ByteString
                .newOutput();
        // Unknown fields are copied through this stream into the byte buffer.
        CodedOutputStream output = CodedOutputStream.newInstance(unknownFields, 1);
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                // Tag 0 ends the input. Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a
                // length-delimited item. Any other tag goes to parseUnknownField, and parsing stops when it returns
                // false.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The list is created only on the first item, and the local bit records
                        // that it exists.
                        if ((mutable_bitField0_ & 1) != 1) {
                            items = new ArrayList<Item>();
                            mutable_bitField0_ |= 1;
                        }
                        items.add(
                                input.readMessage(Item.PARSER, extensionRegistry));
                        break;
                    }

                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so Builder.mergeFrom can recover it.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage())
                    .setUnfinishedMessage(this);
        } finally {
            // Only a list created during parsing is wrapped; otherwise items keeps the empty list
            // from initFields.
            if ((mutable_bitField0_ & 1) == 1) {
                items = Collections.unmodifiableList(this.items);
            }
            // A failed flush is ignored, and unknownFields is assigned in any case from whatever
            // reached the buffer.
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
