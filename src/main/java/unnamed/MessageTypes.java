/*
 * Holds 59 integer message-type codes in the ranges 0 to 19, 100 to 110, 200 to 218 and 300 to
 * 308, each field named after its own value.
 */
package unnamed;

public class MessageTypes {

    /**
     * The fields are static but not final, so any code can reassign them and they are not
     * compile-time constants; a switch cannot use them as case labels, and comparisons read the
     * current value.
     */
    public static int msgType0 = 0;
    public static int msgType1 = 1;
    public static int msgType2 = 2;
    public static int msgType3 = 3;
    public static int msgType4 = 4;
    public static int msgType5 = 5;
    public static int msgType6 = 6;
    public static int msgType7 = 7;
    public static int msgType8 = 8;
    public static int msgType9 = 9;
    public static int msgType10 = 10;
    public static int msgType11 = 11;
    public static int msgType12 = 12;
    public static int msgType13 = 13;
    public static int msgType14 = 14;
    public static int msgType15 = 15;

    public static int msgType16 = 16;
    public static int msgType17 = 17;
    public static int msgType18 = 18;
    public static int msgType19 = 19;
    /**
     * Here the numbering jumps from 19 to 100; values 20 to 99 have no field.
     */
    public static int msgType100 = 100;
    public static int msgType101 = 101;
    public static int msgType102 = 102;
    public static int msgType103 = 103;
    public static int msgType104 = 104;
    public static int msgType105 = 105;
    public static int msgType106 = 106;
    public static int msgType107 = 107;
    public static int msgType108 = 108;
    public static int msgType109 = 109;
    public static int msgType110 = 110;

    /**
     * Values 111 to 199 have no field; this group runs from 200 through 218 without gaps.
     */
    public static int msgType200 = 200;
    public static int msgType201 = 201;
    public static int msgType202 = 202;
    public static int msgType203 = 203;
    public static int msgType204 = 204;
    public static int msgType205 = 205;
    public static int msgType206 = 206;
    public static int msgType207 = 207;
    public static int msgType208 = 208;
    public static int msgType209 = 209;
    public static int msgType210 = 210;
    public static int msgType211 = 211;
    public static int msgType212 = 212;
    public static int msgType213 = 213;
    public static int msgType214 = 214;
    public static int msgType215 = 215;
    public static int msgType216 = 216;

    public static int msgType217 = 217;
    public static int msgType218 = 218;

    /**
     * The last group ends at 308; values 219 to 299 have no field.
     */
    public static int msgType300 = 300;
    public static int msgType301 = 301;
    public static int msgType302 = 302;
    public static int msgType303 = 303;
    public static int msgType304 = 304;
    public static int msgType305 = 305;
    public static int msgType306 = 306;

    public static int msgType307 = 307;
    public static int msgType308 = 308;
}
