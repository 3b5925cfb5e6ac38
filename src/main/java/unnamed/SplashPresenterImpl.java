/*
 * Binds an ad record to a SplashView, setting skip-button visibility and the image. A click on a
 * jumpable record is reported to SplashManager, then jumps on through the countdown listener with
 * zero time remaining.
 */
package unnamed;

public class SplashPresenterImpl implements SplashPresenter {

    private final SplashView view;
    private final SplashCountdownListener jumpListener;

    public SplashPresenterImpl(SplashView view, SplashCountdownListener listener) {
        // Only the view is checked, but jumpToNext needs a non-null listener.
        if (view == null) {
            throw new IllegalArgumentException("bad parameters when call SplashPresenterImpl(...)");
        }
        this.view = view;
        this.jumpListener = listener;
    }

    @Override
    public void onAdClicked(AdReportData record) {
        if (record != null && record.canJump) {
            SplashManager.getInstance().onSplashClicked(record);
            jumpToNext();
        }
    }

    @Override
    public void presentSplash(AdReportData record) {
        // A record must carry an image; otherwise this throws before touching the view.
        if (record == null || record.image == null) {
            throw new IllegalArgumentException("bad parameters when call init(...)");
        }

        view.setSkipVisible(record.showSkipBtn);
        view.setImage(record.image);
    }

    @Override
    public void jumpToNext() {
        jumpListener.onTimeout(0);
    }
}
