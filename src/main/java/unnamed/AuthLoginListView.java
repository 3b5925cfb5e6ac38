/*
 * Builds one tappable row per login platform inside the auth login container and forwards taps to
 * a single listener. Rows come from the registry's list for a platform string, and each row is
 * bound through the item factory. The platform saved as last used gets a visible marker.
 * Authorization-style platforms are hidden unless the session manager already holds an account for
 * them.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import java.util.ArrayList;

public class AuthLoginListView {

    /**
     * Read once in the constructor, so a later save does not change the markers until a new
     * instance is created.
     */
    private final String lastLoginPlatform;
    private BasePage viewFragment;
    private LinearLayout itemContainer;
    private LayoutInflater inflater;
    private AuthClickRegistrar.AuthClickListener loginListener = null;

    public AuthLoginListView(BasePage viewFragment, View rootView) {

        lastLoginPlatform = new LastLoginPlatformSaver(viewFragment.getAppViewActivity()).getData();

        this.viewFragment = viewFragment;
        itemContainer = (LinearLayout) rootView.findViewById(R.id.auth_login_input_layout);
        inflater = LayoutInflater.from(viewFragment.getAppViewActivity());
    }

    public void loadItems(String platforms) {

        // Clearing first makes repeated calls replace the rows rather than append to them. A null
        // list leaves the container empty.
        itemContainer.removeAllViews();
        ArrayList<String> platformList = LoginLayoutRegistry.getInstance().getLayouts(platforms);

        if (platformList == null) {
            return;
        }

        for (String platform : platformList) {
            View child = inflater.inflate(R.layout.auth_login_input_item, itemContainer, false);
            itemContainer.addView(child);
            // An unknown platform leaves its inflated row in the container unbound and hidden.
            bindItem(child, platform);
        }
    }

    private boolean isLastLogin(String platform) {
        return platform.equals(lastLoginPlatform);
    }

    public void setLoginListener(AuthClickRegistrar.AuthClickListener listener) {
        this.loginListener = listener;
    }

    private void bindItem(View itemView, final String platform) {

        final PlatformItem item = PlatformItemFactory.getInstance().createItem(platform);

        Log.d("LZC", "item:" + platform);

        if (item == null) {
            Log.d("LZC", "null item:" + platform);
            itemView.setVisibility(View.GONE);
            return;
        }

        if(item.getProcessor().isAuthLogin()){
            // A row whose processor reports auth login shows only when an account for that
            // platform is already stored. Otherwise the row is removed from layout.
            if (AccountSessionManager.get(itemContainer.getContext().getApplicationContext()).getPlatformAccount(item.getPlatformName()) == null) {
                Log.d("LZC", "gone item:" + platform);
                itemView.setVisibility(View.GONE);
                return;
            }else{
                itemView.setVisibility(View.VISIBLE);
            }
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.auth_login_icon);
        imageView.setBackgroundDrawable(ViewThemer.getDrawableById(viewFragment.getAppViewActivity(), item.getIconRes()));

        TextView textView = (TextView) itemView.findViewById(R.id.auth_login_text);
        textView.setText(ViewThemer.getResourceString(viewFragment.getAppViewActivity(), item.getShowNameRes()));

        // This compares the item's own platform name, not the key passed in, with the saved
        // last-used platform. Non-matching rows use INVISIBLE, so the marker's space is kept.
        if (isLastLogin(item.getPlatformName())) {
            itemView.findViewById(R.id.qihoo_accounts_auth_last_login).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.qihoo_accounts_auth_last_login).setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the row is tapped, so one set after loadItems still
                // receives taps.
                if (loginListener != null) {
                    loginListener.call(item.getPlatformName(), item.getProcessor());
                }
            }
        });
    }
}
