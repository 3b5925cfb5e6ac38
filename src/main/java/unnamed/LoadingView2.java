/*
 * Custom loading view contract: the host inflates it with onCreateDoingView, animates the text of
 * getDoingTextView, and sizes it from getLoadingViewWidth.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public interface LoadingView2 {
    /**
     * 取得正在加载View的文字显示TextView，在其中显示动画如“正在登陆.”->“正在登陆..”->“正在登陆...”
     * @return 增加进度条显示的TextView
     */
    TextView getDoingTextView();

    /**  开始（包换开始动画）加载用户自定的loadingview,
     * @return loadingview
     */
    View onCreateDoingView(LayoutInflater inflater);

    /**取得loadingview宽度
     * @param context */
    public int getLoadingViewWidth(Context context);
}
