package lanrovex;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.IBinder;

/**
 * @see android.content.BroadcastReceiver
 */
public class BroadcastReceiverRef {

    public static Class Class = RefClass.init(BroadcastReceiverRef.class, BroadcastReceiver.class);

    @MethodParams(BroadcastReceiver.PendingResult.class)
    public static RefMethod setPendingResult;
    @MethodParams({})
    public static RefMethod<BroadcastReceiver.PendingResult> getPendingResult;

    /**
     * PendingResult(resultCode, resultData, resultExtras, type, ordered, sticky, token), before API 17.
     */
    public static class PendingResultRef {
        public static Class Class = RefClass.init(PendingResultRef.class, "android.content.BroadcastReceiver$PendingResult");

        @MethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class, IBinder.class})
        public static RefConstructor<BroadcastReceiver.PendingResult> ctor;
        public static RefInt mType;
        public static RefBoolean mOrderedHint;
        public static RefBoolean mInitialStickyHint;
        public static RefObject<IBinder> mToken;
        public static RefInt mResultCode;
        public static RefObject<String> mResultData;
        public static RefObject<Bundle> mResultExtras;
        public static RefBoolean mAbortBroadcast;
        public static RefBoolean mFinished;
    }

    /**
     * PendingResult(..., token, sendingUser), API 17-23.
     */
    public static class PendingResultWithUserRef {
        public static Class Class = RefClass.init(PendingResultWithUserRef.class, "android.content.BroadcastReceiver$PendingResult");

        @MethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class, IBinder.class, int.class})
        public static RefConstructor<BroadcastReceiver.PendingResult> ctor;
        public static RefInt mType;
        public static RefBoolean mOrderedHint;
        public static RefBoolean mInitialStickyHint;
        public static RefObject<IBinder> mToken;
        public static RefInt mResultCode;
        public static RefObject<String> mResultData;
        public static RefObject<Bundle> mResultExtras;
        public static RefBoolean mAbortBroadcast;
        public static RefBoolean mFinished;
        public static RefInt mSendingUser;
    }

    /**
     * PendingResult(..., token, sendingUser, flags), API 24+.
     */
    public static class PendingResultWithFlagsRef {
        public static Class Class = RefClass.init(PendingResultWithFlagsRef.class, "android.content.BroadcastReceiver$PendingResult");

        @MethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class, IBinder.class, int.class, int.class})
        public static RefConstructor<BroadcastReceiver.PendingResult> ctor;
        public static RefInt mType;
        public static RefBoolean mOrderedHint;
        public static RefBoolean mInitialStickyHint;
        public static RefObject<IBinder> mToken;
        public static RefInt mResultCode;
        public static RefObject<String> mResultData;
        public static RefObject<Bundle> mResultExtras;
        public static RefBoolean mAbortBroadcast;
        public static RefBoolean mFinished;
        public static RefInt mSendingUser;
        public static RefInt mFlags;
    }
}
