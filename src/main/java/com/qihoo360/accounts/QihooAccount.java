package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A signed-in account: the name it was signed in with, its qid and the Q/T cookies that stand for
 * its login, plus the profile values TokenInfo.toQihooAccount puts in the extra bundle.
 */
public class QihooAccount implements Parcelable {

    public String accountName;
    public String qid;
    public String qCookie;
    public String tCookie;
    /** True when the account belongs to the app that lists it. */
    public boolean isInPackage;
    public Bundle mExtra;

    public QihooAccount(String accountName, String qid, String qCookie, String tCookie, boolean isInPackage, Bundle extra) {
        this.accountName = accountName;
        this.qid = qid;
        this.qCookie = qCookie;
        this.tCookie = tCookie;
        this.isInPackage = isInPackage;
        this.mExtra = extra != null ? extra : new Bundle();
    }

    public QihooAccount(QihooAccount other) {
        this(other.accountName, other.qid, other.qCookie, other.tCookie, other.isInPackage, new Bundle(other.mExtra));
    }

    public QihooAccount(JSONObject json) {
        this(json.optString("account"), json.optString("qid"), json.optString("q"), json.optString("t"),
                json.optBoolean("in_package"), new Bundle());
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mExtra.putString(key, extra.optString(key));
            }
        }
    }

    protected QihooAccount(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readBundle(QihooAccount.class.getClassLoader()));
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("account", accountName);
            json.put("qid", qid);
            json.put("q", qCookie);
            json.put("t", tCookie);
            json.put("in_package", isInPackage);
            JSONObject extra = new JSONObject();
            for (String key : mExtra.keySet()) {
                extra.put(key, mExtra.getString(key));
            }
            json.put("extra", extra);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A usable login has a qid and both cookies. */
    public boolean isValid() {
        return !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(qCookie) && !TextUtils.isEmpty(tCookie);
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        String platform = mExtra.getString("key_plantform");
        return TextUtils.isEmpty(platform) ? "default_360" : platform;
    }

    public String getNickname() {
        return mExtra.getString("key_nickname");
    }

    public String getUsername() {
        return mExtra.getString("key_username");
    }

    public String getLoginEmail() {
        return mExtra.getString("key_loginemail");
    }

    public String getSecureMobile() {
        return mExtra.getString("key_secmobile");
    }

    public String getAvatarUrl() {
        return mExtra.getString("key_avatorurl");
    }

    /** Nickname, then user name, then login email, then phone, then the name signed in with. */
    public String getDisplayName() {
        String[] names = {getNickname(), getUsername(), getLoginEmail(), getSecureMobile()};
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return accountName;
    }

    /** 1: signed in with the phone, 2: with the email, 3: with the user name. */
    public int getLoginType() {
        if (accountName != null && accountName.equals(getSecureMobile())) {
            return 1;
        }
        if (accountName != null && accountName.equals(getLoginEmail())) {
            return 2;
        }
        return 3;
    }

    /** True when other holds values this account lacks or differs in. */
    public boolean needsUpdate(QihooAccount other) {
        return other != null && !String.valueOf(toJson()).equals(String.valueOf(other.toJson()));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QihooAccount)) {
            return false;
        }
        QihooAccount other = (QihooAccount) o;
        return TextUtils.equals(qid, other.qid) && TextUtils.equals(accountName, other.accountName);
    }

    @Override
    public int hashCode() {
        return (qid + "|" + accountName).hashCode();
    }

    @Override
    public String toString() {
        return "QihooAccount{name=" + accountName + ", qid=" + qid + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(qid);
        dest.writeString(qCookie);
        dest.writeString(tCookie);
        dest.writeInt(isInPackage ? 1 : 0);
        dest.writeBundle(mExtra);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        @Override
        public QihooAccount createFromParcel(Parcel in) {
            return new QihooAccount(in);
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
