/*
 * Declares only a log tag and a package-private enum that maps each test constant to a short
 * action string, returned by getName; the shown code neither registers a receiver nor reads these
 * actions.
 */
package com.qihoo360.chargescreensdk.control;

public class GlobalManagerTest {
    
    private static final String tag = GlobalManagerTest.class.getSimpleName();
    
    /**
     * 测试广播来源
     * 
     *
     */
    enum Broadcast {
        /**
         * The name field holds the action string and getName returns it, which differs from the
         * enum's own name().
         */
        BROADCAST_C_B_TEST_BATTERY("c_b_t_b"),
        BROADCAST_C_B_TEST_WEATHER("c_b_t_w"),
        BROADCAST_C_B_TEST_LAUNCH("c_b_t_l"),
        BROADCAST_C_B_TEST_GUIDE("c_b_t_g"),
        BROADCAST_C_B_TEST_MSO("c_b_t_s"),
        BROADCAST_C_B_TEST_POWER_CONNECTED("c_b_t_p_c"),
        BROADCAST_C_B_TEST_POWER_DISCONNECTED("c_b_t_p_d"),
        BROADCAST_C_B_TEST_MEMORY("c_b_t_m"),
        ;
        
        private String name;
        
        private Broadcast(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
