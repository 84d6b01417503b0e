/*
 * Shows a toggle button and three numeric fields for the auto-click settings kept in
 * HongbaoConfig, and writes each field back to that config on every edit. The button's text and
 * selection follow two flags: the service-enabled flag and the config's open flag. They are
 * refreshed in onResume and pushed through the QhbReceiver.StateListener callbacks while this
 * activity is registered. When the service is enabled, a click broadcasts an open or close action
 * to QhbReceiver; otherwise it sends the user to the system accessibility settings and opens
 * HintActivity on top. The activity registers with QhbReceiver in onCreate and unregisters in
 * onDestroy.
 */
package com.dorvodex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.service.NotificationHelper;
import com.dorvodex.service.QhbReceiver;
import com.dorvodex.update.CommonUtils;

public class AutoActivity extends BaseActivity implements View.OnClickListener, QhbReceiver.StateListener {

    private Button openBtn;
    private EditText stayEdit, countEdit, startEdit;

    /**
     * The button shows as on only when the service is enabled and the stored open flag is also
     * set. With the service disabled the stored flag is ignored, so enabled=false with
     * isOpenQhb()=true still shows the off state.
     */
    private void syncSwitchState(boolean serviceEnabled) {
        setButtonState(serviceEnabled ? HongbaoConfig.getInstance(this).isOpenQhb() : false);
    }

    /**
     * Selection drives the button's look, and the text switches label with it, so checked=true
     * shows the label for turning auto-click off.
     */
    private void setButtonState(boolean checked) {
        openBtn.setSelected(checked);
        openBtn.setText(checked ? "关闭自动点击" : "开启自动点击");
    }

    private void initViews() {
        openBtn = (Button) findViewById(R.id.open_btn);
        openBtn.setOnClickListener(this);
        stayEdit = (EditText) findViewById(R.id.stay_et);
        // Each field is filled from the stored value before its watcher is attached, so this
        // initial setText does not write back to the config.
        stayEdit.setText(HongbaoConfig.getInstance(this).getStayTime() + "");
        stayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field stores 1 instead of keeping the old value, so clearing the stay
                // field saves a stay time of 1.
                int times = !CommonUtils.isEmpty(s) ? Integer.parseInt(s.toString()) : 1;
                HongbaoConfig.getInstance(getApplicationContext()).setStayTime(times);
            }
        });
        countEdit = (EditText) findViewById(R.id.count_et);
        countEdit.setText(HongbaoConfig.getInstance(this).getClickCount() + "");
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int times = !CommonUtils.isEmpty(s) ? Integer.parseInt(s.toString()) : 1;
                HongbaoConfig.getInstance(getApplicationContext()).setClickCount(times);
            }
        });
        startEdit = (EditText) findViewById(R.id.start_et);
        startEdit.setText(HongbaoConfig.getInstance(this).getStartIndex() + "");
        startEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other two fields, an empty start field falls back to 9.
                int times = !CommonUtils.isEmpty(s) ? Integer.parseInt(s.toString()) : 9;
                HongbaoConfig.getInstance(getApplicationContext()).setStartIndex(times);
            }
        });
    }

    /**
     * QhbReceiver calls this when the service's enabled state changes, and it applies the same
     * rule onResume uses.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        syncSwitchState(enabled);

    }

    /**
     * An open-state change needs no service check, so the reported value is applied to the button
     * directly.
     */
    @Override
    public void onOpenChanged(boolean isOpen) {
        setButtonState(isOpen);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_btn) {
            // The click does not change the button itself; the new label appears later, through
            // onOpenChanged or the next onResume.
            boolean serviceEnabled = HongbaoConfig.getInstance(this).isServiceEnabled();
            if (serviceEnabled) {
                // The action sent is the opposite of the current open flag, and the explicit
                // ComponentName delivers it to this app's QhbReceiver.
                sendBroadcast(new Intent(HongbaoConfig.getInstance(this).isOpenQhb() ? "com.qhb.service.QhbReceiver.ACTION_QHB_CLOSE" :
                        "com.qhb.service.QhbReceiver.ACTION_QHB_OPEN").setComponent(new ComponentName(this, QhbReceiver.class)));
            } else {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    // Waits 500 ms before opening the hint screen, so it is launched after the
                    // settings screen has been started.
                    openBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getApplicationContext(), HintActivity.class));
                        }
                    }, 500);
                } catch (ActivityNotFoundException e) {
                    // If the settings screen cannot be opened, startActivity throws before the
                    // delayed hint is posted, so only this toast appears.
                    e.printStackTrace();
                    Toast.makeText(AutoActivity.this, "您的手机无法自动跳转到辅助服务设置界面,请手动前往设置！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto);

        // The notify action is broadcast only while NotificationHelper reports it is not running.
        if (!NotificationHelper.isRunning())
            sendBroadcast(new Intent("com.qhb.service.QhbReceiver.ACTION_QHB_NOTIFY").setComponent(new ComponentName(this, QhbReceiver.class)));

        // This is paired with unregister in onDestroy. Keep both, or the receiver holds a
        // finished activity.
        QhbReceiver.register(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QhbReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the enabled flag every time the screen returns, for example after the user
        // comes back from accessibility settings.
        syncSwitchState(HongbaoConfig.getInstance(this).isServiceEnabled());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
