package lanrovex;

import java.io.File;

/**
 * Parser of API 24-27: as API 28, but certificates are collected with the parse flags.
 */
public class PackageParserApi24 extends PackageParserApi28 {

    PackageParserApi24(File apkFile) {
        super(apkFile);
    }

    @Override
    public void collectCertificates(int flags) {
        call("collectCertificates", parsedPackage, flags);
    }
}
