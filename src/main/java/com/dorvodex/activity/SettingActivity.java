/*
 * Shows a settings screen whose toggle rows mirror flags in the HongbaoConfig singleton and write
 * each change straight back to it. It also has two editable lists, thank texts and keywords, whose
 * rows stay index-aligned with lists held by that config. initViews builds every row from config
 * state and restores both lists after dropping empty entries; onClick flips a row and persists it,
 * or, when the accessibility or notification-listener service is off, plays a reward video and
 * then opens the matching system settings page. QhbReceiver registration spans onCreate to
 * onDestroy so its state callbacks can update the open row, and onResume rereads config to resync
 * rows and show or hide sections.
 */
package com.dorvodex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.dialog.RedPacketItem;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;
import com.dorvodex.service.QhbNotifyService;
import com.dorvodex.service.QhbReceiver;
import com.dorvodex.update.CommonUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, QhbReceiver.StateListener {
    /**
     * The selected state of each toggle row is its on/off value: initViews sets it from config,
     * and onClick flips it and then writes the new value back.
     */
    private RelativeLayout openQhbRel, backChatRel, senderRel, moneyRel, thankRel, soundHintRel, onlyHintRel, qiangOwnRel;
    private RelativeLayout openNotifyRel;
    /**
     * Holds one RedPacketItem per entry of the config's VIP list; they are built in initViews and
     * refreshed on every onResume.
     */
    private RedPacketItem[] items;
    private LayoutInflater inflater;
    private ScrollView settingScroll;
    private LinearLayout keywordContainer, thankContainer;
    private Button thankAddBtn, keywordAddBtn;
    private LinearLayout thankLayout, keywordSection;
    private RelativeLayout keywordRel;
    // Message 0 scrolls to the thank section, message 1 to the keyword section
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Callers post these messages 100 ms after a section is toggled or a row is added, so
            // the new visibility or row is laid out before scrollToView reads the parent's height.
            switch (msg.what) {
                case 0:
                    // The row's parent is measured, so the bottom of the enclosing layout, not
                    // just the row, has to fit on screen.
                    scrollToView((View) thankRel.getParent());
                    break;
                case 1:
                    scrollToView((View) keywordRel.getParent());
                    break;
            }
            return true;
        }
    });

    // Scrolls down so that the bottom of the view, plus a small margin, is on screen
    private void scrollToView(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a view whose top is at 1500 px, with height 300 and a 10 dp margin of 30 px,
        // gives 1830; a 1920 px screen needs no scroll, while a 1600 px screen scrolls 230 px
        // further.
        int vertical = location[1] + view.getHeight() + CommonUtils.dpToPx(this, 10.0F);
        int screenHeight = CommonUtils.getScreenHeight(this);
        // A view that already fits returns early, so this method never scrolls upward.
        if (vertical <= screenHeight) {
            return;
        }
        // The target is the current scroll position plus only the overflow past the screen bottom.
        settingScroll.smoothScrollTo(0, settingScroll.getScrollY() + vertical - screenHeight);
    }

    /**
     * Inflates one editable row and inserts it just before the container's last child, the add
     * button, so child index i matches position i in the config's thank-text list; that list must
     * have the same length and order as the rows.
     */
    private void addThankItem(String text) {
        final View itemView = inflater.inflate(R.layout.item_custom_text, thankContainer, false);
        thankContainer.addView(itemView, thankContainer.getChildCount() - 1);
        EditText et_custom = (EditText) itemView.findViewById(R.id.custom_et);
        et_custom.setHint("请输入自定义感谢语");
        // The text is set before the watcher is attached, so restoring a saved value does not
        // write back to config.
        et_custom.setText(text);
        et_custom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The index is looked up on every change instead of being captured once, because
                // deleting an earlier row shifts the positions of all later ones.
                int index = thankContainer.indexOfChild(itemView);
                // An index of -1 means this row has already been removed from the container.
                if (index == -1) {
                    return;
                }
                // The list is written only when the text really differs, and the whole list is
                // saved each time.
                if (!s.toString().equals(HongbaoConfig.getInstance(getApplicationContext()).getThankTexts().get(index))) {
                    HongbaoConfig.getInstance(getApplicationContext()).getThankTexts().set(index, s.toString());
                    HongbaoConfig.getInstance(getApplicationContext()).saveThankTexts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView img_del = (ImageView) itemView.findViewById(R.id.del_iv);
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = thankContainer.indexOfChild(itemView);
                if (index == -1) {
                    return;
                }
                // The view and the list entry are removed at the same index, which keeps the rows
                // and the list aligned.
                thankContainer.removeViewAt(index);
                HongbaoConfig.getInstance(getApplicationContext()).getThankTexts().remove(index);
                HongbaoConfig.getInstance(getApplicationContext()).saveThankTexts();
            }
        });
    }

    /**
     * Uses the same row-to-index scheme as addThankItem, but is bound to the keyword list and
     * saveKeywords.
     */
    private void addKeywordItem(String text) {
        final View itemView = inflater.inflate(R.layout.item_custom_text, keywordContainer, false);
        keywordContainer.addView(itemView, keywordContainer.getChildCount() - 1);
        EditText et_custom = (EditText) itemView.findViewById(R.id.custom_et);
        et_custom.setHint("请输入自定义关键词");
        et_custom.setText(text);
        et_custom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position is resolved live here too, because deletions shift the later
                // keyword rows.
                int index = keywordContainer.indexOfChild(itemView);
                if (index == -1) {
                    return;
                }
                if (!s.toString().equals(HongbaoConfig.getInstance(getApplicationContext()).getKeywords().get(index))) {
                    HongbaoConfig.getInstance(getApplicationContext()).getKeywords().set(index, s.toString());
                    HongbaoConfig.getInstance(getApplicationContext()).saveKeywords();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView img_del = (ImageView) itemView.findViewById(R.id.del_iv);
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = keywordContainer.indexOfChild(itemView);
                if (index == -1) {
                    return;
                }
                keywordContainer.removeViewAt(index);
                HongbaoConfig.getInstance(getApplicationContext()).getKeywords().remove(index);
                HongbaoConfig.getInstance(getApplicationContext()).saveKeywords();
            }
        });
    }

    /**
     * Must run after setContentView; it reads each flag from HongbaoConfig once, and from then on
     * the rows carry the live values.
     */
    private void initViews() {
        findViewById(R.id.back_lin).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_tv)).setText("高级设置");
        LinearLayout vip_lin = (LinearLayout) findViewById(R.id.vip_lin);
        // A missing coupon extra yields 0.
        float couponMoney = getIntent().getFloatExtra("coupon", 0);
        // VIP updates stay disabled for the whole loop, including the discount written to the svip
        // entry, and are re-enabled only after every item view has been added.
        HongbaoConfig.getInstance(this).setVipUpdateEnabled(false);
        items = new RedPacketItem[HongbaoConfig.getInstance(this).getVipList().size()];
        for (int i = 0; i < items.length; i++) {
            VipInfo vipInfo = HongbaoConfig.getInstance(this).getVipList().get(i);
            // Only the entry keyed svip receives the coupon amount as its discount price.
            if (vipInfo.getKey().equals("svip")) {
                vipInfo.setDiscountPrice(couponMoney);
            }
            items[i] = new RedPacketItem(this, vipInfo);
            vip_lin.addView(items[i].getView());
        }
        HongbaoConfig.getInstance(this).setVipUpdateEnabled(true);
        openQhbRel = (RelativeLayout) findViewById(R.id.open_qhb_rel);
        openQhbRel.setSelected(HongbaoConfig.getInstance(this).isOpenQhb());
        openQhbRel.setOnClickListener(this);
        openNotifyRel = (RelativeLayout) findViewById(R.id.open_notify_rel);
        // The notification-listener row works only from API 18 up; below that it is hidden and
        // gets no click listener.
        if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            openNotifyRel.setSelected(QhbNotifyService.isRunning());
            openNotifyRel.setOnClickListener(this);
        } else {
            openNotifyRel.setVisibility(View.GONE);
        }
        backChatRel = (RelativeLayout) findViewById(R.id.back_chat_rel);
        backChatRel.setSelected(HongbaoConfig.getInstance(this).isBackChat());
        backChatRel.setOnClickListener(this);
        soundHintRel = (RelativeLayout) findViewById(R.id.sound_hint_rel);
        soundHintRel.setSelected(HongbaoConfig.getInstance(this).isSoundHint());
        soundHintRel.setOnClickListener(this);
        onlyHintRel = (RelativeLayout) findViewById(R.id.only_hint_rel);
        onlyHintRel.setSelected(HongbaoConfig.getInstance(this).isOnlyHint());
        onlyHintRel.setOnClickListener(this);
        qiangOwnRel = (RelativeLayout) findViewById(R.id.qiang_own_rel);
        qiangOwnRel.setSelected(HongbaoConfig.getInstance(this).isQiangOwn());
        qiangOwnRel.setOnClickListener(this);
        // inflater must be set before restoreThankItems and restoreKeywordItems run, because they
        // use it through addThankItem and addKeywordItem.
        inflater = LayoutInflater.from(this);
        settingScroll = (ScrollView) findViewById(R.id.set_sv);
        senderRel = (RelativeLayout) findViewById(R.id.sender_rel);
        senderRel.setSelected(HongbaoConfig.getInstance(this).isShowSender());
        senderRel.setOnClickListener(this);
        moneyRel = (RelativeLayout) findViewById(R.id.money_rel);
        moneyRel.setSelected(HongbaoConfig.getInstance(this).isShowMoney());
        moneyRel.setOnClickListener(this);
        thankLayout = (LinearLayout) findViewById(R.id.thank);
        thankRel = (RelativeLayout) findViewById(R.id.thank_rel);
        thankRel.setSelected(HongbaoConfig.getInstance(this).isThankEnabled());
        thankRel.setOnClickListener(this);
        thankContainer = (LinearLayout) findViewById(R.id.thank_lin);
        // Each list's visibility follows its toggle row, both here and in onClick.
        thankContainer.setVisibility(thankRel.isSelected() ? View.VISIBLE : View.GONE);
        thankContainer.setOnClickListener(this);
        thankAddBtn = (Button) findViewById(R.id.thank_add_btn);
        thankAddBtn.setOnClickListener(this);
        keywordSection = (LinearLayout) findViewById(R.id.keyword);
        keywordRel = (RelativeLayout) findViewById(R.id.keyword_rel);
        keywordRel.setSelected(HongbaoConfig.getInstance(this).isKeywordEnabled());
        keywordRel.setOnClickListener(this);
        keywordContainer = (LinearLayout) findViewById(R.id.keyword_lin);
        keywordContainer.setVisibility(keywordRel.isSelected() ? View.VISIBLE : View.GONE);
        keywordContainer.setOnClickListener(this);
        keywordAddBtn = (Button) findViewById(R.id.keyword_add_btn);
        keywordAddBtn.setOnClickListener(this);
        // Restoring runs last, once containers and add buttons exist, because new rows are
        // inserted in front of the button.
        restoreThankItems();
        restoreKeywordItems();
    }

    /**
     * Rebuilds the rows from the saved thank texts, deletes empty entries in place so the list and
     * the rows stay aligned, then saves the pruned list. Example: ["a", "", "b"] removes index 1,
     * i steps back to 1 and reads "b", which leaves two rows and a saved list of two.
     */
    private void restoreThankItems() {
        for (int i = 0; i < HongbaoConfig.getInstance(this).getThankTexts().size(); i++) {
            String thank = HongbaoConfig.getInstance(this).getThankTexts().get(i);
            if (CommonUtils.isEmpty(thank)) {
                HongbaoConfig.getInstance(this).getThankTexts().remove(i);
                // Stepping back keeps i on the element that shifted into the removed slot, so no
                // entry is skipped.
                i--;
                continue;
            }
            addThankItem(thank);
        }
        HongbaoConfig.getInstance(this).saveThankTexts();
    }

    /**
     * Applies the same prune-and-rebuild as restoreThankItems to the keyword list.
     */
    private void restoreKeywordItems() {
        for (int i = 0; i < HongbaoConfig.getInstance(this).getKeywords().size(); i++) {
            String keyword = HongbaoConfig.getInstance(this).getKeywords().get(i);
            if (CommonUtils.isEmpty(keyword)) {
                HongbaoConfig.getInstance(this).getKeywords().remove(i);
                i--;
                continue;
            }
            addKeywordItem(keyword);
        }
        HongbaoConfig.getInstance(this).saveKeywords();
    }

    /**
     * QhbReceiver callback: the row shows on only when the service is enabled and the saved open
     * flag is also set.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        openQhbRel.setSelected(enabled && HongbaoConfig.getInstance(this).isOpenQhb());
    }

    /**
     * QhbReceiver callback that copies the open state directly onto the row.
     */
    @Override
    public void onOpenChanged(boolean opened) {
        openQhbRel.setSelected(opened);
    }

    /**
     * Dispatches by view id. Each toggle row flips its own selected state first and then persists
     * that new value, so the view supplies the value that gets written.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_lin) {
            finish();
        } else if (id == R.id.open_qhb_rel) {
            // With the service enabled, the toggle is sent to QhbReceiver as an explicit broadcast
            // naming its component, and config is not written here.
            if (HongbaoConfig.getInstance(this).isServiceEnabled()) {
                openQhbRel.setSelected(!openQhbRel.isSelected());
                sendBroadcast(new Intent(openQhbRel.isSelected() ? "com.qhb.service.QhbReceiver.ACTION_QHB_OPEN" : "com.qhb.service.QhbReceiver.ACTION_QHB_CLOSE").setComponent(new ComponentName(this, QhbReceiver.class)));
            } else {
                // With the service disabled, the row is left unchanged and the user is sent to the
                // system accessibility settings after a reward video; a failed video takes the
                // same path, because onFailed calls onClosed.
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
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            // HintActivity starts 500 ms later, after the settings screen has been
                            // launched.
                            openQhbRel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getApplicationContext(), HintActivity.class));
                                }
                            }, 500);
                        } catch (ActivityNotFoundException e) {
                            // If the accessibility settings screen cannot be resolved, the only
                            // response is a toast asking the user to go there by hand.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "您的手机无法自动跳转到服务设置界面,请手动前往辅助服务设置界面！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (id == R.id.open_notify_rel) {
            // Notification access follows the same pattern: the row toggles a saved flag only
            // while QhbNotifyService is running.
            if (QhbNotifyService.isRunning()) {
                openNotifyRel.setSelected(!openNotifyRel.isSelected());
                HongbaoConfig.getInstance(this).setNotifyOpen(openNotifyRel.isSelected());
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
                            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            openNotifyRel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getApplicationContext(), HintActivity.class).putExtra("isNotify", true));
                                    Ad.onNotifyHintShown(getApplicationContext());
                                }
                            }, 500);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            // Fallback: opens the settings app's notification-access activity by
                            // explicit component; if that also fails, a long toast is shown.
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                                intent.setComponent(comp);
                                startActivity(intent);
                                openNotifyRel.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(getApplicationContext(), HintActivity.class).putExtra("isNotify", true));
                                    }
                                }, 500);
                            } catch (ActivityNotFoundException e2) {
                                e2.printStackTrace();
                                Toast.makeText(getApplicationContext(), "您的手机无法自动跳转到通知使用权服务设置界面,请手动前往设置！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        } else if (id == R.id.back_chat_rel) {
            // The remaining toggles each flip the row and store the new value through the matching
            // config setter.
            backChatRel.setSelected(!backChatRel.isSelected());
            HongbaoConfig.getInstance(this).setBackChat(backChatRel.isSelected());
        } else if (id == R.id.sound_hint_rel) {
            soundHintRel.setSelected(!soundHintRel.isSelected());
            HongbaoConfig.getInstance(this).setSoundHint(soundHintRel.isSelected());
        } else if (id == R.id.only_hint_rel) {
            onlyHintRel.setSelected(!onlyHintRel.isSelected());
            HongbaoConfig.getInstance(this).setOnlyHint(onlyHintRel.isSelected());
        } else if (id == R.id.qiang_own_rel) {
            qiangOwnRel.setSelected(!qiangOwnRel.isSelected());
            HongbaoConfig.getInstance(this).setQiangOwn(qiangOwnRel.isSelected());
        } else if (id == R.id.sender_rel) {
            senderRel.setSelected(!senderRel.isSelected());
            HongbaoConfig.getInstance(this).setShowSender(senderRel.isSelected());
        } else if (id == R.id.money_rel) {
            moneyRel.setSelected(!moneyRel.isSelected());
            HongbaoConfig.getInstance(this).setShowMoney(moneyRel.isSelected());
        }else if (id == R.id.thank_rel) {
            // Toggling also shows or hides the list, then scrolls the section into view 100 ms
            // later.
            thankRel.setSelected(!thankRel.isSelected());
            HongbaoConfig.getInstance(this).setThankEnabled(thankRel.isSelected());
            thankContainer.setVisibility(thankRel.isSelected() ? View.VISIBLE : View.GONE);
            handler.sendEmptyMessageDelayed(0, 100);
        } else if (id == R.id.keyword_rel) {
            keywordRel.setSelected(!keywordRel.isSelected());
            HongbaoConfig.getInstance(this).setKeywordEnabled(keywordRel.isSelected());
            keywordContainer.setVisibility(keywordRel.isSelected() ? View.VISIBLE : View.GONE);
            handler.sendEmptyMessageDelayed(1, 100);
        } else if (id == R.id.thank_add_btn) {
            // The container holds up to 10 items plus the add button
            if (thankContainer.getChildCount() == 11) {
                Toast.makeText(this, "最多只能添加10条哦！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The empty entry is appended to config before the row is added, so the new row's
            // index already exists when its watcher fires; a blank left in place is dropped at the
            // next restore.
            HongbaoConfig.getInstance(this).getThankTexts().add("");
            addThankItem("");
            handler.sendEmptyMessageDelayed(0, 100);
        } else if (id == R.id.keyword_add_btn) {
            // This is the same limit as for thank texts: 11 children means 10 rows plus the add
            // button.
            if (keywordContainer.getChildCount() == 11) {
                Toast.makeText(this, "最多只能添加10条哦！", Toast.LENGTH_SHORT).show();
                return;
            }
            HongbaoConfig.getInstance(this).getKeywords().add("");
            addKeywordItem("");
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Paired with the unregister in onDestroy.
        QhbReceiver.register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QhbReceiver.unregister(this);
    }

    /**
     * Rereads config each time the screen comes back, for example from the system settings pages
     * that onClick opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (RedPacketItem item : items) {
            item.refresh();
        }
        // The sender, money and thank sections are shown or hidden together, depending on whether
        // the thank type is enabled.
        if(HongbaoConfig.getInstance(this).isTypeEnabled("thank")) {
            if (senderRel.getVisibility() == View.GONE) {
                senderRel.setVisibility(View.VISIBLE);
                moneyRel.setVisibility(View.VISIBLE);
                thankLayout.setVisibility(View.VISIBLE);
            }
        }else if(senderRel.getVisibility() == View.VISIBLE){
            senderRel.setVisibility(View.GONE);
            moneyRel.setVisibility(View.GONE);
            thankLayout.setVisibility(View.GONE);
            // When those sections are hidden, the keyword section's top margin is set to 10 dp
            // through its existing params object.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keywordSection.getLayoutParams();
            params.topMargin = CommonUtils.dpToPx(this, 10.0F);
        }
        if(HongbaoConfig.getInstance(this).isTypeEnabled("keyword")) {
            if (keywordSection.getVisibility() == View.GONE) {
                keywordSection.setVisibility(View.VISIBLE);
            }
        }else if(keywordSection.getVisibility() == View.VISIBLE) {
            keywordSection.setVisibility(View.GONE);
        }
        // Both service rows are resynced from saved flags, which overrides any toggling done
        // before the user left.
        openQhbRel.setSelected(HongbaoConfig.getInstance(this).isOpenQhb());
        openNotifyRel.setSelected(HongbaoConfig.getInstance(this).isNotifyOpen());
    }
}
