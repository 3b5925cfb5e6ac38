package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts other apps share through SSO, in a dialog: tapping one tells the listener to sign
 * in with it; "other account" closes the dialog and leaves the sign-in page.
 */
public class AccountListDialog {

    public interface OnAccountClickListener {
        void onClick(QihooAccount account);
    }

    private final Activity activity;
    private final List<QihooAccount> accounts = new ArrayList<QihooAccount>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(AppResources2.Layout2.account_list_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(AppResources2.Id.qihoo_accounts_sso_login_name);
            name.setText(accounts.get(position).getDisplayName());
            return convertView;
        }
    };
    private OnAccountClickListener listener;
    private Dialog dialog;

    public AccountListDialog(Activity activity) {
        this.activity = activity;
    }

    public Dialog createDialog(Activity owner) {
        dialog = new Dialog(owner);
        View root = LayoutInflater.from(owner).inflate(AppResources2.Layout2.account_list_dialog, null);
        ListView list = (ListView) root.findViewById(AppResources2.Id.qihoo_accounts_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(accounts.get(position));
                }
            }
        });
        root.findViewById(AppResources2.Id.qihoo_accounts_other_accounts_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        if (!owner.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public void setAccounts(List<QihooAccount> list) {
        accounts.clear();
        accounts.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnAccountClickListener(OnAccountClickListener listener) {
        this.listener = listener;
    }

    /** Drops the account; the dialog closes when none is left. */
    public void removeAccount(QihooAccount account) {
        accounts.remove(account);
        adapter.notifyDataSetChanged();
        if (accounts.isEmpty() && dialog != null) {
            dialog.dismiss();
        }
    }
}
