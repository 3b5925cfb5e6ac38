/*
 * Picks a splash ad for one slot from the records stored in a file named after the slot key. A
 * record qualifies only while it is within its time window, below its daily cap, and has an image
 * that passes the MD5 check and decodes. Of the qualifying records, the least-shown one is
 * returned. Show counts live in a RecordStore keyed by the same slot key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashLoader implements SplashSource {

    public AdSlot slot;
    public Context context;
    public RecordStore store;

    public SplashLoader(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
        this.store = new RecordStore(context, slot.toKey());
    }

    @Override
    public SplashAd2 pickSplash(Context context) {
        // The whole file is skipped once the slot's daily total is reached, so no record is read
        // or parsed.
        if (needsRefresh(context)) {
            List<String> recordStrings = FileUtil.readLines(context, this.slot.toKey() + "splash_records.txt");
            List<SplashAd2> validRecords = new ArrayList<>();
            if (recordStrings != null) {
                for (String recordString : recordStrings) {
                    SplashAd2 record = SplashAd2.parseSplash(recordString);
                    if (isValidSplash(context, record)) {
                        validRecords.add(record);
                    }
                }
            }
            if (!validRecords.isEmpty()) {
                // Each candidate's shownCount was filled in by isValidSplash just before, so the
                // comparison uses current counts.
                return Collections.min(validRecords, new Comparator<SplashAd2>() {
                    @Override
                    public int compare(SplashAd2 o1, SplashAd2 o2) {
                        return o1.shownCount - o2.shownCount;
                    }
                });
            }
        }
        return null;
    }

    @Override
    public void recordShown(Context context, String recordId) {
        if (this.store != null) {
            this.store.recordShow(recordId);
        }
    }

    private boolean needsRefresh(Context context) {
        int maxShowsPerDay = getMaxShows(context);
        // The check passes when the stored date is not today, since that total belongs to an
        // earlier day, or when today's total is below the cap. A cap of 0 or less turns the slot's
        // splash off entirely.
        return maxShowsPerDay > 0 && this.store != null && (!this.store.lastDate.equals(RecordStore.today()) || this.store.totalCount < maxShowsPerDay);
    }

    private boolean isValidSplash(Context context, SplashAd2 splash) {
        if ((splash == null) || (this.store == null)) {
            return false;
        }
        long now = System.currentTimeMillis();
        if ((splash.showAt > now) || (now > splash.hideAt)) {
            return false;
        }
        // Writing shownCount here is a side effect that the comparator in pickSplash depends on. A
        // record without max_times_one_day allows one show a day.
        splash.shownCount = this.store.getShowCount(splash.appId);
        if (splash.maxTimesPerDay <= splash.shownCount) {
            return false;
        }
        // The MD5 is checked before decoding, so a partial or outdated cached image is rejected.
        File imgFile = ImageCache.getInstance().getFile(context, splash.imgUrl);
        if (!FileUtil.checkMd5(imgFile, splash.imgMd5)) {
            return false;
        }
        Bitmap bitmap = ImageCache.getInstance().getBitmap(context, splash.imgUrl);
        if (bitmap == null) {
            return false;
        }
        // The decoded image is attached to the record so the caller can show it without loading it
        // again.
        splash.image = bitmap;
        return true;
    }

    /**
     * Returns the slot's cap, which AdSlot fixes at 5.
     */
    private int getMaxShows(Context context) {
        return slot.getMaxShows();
    }
}
