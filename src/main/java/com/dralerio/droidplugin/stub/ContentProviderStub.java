/*
 * Declares one abstract base and 120 empty concrete subclasses, StubP00 through StubP119, each
 * taking its behaviour unchanged from ProxyProvider. The base is abstract, so only the subclasses
 * can be instantiated. Each subclass supplies a separate class name that can be registered on its
 * own while sharing one implementation. Adding or removing a subclass changes nothing in the
 * shared code; only the set of distinct names changes.
 */
package com.dralerio.droidplugin.stub;

/**
 * Adds no members of its own. An override placed here would reach every StubP subclass at once,
 * while a change to one subclass affects only that name.
 */
public abstract class ContentProviderStub extends ProxyProvider {

    /**
     * Numbers below 100 are padded to two digits, so StubP00 to StubP99 share one name length and
     * StubP100 to StubP119 are one character longer.
     */
    public static class StubP00 extends ContentProviderStub {
    }


    public static class StubP01 extends ContentProviderStub {
    }


    public static class StubP02 extends ContentProviderStub {
    }


    public static class StubP03 extends ContentProviderStub {
    }


    public static class StubP04 extends ContentProviderStub {
    }


    public static class StubP05 extends ContentProviderStub {
    }


    public static class StubP06 extends ContentProviderStub {
    }


    public static class StubP07 extends ContentProviderStub {
    }


    public static class StubP08 extends ContentProviderStub {
    }


    public static class StubP09 extends ContentProviderStub {
    }


    /**
     * Sorted as text, the names do not follow numeric order: StubP10 is followed by StubP100
     * through StubP109 and only then by StubP11, so a list sorted by name is not a list in index
     * order.
     */
    public static class StubP10 extends ContentProviderStub {
    }


    public static class StubP11 extends ContentProviderStub {
    }


    public static class StubP12 extends ContentProviderStub {
    }


    public static class StubP13 extends ContentProviderStub {
    }


    public static class StubP14 extends ContentProviderStub {
    }


    public static class StubP15 extends ContentProviderStub {
    }


    public static class StubP16 extends ContentProviderStub {
    }


    public static class StubP17 extends ContentProviderStub {
    }


    public static class StubP18 extends ContentProviderStub {
    }


    public static class StubP19 extends ContentProviderStub {
    }


    public static class StubP20 extends ContentProviderStub {
    }


    public static class StubP21 extends ContentProviderStub {
    }


    public static class StubP22 extends ContentProviderStub {
    }


    public static class StubP23 extends ContentProviderStub {
    }


    public static class StubP24 extends ContentProviderStub {
    }


    public static class StubP25 extends ContentProviderStub {
    }


    public static class StubP26 extends ContentProviderStub {
    }


    public static class StubP27 extends ContentProviderStub {
    }


    public static class StubP28 extends ContentProviderStub {
    }


    public static class StubP29 extends ContentProviderStub {
    }


    /**
     * Like every other subclass, this body is empty; everything it does comes from ProxyProvider
     * through ContentProviderStub.
     */
    public static class StubP30 extends ContentProviderStub {
    }


    public static class StubP31 extends ContentProviderStub {
    }


    public static class StubP32 extends ContentProviderStub {
    }


    public static class StubP33 extends ContentProviderStub {
    }


    public static class StubP34 extends ContentProviderStub {
    }


    public static class StubP35 extends ContentProviderStub {
    }


    public static class StubP36 extends ContentProviderStub {
    }


    public static class StubP37 extends ContentProviderStub {
    }


    public static class StubP38 extends ContentProviderStub {
    }


    public static class StubP39 extends ContentProviderStub {
    }


    public static class StubP40 extends ContentProviderStub {
    }


    public static class StubP41 extends ContentProviderStub {
    }


    public static class StubP42 extends ContentProviderStub {
    }


    public static class StubP43 extends ContentProviderStub {
    }


    public static class StubP44 extends ContentProviderStub {
    }


    public static class StubP45 extends ContentProviderStub {
    }


    public static class StubP46 extends ContentProviderStub {
    }


    public static class StubP47 extends ContentProviderStub {
    }


    public static class StubP48 extends ContentProviderStub {
    }


    public static class StubP49 extends ContentProviderStub {
    }


    public static class StubP50 extends ContentProviderStub {
    }


    public static class StubP51 extends ContentProviderStub {
    }


    public static class StubP52 extends ContentProviderStub {
    }


