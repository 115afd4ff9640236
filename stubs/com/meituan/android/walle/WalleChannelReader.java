package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for Walle's channel reader, whose library no registry reached here serves; written
 * from this project's callers. It reads the installed APK's APK Signing Block (which ends just
 * before the ZIP central directory) and parses the value of the id-value pair that the Walle
 * packer writes, a UTF-8 JSON object such as {"channel":"google","extra":"x"}.
 */
public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    /** The key's value, or "" where the file, the signing block, the pair or the key is missing. */
    public static String get(Context context, String key) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readChannelBlock(apk);
            return json == null ? "" : new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static String readChannelBlock(RandomAccessFile apk) throws IOException {
        // The end-of-central-directory record closes the file, followed only by its comment.
        int tailSize = (int) Math.min(apk.length(), EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(apk, apk.length() - tailSize, tailSize);
        for (int eocd = tailSize - EOCD_SIZE; eocd >= 0; eocd--) {
            if (tail.getInt(eocd) == EOCD_SIGNATURE
                    && (tail.getShort(eocd + 20) & 0xffff) == tailSize - eocd - EOCD_SIZE) {
                return readPair(apk, tail.getInt(eocd + 16) & 0xffffffffL);
            }
        }
        return null;
    }

    private static String readPair(RandomAccessFile apk, long centralDirectory) throws IOException {
        // The block's footer: its size (not counting this first size field) and the magic.
        if (centralDirectory < 24 + 8) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        for (int i = 0; i < SIG_BLOCK_MAGIC.length; i++) {
            if (footer.get(8 + i) != SIG_BLOCK_MAGIC[i]) {
                return null;
            }
        }
        long blockSize = footer.getLong(0);
        ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long pairSize = pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[(int) pairSize - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
