/**
 * Packs three one-character strings into a 3-character blank-padded record and reads each one
 * back. It uses the same insert-into-blanks method and the same kind of shared static buffer as
 * FixedWidthCodec.
 */
public final class ShortRecordCodec {
  private static final int field0Offset = 0;
  private static final int field1Offset = 1;
  private static final int field0Width = 1;
  private static final int field1Width = 1;
  private static final int field2Offset = 2;
  private static final int field2Width = 1;

  private static final int recordLength = 3;
  private static StringBuffer buffer = new StringBuffer(recordLength);

  private ShortRecordCodec() {}

  private static void reset() {
    // Fills record with blanks.
    for (int idx = 0; idx < recordLength; idx++) {
      buffer.insert(idx, ' ');
    }
    buffer.setLength(recordLength);
  }

  /**
   * Example: "a", "" and "c" inserted into three blanks give "a c" plus two blanks, which is cut
   * to "a c". decodeField1 then trims its blank to an empty string.
   */
  public static byte[] packRecord(String field0, String field1, String field2) {
    reset();
    buffer.insert(field0Offset, field0);
    buffer.insert(field1Offset, field1);
    buffer.insert(field2Offset, field2);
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

  public static int getRecordLength() {
    return recordLength;
  }
}
