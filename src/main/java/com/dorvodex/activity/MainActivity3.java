package com.dorvodex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.dorvodex.R;
import com.dorvodex.dialog.LotteryDialog;
import com.dorvodex.dialog.PayDialog;
import com.dorvodex.dialog.RewardDialog;
import com.dorvodex.dialog.VideoUnlockDialog;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;
import com.dorvodex.scratch.DialogFragmentSecond;
import com.dorvodex.scratch.PrefUtils;
import com.dorvodex.scratch.ScratchListFragment;
import com.dorvodex.scratch.WithdrawActivity;
import com.dorvodex.service.NotificationHelper;
import com.dorvodex.service.QhbNotifyService;
import com.dorvodex.service.QhbReceiver;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.PrefsHelper;

import java.util.Random;

public class MainActivity3 extends BaseActivity implements View.OnClickListener, QhbReceiver.StateListener {

    private View rootView;
    private TextView hbCountTv;
    private TextView hbMoneyTv;
    private Animation stateAnim;
    private ImageView stateIv;
    private boolean needAdRefresh;
    private ImageView qiangIv;
    private Button openBtn;
    private Button recordButton;
    private ImageView rewardIv;
    private TextView contactTv;
    private Ad.AdContainer adBanner;
    private TextView hornTv;
    private ImageView smallIv;
    private ImageView babyIv;
    private ImageView closeIv;
    private boolean closed;
    private AnimationDrawable rewardAnim;
    private AnimationDrawable babyAnim;
    private RelativeLayout hintLayout;
    private boolean notifyAsked;


    private void applyFeatureItem(VipInfo feature, String name) {
        for (VipInfo item : HongbaoConfig.getInstance(this).getVipList()) {
            if (item.getKey().equals(name)) {
                feature.setCurrPrice(item.getCurrPrice());
                break;
            }
        }
    }

