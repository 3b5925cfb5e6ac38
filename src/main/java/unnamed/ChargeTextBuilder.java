/*
 * Formats the charge screen's remaining-time texts: two builders join hours and minutes with fixed
 * unit words, and two helpers turn an elapsed charging time into a countdown clamped to 1–10
 * minutes. On Lollipop and later the numbers and units carry 14 dip size spans; older versions get
 * the same text unstyled.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class ChargeTextBuilder {

    public static SpannableStringBuilder buildRemainingChargeText(int hour, int minute) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Zero parts are left out: hour 1, minute 0 gives the prefix, "1" and the hour unit
            // only; when the sum is not positive the fixed fallback text replaces the whole
            // string.
            if (hour + minute > 0) {
                str.append("剩余充电时间");
                if (hour > 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from growing the span, so each
                    // number or unit keeps its own size.
                    str.append("" + hour, createSmallSpanTwo(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("小时", createSmallSpanOne(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (minute > 0) {
                    str.append("" + minute, createSmallSpanTwo(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("分钟", createSmallSpanOne(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                str.append("正在涓流保养");
            }
        } else {
            if (hour + minute > 0) {
                str.append("剩余充电时间");
                if (hour > 0) {
                    str.append("" + hour);
                    str.append("小时");
                }
                if (minute > 0) {
                    str.append("" + minute);
                    str.append("分钟");
                }
            } else {
                str.append("正在涓流保养");
            }
        }
        return str;
    }


    public static String getChargingRemainingText(long chargingTime){
        // Elapsed milliseconds become whole minutes by truncation: 210,000 ms is 3 minutes, giving
        // 7; 540,000 ms or more gives at most 1, held there by the lower clamp.
        long remainingTime = 10 - (chargingTime / (1000 * 60));
        long remaningTimeMax = 10;
        // The upper clamp covers negative input, e.g. -120,000 ms would give 12 and is cut to 10.
        if(remainingTime > remaningTimeMax){
            remainingTime = remaningTimeMax;
        }else if(remainingTime < 1){
            remainingTime = 1;
        }
        return "涓流保养剩余时间"+remainingTime+"分钟";
    }

    public static String getRemainingEndText(long chargingTime){
        // Same countdown as getChargingRemainingText, inside a different surrounding text.
        long remainingTime = 10 - (chargingTime / (1000 * 60));
        long remaningTimeMax = 10;
        if(remainingTime > remaningTimeMax){
            remainingTime = remaningTimeMax;
        }else if(remainingTime < 1){
            remainingTime = 1;
        }
        return remainingTime+"分钟后结束";
    }



    public static SpannableStringBuilder buildFullText(int hour, int minute) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (hour + minute > 0) {
                if (hour > 0) {
                    str.append("" + hour, createSmallSpanTwo(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("小时", createSmallSpanOne(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (minute > 0) {
                    str.append("" + minute, createSmallSpanTwo(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("分钟", createSmallSpanOne(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Unlike buildRemainingChargeText there is no prefix; the fixed suffix follows the
                // time.
                str.append("后充满");
            } else {
                str.append("正在涓流保养");
            }
        } else {
            if (hour + minute > 0) {
                if (hour > 0) {
                    str.append("" + hour);
                    str.append("小时");
                }
                if (minute > 0) {
                    str.append("" + minute);
                    str.append("分钟");
                }
                str.append("后充满");
            } else {
                str.append("正在涓流保养");
            }
        }
        return str;
    }

    private static AbsoluteSizeSpan createSmallSpanOne() {
        // Both span helpers build the same 14 dip size; a new span per append is needed since one
        // span object covers only one range.
        return new AbsoluteSizeSpan(14, true);
    }

    private static AbsoluteSizeSpan createSmallSpanTwo() {
        return new AbsoluteSizeSpan(14, true);
    }

}
