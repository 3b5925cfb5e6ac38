/*
 * Sends a request under an existing session. encodePacket encrypts the padded input with the
 * session key behind a 12-byte header that carries the two bytes passed as iv and a checksum.
 * decodePacket checks the reply header and checksum before returning the plaintext.
 * HttpRequestClient passes the cached session id as iv and its protocol version byte as
 * keyLengths, and reads getResponseVersion after send to decide whether to start a fresh
 * handshake.
 */
package unnamed;

import com.qihoo360.chargescreensdk.protocol.cloudsafe.RequestResult;

public class SessionRequest {
    private byte[] sessionKey;
    private byte[] iv;
    private byte keyLengths;
    private int responseVersion = 0;
    CloudClient client = null;
    SessionRequest(CloudClient client, byte[] sessionKey, byte[] iv, byte keyLengths) {
        this.client = client;
        this.sessionKey = sessionKey;
        this.iv = iv;
        this.keyLengths = keyLengths;
    }
    RequestResult send(byte[] input) {
        RequestResult result = null;
        byte[] encodedPkt = encodePacket(input);
        if(encodedPkt != null) {
            RequestResult response = this.client.send(encodedPkt);
            // A payload that fails to decode comes back as null inside the client's result object,
            // not as a null result.
            if(response != null && response.payload != null) {
                result = response;
                result.payload = decodePacket(response.payload);
            }
        }
        return result;
    }
    int getResponseVersion() {
        return this.responseVersion;
    }
    private byte[] encodePacket(byte[] input) {
        byte[] ret = null;
        try {
            // 12-byte header: magic, two id bytes, checksum, version, reserved
            byte[] keyToc = new byte[4];
            keyToc[0] = (byte) 12;
            keyToc[1] = (byte) 11;
            keyToc[2] = (byte) 2;
            keyToc[3] = (byte) 3;
            byte[] inputPad = PaddingUtil.pad(input);
            byte[] encCBC = CipherUtil.encrypt(this.sessionKey, inputPad);
            if(encCBC != null) {
                byte[] tmp = keyToc;
                byte[] result = new byte[(tmp.length + 8) + encCBC.length];
                int pos = 0;
                while(pos < tmp.length) {
                    result[pos] = tmp[pos];
                    pos++;
                }
                // After the copy pos is 4, so pos - tmp.length indexes iv[0] and iv[1]; iv needs
                // at least two bytes, and the 12-byte header assumes a 4-byte checksum.
                result[pos] = this.iv[pos - tmp.length];
                result[pos+1] = this.iv[(pos+1) - tmp.length];
                pos += 2;
                tmp = CodecUtil.intToBytes(ChecksumUtil.compute(input), true);
                int pos2 = 0;
                while(pos2 < tmp.length) {
                    result[pos + pos2] = tmp[pos2];
                    pos2++;
                }
                pos += pos2;
                result[pos] = this.keyLengths;
                result[pos+1] = 0;
                pos += 2;
                pos2 = 0;
                while(pos2 < encCBC.length) {
                    result[pos + pos2] = encCBC[pos2];
                    pos2++;
                }
                tmp = result;
                ret = tmp;
            }
        } catch(Exception e) {}

        return ret;
    }

    private byte[] decodePacket(byte[] packet) {
        byte[] ret = null;
        try {
            if(packet != null) {
                if(packet.length >= 12) {
                    int hdrLen = packet[0];
                    int hdr1 = packet[1];
                    int hdr2 = packet[2];
                    int hdr3 = packet[3];
                    // This is set before the header check, so a rejected reply still records it.
                    // For example, byte 2 = 0x20 gives 2, which fails the check below and makes
                    // HttpRequestClient fall back to a handshake. Byte 2 is signed, so values
                    // above 127 give a negative version.
                    this.responseVersion = hdr2 >> 4;
                    if(hdrLen == 12 && hdr1 == 11 && hdr2 == 2) {
                        byte[] payload = new byte[(packet.length - hdrLen)];
                        for(hdr1 = hdrLen; hdr1 < packet.length; hdr1++) {
                            payload[hdr1 - hdrLen] = packet[hdr1];
                        }

                        byte[] outDec = new byte[4];
                        for(hdr1 = 0; hdr1 < 4; hdr1++) {
                            outDec[hdr1] = packet[hdr1 + 6];
                        }

                        byte[] decrypted = PaddingUtil.unpad(CipherUtil.decrypt(this.sessionKey, payload));
                        int checksum = ChecksumUtil.compute(decrypted);
                        // The checksum from bytes 6 to 9 must match the decrypted, unpadded
                        // plaintext; otherwise null is returned.
                        if(checksum == CodecUtil.bytesToInt(outDec, true)) {
                            ret = decrypted;
                        }

                    }
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