    private void checkNotifyAccess(final boolean result) {
        if (result) {
            setRedPacketRunning(HongbaoConfig.getInstance(this).isOpenQhb());

            // Asked once per screen, so coming back from the settings without granting does not ask again.
            if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) && !QhbNotifyService.isRunning() && !notifyAsked) {
                notifyAsked = true;
                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                    stateIv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getApplicationContext(), HintActivity.class)
                                    .putExtra("isNotify", true));
                        }
                    }, 500);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                        startActivity(intent);
                        stateIv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(getApplicationContext(), HintActivity.class)
                                        .putExtra("isNotify", true));
                            }
                        }, 500);
                    } catch (ActivityNotFoundException ee) {
                        ee.printStackTrace();
                        Toast.makeText(this,
                                "您的手机无法自动跳转到通知使用权服务设置界面,请手动前往设置！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            setRedPacketRunning(false);
        }
    }

    private void setRedPacketRunning(boolean running) {
        stateIv.setSelected(running);

        if (running) {
            stateAnim.start();
            openBtn.setText("关闭抢红包");
        } else {
            stateAnim.cancel();
            openBtn.setText("开启抢红包");
        }
    }

    private String[] features = new String[] {"息屏抢红包功能", "自动答谢功能", "屏蔽关键词功能"};
    private void initViews() {
        hbCountTv = (TextView) findViewById(R.id.hb_count_tv);
        hbMoneyTv = (TextView) findViewById(R.id.hb_money_tv);

        stateAnim = AnimationUtils.loadAnimation(this, R.anim.state_press_anim);
        stateAnim.setInterpolator(new LinearInterpolator());
        stateIv = (ImageView) findViewById(R.id.state_iv);
        stateIv.setAnimation(stateAnim);

        qiangIv = (ImageView) findViewById(R.id.iv_home_qiang);
        qiangIv.setOnClickListener(this);
        openBtn = (Button) findViewById(R.id.open_btn);
        openBtn.setOnClickListener(this);

        findViewById(R.id.unlock_lin).setOnClickListener(this);
        findViewById(R.id.thank_lin).setOnClickListener(this);
        findViewById(R.id.keyword_lin).setOnClickListener(this);
        findViewById(R.id.more_lin).setOnClickListener(this);
        findViewById(R.id.help_btn).setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        findViewById(R.id.tx_iv).setOnClickListener(this);

        rewardIv = (ImageView) findViewById(R.id.reward_iv);
        rewardIv.setOnClickListener(this);
        rewardIv.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float downRawX;
            float downRawY;
            int touchSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0f);
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) (event.getX() - downX + 0.5);
                        int deltaY = (int) (event.getY() - downY + 0.5);
                        if (deltaX != 0 || deltaY != 0) {
                            int screenWidth = rootView.getWidth();
                            int screenHeight = rootView.getHeight();
                            int iconWidth = v.getWidth();
                            int iconHeight = v.getHeight();
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) v.getLayoutParams();
                            // first drag starts from the right edge
                            if (!moved) {
                                moved = true;
                                params.leftMargin = screenWidth - iconWidth;
                            }
                            params.leftMargin += deltaX;
                            if (params.leftMargin < 0) {
                                params.leftMargin = 0;
                            } else if (params.leftMargin > screenWidth - iconWidth) {
                                params.leftMargin = screenWidth - iconWidth;
                            }
                            params.rightMargin = screenWidth - iconWidth - params.leftMargin;
                            params.topMargin += deltaY;
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            } else if (params.topMargin > screenHeight - iconHeight) {
                                params.topMargin = screenHeight - iconHeight;
                            }
                            params.bottomMargin = screenHeight - iconHeight - params.topMargin;
                            rewardIv.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int x = (int) Math.abs(event.getRawX() - downRawX);
                        int y = (int) Math.abs(event.getRawY() - downRawY);
                        if (x <= touchSlop && y <= touchSlop) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
        rewardAnim = (AnimationDrawable) rewardIv.getBackground();
        rewardAnim.start();

        smallIv = (ImageView) findViewById(R.id.small_iv);
        smallIv.setOnClickListener(this);
        smallIv.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float downRawX;
            float downRawY;
            int touchSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0f);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) (event.getX() - downX + 0.5);
                        int deltaY = (int) (event.getY() - downY + 0.5);
                        if (deltaX != 0 || deltaY != 0) {
                            int screenWidth = rootView.getWidth();
                            int screenHeight = rootView.getHeight();
                            int iconWidth = v.getWidth();
                            int iconHeight = v.getHeight();
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) v.getLayoutParams();
                            params.leftMargin += deltaX;
                            if (params.leftMargin < 0) {
                                params.leftMargin = 0;
                            } else if (params.leftMargin > screenWidth - iconWidth) {
                                params.leftMargin = screenWidth - iconWidth;
                            }
                            params.rightMargin = screenWidth - iconWidth - params.leftMargin;
                            params.topMargin += deltaY;
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            } else if (params.topMargin > screenHeight - iconHeight) {
                                params.topMargin = screenHeight - iconHeight;
                            }
                            params.bottomMargin = screenHeight - iconHeight - params.topMargin;
                            smallIv.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int x = (int) Math.abs(event.getRawX() - downRawX);
                        int y = (int) Math.abs(event.getRawY() - downRawY);
                        if (x <= touchSlop && y <= touchSlop) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });

        smallIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                smallIv.setVisibility(!CommonUtils.isEmpty(HongbaoConfig.getInstance(getApplicationContext()).getLotteryUrl()) ? View.VISIBLE : View.GONE);
            }
        }, 1000);
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
        smallIv.startAnimation(scale);

        babyIv = (ImageView) findViewById(R.id.baby_iv);
        babyIv.setOnClickListener(this);
        babyIv.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float downRawX;
            float downRawY;
            int touchSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0f);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) (event.getX() - downX + 0.5);
                        int deltaY = (int) (event.getY() - downY + 0.5);
                        if (deltaX != 0 || deltaY != 0) {
                            int screenWidth = rootView.getWidth();
                            int screenHeight = rootView.getHeight();
                            int iconWidth = v.getWidth();
                            int iconHeight = v.getHeight();
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) v.getLayoutParams();
                            params.leftMargin += deltaX;
                            if (params.leftMargin < 0) {
                                params.leftMargin = 0;
                            } else if (params.leftMargin > screenWidth - iconWidth) {
                                params.leftMargin = screenWidth - iconWidth;
                            }
                            params.rightMargin = screenWidth - iconWidth - params.leftMargin;
                            params.topMargin += deltaY;
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            } else if (params.topMargin > screenHeight - iconHeight) {
                                params.topMargin = screenHeight - iconHeight;
                            }
                            params.bottomMargin = screenHeight - iconHeight - params.topMargin;
                            babyIv.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int x = (int) Math.abs(event.getRawX() - downRawX);
                        int y = (int) Math.abs(event.getRawY() - downRawY);
                        if (x <= touchSlop && y <= touchSlop) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
        babyAnim = (AnimationDrawable) babyIv.getBackground();
        babyAnim.start();

        closeIv = (ImageView) findViewById(R.id.close_iv);
        closeIv.setOnClickListener(this);

        contactTv = (TextView) findViewById(R.id.contact_tv);
        contactTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactTv.setOnClickListener(this);

        TextView useridTv = (TextView) findViewById(R.id.userid_tv);

        int userid = (int) PrefsHelper.get(this, "userid", 0);
        if (userid == 0) {
            String s = System.currentTimeMillis() + "";
            String substring = s.substring(s.length() - 6);
            userid = 1010000000 + Integer.parseInt(substring) + new Random().nextInt(1000000);
            PrefsHelper.put(this, "userid", userid, 0);
        }

        useridTv.setText("用户ID：" + userid);

        hornTv = (TextView) findViewById(R.id.horn_tv);
        hornTv.setOnClickListener(this);

        initHintView();
    }

    private void initHintView() {
        hintLayout = (RelativeLayout) findViewById(R.id.hint_rel);

        findViewById(R.id.hint_ok_iv).setOnClickListener(this);

        hintLayout.setVisibility((boolean) PrefsHelper.get(this, "isHint", 2) ? View.GONE : View.VISIBLE);
    }

    private String buildWinnerText() {
        StringBuilder stringBuilder = new StringBuilder();

        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int time = random.nextInt(5) + 1;
            String string = System.currentTimeMillis() + "";
            String substring = string.substring(string.length() - 6);
            int userid = 1010000000 + Integer.parseInt(substring) + random.nextInt(1000000);
            String s = features[random.nextInt(features.length)];
            float money = (random.nextInt(19000) + 1000) / 100f;

            stringBuilder.append("    ");
            stringBuilder.append(time).append("秒前用户").append(userid).append("开通了")
                    .append(s).append("，抢到了").append(money).append("元");
        }

        return stringBuilder.toString();
    }

    @Override
    public void onEnabledChanged(boolean result) {
        needAdRefresh = result;
        checkNotifyAccess(result);
    }

    @Override
    public void onOpenChanged(boolean open) {
        setRedPacketRunning(open);
    }

    @Override
    public void onClick(final View v) {

        if (!QhbApplication.clickAnalyticsStarted) {
            QhbApplication.clickAnalyticsStarted = true;
            Analytics.start();
        }

        Intent intent;
        int id = v.getId();
        if (id == R.id.baby_iv) { // 抓娃娃
            Analytics.onEvent("点击", "抓娃娃");
            intent = new Intent(this, WebViewActivity.class)
                    .putExtra("name", "抓娃娃")
                    .putExtra("url", HongbaoConfig.getInstance(this).getBabyUrl())
                    .putExtra("isExit", true)
                    .putExtra("isDownloadDialog", false);
            startActivity(intent);
        } else if (id == R.id.small_iv) { // 彩票
            Analytics.onEvent("点击", "主页-彩票");
            new LotteryDialog(this).show();
        } else if (id == R.id.more_lin) {
            Analytics.onEvent("点击", "更多VIP");
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.share_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("tail")) {
                Analytics.onEvent("点击", "主页-尾号控制");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("tail");
                vipInfo.setName("尾号控制专区");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("tail").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.help_btn) {
            Analytics.onEvent("点击", "红包帮助");
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.thank_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("thank")) {
                Analytics.onEvent("点击", "主页-自动答谢");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("thank");
                vipInfo.setName("自动答谢功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("thank").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new VideoUnlockDialog(this, vipInfo)
                        .show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.keyword_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("keyword")) {
                Analytics.onEvent("点击", "主页-屏蔽关键词");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("keyword");
                vipInfo.setName("屏蔽关键词功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("keyword").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new VideoUnlockDialog(this, vipInfo)
                        .show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.unlock_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("unlock")) {
                Analytics.onEvent("点击", "主页-息屏抢红包");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("unlock");
                vipInfo.setName("息屏抢红包功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("unlock").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new VideoUnlockDialog(this, vipInfo)
                        .show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.big_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("big")) {
                Analytics.onEvent("点击", "主页-抢大包");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("big");
                vipInfo.setName("抢大包功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("big").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.speedup_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("speedup")) {
                Analytics.onEvent("点击", "主页-加速抢");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("speedup");
                vipInfo.setName("加速抢功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("speedup").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.min_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("min")) {
                Analytics.onEvent("点击", "主页-躲避小包");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("min");
                vipInfo.setName("躲避小包功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("min").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.mystery_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("thunder")) {
                Analytics.onEvent("点击", "主页-扫雷埋雷");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("thunder");
                vipInfo.setName("扫雷埋雷专区");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("thunder").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.svip_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("svip")) {
                Analytics.onEvent("点击", "主页-SVIP");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("svip");
                vipInfo.setName("SVIP功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("svip").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.best_lin) {
            if (!HongbaoConfig.getInstance(this).isTypeEnabled("best")) {
                Analytics.onEvent("点击", "主页-手气最佳");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("best");
                vipInfo.setName("手气最佳功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(this).findPacketItem("best").getCurrPrice());
                applyFeatureItem(vipInfo, vipInfo.getKey());
                new PayDialog(this, vipInfo).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.contact_tv) {
            intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_home_qiang || id == R.id.open_btn) {
            if (HongbaoConfig.getInstance(this).isServiceEnabled()) {
                sendBroadcast(new Intent(HongbaoConfig.getInstance(this).isOpenQhb() ? "com.qhb.service.QhbReceiver.ACTION_QHB_CLOSE" : "com.qhb.service.QhbReceiver.ACTION_QHB_OPEN")
                        .setComponent(new ComponentName(MainActivity3.this, QhbReceiver.class)));
            } else {
                Ad.showRewardVideo(this, new Ad.AdCallback() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onFailed() {
                        onClosed();
                    }

                    @Override
                    public void onClosed() {
                        try {
                            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                            stateIv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getApplicationContext(), HintActivity.class));
                                }
                            }, 500);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "您的手机无法自动跳转到辅助服务设置界面,请手动前往设置！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (id == R.id.record_btn) {
            if (recordButton.getText().equals("红包记录")) {
                Analytics.onEvent("点击", "红包记录");
                intent = new Intent(this, RecordActivity.class);
                startActivity(intent);
            } else {
                Analytics.onEvent("点击", "红包夺宝");
                intent = new Intent(this, WebViewActivity.class)
                        .putExtra("name", "红包夺宝")
                        .putExtra("url", HongbaoConfig.getInstance(this).getTreasureUrl())
                        .putExtra("isExit", true)
                        .putExtra("isDownloadDialog", false);
                startActivity(intent);
            }
        } else if (id == R.id.reward_iv) {
            Analytics.onEvent("点击", "打赏");
            new RewardDialog(this).show();
        } else if (id == R.id.horn_tv) {
            Analytics.onEvent("点击", "主页喇叭");
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.hint_ok_iv) {
            PrefsHelper.put(this, "isHint", true, 2);
            hintLayout.setVisibility(View.GONE);
        } else if (id == R.id.close_iv) {
            // the first tap only arms, the second one hides
            if (closed) {
                closed = false;
                smallIv.setVisibility(View.GONE);
                closeIv.setVisibility(View.GONE);
            } else {
                closed = true;
            }
        } else if (id == R.id.tx_iv) {
            boolean hasWithdrawn= (boolean) PrefUtils.get(MainActivity3.this, "ISWITHDRAW", false);
            if(hasWithdrawn){//显示对话框
                DialogFragmentSecond dialogFragmentSecond= DialogFragmentSecond.newInstance();
                dialogFragmentSecond.setOnSecondActionListener(new DialogFragmentSecond.SecondActionListener() {
                    @Override
                    public void onAction() {
                        openDownloadUrl();
                    }
                });
                dialogFragmentSecond.show(getSupportFragmentManager(), "second");
            }else{
                Intent intent1=new Intent(MainActivity3.this,WithdrawActivity.class);
                startActivity(intent1);
            }
        }
    }

    private void openDownloadUrl(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://downloads.example/apk/app.apk"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main3, null);
        setContentView(rootView);

        getSupportFragmentManager().beginTransaction().add(R.id.ggk_fl, new ScratchListFragment()).commit();

        Analytics.start();

        adBanner = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));

        if (!NotificationHelper.isRunning()) {
            sendBroadcast(new Intent("com.qhb.service.QhbReceiver.ACTION_QHB_NOTIFY")
                    .setComponent(new ComponentName(MainActivity3.this, QhbReceiver.class)));
        }

        QhbReceiver.register(this);

        initViews();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.tencent.mm", 0);
            HongbaoConfig.getInstance(this).setWechatVersion(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        QhbReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        adBanner.setVisible(!HongbaoConfig.getInstance(this).isAdOpen());

        hbCountTv.setText(HongbaoConfig.getInstance(this).getPacketCount() + "");
        hbMoneyTv.setText(HongbaoConfig.getInstance(this).getTotalMoney() / 100f + "");

        rewardIv.setVisibility(HongbaoConfig.getInstance(this).isRewardVisible() ? View.VISIBLE : View.GONE);

        hornTv.setText(buildWinnerText());

        recordButton.setText(CommonUtils.isEmpty(HongbaoConfig.getInstance(this).getTreasureUrl()) ? "红包记录" : "红包夺宝");

        if (needAdRefresh) {
            needAdRefresh = false;
            Ad.showInsertAdLater(this);
        }

        smallIv.setVisibility(!CommonUtils.isEmpty(HongbaoConfig.getInstance(this).getLotteryUrl()) ? View.VISIBLE : View.GONE);
        babyIv.setVisibility(!CommonUtils.isEmpty(HongbaoConfig.getInstance(this).getBabyUrl()) ? View.VISIBLE : View.GONE);

        checkNotifyAccess(HongbaoConfig.getInstance(this).isServiceEnabled());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
