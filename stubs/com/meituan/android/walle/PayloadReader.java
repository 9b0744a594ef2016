// Stand-in for Walle's payload reader (Meituan), which no registry serves: reads one ID-value pair of the
// APK Signing Block (the block of the APK Signature Scheme v2 that sits right before the ZIP central
// directory) and returns its value as UTF-8 text.
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class PayloadReader {
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_MIN_SIZE = 22;
	private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig " little-endian
	private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42" little-endian

	private PayloadReader() {
	}

	/** The value stored under id, or null when the file is no signed APK, has no such id, or cannot be read. */
	public static String getString(File apkFile, int id) {
		try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
			byte[] value = findValue(apk, id);
			return value == null ? null : new String(value, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] findValue(RandomAccessFile apk, int id) throws IOException {
		long centralDirOffset = centralDirectoryOffset(apk);
		if (centralDirOffset < 32) {
			return null;
		}
		// Block footer: size of block (8 bytes, not counting this size field itself) then the 16-byte magic.
		ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
		long sizeInFooter = footer.getLong(0);
		if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
			return null;
		}
		long blockStart = centralDirOffset - sizeInFooter - 8;
		if (sizeInFooter < 24 || sizeInFooter > Integer.MAX_VALUE - 8 || blockStart < 0) {
			return null;
		}
		ByteBuffer block = read(apk, blockStart, (int) (sizeInFooter + 8));
		if (block.getLong(0) != sizeInFooter) {
			return null;
		}
		// ID-value pairs between the leading size field and the footer: length (8), id (4), value (length - 4).
		int end = block.capacity() - 24;
		int position = 8;
		while (position + 12 <= end) {
			long length = block.getLong(position);
			if (length < 4 || length > end - position - 8) {
				return null;
			}
			int pairId = block.getInt(position + 8);
			if (pairId == id) {
				byte[] value = new byte[(int) length - 4];
				block.position(position + 12);
				block.get(value);
				return value;
			}
			position += 8 + (int) length;
		}
		return null;
	}

	/** From the End of Central Directory record, which ends the file after a comment of up to 65535 bytes. */
	private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
		long fileSize = apk.length();
		if (fileSize < EOCD_MIN_SIZE) {
			return -1;
		}
		int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
		ByteBuffer tail = read(apk, fileSize - tailSize, tailSize);
		for (int at = tailSize - EOCD_MIN_SIZE; at >= 0; at--) {
			if (tail.getInt(at) == EOCD_SIGNATURE
					&& (tail.getShort(at + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - at) {
				return tail.getInt(at + 16) & 0xFFFFFFFFL;
			}
		}
		return -1;
	}

	private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
		byte[] bytes = new byte[size];
		apk.seek(offset);
		apk.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
