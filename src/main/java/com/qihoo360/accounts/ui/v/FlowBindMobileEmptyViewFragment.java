package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;

import unnamed.BasePage;
import unnamed.PageRegistration;

/**
 * The first page of the bind-phone flow: it shows nothing of its own while FlowBindMobilePresenter
 * asks the server which ways the account can prove itself, then moves on to the page for them.
 */
@PageRegistration(pageClasses = FlowBindMobilePresenter.class)
public class FlowBindMobileEmptyViewFragment extends BasePage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return new View(inflater.getContext());
    }
}
