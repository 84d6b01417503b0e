/*
 * Dialog that unlocks a feature through a reward video instead of payment. It shows the product's
 * name and price and a description chosen by key, and its video button asks Ad to play a reward
 * video. When the video is closed, the product key is marked as owned in HongbaoConfig and the
 * dialog closes; a load failure only shows a retry toast.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;

public class VideoUnlockDialog extends AnimatedDialog {

    private Activity activity;
    private VipInfo product;
    /**
     * Shown as text only; nothing in this dialog charges it.
     */
    private float price;

    private TextView priceView;

    public VideoUnlockDialog(Activity activity, VipInfo prod) {
        super(activity, R.layout.dialog_mainpay3);
        this.activity = activity;
        product = prod;
        initViews();
    }

    private void initViews() {
        price = product.getCurrPrice();
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("开通" + product.getName());
        TextView contView = (TextView) findViewById(R.id.cont_tv);
        // Only the unlock, thank and keyword keys set a description; other keys keep the layout's
        // default text.
        switch (product.getKey()) {
            case "unlock":
                contView.setText("屏幕锁定时自动解锁抢红包\n观看视频即可开通此功能");
                break;
            case "thank":
                contView.setText("抢到红包自动发送自定义感谢语\n观看视频即可开通此功能");
                break;
            case "keyword":
                contView.setText("屏蔽自定义关键词\n观看视频即可开通此功能");
                break;
        }

        priceView = (TextView) findViewById(R.id.price_tv);
        priceView.setText(price + "");
        // 观看视频开通功能的按钮
        findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ad.showRewardVideo(activity, new Ad.AdCallback() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(activity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onClosed() {
                        Toast.makeText(activity, "开通成功！", Toast.LENGTH_SHORT).show();
                        HongbaoConfig.getInstance(activity).updateItems(product.getKey(), true);
                        close();
                    }
                });
            }
        });
    }

}
