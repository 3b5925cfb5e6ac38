/*
 * Captures the state of a BroadcastReceiver.PendingResult in plain fields so that it can cross a
 * Binder as a Parcelable, and rebuilds or refills a PendingResult from such a snapshot.
 * BroadcastReceiverRef offers three accessor sets for the platform class: plain, with a sending
 * user, and with a sending user plus flags; each has a ctor that the code treats as present when
 * non-null. The constructor and buildPendingResult check for flags first, then user, then plain.
 * SetPendingResult checks plain first, then user, then flags. Fields that the chosen shape lacks
 * stay at zero.
 */
package com.dralerio.droidplugin.client;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import lanrovex.BroadcastReceiverRef;

public class PendingResultInfo implements Parcelable {

    public PendingResultInfo() {
    }

    /**
     * Reads the fields through the accessor set of the first shape found. For example, when only
     * the user shape exists, mSendingUser is read and mFlags stays 0.
     */
    public PendingResultInfo(BroadcastReceiver.PendingResult result) {
        if (BroadcastReceiverRef.PendingResultWithFlagsRef.ctor != null) {
            readFromWithFlags(result);
        } else if (BroadcastReceiverRef.PendingResultWithUserRef.ctor != null) {
            readFromWithUser(result);
        } else {
            readFrom(result);
        }
    }

    /**
     * Writes a snapshot back into an existing PendingResult in place and returns that same object.
     * If none of the three ctors is present, nothing is written and result comes back unchanged.
     */
    public static BroadcastReceiver.PendingResult SetPendingResult(BroadcastReceiver.PendingResult result, PendingResultInfo info) {

        if (BroadcastReceiverRef.PendingResultRef.ctor != null) {
            BroadcastReceiverRef.PendingResultRef.mType.set(result, info.mType);
            BroadcastReceiverRef.PendingResultRef.mOrderedHint.set(result, info.mOrderedHint);
            BroadcastReceiverRef.PendingResultRef.mInitialStickyHint.set(result, info.mInitialStickyHint);
            BroadcastReceiverRef.PendingResultRef.mToken.set(result, info.mToken);
            BroadcastReceiverRef.PendingResultRef.mResultCode.set(result, info.mResultCode);
            BroadcastReceiverRef.PendingResultRef.mResultData.set(result, info.mResultData);
            BroadcastReceiverRef.PendingResultRef.mResultExtras.set(result, info.mResultExtras);
            BroadcastReceiverRef.PendingResultRef.mAbortBroadcast.set(result, info.mAbortBroadcast);
            // mFinished is not copied from info: the refilled result is marked unfinished whatever
            // the snapshot held.
            BroadcastReceiverRef.PendingResultRef.mFinished.set(result, false);
        } else if (BroadcastReceiverRef.PendingResultWithUserRef.ctor != null) {
            BroadcastReceiverRef.PendingResultWithUserRef.mType.set(result, info.mType);
            BroadcastReceiverRef.PendingResultWithUserRef.mOrderedHint.set(result, info.mOrderedHint);
            BroadcastReceiverRef.PendingResultWithUserRef.mInitialStickyHint.set(result, info.mInitialStickyHint);
            BroadcastReceiverRef.PendingResultWithUserRef.mToken.set(result, info.mToken);
            BroadcastReceiverRef.PendingResultWithUserRef.mResultCode.set(result, info.mResultCode);
            BroadcastReceiverRef.PendingResultWithUserRef.mResultData.set(result, info.mResultData);
            BroadcastReceiverRef.PendingResultWithUserRef.mResultExtras.set(result, info.mResultExtras);
            BroadcastReceiverRef.PendingResultWithUserRef.mAbortBroadcast.set(result, info.mAbortBroadcast);
            BroadcastReceiverRef.PendingResultWithUserRef.mFinished.set(result, false);
            // The user shape also restores the sending user id.
            BroadcastReceiverRef.PendingResultWithUserRef.mSendingUser.set(result, info.mSendingUser);
        } else if (BroadcastReceiverRef.PendingResultWithFlagsRef.ctor != null) {
            BroadcastReceiverRef.PendingResultWithFlagsRef.mType.set(result, info.mType);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mOrderedHint.set(result, info.mOrderedHint);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mInitialStickyHint.set(result, info.mInitialStickyHint);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mToken.set(result, info.mToken);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mResultCode.set(result, info.mResultCode);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mResultData.set(result, info.mResultData);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mResultExtras.set(result, info.mResultExtras);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mAbortBroadcast.set(result, info.mAbortBroadcast);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mFinished.set(result, false);
            BroadcastReceiverRef.PendingResultWithFlagsRef.mSendingUser.set(result, info.mSendingUser);
            // Only the flags shape restores mFlags.
            BroadcastReceiverRef.PendingResultWithFlagsRef.mFlags.set(result, info.mFlags);
        }
        return result;
    }

