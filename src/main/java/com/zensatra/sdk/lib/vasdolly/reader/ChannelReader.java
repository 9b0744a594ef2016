package com.zensatra.sdk.lib.vasdolly.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel text that the packaging tool writes into the APK Signing Block (signature
 * scheme v2) under id 0x881155ff. All numbers in the file are little-endian.
 */
public final class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * Returns null when the file has no signing block or no channel entry, or cannot be read.
     */
    public static String getChannelByV2(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
            long eocd = -1;
            for (long pos = file.length() - 22; pos >= 0 && pos >= file.length() - 22 - 0xFFFF; pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDirOffset = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
            // The block ends right before the central directory with: size (8 bytes), magic (16 bytes).
            if (centralDirOffset < 32) {
                return null;
            }
            file.seek(centralDirOffset - 24);
            long blockSize = Long.reverseBytes(file.readLong());
            byte[] magic = new byte[16];
            file.readFully(magic);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The block starts with the same size field; id-value pairs follow it:
            // pair length (8 bytes), id (4 bytes), value (pair length - 4 bytes).
            long pos = centralDirOffset - blockSize;
            long end = centralDirOffset - 24;
            while (pos + 12 <= end) {
                file.seek(pos);
                long pairLength = Long.reverseBytes(file.readLong());
                if (pairLength < 4 || pos + 8 + pairLength > end) {
                    return null;
                }
                if (Integer.reverseBytes(file.readInt()) == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    file.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + pairLength;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
