/*
 * Decodes a firmware target-image-info response from raw bytes into status, image version, update
 * offset and buffer-check offset, and formats them for logs.
 */
package com.caltenex.firmware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class TargetImageInfoRsp {
    /**
     * Fixed identifier, used only as the toString header value.
     */
    public short commandId = 0x0607;
    public byte status;
    public int imageVersion;
    public int updateOffset;
    public int bufferCheckOffset;

    public TargetImageInfoRsp(byte status, int imageVersion, int updateOffset, int bufferCheckOffset) {
        this.status = status;
        this.imageVersion = imageVersion;
        this.updateOffset = updateOffset;
        this.bufferCheckOffset = bufferCheckOffset;
    }

    public static TargetImageInfoRsp parse(byte[] data) {
        TargetImageInfoRsp getTargetImageInfoRsp = null;
        // Null or empty input yields null; short payloads still parse, with absent fields left at
        // 0.
        if (data != null && data.length > 0) {
            int len = data.length;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // Multi-byte fields are little-endian, so bytes 01 00 00 00 at index 1 give version 1.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte status = data[0];
            int imageVersion = len >= 5 ? buffer.getInt(1) : 0;
            // A field is read only when the array covers its last byte; a 7-byte array gets a
            // version but updateOffset 0.
            int updateOffset = len >= 9 ? buffer.getInt(5) : 0;
            // Bytes 9-10 form a signed short; widening to the int field sign-extends, so FFFF
            // becomes -1.
            short checkOffset = len >= 9 + 2 ? buffer.getShort(9) : 0;

            getTargetImageInfoRsp = new TargetImageInfoRsp(status, imageVersion, updateOffset, checkOffset);
        }
        return getTargetImageInfoRsp;
    }

    public int getBufferCheckOffset() {
        return bufferCheckOffset;
    }

    public byte getStatus() {
        return status;
    }

    public int getUpdateOffset() {
        return updateOffset;
    }

    @Override
    public String toString() {
        String strOut = String.format("GeTargetImageInfoRsp(0x%04X) {", commandId);
        strOut += String.format(Locale.US, "\n\tstatus=0x%02X," +
                        "imageVersion=0x%08X, " +
                        "updateOffset=0x%08X(%d)," +
                        "bufferCheckOffset=0x%08X(%d)",
                status,
                imageVersion, updateOffset, updateOffset, bufferCheckOffset, bufferCheckOffset);
        strOut += "\n}";
        return strOut;
    }

}
