/*
 * Round-trips the two record layouts through the codecs: ten fields of scores and names for the
 * table, and three for the config, each packed and read back field by field. The last test pins
 * down how packRecord treats values longer than their slots.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 18: the Score and Config records pack and decode back. Runs under the handset's one-byte
 * encoding (the build sets file.encoding), so a name holding Ñ keeps the 40-byte layout.
 */
public class RecordCodecTest {
	@Test
	public void scoreRecordPacksWhatDecodesBack() {
		// Ñ is one byte in this encoding, so the name still fills three bytes. The empty score in
		// field 8 reads back empty.
		byte[] record = FixedWidthCodec.packRecord("500", "\u00d1OA", "250", "PIX", "200", "COW", "100", "HAY", "", "OAT");
		assertEquals(FixedWidthCodec.getRecordLength(), record.length);
		assertEquals("500", FixedWidthCodec.decodeField0(record));
		assertEquals("\u00d1OA", FixedWidthCodec.decodeField1(record));
		assertEquals("250", FixedWidthCodec.decodeField2(record));
		assertEquals("PIX", FixedWidthCodec.decodeField3(record));
		assertEquals("200", FixedWidthCodec.decodeField4(record));
		assertEquals("COW", FixedWidthCodec.decodeField5(record));
		assertEquals("100", FixedWidthCodec.decodeField6(record));
		assertEquals("HAY", FixedWidthCodec.decodeField7(record));
		assertEquals("", FixedWidthCodec.decodeField8(record));
		assertEquals("OAT", FixedWidthCodec.decodeField9(record));
	}

	@Test
	public void configRecordPacksWhatDecodesBack() {
		byte[] record = ShortRecordCodec.packRecord("3", "", "1");
		assertEquals(ShortRecordCodec.getRecordLength(), record.length);
		assertEquals("3", ShortRecordCodec.decodeField0(record));
		assertEquals("", ShortRecordCodec.decodeField1(record));
		assertEquals("1", ShortRecordCodec.decodeField2(record));
	}

	@Test
	public void overLongValuesAreCutAsTheCodecsSay() {
		// The excess of a long value is pushed into the next field, and past the record's end it
		// is lost.
		byte[] score = FixedWidthCodec.packRecord("123456", "AB", "", "", "", "", "", "", "", "XYZW");
		// Five rows of a 5-byte score and a 3-byte name make 40 bytes.
		assertEquals(40, score.length);
		assertEquals("12345", FixedWidthCodec.decodeField0(score));
		// "123456" keeps "12345", and its 6 lands in the byte that "AB" leaves free, giving "AB6".
		assertEquals("AB6", FixedWidthCodec.decodeField1(score));
		// The last field holds three bytes, so the W of "XYZW" is lost.
		assertEquals("XYZ", FixedWidthCodec.decodeField9(score));
		byte[] config = ShortRecordCodec.packRecord("ab", "c", "d");
		// Each field is one byte. The b spilled from "ab" is written over by field 1's own c,
		// giving "acd".
		assertEquals("acd", new String(config));
	}
}
