package messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ph.a$a;
import ph.d_2;
import ph.e_2;
import ph.f_2;
import ph.g_2;
import ph.i_2;
import ph.k_2;
import ph.q_2;
import ph.r_2;
import ph.s_2;

/**
 * Immutable message holding a list of items. Instances come from the parser below, from a Builder,
 * or are the shared default instance.
 */
public final class ItemListMessage extends i_2
        implements r_2 {

    /**
     * Parses through the private stream constructor. On a parse error, the thrown exception
     * carries the partly built message (see the catch blocks there).
     */
    public static s_2<ItemListMessage> PARSER = new ph.b_2<ItemListMessage>() {
        @Override
        public ItemListMessage d(e_2 input,
                                 g_2 extensionRegistry)
                throws k_2 {
            return new ItemListMessage(input, extensionRegistry);
        }
    };

    private final d_2 unknownFields;

    private List<Item> items;

    /**
     * -1 means the size is not computed yet. getSerializedSize fills it once and reuses it, since
     * nothing in this class changes items after construction.
     */
    private int memoizedSerializedSize = -1;

    private ItemListMessage(i_2.b_2 builder) {
        super(builder);
        this.unknownFields = builder.g();
    }

    /**
     * Used only for the default instance, whose list is set in the static block below.
     */
    private ItemListMessage(boolean noInit) {
        this.unknownFields = d_2.a;
    }
    private static final ItemListMessage defaultInstance = new ItemListMessage(
            true);

    static {
        // Without this, the default instance would have a null items list and getItemCount would
        // throw.
        defaultInstance.initFields();
    }

    public static ItemListMessage getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        items = Collections.emptyList();
    }

    /**
     * -1 means not checked yet, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    public static ItemListMessage.Builder newBuilder() {
        return ItemListMessage.Builder.create();
    }

    public static ItemListMessage.Builder newBuilder(ItemListMessage prototype) {
        return newBuilder().h(prototype);
    }
    public static final class Builder extends i_2.b_2<ItemListMessage, ItemListMessage.Builder>
            implements r_2{

        private Builder(){
            maybeForceBuilderInitialization();
        }

        private static ItemListMessage.Builder create(){
            return new ItemListMessage.Builder();
        }
        /**
         * Bit 1 set means builderItems is this builder's own ArrayList. When it is clear, the list
         * may be shared with a message or be the empty singleton, so it is copied before the first
         * write.
         */
        private void ensureItemsMutable(){
            if ((bitField0 & 1) != 1) {
                builderItems =  new ArrayList<Item>(builderItems);
                bitField0 |= 1;
            }
        }

        public q_2.a d(e_2 is,
                       g_2 ext)
                throws IOException {
            return b(is, ext);
        }

        public i_2.b_2 e() {
            return clone();
        }

        private List<Item> builderItems = Collections.emptyList();

        @Override
        public Builder h(ItemListMessage other){
            if (other == ItemListMessage.getDefaultInstance())
                return this;
            // The other message's list is taken over without a copy, and the bit is cleared so the
            // next add copies it first. Example: merging [a] into an empty builder shares that
            // list; merging [b] afterwards copies it and gives [a, b].
            if (!other.items.isEmpty()) {
                if (builderItems.isEmpty()) {
                    builderItems = other.items;
                    bitField0 = (bitField0 & ~1);
                } else {
                    ensureItemsMutable();
                    builderItems.addAll(other.items);
                }
            }
            // The other message's unknown fields are appended after this builder's own.
            this.i(this.g().d(other.unknownFields));
            return this;
        }

        @Override
        public Builder b(e_2 is,
                         g_2 ext)
                throws IOException {
            ItemListMessage parsedMessage = null;

            // Whatever was read before a parse error is still merged by the finally block, and the
            // exception is then rethrown.
            try {
                parsedMessage = PARSER.d(is, ext);
            } catch (k_2 e) {
                parsedMessage = (ItemListMessage) e.a();
                throw e;
            } finally {
                if(parsedMessage!=null){
                    this.h(parsedMessage);
                }
            }
            return this;
        }
        private int bitField0;
        @Override
        public Builder clone() {
            return create().h(l());
        }

        @Override
        public ItemListMessage build() {
            ItemListMessage result = l();
            if (!result.isInitialized()) {
                throw a$a.c(result);
            }
            return result;
        }
        /**
         * Unlike build(), this skips the isInitialized check.
         */
        public ItemListMessage l() {
            ItemListMessage result = new ItemListMessage(this);
            if ((bitField0 & 1) == 1) {
                // Freezing the list and clearing the bit hands the list to the message. A later
                // add on this builder copies it instead of changing the built message.
                builderItems = Collections.unmodifiableList(builderItems);
                bitField0 = (bitField0 & ~1);
            }
            result.items = builderItems;
            return result;
        }
        private void maybeForceBuilderInitialization() {
        }
    }
    public void a(f_2 output)
            throws IOException {
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            output.d0(1, this.items.get(i));
        }
        output.i0(
                this.unknownFields);
    }

    public s_2<ItemListMessage> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Each item is counted under field number 1, matching the writes in a().
            size += f_2.s(1, items.get(i));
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

    public q_2.a newBuilderForType() {
        return createBuilder();
    }

    public int getItemCount() {
        return items.size();
    }

    public List<Item> getItemsList() {
        return items;
    }

    public q_2.a toBuilder() {
        return createBuilderFromThis();
    }



    public ItemListMessage.Builder createBuilder() {
        return newBuilder();
    }

    public ItemListMessage.Builder createBuilderFromThis() {
        return newBuilder(this);
    }

    private ItemListMessage(e_2 input,
                            g_2 extensionRegistry)
            throws k_2 {
        initFields();
        // Bit 1 records that items was replaced by a fresh ArrayList during this parse. Until then
        // it is the shared empty list from initFields.
        int mutable_bitField0_ = 0;
        d_2.b_2 unknownFields = d_2
                .s();
        f_2 output = f_2.J(unknownFields, 1);
        boolean done = false;
        try {
            while (!done) {
                int tag = input.K();
                // Tag 0 ends the input. Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a
                // length-delimited item. Any other tag goes to k, and parsing stops when k returns
                // false.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!k(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        if ((mutable_bitField0_ & 1) != 1) {
                            items = new ArrayList<Item>();
                            mutable_bitField0_ |= 1;
                        }
                        items.add(
                                input.u(Item.PARSER, extensionRegistry));
                        break;
                    }

                }
            }
        } catch (k_2 e) {
            // Attaching this partly parsed message lets the Builder's catch block merge what was
            // read.
            throw e.i(this);
        } catch (IOException e) {
            throw new k_2(e.getMessage())
                    .i(this);
        } finally {
            // This also runs on error, so a partial message still ends up with an unmodifiable
            // list.
            if ((mutable_bitField0_ & 1) == 1) {
                items = Collections.unmodifiableList(this.items);
            }
            try {
                output.I();
            } catch (IOException e) {
            } finally {
                // Unknown fields are kept even when flushing output throws.
                this.unknownFields = unknownFields.e();
            }
            h();
        }
    }


}
