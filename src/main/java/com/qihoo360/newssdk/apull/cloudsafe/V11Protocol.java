/*
 * Builds and parses packets whose header carries the 0x0b marker, using a symmetric key that was
 * agreed earlier. query gzips the payload, encrypts it with the key, prefixes a 12-byte header and
 * sends it through NetworkRequest. The reply is checked, decrypted and gunzipped, and is returned
 * only if its CRC32 matches the one in its header. An error number taken from the reply header is
 * kept for getErrorNum, which ProtocolRequest reads after a failed query.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import com.qihoo360.newssdk.apull.cloudsafe.utils.AesByteEncryptor;
import com.qihoo360.newssdk.apull.cloudsafe.utils.SafeUtils;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.cloudsafe.utils.ZipUtil;

public class V11Protocol {
    public final static int ERROR_SYMMETRICKEY_INVALID = 0x02;
    private static final int GZIP_COMPRESS = 0x02;
    /**
     * Header layout: byte 0 header length, 1 the 0x0b marker, 2 compression, 3 encryption type, 4
     * and 5 key id, 6 to 9 CRC32 of the uncompressed data, 10 method, 11 zero; the encrypted body
     * follows.
     */
    private static final int PROTOCOL_V11_HEADER_SIZE = 12;
    private static final int AES_128_ECB_TYPE = 3;

    private static final boolean DEBUG = false;
    private static final String TAG = "V11Protocol";

    NetworkRequest mNetworkRequest = null;
    /**
     * Set from each parsed reply header, even when that reply is rejected; stays 0 until a reply
     * is parsed.
     */
    private int mErrorNum = 0;

    private byte[] mKey;
    private byte[] mKeyId;
    private byte mMethod;

    V11Protocol(NetworkRequest networkRequest, byte[] key, byte[] kid, byte method) {
        mNetworkRequest = networkRequest;
        mKey = key;
        mKeyId = kid;
        mMethod = method;
    }

    byte[] query(byte[] data) {
        // Null when packing fails, and then nothing is sent.
        byte[] packetData = packData(data);
        if (packetData == null) {
            return null;
        }

        byte[] ret = mNetworkRequest.request(packetData);

        if (ret != null) {
            ret = parseRawPackage(ret);
        }

        return ret;
    }

    int getErrorNum() {
        return mErrorNum;
    }


    private byte[] packData(byte[] data) {
        try {
            byte[] compressData = ZipUtil.gZip(data);

            byte[] encryptData = AesByteEncryptor.encryptDataWithSpecKey(mKey, compressData);

            if (encryptData == null) {
                return null;
            }

            byte[] packetData = new byte[PROTOCOL_V11_HEADER_SIZE + encryptData.length];
            packetData[0] = PROTOCOL_V11_HEADER_SIZE;
            packetData[1] = 0x0b;

            packetData[2] = GZIP_COMPRESS;
            packetData[3] = AES_128_ECB_TYPE;

            // Only the first two key-id bytes are sent; a shorter id throws, and packData returns
            // null.
            packetData[4] = mKeyId[0];
            packetData[5] = mKeyId[1];

            // The CRC is computed on the original uncompressed data; the parser reads it back from
            // bytes 6 to 9 and compares it against the unzipped reply.
            byte[] crc = SafeUtils.getByteArrayFromInt(StringUtil.getCRC32(data), true);

            for (int i = 0; i < crc.length; i++) {
                packetData[i + 6] = crc[i];
            }
            packetData[10] = mMethod;
            packetData[11] = 0x00;

            for (int i = 0; i < encryptData.length; i++) {
                packetData[i + PROTOCOL_V11_HEADER_SIZE] = encryptData[i];
            }

            return packetData;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] parseRawPackage(byte[] data) {
        byte[] ret = null;
        // Too short to hold a full header, so the reply is rejected.
        if (data == null || data.length < PROTOCOL_V11_HEADER_SIZE) {
            return null;
        }

        try {
            // 取出协议中payload的部分
            int headerLength = data[0];
            int signCode = data[1];
            int compressType = data[2];
            int encryptType = data[3];

            // The error number sits in the high nibble of byte 2 and is recorded before
            // validation: byte 0x22 gives 0x22 >> 4 = 2, ERROR_SYMMETRICKEY_INVALID, and the reply
            // is then rejected because 0x22 is not 0x02.
            mErrorNum = compressType >> 4;

            if (headerLength != PROTOCOL_V11_HEADER_SIZE || signCode != 0x0b || compressType != GZIP_COMPRESS) {
                return null;
            }

            byte[] encryptedData = new byte[data.length - headerLength];

            for (int i = headerLength; i < data.length; i++) {
                encryptedData[i - headerLength] = data[i];
            }

            // 进行包核查
            int CRCLen = 4;
            byte[] CRC = new byte[CRCLen];
            for (int i = 0; i < CRCLen; i++) {
                CRC[i] = data[i + 6];
            }

            // A decrypt or unzip failure throws and ends in null through the catch below.
            byte[] decryptedData = AesByteEncryptor.decryptDataWithSpecKey(mKey, encryptedData);

            // 解压
            byte[] unZipData = ZipUtil.unGZip(decryptedData);

            // A CRC mismatch discards the data and returns null, the same as a failed request.
            if (StringUtil.getCRC32(unZipData) == SafeUtils.getIntFromByteArray(CRC, true)) {
                ret = unZipData;
            }
        } catch (Exception e) {
            return null;
        }
        // 如果CRC冲突则也认为请求失败
        return ret;
    }


}
