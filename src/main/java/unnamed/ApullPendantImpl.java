/*
 * Fetches a promotion template for a scene, stores it, and later builds a clickable image view
 * from the stored copy. requestPendant keeps the first returned template only if it is a
 * TemplateApullActivity within its time and frequency limits. It then saves the template as JSON
 * under the scene id, caches it, downloads its materials and calls onPendantReady.
 * createPendantView reads that JSON back for the same scene and subscene, so it returns null until
 * a request has stored something. It counts one use, loads the downloaded image, and wires a click
 * that hides the view, uses up the frequency, runs the jump command and reports.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.charge.plugin.utils.ReportUtil;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.pref.SplashStatus;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.List;

public class ApullPendantImpl implements PendantCallback {

    private static final String TAG = ApullPendantImpl.class.getSimpleName();

    @Override
    public void requestPendant(final Context context, final int scene, final int subscene, final PendantCallback.Listener callback) {
        RequestExport.requestApull(context, scene, subscene, 0, null, null, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<TemplateBase> templateList, int code) {
                // Only the first template is examined and the response code is ignored. A null or
                // empty list leaves the listener uncalled.
                if (templateList != null && templateList.size() > 0) {
                    TemplateBase base = templateList.get(0);
                    // Other template types are dropped without any callback.
                    if (base != null && base instanceof TemplateApullActivity) {
                        // 验证一下是不是在时间内以及frequency内部
                        if (SplashUtil.isTimeValid(base) && SplashUtil.isFrequencyValid(base)) {
                            Logger4.logDebug(TAG, "x-x pendant is ok");
                            // 1. 缓存下来
                            SplashStatus.setLastSceneSplashTemplate(context, SceneKeyUtil.getSceneId(scene, subscene), base.toJsonString());
                            // 2. 缓存下来
                            TemplateCacheUtil.save(base);
                            // 3. 下载一下图片
                            SplashUtil.downloadMaterials(context, base);
                            // 4. 回调一下
                            if (callback != null) {
                                // The listener only ever hears about success. Out-of-date or
                                // wrong-type responses produce no callback, so callers cannot wait
                                // for a failure signal.
                                callback.onPendantReady();
                            }
                        } else {
                            Logger4.logDebug(TAG, "x-x pendant is out of date");
                        }
                    }
                }
            }
        });
    }

    @Override
    public View createPendantView(final Context context, int scene, int subscene) {

        View view = null;
        // The key comes from SceneKeyUtil.getSceneId(scene, subscene), the same key requestPendant
        // writes, so both methods need the same pair. The application context is used here rather
        // than the context argument.
        String last = SplashStatus.getLastSceneSplashTemplate(DockerApplication.getAppContext(), SceneKeyUtil.getSceneId(scene, subscene));
        if (TextUtils.isEmpty(last)) {
            return view;
        }
        final TemplateBase template = TemplateBase.createFromJsonString(last);
        if (template == null) {
            return view;
        }
        if (!(template instanceof TemplateApullActivity)) {
            return view;
        }
        // frequency + 1
        SplashUtil.addFrequency(template);
        final TemplateApullActivity apullActivity = (TemplateApullActivity) template;
        if (apullActivity.activity_list == null || apullActivity.activity_list.size() < 1) {
            return view;
        }
        final ApullActivityItem activityItem = apullActivity.activity_list.get(0);
        // Only material_type 1 with at least one material is shown. Only the first material's url
        // and jumpData are ever used.
        if (activityItem.material_type != 1 || activityItem.material_object == null || activityItem.material_object.size() < 1) {
            return view;
        }
        String imgUrl = activityItem.material_object.get(0).url;
        ImageView clickTarget = new ImageView(context);
        view = clickTarget;
        // loadBitmap reads only the locally downloaded file. If downloadMaterials has not
        // finished, no view is built.
        Bitmap bitmap = loadBitmap(imgUrl);
        if (bitmap == null) {
            // This returns null even though view already holds the new ImageView, and the show
            // reports below are skipped.
            return null;
        } else {
            clickTarget.setImageBitmap(bitmap);
        }
        final ImageView finalClickTarget = clickTarget;
        clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只要点击过，就把frequency置满
                finalClickTarget.setVisibility(View.GONE);
                // Together with the one use counted when the view was built, a single show
                // followed by a click makes 100 addFrequency calls in all.
                for (int i = 0; i < 99; i++) {
                    SplashUtil.addFrequency(template);
                }
                // 去执行cmd
                ApullCmdHandle.applyCmd(context, activityItem.material_object.get(0).jumpData, apullActivity);
                // 打点上报
                StatisticsReporter.reportEvent(34, 1);
                // Besides event id 34 just above (ID_PENDANT_CLICK in ChargeScreenReporter's map),
                // a click is also counted as a news read.
                ReportUtil.report(ReportUtil.ReportConst.ID_COUNT_READNEWS);
                // 上报活动点击二次上报
                ApullReportManager.reportApullSspActivityClick(context, apullActivity);
            }
        });
        // 打点上报
        StatisticsReporter.reportEvent(33, 1);
        // 上报活动曝光二次上报
        ApullReportManager.reportApullSspActivityPv(context, apullActivity);
        // The view gets here only with its bitmap set. Event 33 (ID_PENDANT_SHOW in
        // ChargeScreenReporter's map) and the PV report are sent on every successful build, before
        // the caller attaches the view anywhere.
        return view;
    }

    /**
     * Returns null for an empty url, a url with no downloaded file, or a failed decode. Throwable
     * is caught, so an OutOfMemoryError while decoding also yields null.
     */
    private Bitmap loadBitmap(String imgUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            String path = FileDownloadManager.getInstance().getDownloadedFile(imgUrl);
            if (!TextUtils.isEmpty(path)) {
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Throwable e) {

                }
            }
        }
        return bitmap;
    }
}
