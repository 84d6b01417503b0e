package com.dorvodex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;
import com.dorvodex.service.NotificationHelper;
import com.dorvodex.service.QhbNotifyService;
import com.dorvodex.service.QhbReceiver;
import com.dorvodex.share.ShareSelectActivity;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.PrefsHelper;

import java.util.Random;

/**
 * 主界面
 */
public class MainActivity2 extends BaseActivity implements OnClickListener, QhbReceiver.StateListener {

    private TextView mHbCountTv;
    private TextView mHbMoneyTv;
    private ImageView mState_iv;
    private ImageView mQiangHB_iv;
    private Button mOpenBtn;
    private boolean mIsShare;
    private Animation mStateAnim;
    private ImageView mReward_iv;// 打赏
    private TextView mContact_tv;// 联系
    private TextView mHornTv;
    private ImageView mLottery_iv;// 彩票
    private ImageView mBaby_iv;// 抓娃娃
    private ImageView mClose_iv;
    private AnimationDrawable mRewardAnimationDrawable;
    private AnimationDrawable mBabyAnimationDrawable;
    private boolean mCloseIcon;
    private RelativeLayout mHint_rel;// 提示的界面
    private View rootView;
    private Button mRecord_btn;
    private Ad.AdContainer mAdContainer;
    private String[] name = new String[]{"SVIP功能", "手气最佳功能", "抢大包功能", "躲避小包功能", "抢红包加速功能", "智能干扰竞争者功能", "息屏抢红包功能", "自动答谢功能", "神秘功能"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main2, null);
        setContentView(rootView);
        Analytics.start();
        {
            Ad.init(this);
            mAdContainer = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));
        }
        // 判断服务是否开启
        if (!NotificationHelper.isRunning()) {
            sendBroadcast(new Intent("com.qhb.service.QhbReceiver.ACTION_QHB_NOTIFY").setComponent(
                    new ComponentName(this, QhbReceiver.class)));
        }
        // 注册抢红包的广播
        QhbReceiver.register(this);
        initViews();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.tencent.mm", 0);
            HongbaoConfig.getInstance(MainActivity2.this).setWechatVersion(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        mHbCountTv = (TextView) findViewById(R.id.hb_count_tv);
        mHbMoneyTv = (TextView) findViewById(R.id.hb_money_tv);
        // 状态的动画
        mStateAnim = AnimationUtils.loadAnimation(this, R.anim.state_press_anim);
        mStateAnim.setInterpolator(new LinearInterpolator());
        mState_iv = (ImageView) findViewById(R.id.state_iv);
        mState_iv.setAnimation(mStateAnim);
        mQiangHB_iv = (ImageView) findViewById(R.id.iv_home_qiang);
        mQiangHB_iv.setOnClickListener(this);
        mOpenBtn = (Button) findViewById(R.id.open_btn);
        mOpenBtn.setOnClickListener(this);
        findViewById(R.id.best_lin).setOnClickListener(this);
        findViewById(R.id.svip_lin).setOnClickListener(this);
        findViewById(R.id.mystery_lin).setOnClickListener(this);
        findViewById(R.id.share_lin).setOnClickListener(this);
        findViewById(R.id.min_lin).setOnClickListener(this);
        findViewById(R.id.speedup_lin).setOnClickListener(this);
        findViewById(R.id.big_lin).setOnClickListener(this);
        findViewById(R.id.more_lin).setOnClickListener(this);
        findViewById(R.id.help_btn).setOnClickListener(this);
        mRecord_btn = (Button) findViewById(R.id.record_btn);
        mRecord_btn.setOnClickListener(this);
        mReward_iv = (ImageView) findViewById(R.id.reward_iv);
        mReward_iv.setOnClickListener(this);
        mReward_iv.setOnTouchListener(new OnTouchListener() {
            int mSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0F);
            boolean isNotFixed = false;
            float mOffsetX;
            float mOffsetY;
            float mDownRawX;
            float mDownRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mOffsetX = event.getX();
                        mOffsetY = event.getY();
                        mDownRawX = event.getRawX();
                        mDownRawY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) (event.getX() - mOffsetX + 0.5);
                        int dy = (int) (event.getY() - mOffsetY + 0.5);
                        if (dx == 0 && dy == 0) {
                            break;
                        }
                        int w = rootView.getWidth();
                        int h = rootView.getHeight();
                        int iw = view.getWidth();
                        int ih = view.getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        if (!isNotFixed) {
                            isNotFixed = true;
                            lp.leftMargin = w - iw;
                        }
                        lp.leftMargin += dx;
                        if (lp.leftMargin < 0) {
                            lp.leftMargin = 0;
                        } else if (lp.leftMargin > w - iw) {
                            lp.leftMargin = w - iw;
                        }
                        lp.rightMargin = w - iw - lp.leftMargin;
                        lp.topMargin += dy;
                        if (lp.topMargin < 0) {
                            lp.topMargin = 0;
                        } else if (lp.topMargin > h - ih) {
                            lp.topMargin = h - ih;
                        }
                        lp.bottomMargin = h - ih - lp.topMargin;
                        mReward_iv.setLayoutParams(lp);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int dx = (int) Math.abs(event.getRawX() - mDownRawX);
                        int dy = (int) Math.abs(event.getRawY() - mDownRawY);
                        if (dx <= mSlop && dy <= mSlop) {
                            view.performClick();
                            break;
                        }
                        break;
                    }
                }
                return true;
            }
        });
        mRewardAnimationDrawable = (AnimationDrawable) mReward_iv.getBackground();
        mRewardAnimationDrawable.start();
        mLottery_iv = (ImageView) findViewById(R.id.small_iv);
        mLottery_iv.setOnClickListener(this);
        mLottery_iv.setOnTouchListener(new OnTouchListener() {
            int mSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0F);
            float mOffsetX;
            float mOffsetY;
            float mDownRawX;
            float mDownRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mOffsetX = event.getX();
                        mOffsetY = event.getY();
                        mDownRawX = event.getRawX();
                        mDownRawY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) (event.getX() - mOffsetX + 0.5);
                        int dy = (int) (event.getY() - mOffsetY + 0.5);
                        if (dx == 0 && dy == 0) {
                            break;
                        }
                        int w = rootView.getWidth();
                        int h = rootView.getHeight();
                        int iw = view.getWidth();
                        int ih = view.getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp.leftMargin += dx;
                        if (lp.leftMargin < 0) {
                            lp.leftMargin = 0;
                        } else if (lp.leftMargin > w - iw) {
                            lp.leftMargin = w - iw;
                        }
                        lp.rightMargin = w - iw - lp.leftMargin;
                        lp.topMargin += dy;
                        if (lp.topMargin < 0) {
                            lp.topMargin = 0;
                        } else if (lp.topMargin > h - ih) {
                            lp.topMargin = h - ih;
                        }
                        lp.bottomMargin = h - ih - lp.topMargin;
                        mLottery_iv.setLayoutParams(lp);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int dx = (int) Math.abs(event.getRawX() - mDownRawX);
                        int dy = (int) Math.abs(event.getRawY() - mDownRawY);
                        if (dx <= mSlop && dy <= mSlop) {
                            view.performClick();
                            break;
                        }
                        break;
                    }
                }
                return true;
            }
        });
        mLottery_iv.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLottery_iv.setVisibility(CommonUtils.isEmpty(HongbaoConfig.getInstance(getApplicationContext()).getLotteryUrl()) ? View.GONE
                        : View.VISIBLE);
            }
        }, 1000);
        // 显示彩票的scale动画
        mLottery_iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale));
        mBaby_iv = (ImageView) findViewById(R.id.baby_iv);
        mBaby_iv.setOnClickListener(this);
        mBaby_iv.setOnTouchListener(new OnTouchListener() {
            int mSlop = CommonUtils.dpToPx(getApplicationContext(), 1.0F);
            float mOffsetX;
            float mOffsetY;
            float mDownRawX;
            float mDownRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mOffsetX = event.getX();
                        mOffsetY = event.getY();
                        mDownRawX = event.getRawX();
                        mDownRawY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) (event.getX() - mOffsetX + 0.5);
                        int dy = (int) (event.getY() - mOffsetY + 0.5);
                        if (dx == 0 && dy == 0) {
                            break;
                        }
                        int w = rootView.getWidth();
                        int h = rootView.getHeight();
                        int iw = view.getWidth();
                        int ih = view.getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp.leftMargin += dx;
                        if (lp.leftMargin < 0) {
                            lp.leftMargin = 0;
                        } else if (lp.leftMargin > w - iw) {
                            lp.leftMargin = w - iw;
                        }
                        lp.rightMargin = w - iw - lp.leftMargin;
                        lp.topMargin += dy;
                        if (lp.topMargin < 0) {
                            lp.topMargin = 0;
                        } else if (lp.topMargin > h - ih) {
                            lp.topMargin = h - ih;
                        }
                        lp.bottomMargin = h - ih - lp.topMargin;
                        mBaby_iv.setLayoutParams(lp);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int dx = (int) Math.abs(event.getRawX() - mDownRawX);
                        int dy = (int) Math.abs(event.getRawY() - mDownRawY);
                        if (dx <= mSlop && dy <= mSlop) {
                            view.performClick();
                            break;
                        }
                        break;
                    }
                }
                return true;
            }
        });
        mBabyAnimationDrawable = (AnimationDrawable) mBaby_iv.getBackground();
        mBabyAnimationDrawable.start();
        mClose_iv = (ImageView) findViewById(R.id.close_iv);
        mClose_iv.setOnClickListener(this);
        mContact_tv = (TextView) findViewById(R.id.contact_tv);
        mContact_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mContact_tv.setOnClickListener(this);
        TextView mUserId_tv = (TextView) findViewById(R.id.userid_tv);
        int userid = (int) PrefsHelper.get(this, "userid", 0);
        // 首次进入时根据当前时间和随机数生成用户ID并保存
        if (userid == 0) {
            String timeStr = System.currentTimeMillis() + "";
            userid = 1010000000 + Integer.parseInt(timeStr.substring(timeStr.length() - 6)) + new Random().nextInt(1000000);
            PrefsHelper.put(this, "userid", userid, 0);
        }
        mUserId_tv.setText("用户ID：" + userid);
        mHornTv = (TextView) findViewById(R.id.horn_tv);
        mHornTv.setOnClickListener(this);
        updateHintVisibility();
    }

    private void updateHintVisibility() {
        mHint_rel = (RelativeLayout) findViewById(R.id.hint_rel);
        findViewById(R.id.hint_ok_iv).setOnClickListener(this);
        boolean isHint = (boolean) PrefsHelper.get(MainActivity2.this, "isHint", 2);
        mHint_rel.setVisibility(isHint ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开启广告
        if (!HongbaoConfig.getInstance(this).isAdOpen()) {
            mAdContainer.setVisible(true);
        } else {// 关闭广告
            mAdContainer.setVisible(false);
        }
        // 设置拆到的红包个数和红包总金额
        mHbCountTv.setText(HongbaoConfig.getInstance(MainActivity2.this).getPacketCount() + "");
        mHbMoneyTv.setText(HongbaoConfig.getInstance(MainActivity2.this).getTotalMoney() / 100.0F + "");
        mReward_iv.setVisibility(HongbaoConfig.getInstance(this).isRewardVisible() ? View.VISIBLE : View.GONE);
        // 中奖者公布栏
        mHornTv.setText(updateContent());
        mRecord_btn.setText(CommonUtils.isEmpty(HongbaoConfig.getInstance(MainActivity2.this).getTreasureUrl()) ? "红包记录"
                : "红包夺宝");
        if (mIsShare) {
            mIsShare = false;
            startActivity(new Intent(this, ShareSelectActivity.class).putExtra("isService", true)
                    .putExtra("title", getString(R.string.app_name))
                    .putExtra("des", "抢你所想，抢你所要！\n绝不错过每一个红包！"));
        }
        mLottery_iv.setVisibility(CommonUtils.isEmpty(HongbaoConfig.getInstance(this).getLotteryUrl()) ? View.GONE
                : View.VISIBLE);
        mBaby_iv.setVisibility(CommonUtils.isEmpty(HongbaoConfig.getInstance(this).getBabyUrl()) ? View.GONE
                : View.VISIBLE);
        updateGrabState(HongbaoConfig.getInstance(this).isServiceEnabled() && HongbaoConfig.getInstance(this).isOpenQhb());
    }

    private String updateContent() {
        String str = "";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        int count = 10;
        for (int i = 0; i < count; i++) {
            int time = random.nextInt(5) + 1;
            String timeStr = System.currentTimeMillis() + "";
            int id = 1010000000 + Integer.parseInt(timeStr.substring(timeStr.length() - 6))
                    + random.nextInt(1000000);
            int indexOption = random.nextInt(name.length);
            String option = name[indexOption];
            int money = random.nextInt(19000) + 1000;
            float yuan = (float) money / 100;
            str = "    " + time + "秒前用户" + id + "开通了" + option + "，抢到了" + yuan + "元";
            sb.append(str);
        }
        return sb.toString();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        mIsShare = enabled;
        handleNotifyAccess(enabled);
    }

    @Override
    public void onOpenChanged(boolean enabled) {
        updateGrabState(enabled);
    }

    @Override
    public void onClick(View v) {
        if (!QhbApplication.clickAnalyticsStarted) {
            QhbApplication.clickAnalyticsStarted = true;
            Analytics.start();
        }
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.iv_home_qiang || id == R.id.open_btn) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isServiceEnabled()) {
                sendBroadcast(new Intent(HongbaoConfig.getInstance(MainActivity2.this).isOpenQhb() ? "com.qhb.service.QhbReceiver.ACTION_QHB_CLOSE"
                        : "com.qhb.service.QhbReceiver.ACTION_QHB_OPEN").setComponent(new ComponentName(
                        MainActivity2.this, QhbReceiver.class)));
            } else {
                try {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    mState_iv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(MainActivity2.this.getApplicationContext(),
                                    HintActivity.class));
                        }
                    }, 500);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity2.this, "您的手机无法自动跳转到辅助服务设置界面,请手动前往设置！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if (id == R.id.more_lin) {
            Analytics.onEvent("点击", "更多VIP");
            intent = new Intent(MainActivity2.this, SettingActivity.class);
        } else if (id == R.id.horn_tv) {
            Analytics.onEvent("点击", "主页喇叭");
            intent = new Intent(MainActivity2.this, SettingActivity.class);
        } else if (id == R.id.share_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("tail")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-尾号控制");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("tail");
                vipInfo.setName("尾号控制专区");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("tail").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.help_btn) {
            Analytics.onEvent("点击", "红包帮助");
            intent = new Intent(MainActivity2.this, HelpActivity.class);
        } else if (id == R.id.record_btn) {
            if (mRecord_btn.getText().equals("红包记录")) {
                Analytics.onEvent("点击", "红包记录");
                intent = new Intent(MainActivity2.this, RecordActivity.class);
            } else {
                Analytics.onEvent("点击", "红包夺宝");
                intent = new Intent(MainActivity2.this, WebViewActivity.class).putExtra("name",
                        "红包夺宝");
                String url = HongbaoConfig.getInstance(MainActivity2.this).getTreasureUrl();
                intent.putExtra("url", url).putExtra("isExit", true).putExtra("isDownloadDialog",
                        false);
            }
        } else if (id == R.id.contact_tv) {
            intent = new Intent(MainActivity2.this, ContactActivity.class);
        } else if (id == R.id.best_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("best")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-手气最佳");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("best");
                vipInfo.setName("手气最佳功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("best").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.svip_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("svip")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-SVIP");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("svip");
                vipInfo.setName("SVIP功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("svip").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.mystery_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("thunder")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-扫雷埋雷");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("thunder");
                vipInfo.setName("扫雷埋雷专区");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("thunder").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.min_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("min")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-躲避小包");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("min");
                vipInfo.setName("躲避小包功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("min").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.speedup_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("speedup")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-加速抢");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("speedup");
                vipInfo.setName("加速抢功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("speedup").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.big_lin) {
            if (HongbaoConfig.getInstance(MainActivity2.this).isTypeEnabled("big")) {
                intent = new Intent(MainActivity2.this, SettingActivity.class);
            } else {
                Analytics.onEvent("点击", "主页-抢大包");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey("big");
                vipInfo.setName("抢大包功能");
                vipInfo.setCurrPrice(HongbaoConfig.getInstance(MainActivity2.this).findPacketItem("big").getCurrPrice());
                setMoneyForVip(vipInfo, vipInfo.getKey());
                new PayDialog(MainActivity2.this, vipInfo).show();
                return;
            }
        } else if (id == R.id.reward_iv) {
            Analytics.onEvent("点击", "打赏");
            new RewardDialog(this).show();
        } else if (id == R.id.small_iv) {
            Analytics.onEvent("点击", "主页-彩票");
            new LotteryDialog(this).show();
        } else if (id == R.id.baby_iv) {
            Analytics.onEvent("点击", "抓娃娃");
            intent = new Intent(MainActivity2.this, WebViewActivity.class).putExtra("name",
                    "抓娃娃");
            String url = HongbaoConfig.getInstance(MainActivity2.this).getBabyUrl();
            intent.putExtra("url", url).putExtra("isExit", true).putExtra("isDownloadDialog", false);
        } else if (id == R.id.close_iv) {
            if (mCloseIcon) {
                mCloseIcon = false;
                mLottery_iv.setVisibility(View.GONE);
                mClose_iv.setVisibility(View.GONE);
            } else {
                mCloseIcon = true;
            }
        } else if (id == R.id.hint_ok_iv) {
            PrefsHelper.put(MainActivity2.this, "isHint", true, 2);
            mHint_rel.setVisibility(View.GONE);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void setMoneyForVip(VipInfo vipinfo, String key) {
        for (VipInfo vi : HongbaoConfig.getInstance(this).getVipList()) {
            if (vi.getKey().equals(key)) {
                vipinfo.setCurrPrice(vi.getCurrPrice());
                break;
            }
        }
    }

    /**
     * 处理通知使用权服务
     */
    private void handleNotifyAccess(boolean isEnabled) {
        if (isEnabled) {
            updateGrabState(HongbaoConfig.getInstance(MainActivity2.this).isOpenQhb());
            // 通知使用权设置需要4.3以上
            if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                if (!QhbNotifyService.isRunning()) {
                    try {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        mState_iv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(getApplicationContext(),
                                        HintActivity.class).putExtra("isNotify", true));
                            }
                        }, 500);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        try {
                            startActivity(new Intent("android.intent.action.VIEW").setClassName(
                                    "com.android.settings",
                                    "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                            mState_iv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getApplicationContext(),
                                            HintActivity.class).putExtra("isNotify", true));
                                }
                            }, 500);
                        } catch (ActivityNotFoundException e1) {
                            e1.printStackTrace();
                            Toast.makeText(MainActivity2.this,
                                    "您的手机无法自动跳转到通知使用权服务设置界面,请手动前往设置！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            }
        } else {
            updateGrabState(false);
        }
    }

    /**
     * 初始化抢红包的提示文字,如果抢红包开启着就显示"关闭抢红包",否则就显示"开启抢红包"
     */
    private void updateGrabState(boolean isOpen) {
        mState_iv.setSelected(isOpen);
        if (isOpen) {
            mStateAnim.start();
            mOpenBtn.setText("关闭抢红包");
        } else {
            mStateAnim.cancel();
            mOpenBtn.setText("开启抢红包");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消抢红包的广播
        QhbReceiver.unregister(this);
    }
}
