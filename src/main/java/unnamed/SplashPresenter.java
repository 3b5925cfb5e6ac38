/*
 * The contract for handling a splash ad's click, display and hand-off to the next screen.
 */
package unnamed;

public interface SplashPresenter {

    void onAdClicked(AdReportData record);

    void presentSplash(AdReportData record);

    void jumpToNext();
}
