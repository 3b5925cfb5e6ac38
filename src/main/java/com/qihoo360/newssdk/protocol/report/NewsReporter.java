package com.qihoo360.newssdk.protocol.report;

/**
 * Hands the host the events it counts itself (its IReport): item clicks, manual refreshes and ad
 * results by identifier.
 */
public class NewsReporter {

    public interface IReport {
        void reportNewsItemClick();

        void reportRefreshNews();

        void reportResult(int identifier, String module);
    }

    private static IReport sApi;

    public static void setAPI(IReport api) {
        sApi = api;
    }

    public static void reportNewsItemClick() {
        IReport api = sApi;
        if (api != null) {
            api.reportNewsItemClick();
        }
    }

    public static void reportManualRefresh() {
        IReport api = sApi;
        if (api != null) {
            api.reportRefreshNews();
        }
    }

    public static void reportResult(int identifier, String module) {
        IReport api = sApi;
        if (api != null) {
            api.reportResult(identifier, module);
        }
    }
}