    public static class StubP53 extends ContentProviderStub {
    }


    public static class StubP54 extends ContentProviderStub {
    }


    public static class StubP55 extends ContentProviderStub {
    }


    public static class StubP56 extends ContentProviderStub {
    }


    public static class StubP57 extends ContentProviderStub {
    }


    public static class StubP58 extends ContentProviderStub {
    }


    public static class StubP59 extends ContentProviderStub {
    }


    public static class StubP60 extends ContentProviderStub {
    }


    public static class StubP61 extends ContentProviderStub {
    }


    public static class StubP62 extends ContentProviderStub {
    }


    public static class StubP63 extends ContentProviderStub {
    }


    public static class StubP64 extends ContentProviderStub {
    }


    public static class StubP65 extends ContentProviderStub {
    }


    public static class StubP66 extends ContentProviderStub {
    }


    public static class StubP67 extends ContentProviderStub {
    }


    public static class StubP68 extends ContentProviderStub {
    }


    public static class StubP69 extends ContentProviderStub {
    }


    public static class StubP70 extends ContentProviderStub {
    }


    public static class StubP71 extends ContentProviderStub {
    }


    public static class StubP72 extends ContentProviderStub {
    }


    public static class StubP73 extends ContentProviderStub {
    }


    public static class StubP74 extends ContentProviderStub {
    }


    public static class StubP75 extends ContentProviderStub {
    }


    public static class StubP76 extends ContentProviderStub {
    }


    public static class StubP77 extends ContentProviderStub {
    }


    public static class StubP78 extends ContentProviderStub {
    }


    public static class StubP79 extends ContentProviderStub {
    }


    public static class StubP80 extends ContentProviderStub {
    }


    public static class StubP81 extends ContentProviderStub {
    }


    public static class StubP82 extends ContentProviderStub {
    }


    public static class StubP83 extends ContentProviderStub {
    }


    public static class StubP84 extends ContentProviderStub {
    }


    public static class StubP85 extends ContentProviderStub {
    }


    public static class StubP86 extends ContentProviderStub {
    }


    public static class StubP87 extends ContentProviderStub {
    }


    public static class StubP88 extends ContentProviderStub {
    }


    public static class StubP89 extends ContentProviderStub {
    }


    public static class StubP90 extends ContentProviderStub {
    }


    public static class StubP91 extends ContentProviderStub {
    }


    public static class StubP92 extends ContentProviderStub {
    }


    public static class StubP93 extends ContentProviderStub {
    }


    public static class StubP94 extends ContentProviderStub {
    }


    public static class StubP95 extends ContentProviderStub {
    }


    public static class StubP96 extends ContentProviderStub {
    }


    public static class StubP97 extends ContentProviderStub {
    }


    public static class StubP98 extends ContentProviderStub {
    }


    /**
     * StubP99 is the last two-digit name; from the next subclass on, the number has three digits
     * and no padding.
     */
    public static class StubP99 extends ContentProviderStub {
    }


    /**
     * From here the three-digit names sort between the two-digit ones as text, for example
     * StubP110 through StubP119 fall between StubP11 and StubP12.
     */
    public static class StubP100 extends ContentProviderStub {
    }


    public static class StubP101 extends ContentProviderStub {
    }


    public static class StubP102 extends ContentProviderStub {
    }


    public static class StubP103 extends ContentProviderStub {
    }


    public static class StubP104 extends ContentProviderStub {
    }


    public static class StubP105 extends ContentProviderStub {
    }


    public static class StubP106 extends ContentProviderStub {
    }


    public static class StubP107 extends ContentProviderStub {
    }


    public static class StubP108 extends ContentProviderStub {
    }


    public static class StubP109 extends ContentProviderStub {
    }


    public static class StubP110 extends ContentProviderStub {
    }


    public static class StubP111 extends ContentProviderStub {
    }


    public static class StubP112 extends ContentProviderStub {
    }


    public static class StubP113 extends ContentProviderStub {
    }


    public static class StubP114 extends ContentProviderStub {
    }


    public static class StubP115 extends ContentProviderStub {
    }


    public static class StubP116 extends ContentProviderStub {
    }


    public static class StubP117 extends ContentProviderStub {
    }


    public static class StubP118 extends ContentProviderStub {
    }


    /**
     * Last of the 120 subclasses; each index from 0 to 119 appears once in this run.
     */
    public static class StubP119 extends ContentProviderStub {
    }

}