    /**
     * Creates a new PendingResult, choosing the shape in the same order as the constructor.
     * mAbortBroadcast and mFinished are not constructor arguments, so the built result does not
     * take them from this snapshot.
     */
    public BroadcastReceiver.PendingResult buildPendingResult() {
        if (BroadcastReceiverRef.PendingResultWithFlagsRef.ctor != null) {
            return createResultWithFlags();
        } else if (BroadcastReceiverRef.PendingResultWithUserRef.ctor != null) {
            return createResultWithUser();
        } else {
            return createResult();
        }
    }

    private BroadcastReceiver.PendingResult createResultWithUser() {
        // Arguments go in the order the user-shape constructor takes them: result code, data,
        // extras, type, ordered hint, sticky hint, token, then sending user.
        return BroadcastReceiverRef.PendingResultWithUserRef.ctor.newInstance(
                mResultCode,
                mResultData,
                mResultExtras,
                mType,
                mOrderedHint,
                mInitialStickyHint,
                mToken,
                mSendingUser);
    }

    private BroadcastReceiver.PendingResult createResult() {
        // Same order without the sending user.
        return BroadcastReceiverRef.PendingResultRef.ctor.newInstance(
                mResultCode,
                mResultData,
                mResultExtras,
                mType,
                mOrderedHint,
                mInitialStickyHint,
                mToken
        );
    }

    private BroadcastReceiver.PendingResult createResultWithFlags() {
        // Same order as the user shape, with flags appended after the sending user.
        return BroadcastReceiverRef.PendingResultWithFlagsRef.ctor.newInstance(
                mResultCode,
                mResultData,
                mResultExtras,
                mType,
                mOrderedHint,
                mInitialStickyHint,
                mToken,
                mSendingUser,
                mFlags);
    }

    /**
     * The plain shape has no sending user or flags, so mSendingUser and mFlags keep their current
     * values (0 on a fresh object).
     */
    private void readFrom(BroadcastReceiver.PendingResult result) {
        mType = BroadcastReceiverRef.PendingResultRef.mType.get(result);
        mOrderedHint = BroadcastReceiverRef.PendingResultRef.mOrderedHint.get(result);
        mInitialStickyHint = BroadcastReceiverRef.PendingResultRef.mInitialStickyHint.get(result);
        mToken = BroadcastReceiverRef.PendingResultRef.mToken.get(result);
        mResultCode = BroadcastReceiverRef.PendingResultRef.mResultCode.get(result);
        mResultData = BroadcastReceiverRef.PendingResultRef.mResultData.get(result);
        mResultExtras = BroadcastReceiverRef.PendingResultRef.mResultExtras.get(result);
        mAbortBroadcast = BroadcastReceiverRef.PendingResultRef.mAbortBroadcast.get(result);
        mFinished = BroadcastReceiverRef.PendingResultRef.mFinished.get(result);

    }

    /**
     * mFlags is not read in this shape and keeps its current value.
     */
    private void readFromWithUser(BroadcastReceiver.PendingResult result) {
        mType = BroadcastReceiverRef.PendingResultWithUserRef.mType.get(result);
        mOrderedHint = BroadcastReceiverRef.PendingResultWithUserRef.mOrderedHint.get(result);
        mInitialStickyHint = BroadcastReceiverRef.PendingResultWithUserRef.mInitialStickyHint.get(result);
        mToken = BroadcastReceiverRef.PendingResultWithUserRef.mToken.get(result);
        mSendingUser = BroadcastReceiverRef.PendingResultWithUserRef.mSendingUser.get(result);
        mResultCode = BroadcastReceiverRef.PendingResultWithUserRef.mResultCode.get(result);
        mResultData = BroadcastReceiverRef.PendingResultWithUserRef.mResultData.get(result);
        mResultExtras = BroadcastReceiverRef.PendingResultWithUserRef.mResultExtras.get(result);
        mAbortBroadcast = BroadcastReceiverRef.PendingResultWithUserRef.mAbortBroadcast.get(result);
        mFinished = BroadcastReceiverRef.PendingResultWithUserRef.mFinished.get(result);

    }

