/*
 * Maps screen scenes to fixed integer codes 1 to 5 and back; the codes come from the constructor
 * and are read with value().
 */
package com.qihoo360.mobilesafe.newssdk;

public enum Scene {

    SCREEN(1),

    NEWS(2),

    MAIN(3),

    APPS(4),

    SPLASH(5);

    private int value;

    Scene(int i) {
        this.value = i;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the enum's string valueOf and returns null for any code outside 1 to 5, so callers
     * must check the result.
     */
    public static Scene valueOf(int i) {

        Scene ret = null;

        switch (i) {
            case 1:
                ret = SCREEN;
                break;
            case 2:
                ret = NEWS;
                break;
            case 3:
                ret = MAIN;
                break;
            case 4:
                ret = APPS;
                break;
            case 5:
                ret = SPLASH;
                break;
        }

        return ret;
    }

}
