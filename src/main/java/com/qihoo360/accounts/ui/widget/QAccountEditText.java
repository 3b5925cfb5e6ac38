package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIds2;
import unnamed.ViewThemer;

/**
 * The account field (layout qihoo_accounts_qaet_view: the input and its clear button): on the
 * sign-in page it drops down the accounts saved on this device and can start out filled with the
 * last one; on the register page it is a plain field.
 */
public class QAccountEditText extends FrameLayout {

    private final AutoCompleteTextView mInput;
    private boolean mLoginMode;
    private final List<String> mSavedNames = new ArrayList<String>();

    public QAccountEditText(Context context) {
        this(context, null);
    }

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceIds2.LayoutIds.qihoo_accounts_qaet_view, this, true);
        mInput = (AutoCompleteTextView) findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input);
    }

    public Editable getText() {
        return mInput.getText();
    }

    public void setDropDownWidth(int width) {
        mInput.setDropDownWidth(width);
    }

    public void setDropDownHeight(int height) {
        mInput.setDropDownHeight(height);
    }

    public void setHintText(int resId) {
        mInput.setHint(ViewThemer.getResourceString(getContext(), resId));
    }

    /** true on the sign-in page: the saved accounts are offered. */
    public void setLoginStatBoolean(boolean login) {
        mLoginMode = login;
        mInput.setThreshold(1);
    }

    public void updateSavedAccounts(QihooAccount[] accounts) {
        mSavedNames.clear();
        if (accounts != null) {
            for (QihooAccount account : accounts) {
                mSavedNames.add(account.getAccountName());
            }
        }
        if (mLoginMode) {
            mInput.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, mSavedNames));
        }
    }

    /** Fills in the last saved account while the field is still empty. */
    public void showLastLoggedAccount(boolean show) {
        if (show && mLoginMode && !mSavedNames.isEmpty() && mInput.getText().length() == 0) {
            mInput.setText(mSavedNames.get(mSavedNames.size() - 1));
            mInput.setSelection(mInput.getText().length());
        }
    }

    public void onLoginSuccess() {
        mInput.dismissDropDown();
    }
}