    private void readFromWithFlags(BroadcastReceiver.PendingResult result) {
        mType = BroadcastReceiverRef.PendingResultWithFlagsRef.mType.get(result);
        mOrderedHint = BroadcastReceiverRef.PendingResultWithFlagsRef.mOrderedHint.get(result);
        mInitialStickyHint = BroadcastReceiverRef.PendingResultWithFlagsRef.mInitialStickyHint.get(result);
        mToken = BroadcastReceiverRef.PendingResultWithFlagsRef.mToken.get(result);
        mSendingUser = BroadcastReceiverRef.PendingResultWithFlagsRef.mSendingUser.get(result);
        mFlags = BroadcastReceiverRef.PendingResultWithFlagsRef.mFlags.get(result);
        mResultCode = BroadcastReceiverRef.PendingResultWithFlagsRef.mResultCode.get(result);
        mResultData = BroadcastReceiverRef.PendingResultWithFlagsRef.mResultData.get(result);
        mResultExtras = BroadcastReceiverRef.PendingResultWithFlagsRef.mResultExtras.get(result);
        mAbortBroadcast = BroadcastReceiverRef.PendingResultWithFlagsRef.mAbortBroadcast.get(result);
        mFinished = BroadcastReceiverRef.PendingResultWithFlagsRef.mFinished.get(result);

    }

    /**
     * Delivery type copied verbatim from the PendingResult; this class never interprets it.
     */
    public int mType;

    public boolean mOrderedHint;

    public boolean mInitialStickyHint;

    /**
     * Binder token of the broadcast, parcelled as a strong binder so that the other process
     * receives a usable reference to it.
     */
    public IBinder mToken;

    /**
     * Filled only by the user and flags shapes; otherwise 0.
     */
    public int mSendingUser;

    /**
     * Filled only by the flags shape; otherwise 0.
     */
    public int mFlags;

    public int mResultCode;

    public String mResultData;

    public Bundle mResultExtras;

    public boolean mAbortBroadcast;

    /**
     * Captured and parcelled, but SetPendingResult always writes false and buildPendingResult does
     * not pass it.
     */
    public boolean mFinished;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor. Booleans go as single
        // bytes, the token as a strong binder and the extras as a Bundle.
        dest.writeInt(this.mType);
        dest.writeByte(this.mOrderedHint ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mInitialStickyHint ? (byte) 1 : (byte) 0);
        dest.writeStrongBinder(this.mToken);
        dest.writeInt(this.mSendingUser);
        dest.writeInt(this.mFlags);
        dest.writeInt(this.mResultCode);
        dest.writeString(this.mResultData);
        dest.writeBundle(this.mResultExtras);
        dest.writeByte(this.mAbortBroadcast ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mFinished ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read fields in exactly the order writeToParcel wrote them; a byte read of 0 gives
     * false, any other value true.
     */
    protected PendingResultInfo(Parcel in) {
        this.mType = in.readInt();
        this.mOrderedHint = in.readByte() != 0;
        this.mInitialStickyHint = in.readByte() != 0;
        this.mToken = in.readStrongBinder();
        this.mSendingUser = in.readInt();
        this.mFlags = in.readInt();
        this.mResultCode = in.readInt();
        this.mResultData = in.readString();
        // Extras are read with this class's loader, which the Bundle uses when its contents are
        // later unparcelled.
        this.mResultExtras = in.readBundle(getClass().getClassLoader());
        this.mAbortBroadcast = in.readByte() != 0;
        this.mFinished = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PendingResultInfo> CREATOR = new Parcelable.Creator<PendingResultInfo>() {
        @Override
        public PendingResultInfo createFromParcel(Parcel source) {
            return new PendingResultInfo(source);
        }

        @Override
        public PendingResultInfo[] newArray(int size) {
            return new PendingResultInfo[size];
        }
    };

    @Override
    public String toString() {
        // Text form for logs, listing every field, the token included.
        final StringBuilder sb = new StringBuilder("PendingResultInfo{");
        sb.append("mType=").append(mType);
        sb.append(", mOrderedHint=").append(mOrderedHint);
        sb.append(", mInitialStickyHint=").append(mInitialStickyHint);
        sb.append(", mToken=").append(mToken);
        sb.append(", mSendingUser=").append(mSendingUser);
        sb.append(", mFlags=").append(mFlags);
        sb.append(", mResultCode=").append(mResultCode);
        sb.append(", mResultData='").append(mResultData).append('\'');
        sb.append(", mResultExtras=").append(mResultExtras);
        sb.append(", mAbortBroadcast=").append(mAbortBroadcast);
        sb.append(", mFinished=").append(mFinished);
        sb.append('}');
        return sb.toString();
    }
}
