/*
 * Shows the stored "redmoney" balance and lets the user request a withdrawal to an account given
 * by a phone number. As the user types, the amount field is forced to end in 0. The confirm click
 * checks both the amount and the phone, and only when both pass does submitWithdraw send a signed
 * GET request through Downloader. Both callbacks post back to the UI thread to dismiss the
 * progress dialog. On success they also subtract the amount from redMoney, save it and refresh
 * moneyTv.
 */
package com.dorvodex.hbplay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.group.model.UserManager;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.Downloader;
import com.dorvodex.update.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Balance in yuan, loaded in onCreate and lowered after each successful request. It is turned
     * into a BigDecimal through Float.toString, so comparing and subtracting work on the printed
     * decimal digits rather than on the binary float.
     */
    float redMoney;
    ImageView backIv;
    TextView moneyTv, amountErrorTv,phoneErrorTv, okTv;
    EditText cashMoneyEt, phoneEt;
    /**
     * Shows at least one and at most two decimals: 3 shows as "3.0", 70.5 as "70.5" and 1.234 as
     * "1.23".
     */
    DecimalFormat moneyFormat = new DecimalFormat("#0.0#");
    private ProgressDialog progressDialog;


    /**
     * True only when the whole string matches: 11 digits starting with 1, with the second
     * character taken from the bracketed class.
     */
    public static boolean isValidPhone(String mobile){
        String check = "^[1][3,4,5,7,8][0-9]{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(mobile);
        return matcher.matches();
    }

    private void submitWithdraw(){
        progressDialog = ProgressDialog.show(this, null , "正在申请提现中...");
        // The dialog can't be cancelled, so further taps are blocked until a callback dismisses
        // it.
        progressDialog.setCancelable(false);


        RequestParams formBody = new RequestParams();
        formBody.put("userid", UserManager.getInstance().getUserId())
                .put("face", UserManager.getInstance().getAvatar())
                .put("nickname", cashMoneyEt.getText().toString())
                .put("money", 0)
                .put("orderno", CommonUtils.getOrderNo(this))
                .put("TiXianType", "alipay")
                .put("alipay_login", phoneEt.getText().toString())
                .put("alipay_name", CommonUtils.getAlipayName(this))
                .put("wx_qrcode", "");
        // The signature comes from makeSign on formBody after all parameters have been put, and it
        // is appended under the "sign" key.
        Downloader.get("https://api.service.example/cgi/api.ashx/insert_userTiXian?" + formBody.buildQuery("sign", formBody.makeSign()),new Downloader.ResultCallback<String>(){

            @Override
            public void onFailure(Exception e) {

                CashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络异常，提交失败！",Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onSuccess(String s) {
                CashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Uses the amount field's text as it stands when the response arrives. For
                        // example, a balance of 120.5 with an entry of 50 leaves 70.5, which is
                        // saved and shown.
                        redMoney = new BigDecimal(Float.toString(redMoney)).subtract(new BigDecimal(cashMoneyEt.getText().toString())).floatValue();
                        SpUtils.putFloat(CashActivity.this, "redconfig", "redmoney", redMoney);
                        moneyTv.setText(moneyFormat.format(redMoney) + "元");
                        Toast.makeText(getApplicationContext(), "您的提现申请已提交，请耐心等待到账！", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.daybook_tv) {
            Intent intent = new Intent(this, HbplayDaybookActivity.class);
            startActivity(intent);
        } else if (id == R.id.cash_ok_tv) {

            boolean amountValid = false;
            boolean phoneValid = false;

            String phone = phoneEt.getText().toString();
            // Amount checks stop at the first failure. An amount above the balance shows
            // amountErrorTv, an empty field or one below 50 gives a toast, and an amount that
            // isn't a multiple of 10 gives another toast. With a balance of 55.5, entering 60
            // shows the error, 40 gets the minimum toast and 50 passes. Integer.valueOf throws on
            // text that isn't a whole number.
            if (cashMoneyEt.length() > 0 && new BigDecimal(Float.toString(redMoney)).compareTo(new BigDecimal(cashMoneyEt.getText().toString())) < 0) {
                amountErrorTv.setVisibility(View.VISIBLE);
            } else if (cashMoneyEt.length() == 0 || Integer.valueOf(cashMoneyEt.getText().toString()).intValue()<50) {
                amountErrorTv.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "兑现金额最低50元", Toast.LENGTH_SHORT).show();
            }else if(Integer.valueOf(cashMoneyEt.getText().toString()).intValue()%10!=0){
                amountErrorTv.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "兑现必须为10的倍数", Toast.LENGTH_SHORT).show();
            }
            else {
                amountValid = true;
                amountErrorTv.setVisibility(View.INVISIBLE);
            }
            // The phone is checked whatever the amount result, so both error labels update in one
            // click.
            if (phoneEt.length()==11 && isValidPhone(phone)) {
                phoneValid = true;
                phoneErrorTv.setVisibility(View.INVISIBLE);
            } else {
                phoneErrorTv.setVisibility(View.VISIBLE);
            }
            if(amountValid&&phoneValid){
                this.submitWithdraw();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        redMoney = SpUtils.getFloat(this,"redconfig", "redmoney");
        backIv = (ImageView) findViewById(R.id.back_iv);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        amountErrorTv = (TextView) findViewById(R.id.sign_ts1_tv);
        phoneErrorTv = (TextView) findViewById(R.id.sign_ts2_tv);
        okTv = (TextView) findViewById(R.id.cash_ok_tv);
        cashMoneyEt = (EditText) findViewById(R.id.cash_money_ed);
        phoneEt = (EditText) findViewById(R.id.recharge_phone_ed);
        findViewById(R.id.daybook_tv).setOnClickListener(this);
        backIv.setOnClickListener(this);
        okTv.setOnClickListener(this);


        moneyTv.setText(moneyFormat.format(redMoney) + "元");


        // When the text doesn't end in 0, a 0 is appended and the cursor goes back to the old
        // length, just before that 0. Typing 5 gives "50" with the cursor after the 5; typing 1
        // then gives "510", which already ends in 0 and is left alone. setText re-enters this
        // watcher, and the appended 0 ends that second pass.
        cashMoneyEt.addTextChangedListener(
            new TextWatcher(){

                public void afterTextChanged(Editable editable){
                    String str = cashMoneyEt.getText().toString();
                    if(str.length() == 0) return;

                    if(!str.substring(str.length() - 1, str.length()).equals("0")){
                        cashMoneyEt.setText(new StringBuilder(String.valueOf(str)).append("0").toString());
                        cashMoneyEt.setSelection(str.length());
                    }
                }

                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k){}

                public void onTextChanged(CharSequence charsequence, int i, int j, int k){}
            }
        );
    }

}
