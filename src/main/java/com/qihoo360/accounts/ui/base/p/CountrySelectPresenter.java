/*
 * Shows the grouped list of countries for phone entry and returns the chosen one to the caller.
 * onCreate defers loading to the first idle moment. It then parses the list cached by CountryPrefs
 * and requests a fresh one from CommonAccount.getSortStateList in the UI language. Each parsed
 * reply refills the sidebar keys in mSelection and the flat list in mCountries, then tells the
 * view to refresh. Picking a country that is not a group header finishes with RESULT_OK and puts
 * the Country under "data", which CompleteUserInfoPresenter reads.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.model.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.CountryList;
import unnamed.CountryPrefs;
import unnamed.CountrySelectView;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;
import unnamed.RpcCallback;
import unnamed.ToastManager;
import unnamed.TimeoutDialog;

public class CountrySelectPresenter extends BasePresenter<CountrySelectView> implements RpcCallback {

    private static final String TAG = "CountrySelectPresenter";

    /**
     * Passed by the caller's showView and matched in its onActivityResult.
     */
    public static final int REQUEST_CODE_COUNTRY_SELECT = 17;

    private List<String> mSelection;
    private List<Country> mCountries;
    private TimeoutDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mSelection = new ArrayList<>();
        mCountries = new ArrayList<>();

        // Returning false removes the handler after one run, so the cache load and the request
        // happen once per onCreate, after pending messages are handled.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                initDatas();
                updateStateListDatas();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSidebarSections(mSelection);
        mView.setAdapterCountries(mCountries);
        mView.setOnCountrySelectListener(new CountrySelectView.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Country country) {
                clickItem(country);
            }
        });
    }

    private void initDatas() {
        // A JSON error leaves the lists empty; updateStateListDatas then shows the loading dialog.
        try {
            String json = CountryPrefs.getSavedCountryInfo(mActivity);
            parseCountryInfo(json);
        } catch (JSONException e) {
        }
    }

    public void updateStateListDatas() {
        // The loading dialog appears only when nothing was cached; the request is sent either way
        // to refresh the list.
        if (mCountries == null || mCountries.size() <= 0) {
            mLoadingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                    8, (TimeoutDialog.TimeoutListener) null);
            mLoadingDialog.show();
        }
        QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), this);
        Map<String, String> p = new HashMap<>();
        p.put("language", ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.language));
        rpc.request("CommonAccount.getSortStateList", p, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
    }

    private void parseCountryInfo(String res) throws JSONException {
        // Example: groups "A" [Angola] and "B" [Brazil] give mCountries = [header A, Angola,
        // header B, Brazil] and mSelection = [B]; each group's key becomes a header Country before
        // its members.
        JSONArray countries = new JSONArray(res);
        List<CountryList> countryLists = new ArrayList<>();
        mSelection.clear();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject o = countries.getJSONObject(i);
            CountryList cl = new CountryList();
            cl.parse(o);
            mSelection.add(cl.getKey());
            countryLists.add(cl);
        }
        // The first group key is left out of the sidebar sections, but its group still goes into
        // mCountries.
        mSelection.remove(0);
        mCountries.clear();
        for (CountryList c : countryLists) {
            mCountries.add(new Country(c.getKey()));
            mCountries.addAll(c.getCountries());
        }
        mView.notifyCountryList();
        mView.notifySidebarSections();
    }

    private void clickItem(Country country) {
        // Group headers and null picks are ignored, as are clicks after the activity or view is
        // gone.
        if (country == null || country.isGroupHeader() || mActivity == null || mView == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", country);
        mActivity.backView(Activity.RESULT_OK, intent);
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo info) {
        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
        // The cache is written only after parsing succeeds, since an exception skips the save; the
        // next initDatas then starts from this reply.
        String res = info.getString();
        try {
            parseCountryInfo(res);
            CountryPrefs.saveCountryInfo(mActivity, res);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRpcError(int resId, int errno, String err, RpcResponseInfo info) {
        // On error the dialog closes and a toast shows; any list already loaded from the cache
        // stays on screen.
        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity, resId, errno, err));
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
        super.onDestroy();
    }
}
