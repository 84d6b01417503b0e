/*
 * Runs the withdrawal screen. It reads the balance the scratch flow saved as BONUS and lets the
 * user pick an amount of 20, 60, 100 or 200 and a payout method, then submits a GET request with
 * the account text through Downloader. amount and payMethod hold the choices, mirrored in the
 * views' selected flags by selectAmount and selectPayLayout. A successful response subtracts the
 * amount from the saved balance and closes the screen. ClickThrottle, shared across the process,
 * limits submissions to one per ten seconds.
 */
package com.dorvodex.scratch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.update.CommonUtils;

public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts at 20 to match num1Text, which initData selects.
     */
    private int amount = 20;
    private float balance;
    private String payMethod = "alipay", openId;
    private Button yyButton;
    private TextView titleText, historyText, moneyText, num1Text, num2Text, num3Text, num4Text, withdrawText, qqText;
    private RelativeLayout backLayout, historyLayout;
    private LinearLayout aliLayout, wxLayout;
    private EditText accountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw1);

        // The defaults fix the cast types: OPENID must be stored as a String and BONUS as a Float,
        // as ScratchersActivity does.
        openId = (String) PrefUtils.get(this, "OPENID", "");
        balance = (float) PrefUtils.get(this, "BONUS", 0f);

        bindViews();
        initData();
    }

    private void initData() {
        titleText.setText("我要提现");
        historyText.setText("提现说明");
        moneyText.setText("" + balance);
        selectPayLayout(aliLayout);
        selectAmount(num1Text);

        // This only highlights the button above 20; taps are handled at any balance, and
        // submitWithdraw checks the balance against the chosen amount. A balance of exactly 20
        // stays unhighlighted yet can withdraw 20.
        if (balance > 20) {
            withdrawText.setSelected(true);
            withdrawText.setText("提现");
        }
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        titleText = (TextView) findViewById(R.id.tv_top_title);
        historyText = (TextView) findViewById(R.id.tv_history);
        moneyText = (TextView) findViewById(R.id.tv_money);
        num1Text = (TextView) findViewById(R.id.tv_num1);
        num2Text = (TextView) findViewById(R.id.tv_num2);
        num3Text = (TextView) findViewById(R.id.tv_num3);
        num4Text = (TextView) findViewById(R.id.tv_num4);
        withdrawText = (TextView) findViewById(R.id.tv_withdraw);
        qqText = (TextView) findViewById(R.id.tv_qq);
        aliLayout = (LinearLayout) findViewById(R.id.ll_ali);
        wxLayout = (LinearLayout) findViewById(R.id.ll_wx);
        accountInput = (EditText) findViewById(R.id.et_num);

        backLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        num1Text.setOnClickListener(this);
        num2Text.setOnClickListener(this);
        num3Text.setOnClickListener(this);
        num4Text.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        yyButton = (Button) findViewById(R.id.yy_btn);
        yyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back) {
            finish();
        } else if (i == R.id.rl_history) {
            DialogFragmentExplain explain = DialogFragmentExplain.newInstance();
            explain.show(getSupportFragmentManager(), "explain");
        } else if (i == R.id.tv_num1) {
            amount = 20;
            selectAmount(num1Text);

        } else if (i == R.id.tv_num2) {
            amount = 60;
            selectAmount(num2Text);

        } else if (i == R.id.tv_num3) {
            amount = 100;
            selectAmount(num3Text);

        } else if (i == R.id.tv_num4) {
            amount = 200;
            selectAmount(num4Text);

        } else if (i == R.id.tv_withdraw) {
            // The throttle window starts only when a call passes. A tap within ten seconds of the
            // last accepted one is dropped silently, even if that accepted tap failed validation.
            if (!ClickThrottle.isThrottled()) {
                submitWithdraw();
            }
        } else if (i == R.id.tv_qq) {
            // Copies the contact number, opens the chat, and also resets the payout method to the
            // first option.
            copyQqAndOpen("123456789");
            payMethod = "alipay";
            selectPayLayout(aliLayout);
        } else if (i == R.id.ll_ali) {
            payMethod = "alipay";
            selectPayLayout(aliLayout);

        } else if (i == R.id.ll_wx) {
            payMethod = "weixin";
            selectPayLayout(wxLayout);

        } else if (i == R.id.yy_btn) {
        }
    }

    private void submitWithdraw() {
        String number = accountInput.getText().toString();
        // Checks run in order, empty account first and then balance; a balance of 25 with 60
        // chosen shows the insufficient-balance toast.
        if ("".equals(number)) {
            ToastUtils.showToast(this, "请输入支付宝或微信账号");
        } else if (balance >= amount) {
            requestWithdraw(number);
        } else {
            ToastUtils.showToast(this, "余额不足无法提现");
        }
    }

    private void requestWithdraw(String number) {
        // The account is URL-encoded, but payMethod, the formatDate result and amount are appended
        // as they are.
        String str = "https://api.example/cgi/api.ashx/order/info.do?" +
                "orderno=" + Uri.encode(number) + "&type=" + payMethod + "&orderdate=" +
                CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss") + "&amount=" + amount;
        // Both callbacks dismiss the dialog, so it stays up until Downloader reports back.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "提交中...");
        com.dorvodex.update.Downloader.get(str, new com.dorvodex.update.Downloader.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(WithdrawActivity.this, "提现失败，请稍后重试！");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                ToastUtils.showToast(WithdrawActivity.this, "提现成功，审核成功后7个工作日内发送到您的账号");
                // The balance is reduced and saved as BONUS only here, so a failure leaves it
                // unchanged; 25.5 minus 20 saves 5.5.
                balance = balance - amount;
                PrefUtils.put(WithdrawActivity.this, "BONUS", balance);
                dialog.dismiss();
                finish();
            }
        });
    }

    private void copyQqAndOpen(String qq) {
        // The android.text ClipboardManager's setText takes a plain string.
        ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
        clip.setText(qq); // 复制
        ToastUtils.showToast(this, "已复制QQ号");
        // If no app handles the chat URI, startActivity throws ActivityNotFoundException, which is
        // caught here to show the install hint; the number stays copied.
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//打开这个qq号的url
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "您还没有安装QQ，请先安装软件");
        }
    }

    /**
     * Clears all four options before marking one, so exactly one amount appears selected.
     */
    private void selectAmount(TextView view) {
        num1Text.setSelected(false);
        num2Text.setSelected(false);
        num3Text.setSelected(false);
        num4Text.setSelected(false);
        view.setSelected(true);
    }

    private void selectPayLayout(LinearLayout layout) {
        aliLayout.setSelected(false);
        wxLayout.setSelected(false);
        layout.setSelected(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openId = (String) PrefUtils.get(this, "OPENID", "");
        // Re-read on each resume, so yyButton hides once isYYWithdraw has been saved true; this
        // class never makes it visible again.
        boolean isWithdraw = (boolean) PrefUtils.get(this, "isYYWithdraw", false);
        if (isWithdraw) {
            yyButton.setVisibility(View.GONE);
        }
    }

}
