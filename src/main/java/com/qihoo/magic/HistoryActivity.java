/*
 * Lists the signed-in user's purchase history and requires a login first. onCreate either starts
 * login, whose answer arrives in onActivityResult, or calls loadHistory directly; a successful
 * login result also ends in loadHistory. loadHistory shows a blocking dialog, fetches orders
 * through PayApi on a new thread and posts one outcome back through the handler: an error tip, a
 * new login for error code -202, a no-purchases tip, or a HistoryListAdapter that renders each
 * order's time, count and total. progressDialog, tipText and historyList are shared by these steps
 * and changed only from posted runnables or lifecycle callbacks.
 */
package com.qihoo.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.helper.Log;
import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magicmutiple.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import unnamed.AccountManager2;
import unnamed.PayApi;
import unnamed.LoadingToastDialog;

public class HistoryActivity extends DockerActivity implements View.OnClickListener {
    private static final String TAG = HistoryActivity.class.getSimpleName();

    /**
     * Created while the activity is constructed on the main thread, so the Handler is bound to the
     * main looper and every runnable the worker thread posts runs there, where views may be
     * changed.
     */
    private Handler handler = new Handler();



    private ListView historyList;
    private TextView tipText;
    private LoadingToastDialog progressDialog;
    /**
     * Formats totals with exactly two decimals and at least one integer digit, e.g. 0.5 becomes
     * "0.50" and 12 becomes "12.00"; onCreate sets HALF_UP rounding before any row is drawn.
     */
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        amountFormat.setRoundingMode(RoundingMode.HALF_UP);

        setContentView(R.layout.activity_history);
        initViews();
        // When not logged in, nothing is fetched until onActivityResult sees a successful login.
        if (!AccountManager2.isLoggedIn(HistoryActivity.this)) {

            AccountManager2.startLogin(HistoryActivity.this, CenterActivity.ACTIVITY_REQUEST_LOGIN);
        } else {
            loadHistory();
        }
    }

    private void loadHistory() {
        // A dialog left from an earlier call is dismissed first, so repeated loads, such as one
        // after a login, do not stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new LoadingToastDialog(HistoryActivity.this, R.string.dopen_set_center_query);
        // Not cancelable, so only the posted outcome runnables close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {

                // The request runs on this worker thread, and its result reaches the views only
                // through handler.post.
                final PayApi.OrderHistory orderHistory = PayApi.requestOrderList(HistoryActivity.this, 0L, 0L);
                if (orderHistory != null) {
                    if (orderHistory.hasError()) {

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // Error code -202 leads back to the login screen instead of an
                                // error tip; any other error shows the query-failure tip.
                                if (-202 == orderHistory.errorCode) {
                                    AccountManager2.startLogin(HistoryActivity.this, CenterActivity.ACTIVITY_REQUEST_LOGIN);
                                } else {
                                    tipText.setVisibility(View.VISIBLE);
                                    tipText.setText(R.string.dopen_set_center_qeury_err);
                                }

                            }
                        });
                    } else {

                        final List<PayApi.OrderItem> list = orderHistory.getItems();
                        // An empty list shows the no-purchases tip instead of an empty ListView.
                        if (list.size() == 0) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    tipText.setVisibility(View.VISIBLE);
                                    tipText.setText(R.string.dopen_set_center_nopay);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    tipText.setVisibility(View.GONE);
                                    // The adapter keeps the list it is given and reads it on every
                                    // getView.
                                    HistoryListAdapter adapter = new HistoryListAdapter(list, HistoryActivity.this);

                                    historyList.setAdapter(adapter);
                                }
                            });
                        }
                    }
                } else {
                    // A null result is handled like a non-login error and shows the query-failure
                    // tip.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText(R.string.dopen_set_center_qeury_err);
                        }
                    });
                }
            }
        }).start();
    }

    private void initViews() {
        tipText = ((TextView) findViewById(R.id.tvTip));
        historyList = ((ListView) findViewById(R.id.listView));

        findViewById(R.id.set_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode " + requestCode + " data " + data);
        if (requestCode == CenterActivity.ACTIVITY_REQUEST_LOGIN) {
            // A missing data Intent counts as a failed login; only the boolean extra "login" set
            // to true starts loading.
            Boolean result = false;
            if (data != null) {
                result = data.getBooleanExtra("login", false);
            }

            if (result) {
                tipText.setVisibility(View.GONE);
                loadHistory();
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.dopen_set_center_loginfail);
            }
        }
    }

    /**
     * Holds the three row TextViews in the row's tag, so getView looks them up only once per
     * inflated row.
     */
    static class ViewHolder {
        TextView timeText;
        TextView countText;
        TextView priceText;

        private ViewHolder() {
        }
    }

    /**
     * Declared as an inner class rather than a static one so getView can use the activity's
     * amountFormat.
     */
    class HistoryListAdapter extends BaseAdapter {
        private List<PayApi.OrderItem> items;
        private Context context;

        public HistoryListAdapter(List<PayApi.OrderItem> orderList, Context context) {
            super();
            this.items = orderList;
            this.context = context;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int i) {

            return items.get(i);
        }

        @Override
        public long getItemId(int i) {

            // The id is simply the row position.
            return i;
        }

        @Override
        public View getView(int i, View view1, ViewGroup viewGroup) {
            // A new row is inflated and its holder built only when no view is passed for reuse;
            // otherwise the holder stored in the tag is fetched.
            ViewHolder holder = null;
            if (view1 == null) {
                view1 = View.inflate(context, R.layout.activity_history_item, null);
                holder = new ViewHolder();
                holder.countText = ((TextView) view1.findViewById(R.id.tvCount));
                holder.timeText = ((TextView) view1.findViewById(R.id.tvTime));
                holder.priceText = ((TextView) view1.findViewById(R.id.tvPrice));
                view1.setTag(holder);
            } else {
                holder = (ViewHolder) view1.getTag();
            }

            holder.timeText.setText(items.get(i).createTime);
            int count = items.get(i).count;
            // The total is discount × count × unitPrice, e.g. count 2, unit price 6.0 and discount
            // 0.5 give 6.0, shown as "6.00"; the count is shown unformatted.
            double discount = items.get(i).discount;
            double price = items.get(i).unitPrice;
            holder.countText.setText(context.getString(R.string.pay_history_itme_count, "" + count));
            holder.priceText.setText(context.getString(R.string.pay_total_submit_money, amountFormat.format(discount * count * price)));
            return view1;
        }
    }

}
