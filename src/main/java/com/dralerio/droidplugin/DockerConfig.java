package com.dralerio.droidplugin;

/**
 * Engine switches read at run time.
 */
public class DockerConfig {

    /**
     * When set, the host packages are no longer hidden from plug-ins.
     */
    public static boolean hostHidingDisabled = false;
}
