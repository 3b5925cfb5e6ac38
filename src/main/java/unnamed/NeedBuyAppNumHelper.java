package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

/**
 * The home screen's tip that some clones go beyond the paid count. The ViewStub is inflated on the
 * first show; a tap on the tip hides it.
 */
public class NeedBuyAppNumHelper {

    private final ViewStub viewStub;
    private final Context context;
    private TextView tipView;

    public NeedBuyAppNumHelper(ViewStub viewStub, Context context) {
        this.viewStub = viewStub;
        this.context = context;
    }

    public void show(int needBuyCount) {
        if (tipView == null) {
            tipView = (TextView) viewStub.inflate().findViewById(R.id.tv_need_buy_app_num);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
        }
        tipView.setText(context.getString(R.string.need_buy_app_num_tip, needBuyCount));
        tipView.setVisibility(View.VISIBLE);
    }
}
