/*
 * Dialog that prompts the user to enable an accessibility service and appends an extra instruction
 * on Meizu devices. Its button opens the system accessibility settings and falls back to a toast
 * when no activity can handle that screen.
 */
package com.dorvodex.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;

// 辅助功能提示
public class HintDialog extends AnimatedDialog {

    public HintDialog(Context context) {
        super(context, R.layout.dialog_hint);

        if (Build.BRAND.equalsIgnoreCase("Meizu")) {
            TextView hintTV = (TextView) findViewById(R.id.hint_tv);
            hintTV.setText(hintTV.getText()
                    + "\n\n首先找到无障碍选项点开");
        }

        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Some devices have no activity for this settings action. The catch stops the
                // click from crashing and asks the user to go there manually.
                try {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "您的手机无法自动跳转到辅助服务设置界面,请手动前往设置！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }
}
