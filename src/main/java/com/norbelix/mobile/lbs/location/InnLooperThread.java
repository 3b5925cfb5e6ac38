/*
 * Loads a native library once, when the class is initialized, and exposes one conversion that
 * moves a location's coordinates from WGS84 to GCJ02 in place. The static block first asks
 * QHStorageUtil.getLibPath, found by reflection, for a directory. It loads the library from that
 * directory by full file path, or by plain library name when no directory is given. wgs84ToGcj02
 * passes a four-slot array to the native method and copies the result back into the QHLocation.
 */
package com.norbelix.mobile.lbs.location;

import java.lang.reflect.Method;

import unnamed.LocUtil;

public class InnLooperThread {
    private static String libName = "qhapplocation";

    private static boolean loaded = false;

    static {
        String path = null;
        try {
            // Any reflection failure (class or method absent, invoke throwing) is swallowed and
            // leaves path null, which selects the loadLibrary branch.
            Class<?> clazz = Class.forName("com.norbelix.mobile.lbs.appfactory.QHStorageUtil");
            Method getLibPathMethod = clazz.getDeclaredMethod("getLibPath");
            if (getLibPathMethod != null) {
                Object ret = getLibPathMethod.invoke(null);
                if (ret != null) {
                    path = (String) ret;
                }
            }
        } catch (Exception e) {
        }
        try {
            if (path != null && path.length() > 0) {
                // With a path of "/x" this loads "/x/libqhapplocation.so", while loadLibrary lets
                // the platform resolve the file name.
                System.load(path + "/lib" + libName + ".so");
            } else {
                System.loadLibrary(libName);
            }
        } catch (Throwable t) {
            // Throwable is caught because load failures surface as UnsatisfiedLinkError, so class
            // initialization still completes.
            t.printStackTrace();
            LocUtil.log("LoadLibraryError:" + t.getMessage());
        }
        loaded = true;
    }
    
    /**
     * 微移wgs84-->gcj02
     *
     * @param loc wgs84
     */
    public static boolean wgs84ToGcj02(QHLocation loc) {
        boolean succ = false;
        try {
            // Slots 0-1 hold the input longitude and latitude, and slots 2-3 start with the same
            // values and are read back as output. If native returns false or anything throws, the
            // location is left unchanged and false is returned.
            double[] in = new double[4];
            in[0] = loc.getLongitude();
            in[1] = loc.getLatitude();
            in[2] = loc.getLongitude();
            in[3] = loc.getLatitude();
            if (nativeProjectWgs84ToGcj02(in)) {
                double lon = in[2];
                double lat = in[3];
                loc.setLatitude(lat);
                loc.setLongitude(lon);
                loc.setCoordType("GCJ02");
                succ = true;
            }
        } catch (Throwable t) {
            LocUtil.log(t.getMessage());
        }
        return succ;
    }
    
    private static native boolean nativeProjectWgs84ToGcj02(double[] in);
}
