/*
 * Hand-encodes protobuf wire bytes with CodedOutputStream and checks that ItemListMessage parses,
 * merges, builds and reserializes them. Every check compares bytes: reserializing must reproduce
 * the input exactly, including a field 5 the list does not know. The tests also check that built
 * lists are read-only and that merging or cloning a builder after build leaves earlier messages
 * unchanged. They check that a parse error carries the items read so far, and that empty and
 * default messages serialize to nothing.
 */
package messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import org.junit.Test;

public class ItemListMessageTest {

  /**
   * Encodes the name as string field 2 and its length as uint64 field 3, then parses that with
   * Item.PARSER, so "beta" yields an item whose field 3 is 4.
   */
  private static Item item(String name) throws IOException {
    ByteString.Output out = ByteString.newOutput();
    CodedOutputStream o = CodedOutputStream.newInstance(out);
    o.writeString(2, name);
    o.writeUInt64(3, name.length());
    o.flush();
    return Item.PARSER.parseFrom(out.toByteString());
  }

  /** Wire bytes of a list holding the items, then a varint field 5 the list does not know. */
  private static byte[] list(long extra, Item... items) throws IOException {
    ByteString.Output out = ByteString.newOutput();
    CodedOutputStream o = CodedOutputStream.newInstance(out);
    for (Item it : items) o.writeMessage(1, it);
    // With extra 0 no field 5 is written, so list(0, a) holds no unknown field, while list(9) with
    // no items is only the field-5 varint.
    if (extra != 0) o.writeUInt64(5, extra);
    o.flush();
    return out.toByteString().toByteArray();
  }

  private static void assertItems(ItemListMessage m, Item... items) {
    assertEquals(items.length, m.getItemCount());
    for (int i = 0; i < items.length; i++) {
      // Items are compared by their wire bytes, so two items with the same encoding count as
      // equal.
      assertEquals(items[i].toByteString(), m.getItemsList().get(i).toByteString());
    }
  }

  @Test
  public void builtListSerializesAndParsesBackEqual() throws IOException {
    Item a = item("alpha"), b = item("beta");
    byte[] wire = list(77, a, b);
    ItemListMessage built = ItemListMessage.newBuilder().mergeFrom(wire).build();
    assertItems(built, a, b);
    byte[] bytes = built.toByteArray();
    // Byte equality shows the unknown field 5 is kept and written after the items, as it was read.
    assertArrayEquals(wire, bytes);
    assertEquals(wire.length, built.getSerializedSize());

    ItemListMessage back = ItemListMessage.PARSER.parseFrom(bytes);
    assertItems(back, a, b);
    assertArrayEquals(bytes, back.toByteArray());
    // The list of a built or parsed message is read-only.
    assertThrows(UnsupportedOperationException.class, () -> back.getItemsList().add(a));
  }

  @Test
  public void mergingSharesListsWithoutChangingBuiltMessages() throws IOException {
    Item a = item("a"), b = item("bb");
    ItemListMessage m1 = ItemListMessage.PARSER.parseFrom(list(0, a));
    ItemListMessage m2 = ItemListMessage.PARSER.parseFrom(list(9, b));

    ItemListMessage.Builder builder = ItemListMessage.newBuilder().mergeFrom(m1);
    // first is built before m2 is merged, and it must still hold only a at the end, so later
    // merges must not reach a built list.
    ItemListMessage first = builder.build();
    builder.mergeFrom(m2);
    ItemListMessage second = builder.build();
    // The clone and the original then diverge: copy ends with a, b, b and builder with a, b, a.
    ItemListMessage.Builder copy = builder.clone().mergeFrom(m2);
    builder.mergeFrom(m1);

    assertItems(m1, a);
    assertItems(first, a);
    assertItems(second, a, b);
    assertItems(builder.build(), a, b, a);
    assertItems(copy.build(), a, b, b);
    assertThrows(UnsupportedOperationException.class, () -> second.getItemsList().add(a));
    // Unknown fields of merged messages are appended after the builder's own.
    assertArrayEquals(list(9, a, b), second.toByteArray());
    // copy holds field 5 twice, once from the earlier merge of m2 and once from its own, so its
    // bytes are the items a, b, b with one field 5, followed by list(9), which is one more field
    // 5.
    byte[] twice = list(9, a, b, b);
    byte[] tail = list(9);
    byte[] expected = Arrays.copyOf(twice, twice.length + tail.length);
    System.arraycopy(tail, 0, expected, twice.length, tail.length);
    assertArrayEquals(expected, copy.build().toByteArray());
  }

  @Test
  public void brokenParseThrowsWithPartlyReadMessage() throws IOException {
    Item a = item("alpha"), b = item("beta");
    byte[] whole = list(0, a, b);
    // Dropping the last 2 bytes cuts into b's encoding, so a is complete and b is not.
    byte[] cut = Arrays.copyOf(whole, whole.length - 2);

    InvalidProtocolBufferException e = assertThrows(InvalidProtocolBufferException.class,
        () -> ItemListMessage.PARSER.parseFrom(cut));
    // The exception's unfinished message holds only the items completed before the error, here a.
    assertItems((ItemListMessage) e.getUnfinishedMessage(), a);

    ItemListMessage.Builder builder = ItemListMessage.newBuilder();
    assertThrows(InvalidProtocolBufferException.class, () -> builder.mergeFrom(cut));
    // A builder that fails mid-merge keeps what it merged before the failure.
    assertItems(builder.build(), a);

    // A failing stream (not a protocol error) is wrapped, with what was read attached.
    InputStream failing = new SequenceInputStream(new ByteArrayInputStream(list(0, a)),
        new InputStream() {
          @Override
          public int read() throws IOException {
            // This is read only after the first stream is used up, so the IOException comes after
            // item a was parsed.
            throw new IOException("stream gone");
          }
        });
    e = assertThrows(InvalidProtocolBufferException.class,
        () -> ItemListMessage.PARSER.parseFrom(failing));
    // The wrapping exception keeps the IOException's message.
    assertEquals("stream gone", e.getMessage());
    assertItems((ItemListMessage) e.getUnfinishedMessage(), a);
  }

  @Test
  public void buildOfDefaultAndOfMergedBuilder() throws IOException {
    // With no items given, assertItems only checks that the count is 0.
    assertItems(ItemListMessage.getDefaultInstance());
    ItemListMessage empty = ItemListMessage.newBuilder().build();
    assertItems(empty);
    assertEquals(0, empty.toByteArray().length);

    byte[] wire = list(3, item("x"), item("yz"));
    ItemListMessage m = ItemListMessage.PARSER.parseFrom(wire);
    // Merging the default instance adds neither items nor unknown fields, so the bytes stay equal
    // to wire.
    ItemListMessage rebuilt = ItemListMessage.newBuilder(m)
        .mergeFrom(ItemListMessage.getDefaultInstance()).build();
    assertArrayEquals(wire, rebuilt.toByteArray());
    // toBuilder's result is cast, so a builder of another type fails here with a
    // ClassCastException.
    assertArrayEquals(wire, ((ItemListMessage.Builder) m.toBuilder()).build().toByteArray());
  }
}
