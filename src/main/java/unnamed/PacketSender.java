/*
 * Performs the full handshake. encodePacket encrypts the padded input under a 16-byte random key
 * that is created once and shared by every instance, wraps that key with one of two long-term keys
 * and prepends a header; send posts the packet through CloudClient. decodePacket decrypts the
 * reply with the same random key and checks its checksum. It then splits the plaintext into a
 * session key and the returned payload, storing the key, a two-byte session id and an expiry time
 * in the caller's CacheEntry.
 */
package unnamed;

import android.text.format.Time;
import android.util.Log;

import com.qihoo360.chargescreensdk.protocol.cloudsafe.RequestResult;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class PacketSender {
    private static final byte[] EMPTY_HEADER = new byte[0];
    private static final byte[] EMPTY_SALT = new byte[0];
    /**
     * Set on the first encode and kept for the life of the process; decodePacket needs the same
     * value to read the reply.
     */
    private static byte[] randomKey;
    private CloudClient client;
    private byte[][] keys;
    private byte version;

    static class CacheEntry {
        public long expiryTime = 0;
        public byte[] sessionId;
        public byte[] sessionKey;

        CacheEntry() {
        }
    }

    PacketSender(CloudClient client, byte[][] keys, byte version) {
        this.client = client;
        this.keys = keys;
        this.version = version;
    }

    RequestResult send(byte[] input, CacheEntry output) {
        RequestResult cloudResult = null;
        byte[] encPkt = encodePacket(input);
        if(encPkt != null) {
            RequestResult result = this.client.send(encPkt);
            // The client's result object is returned with its payload replaced by the decoded
            // bytes, which are null when decoding fails; output is filled only on a checksum
            // match.
            if(result != null && result.payload != null) {
                cloudResult = result;
                cloudResult.payload = decodePacket(result.payload, output);
            }
        }

        return cloudResult;
    }

    private byte[] encodePacket(byte[] input) {
        if(randomKey == null) {
            randomKey = generateRandomKey();
        }

        // Any exception, or a null wrapped key or ciphertext, leaves this null.
        byte[] ret = null;

        try {
            Time time = new Time();
            time.setToNow();
            // picks one of the two keys depending on the current second
            int keyIndex = (time.second % 2) + 1;

            int pos = 0;
            byte[] cipherKey = CodecUtil.wrapKey(this.keys[keyIndex - 1], EMPTY_SALT, randomKey);

            byte[] inputPad = PaddingUtil.pad(input);
            byte[] encCBC = CipherUtil.encrypt(randomKey, inputPad);
            if(cipherKey != null && encCBC != null) {
                // Layout: four fixed bytes, the key index, the wrapped key length in 8-byte units,
                // the checksum of the unpadded input, then bytes 0, 0, version, 0, then the
                // wrapped key from offset 14, then the ciphertext. The 14 assumes intToBytes
                // yields 4 bytes.
                byte[] result = new byte[((cipherKey.length+14) + encCBC.length)];
                result[pos] = (byte) 14;
                result[pos+1] = (byte) 6;
                result[pos+2] = (byte) 52;
                result[pos+3] = (byte) 50;
                pos += 4;

                if(keyIndex == 1) {
                    result[pos] = (byte) 1;
                } else {
                    result[pos] = (byte) 2;
                }
                result[pos+1] = (byte) (cipherKey.length / 8);
                pos += 2;

                byte[] tmp = CodecUtil.intToBytes(ChecksumUtil.compute(input), true);
                int pos2 = 0;
                while(pos2 < tmp.length) {
                    result[pos + pos2] = tmp[pos2];
                    pos2++;
                }
                pos += pos2;

                result[pos] = (byte) 0;
                result[pos+1] = (byte) 0;
                result[pos+2] = this.version;
                result[pos+3] = (byte) 0;
                pos += 4;

                pos2 = 0;
                while(pos2 < cipherKey.length) {
                    result[pos + pos2] = cipherKey[pos2];
                    pos2++;
                }
                pos += pos2;

                pos2 = 0;
                tmp = result;
                while(pos2 < encCBC.length) {
                    tmp[pos + pos2] = encCBC[pos2];
                    pos2++;
                }
                ret = tmp;
            }
        } catch(Exception e) {
        }

        return ret;
    }

    private byte[] decodePacket(byte[] packet, CacheEntry entry) {
        byte[] ret = null;
        try {
            if(packet != null) {
                if(packet.length >= 16) {
                    int hdr0 = packet[0];
                    int hdr1 = packet[1];
                    int hdr2 = packet[2];
                    int hdr3 = packet[3];
                    int hdr4_ = packet[11];
                    if(hdr2 != 0) {
                        Log.d("V6Protocol", "V6Protocol error:" + String.valueOf(hdr2));
                    }

                    // Byte 0 must be 16 and also serves as the header length, so the ciphertext
                    // starts at offset 16; byte 1 must be 6 and status byte 2 must be zero.
                    if(hdr0 == 16 && hdr1 == 6 && hdr2 == 0) {
                        byte[] payload = new byte[(packet.length - hdr0)];
                        for(hdr1 = hdr0; hdr1 < packet.length; hdr1++) {
                            payload[hdr1 - hdr0] = packet[hdr1];
                        }

                        byte[] outDec = PaddingUtil.unpad(CipherUtil.decrypt(randomKey, payload));
                        byte[] outCheckSum = new byte[4];
                        for(hdr1 = 0; hdr1 < 4; hdr1++) {
                            outCheckSum[hdr1] = packet[hdr1 + 4];
                        }

                        // The checksum in bytes 4 to 7 covers the decrypted, unpadded plaintext;
                        // on a mismatch entry is left untouched and null is returned.
                        if(CodecUtil.bytesToInt(outCheckSum, true) == ChecksumUtil.compute(outDec)) {
                            // the decrypted data starts with the session key, its length is in byte 11
                            entry.sessionKey = new byte[hdr4_];
                            for(hdr1 = 0; hdr1 < hdr4_; hdr1++) {
                                entry.sessionKey[hdr1] = outDec[hdr1];
                            }

                            // The bytes after the session key form the payload. Byte 11 is signed,
                            // so a value above 127, or one longer than the plaintext, throws, and
                            // the catch returns null.
                            hdr0 = outDec.length - hdr4_;
                            byte[] outOfCheckSum = new byte[hdr0];
                            for(hdr1 = 0; hdr1 < hdr0; hdr1++) {
                                outOfCheckSum[hdr1] = outDec[hdr1 + hdr4_];
                            }

                            entry.sessionId = new byte[2];
                            entry.sessionId[0] = packet[12];
                            entry.sessionId[1] = packet[13];
                            outCheckSum = new byte[2];
                            outCheckSum[0] = packet[14];
                            outCheckSum[1] = packet[15];
                            // lifetime of the session in minutes
                            long expiryDuration = ((long)CodecUtil.bytesToInt(outCheckSum, true)) * 1;
                            // Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms after now.
                            entry.expiryTime = System.currentTimeMillis() + 60 * expiryDuration * 1000;

                            ret = outOfCheckSum;
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private static byte[] generateRandomKey() {
        byte[] random;
        try {
            // Either path yields 16 random bytes; the default SecureRandom is used when
            // getInstance throws NoSuchAlgorithmException.
            SecureRandom secRand = SecureRandom.getInstance("");
            random = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            secRand.nextBytes(random);
        } catch (NoSuchAlgorithmException e) {
            SecureRandom fallback = new SecureRandom();
            random = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            fallback.nextBytes(random);
        }

        return random;
    }
}
