/*
 * Builds and owns the view for one VIP row and keeps its bought flag in step with the stored
 * unlock state.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;

/**
 * A VIP row of the settings screen: name, price less any discount, bought state. Tapping a row
 * not bought opens PayDialog2 for it; the row shows its state again once that dialog closes.
 */
public class RedPacketItem implements View.OnClickListener {

    private Activity activity;
    private VipInfo vipInfo;
    private View view;
    private TextView stateTv;
    private boolean bought;

    public RedPacketItem(Activity activity, VipInfo vipInfo) {
        this.activity = activity;
        this.vipInfo = vipInfo;
        view = View.inflate(activity, R.layout.item_red_packet, null);
        ((TextView) view.findViewById(R.id.name_tv)).setText(vipInfo.getName());
        float price = vipInfo.getCurrPrice();
        if (vipInfo.getDiscountPrice() > 0) {
            // rounded to one decimal place, as PayDialog2 does
            price = (int) ((price - vipInfo.getDiscountPrice()) * 10 + 0.5) / 10f;
        }
        ((TextView) view.findViewById(R.id.price_tv)).setText(price + "元");
        stateTv = (TextView) view.findViewById(R.id.state_tv);
        view.setOnClickListener(this);
        // Called once here so the state text is set before the row is shown.
        refresh();
    }

    public View getView() {
        return view;
    }

    public void refresh() {
        // isTypeEnabled also returns true when svip is unlocked, so every row then reads as bought
        // and stops opening the dialog.
        bought = HongbaoConfig.getInstance(activity).isTypeEnabled(vipInfo.getKey());
        stateTv.setText(bought ? "已开通" : "未开通");
    }

    @Override
    public void onClick(View v) {
        // Tapping a bought row does nothing.
        if (!bought) {
            PayDialog2 dialog = new PayDialog2(activity, vipInfo);
            // the dialog closes once paid: the row shows the new state at once
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    refresh();
                }
            });
            dialog.show();
        }
    }
}
