/*
 * Builds and parses the UDP packets of the LAN search. PacketBuilder writes a fixed 12-byte header
 * and then the tags, in the order they are added. On the receiving side, getCmdHeaderCommandId
 * checks the magic and reads the command. Each tag getter walks the tags from offset 12 through
 * findTag, so tags may arrive in any order and unknown ones are skipped. Every multi-byte number
 * is read and written big-endian by shifts, through readShort or the builder's writes.
 */
package com.lanmetro.common.library.search.udp.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The packets of the LAN search, for the searching app and the answering NAS alike.
 * <pre>
 * header  magic "LMNS" (4 bytes), command id (2 bytes), MAC address of the NAS (6 bytes, zero in a request)
 * tags    tag id (2 bytes), data length (2 bytes), data; strings in UTF-8, numbers as 4 bytes
 * </pre>
 * Every number is big-endian. A search request is a header only; the NAS answers it with a server
 * basic info packet whose tags describe it.
 */
public class QCL_Protocols {

    /** The port a NAS answers searches on, unless the search setting names another. */
    public static final int SEARCH_PORT = 9799;

    public static final int MAX_PACKET_SIZE = 8192;

    public static final int CMD_SEARCH_REQUEST = 0;
    public static final int CMD_SERVER_BASIC_INFO = 1;

    public static final int TAG_SERVER_NAME = 1;
    public static final int TAG_FIRMWARE_VERSION = 2;
    public static final int TAG_CONFIGURED = 32;
    public static final int TAG_MODEL_NAME = 40;
    public static final int TAG_INTERNAL_MODEL_NAME = 41;
    public static final int TAG_SYSTEM_PORT = 53;
    public static final int TAG_DISPLAY_MODEL_NAME = 73;
    public static final int TAG_WEB_ENABLE = 257;
    public static final int TAG_SECURE_WEB_ENABLE = 258;
    public static final int TAG_SECURE_ADMIN_ENABLE = 259;
    public static final int TAG_WEB_PORT = 261;
    public static final int TAG_WEB_SSL_PORT = 262;
    public static final int TAG_SYSTEM_SSL_PORT = 263;
    public static final int TAG_CLOUD_NAME = 552;

    private static final byte[] MAGIC = {'L', 'M', 'N', 'S'};
    /**
     * The header holds the magic at offsets 0-3, the command id at 4-5 and the MAC at 6-11, 12
     * bytes in all.
     */
    private static final int HEADER_SIZE = 12;
    private static final int MAC_OFFSET = 6;

    /**
     * The command id of a packet, or -1 when it is no packet of this protocol.
     */
    public static int getCmdHeaderCommandId(byte[] data) {
        // Checking the length first keeps the magic and command reads below inside the array.
        if (data == null || data.length < HEADER_SIZE) {
            return -1;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) {
                return -1;
            }
        }
        return readShort(data, 4);
    }

    /**
     * The MAC address in the header, as "00-11-32-AA-BB-CC".
     */
    public static String getCmdHeaderMacAddress(byte[] data) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                mac.append('-');
            }
            // Masking with 0xff stops a byte above 127 from printing as a negative number, so byte
            // -86 gives "AA".
            mac.append(String.format("%02X", data[MAC_OFFSET + i] & 0xff));
        }
        return mac.toString();
    }

    /**
     * Copies the data of a tag into buf, at most bufLen bytes, and returns how many were copied;
     * -1 when the packet has no such tag.
     */
    public static int getTagData(byte[] data, int dataLen, int tagId, byte[] buf, int bufLen) {
        int offset = findTag(data, dataLen, tagId);
        if (offset < 0) {
            return -1;
        }
        // The copy is cut to bufLen so a long tag cannot overrun buf. findTag has already checked
        // that the tag's data lies within dataLen.
        int count = Math.min(readShort(data, offset + 2), bufLen);
        System.arraycopy(data, offset + 4, buf, 0, count);
        return count;
    }

    /**
     * The number in a tag, 0 when the packet has no such tag.
     */
    public static int getTagDataInt(byte[] data, int dataLen, int tagId) {
        int offset = findTag(data, dataLen, tagId);
        // A tag whose length is not exactly 4 also gives 0, so a 0 result cannot tell a missing
        // tag from a stored zero. For example, data bytes 00 00 23 5A read as 9050.
        if (offset < 0 || readShort(data, offset + 2) != 4) {
            return 0;
        }
        offset += 4;
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /**
     * The firmware version, like "5.1.0"; "" when the packet has none.
     */
    public static String getVersionNumber(byte[] data, int dataLen) {
        int offset = findTag(data, dataLen, TAG_FIRMWARE_VERSION);
        if (offset < 0) {
            return "";
        }
        // trim strips every character up to U+0020, so trailing control characters such as NUL
        // padding are dropped as well.
        return new String(data, offset + 4, readShort(data, offset + 2), StandardCharsets.UTF_8).trim();
    }

    /**
     * The offset of a tag's id, or -1. Stops at a tag that runs past the end of the packet.
     */
    private static int findTag(byte[] data, int dataLen, int tagId) {
        int offset = HEADER_SIZE;
        // Each tag is an id (2 bytes), a length (2 bytes) and its data. A tag at 12 with length 5
        // puts the next tag at 21. The loop stops once fewer than 4 bytes are left for a tag head.
        while (offset + 4 <= dataLen) {
            int length = readShort(data, offset + 2);
            // A length running past dataLen means a cut-off or broken packet, and the search stops
            // instead of reading beyond it.
            if (offset + 4 + length > dataLen) {
                return -1;
            }
            if (readShort(data, offset) == tagId) {
                return offset;
            }
            offset += 4 + length;
        }
        return -1;
    }

    private static int readShort(byte[] data, int offset) {
        // Masking both bytes makes the result unsigned, from 0 to 65535.
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /**
     * Writes a packet: the header, then each tag added.
     */
    public static class PacketBuilder {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        /**
         * @param macAddress "00-11-32-AA-BB-CC" (or with colons); null for a request
         */
        public PacketBuilder(int commandId, String macAddress) {
            mOut.write(MAGIC, 0, MAGIC.length);
            writeShort(commandId);
            // Splitting on a dash or a colon accepts both MAC forms. A null MAC gives no parts, so
            // a request carries six zero bytes.
            String[] parts = macAddress != null ? macAddress.split("[-:]") : new String[0];
            for (int i = 0; i < 6; i++) {
                // Each part is read as hex, and missing parts are padded with zero. A part that is
                // not hex throws NumberFormatException out of the constructor.
                mOut.write(i < parts.length ? Integer.parseInt(parts[i], 16) : 0);
            }
        }

        public PacketBuilder addTag(int tagId, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeShort(tagId);
            // The length counts UTF-8 bytes, not characters, which matches how getTagData and
            // getVersionNumber read the value back.
            writeShort(bytes.length);
            mOut.write(bytes, 0, bytes.length);
            return this;
        }

        public PacketBuilder addTag(int tagId, int value) {
            writeShort(tagId);
            writeShort(4);
            // ByteArrayOutputStream.write keeps only the low 8 bits, so these four shifts write
            // the int most significant byte first.
            mOut.write(value >>> 24);
            mOut.write(value >>> 16);
            mOut.write(value >>> 8);
            mOut.write(value);
            return this;
        }

        public byte[] build() {
            return mOut.toByteArray();
        }

        private void writeShort(int value) {
            mOut.write(value >>> 8);
            mOut.write(value);
        }
    }
}
