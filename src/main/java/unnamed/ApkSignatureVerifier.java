package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkSignatureVerifier {

    private static Signature[] readSignaturesByParser(String apkPath) {
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser");
            Object packageParser = cls.getConstructor(String.class).newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Method parserMethod_pkg =
                    cls.getMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
            Object pkg =
                    parserMethod_pkg.invoke(packageParser, new File(apkPath), apkPath, metrics, 0);
            if (pkg == null)
                return null;
            Method parserMethod_cc = packageParser.getClass().getMethod("collectCertificates", pkg.getClass(),
                    int.class);
            if (!(Boolean) parserMethod_cc.invoke(packageParser, pkg, 0))
                return null;
            Field signaturesField = pkg.getClass().getField("mSignatures");
            Object[] pkgSignatures = (Object[]) signaturesField.get(pkg);
            int count = pkgSignatures.length;
            if (count > 0) {
                Signature[] signatures = new Signature[count];
                System.arraycopy(pkgSignatures, 0, signatures, 0, count);
                return signatures;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    public static PackageInfo getArchiveInfo(PackageManager pm, String apkPath, int flags) {
        PackageInfo pi = null;
        try {
            pi = pm.getPackageArchiveInfo(apkPath, flags);
        } catch (Throwable ignored) {
        }

        if (pi != null) {
            if ((flags & PackageManager.GET_SIGNATURES) != 0 && pi.signatures == null
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                pi.signatures = readSignaturesByParser(apkPath);
            }
            return pi;
        }

        return null;
    }

    public static boolean hasSignature(Context context, String apk, String signatureMD5) {
        try {
            Signature[] signatures = getSignatures(context, apk);
            if (signatures != null && signatures.length > 0) {
                for (Signature signature : signatures) {
                    final byte[] publicKey = signature.toByteArray();
                    if (signatureMD5.equalsIgnoreCase(CryptoUtils2.toHexDigest(publicKey))) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private static Signature[] getSignatures(Context context, String apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = getArchiveInfo(pm, apk, PackageManager.GET_SIGNATURES);
        if (pi != null)
            return pi.signatures;
        return null;
    }

}
