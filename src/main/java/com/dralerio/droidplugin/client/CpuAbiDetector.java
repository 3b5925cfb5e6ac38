package com.dralerio.droidplugin.client;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CpuAbiDetector {
    private static String cpuAbi = null;
    private static boolean is64Bit = false;

    private static String resolveCpuAbi() {
        synchronized (CpuAbiDetector.class) {
            if (cpuAbi == null) {
                try {
                    ElfHeader elfHeader = readElfHeader();

                    // In the ELF ident, class 2 is ELFCLASS64.
                    if (elfHeader.elfClass == 2) {
                        is64Bit = true;
                    }

                    // e_machine values from the ELF standard. Unknown machines fall back to
                    // Build.CPU_ABI.
                    switch (elfHeader.machine) {
                        case 3:
                            cpuAbi = "x86";
                            break;
                        case 8:
                            cpuAbi = "mips";
                            break;
                        case 40:
                            cpuAbi = "armeabi";
                            break;
                        case 62:
                            cpuAbi = "x86_64";
                            break;
                        case 183:
                            cpuAbi = "arm64-v8a";
                            break;
                        default:
                            cpuAbi = Build.CPU_ABI;
                    }
                } catch (IOException e) {
                    cpuAbi = Build.CPU_ABI;
                }
            }
            return cpuAbi;
        }
    }

    public static String getCpuAbi() {
        resolveCpuAbi();
        return cpuAbi;
    }

    public static boolean is64BitSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    private static ElfHeader readElfHeader() throws IOException {
        FileInputStream fis = new FileInputStream(findLibcPath());

        // 52 bytes is the size of a 32-bit ELF header. The fields read here lie in the first 20
        // bytes, which are the same for 64-bit files.
        byte[] header = new byte[52];
        // On a short read the stream is left open.
        if (fis.read(header) != header.length) {
            throw new IOException("File too short");
        } else {
            fis.close();
            ByteBuffer bb = ByteBuffer.wrap(header);
            return new ElfHeader(bb);
        }
    }

    private static String findLibcPath() throws IOException {
        String path = "/proc/self/exe";
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));

        String result;
        try {
            do {
                if ((result = reader.readLine()) == null) {
                    return path;
                }
            } while (!result.contains("/system/lib/libc.so") && !result.contains("/system/lib64/libc.so"));
        } catch (Throwable e) {
            return path;
        } finally {
            reader.close();
        }

        // a maps line ends with the mapped file's path
        return result.substring(result.indexOf('/'));
    }

    public static boolean isOreoOrLater() {
        // A preview release reports SDK 25 with release "O".
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && TextUtils.equals(Build.VERSION.RELEASE, "O") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    static class ElfHeader {
        public byte elfClass;
        public byte elfData;
        public short elfType;
        public short machine;

        public ElfHeader(ByteBuffer buff) throws IOException {
            buff.order(ByteOrder.LITTLE_ENDIAN);
            int magic = buff.getInt();
            // 0x464C457F is the ELF magic "\x7fELF" read as a little-endian int.
            if (magic != 1179403647) {
                throw new IOException("Not Elf File");
            } else {
                this.elfClass = buff.get();
                this.elfData = buff.get();
                ((Buffer) buff).position(buff.position() + 10);
                this.elfType = buff.getShort();
                this.machine = buff.getShort();
            }
        }
    }
}
