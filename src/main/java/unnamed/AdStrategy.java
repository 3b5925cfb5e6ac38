/*
 * Picks an integer strategy code by a random roll, weighted on whether one specific package is
 * installed and on permission and download-config checks. It also offers helpers that launch that
 * package's entry activity, open the clean white-list screen, or show an install dialog for the
 * first "clean_ms" download entry. Each helper starts its target with FLAG_ACTIVITY_NEW_TASK, so
 * any Context can call it.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.clean.CleanWhiteListActivity;
import com.qihoo.magic.loan.LoadFileInfo;

import java.util.List;
import java.util.Random;

/**
 * 按随机概率选择广告策略
 */
@SuppressWarnings("MagicNumber")
public class AdStrategy {

    public static int pickStrategy() {
        Context context = DockerApplication.getAppContext();
        ApplicationInfo info = null;
        try {
            // A missing package throws NameNotFoundException and leaves info null, which selects
            // the first branch below.
            info = context.getPackageManager().getApplicationInfo("com.qihoo360.mobilesafe", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int strategy;
        // The roll is 0 to 99: 70-99 gives 0 (30%), 60-69 gives 1 (10%), and 0-59 gives the
        // branch's fallback value.
        int random = new Random().nextInt(100);
        if (info == null) {
            if (random >= 70) {
                strategy = 0;
            } else if (random >= 60) {
                strategy = 1;
            } else {
                strategy = 4;
            }
            // 4 is upgraded to 5 only for rolls 10-59 with the extra permission granted and at
            // least one "clean_ms" entry. For example, roll 45 with one entry yields 5, while roll
            // 5 stays 4.
            if (strategy == 4 &&
                    PermissionUtils.isExtraPermissionGranted(DockerApplication.getAppContext()) && random >= 10) {
                List<LoadFileInfo> infos = DownloadConfigManager.getInstance().getFileInfos("clean_ms");
                if (infos != null && infos.size() > 0) {
                    strategy = 5;
                }
            }
        } else {
            if (random >= 70) {
                strategy = 0;
            } else if (random >= 60) {
                strategy = 1;
            } else {
                strategy = 3;
            }
        }
        // This applies to both branches: a 0 without the basic permission becomes 4, even when the
        // package is installed.
        if (strategy == 0 &&
                !PermissionUtils.isPermissionGranted(DockerApplication.getAppContext())) {
            strategy = 4;
        }
        return strategy;
    }


    public static void openMobileSafe(Context context) {
        ComponentName cn = new ComponentName("com.qihoo360.mobilesafe",
                "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("itextra_key_from", 2000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when the target package is absent, and
        // nothing here checks for that first.
        context.startActivity(intent);
    }

    public static void openWhiteList(Context context) {
        Intent intent = new Intent(context, CleanWhiteListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCleanDialog(Activity context, View.OnClickListener onClickListener,
                                       View.OnClickListener cancelClickListener) {
        List<LoadFileInfo> infos = DownloadConfigManager.getInstance().getFileInfos("clean_ms");
        if (infos != null && infos.size() > 0) {
            // Only the first entry is offered. A null or empty list shows nothing, and neither
            // listener is passed on.
            DownloadInstallHelper.showInstallDialog(context, infos.get(0), onClickListener, cancelClickListener);
        }
    }

}
