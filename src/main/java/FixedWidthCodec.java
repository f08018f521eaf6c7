/**
 * Packs ten strings into one 40-character record of blank-padded fixed-width fields, and reads
 * each field back by its offset and width. packRecord writes into one static buffer that every
 * call shares: it blanks the buffer, inserts each field at its offset and cuts the result back to
 * 40 characters before turning it into bytes. Each decodeField method takes its own slice of those
 * bytes and trims the padding, so it expects an array laid out by packRecord.
 */
public final class FixedWidthCodec {
  private static final int field0Offset = 0;
  private static final int field1Offset = 5;
  private static final int field0Width = 5;
  private static final int field1Width = 3;
  private static final int field2Offset = 8;
  private static final int field2Width = 5;
  private static final int field3Offset = 13;
  private static final int field3Width = 3;
  private static final int field4Offset = 16;
  private static final int field4Width = 5;
  private static final int field5Offset = 21;
  private static final int field5Width = 3;
  private static final int field6Offset = 24;
  private static final int field6Width = 5;
  private static final int field7Offset = 29;
  private static final int field7Width = 3;
  private static final int field8Offset = 32;
  private static final int field8Width = 5;
  private static final int field9Offset = 37;
  private static final int field9Width = 3;

  private static final int recordLength = 40;
  private static StringBuffer buffer = new StringBuffer(recordLength);

  private FixedWidthCodec() {}

  private static void reset() {
    // Fills record with blanks.
    for (int idx = 0; idx < recordLength; idx++) {
      buffer.insert(idx, ' ');
    }
    // Each insert at the front pushes the old text right, so cutting back to 40 keeps only the 40
    // new blanks and nothing from the last record.
    buffer.setLength(recordLength);
  }

  /**
   * Insert shifts the blanks right instead of overwriting them, so a field shorter than its width
   * keeps blanks after it. With field0 "ab" and field1 "x", bytes 0-4 read "ab" plus three blanks
   * and byte 5 holds "x". A field longer than its width is split by the next field inserted at its
   * offset.
   */
  public static byte[] packRecord(
    String field0, String field1, String field2, String field3,
    String field4, String field5, String field6, String field7,
    String field8, String field9
  ) {
    reset();
    buffer.insert(field0Offset, field0);
    buffer.insert(field1Offset, field1);
    buffer.insert(field2Offset, field2);
    buffer.insert(field3Offset, field3);
    buffer.insert(field4Offset, field4);
    buffer.insert(field5Offset, field5);
    buffer.insert(field6Offset, field6);
    buffer.insert(field7Offset, field7);
    buffer.insert(field8Offset, field8);
    buffer.insert(field9Offset, field9);
    // Drops the blanks pushed past the end, so the record is exactly 40 characters.
    buffer.delete(recordLength, buffer.length());
    return buffer.toString().getBytes();
  }

  public static String decodeField0(byte[] packedData) {
    return new String(packedData, field0Offset, field0Width).trim();
  }

  public static String decodeField1(byte[] packedData) {
    return new String(packedData, field1Offset, field1Width).trim();
  }

  public static String decodeField2(byte[] packedData) {
    return new String(packedData, field2Offset, field2Width).trim();
  }

  public static String decodeField3(byte[] packedData) {
    return new String(packedData, field3Offset, field3Width).trim();
  }

  public static String decodeField4(byte[] packedData) {
    return new String(packedData, field4Offset, field4Width).trim();
  }

  public static String decodeField5(byte[] packedData) {
    return new String(packedData, field5Offset, field5Width).trim();
  }

  public static String decodeField6(byte[] packedData) {
    return new String(packedData, field6Offset, field6Width).trim();
  }

  public static String decodeField7(byte[] packedData) {
    return new String(packedData, field7Offset, field7Width).trim();
  }

  public static String decodeField8(byte[] packedData) {
    return new String(packedData, field8Offset, field8Width).trim();
  }

  public static String decodeField9(byte[] packedData) {
    return new String(packedData, field9Offset, field9Width).trim();
  }

  public static int getRecordLength() {
    return recordLength;
  }
}
