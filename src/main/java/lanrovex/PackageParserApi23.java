package lanrovex;

import java.io.File;

/**
 * Parser of API 23, where collectCertificates is still an instance method; the by-name call
 * passes the parser as receiver either way.
 */
public class PackageParserApi23 extends PackageParserApi24 {

    PackageParserApi23(File apkFile) {
        super(apkFile);
    }
}
