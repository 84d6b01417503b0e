/*
 * Fixed-size dialog whose download link fetches the file at HongbaoConfig's lottery URL into the
 * app's download directory. The file is opened once the download succeeds, and the dialog closes
 * as soon as the download starts.
 */
package com.dorvodex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.Downloader;

import java.io.File;

public class LotteryDialog extends AnimatedDialog {

    public LotteryDialog(final Context context) {
        super(context, R.layout.dialog_lottery);

        // Sets 270 × 410 dp, converted to pixels, replacing the size set by the base constructor.
        setSize(CommonUtils.dpToPx(context, 270f), CommonUtils.dpToPx(context, 410f));
        final View downloadTv = findViewById(R.id.download_tv);
        downloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty lottery URL the click does nothing and the dialog stays open.
                if (CommonUtils.isEmpty(HongbaoConfig.getInstance(context).getLotteryUrl())) {
                    return;
                }
                Analytics.onEvent("点击", "下载-彩票");
                Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
                // The file name is the URL text after the last '/', so 'a/b/c.apk' becomes
                // 'c.apk'. With no '/', lastIndexOf gives -1, +1 makes 0, and the whole URL is
                // used.
                String filePath = CommonUtils.getDownloadDir(context) + "/" + HongbaoConfig.getInstance(context).getLotteryUrl().substring(HongbaoConfig.getInstance(context).getLotteryUrl().lastIndexOf('/') + 1);
                Downloader.download(HongbaoConfig.getInstance(context).getLotteryUrl(), filePath, new Downloader.ResultCallback<File>() {
                    @Override
                    public void onSuccess(File response) {
                        CommonUtils.openFile(context, filePath);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                // Runs right after the download is started, not when it ends; the success callback
                // relies only on the captured context and path.
                close();
            }
        });
    }

}
