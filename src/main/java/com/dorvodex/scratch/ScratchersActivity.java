/*
 * Runs one scratch-card round. It loads the saved balance, first-play flag and round counter,
 * fills the grid with nine image numbers, and waits for ScratchersView to report the card
 * finished. Finishing adds a random prize to the saved balance and shows DialogFragmentBonus. On
 * the dialog's action, it returns POSITION with result code 1001, and from the third round on it
 * plays a reward video first. Back stays blocked until then.
 */
package com.dorvodex.scratch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.Ad;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScratchersActivity extends AppCompatActivity implements View.OnClickListener {
    private ScratchersView scratchView;
    private TextView moneyText, bonusText;
    private RelativeLayout backLayout, helpLayout;
    private List<Integer> numbers;
    private GridView gridView;
    private int position, drawCount;
    private float bonus;
    private String moneyString;
    private boolean isOne;
    /**
     * Prize pool while bonus is at most 5; above 5 the pool is smallBonusValues.
     */
    private float[] bonusValues = {1, 0.8f, 0.5f};
    private float[] smallBonusValues = {0.02f, 0.08f, 0.05f};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scratchers);

        numbers = new ArrayList<>();
        // The defaults' types pick the getters, so these keys must be stored as Boolean, Float and
        // Integer, as this class does.
        isOne = (boolean) PrefUtils.get(this, "ISONE", true);
        bonus = (float) PrefUtils.get(this, "BONUS", 0f);
        drawCount = (int) PrefUtils.get(this, "TYPEPOS", 0);

        readIntent();
        bindViews();
        setupGrid();
    }

    private void setupGrid() {
        // On the first play this shows the fixed 2 prize and clears ISONE at once. The field isOne
        // stays true for this round, so the finish listener also awards 2.
        if (isOne) {
            bonusText.setText("奖¥2元");
            PrefUtils.put(this, "ISONE", false);
        } else {
            bonusText.setText("奖" + "¥" + moneyString + "元");
        }
        moneyText.setText(bonus + "元");

        // Nine numbers stepping by 5 and wrapping into 1..81. A start of 78 gives 2, 7, 12, up to
        // 42. A start of 76 gives 81 first, since only values above 81 wrap.
        int random = new Random().nextInt(81);
        for (int i = 0; i < 9; i++) {
            random += 5;
            if (random > 81) {
                random -= 81;
            }
            numbers.add(random);
        }

        ScratchGridAdapter gridAdapter = new ScratchGridAdapter(this, numbers);
        gridView.setAdapter(gridAdapter);
    }

    private void readIntent() {
        position = getIntent().getIntExtra("POSITION", 1);
        moneyString = "" + getIntent().getIntExtra("MONEY", 20);
    }

    private void bindViews() {
        scratchView = (ScratchersView) findViewById(R.id.scratch_view);
        gridView = (GridView) findViewById(R.id.gridView);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
        moneyText = (TextView) findViewById(R.id.tv_money);
        bonusText = (TextView) findViewById(R.id.tv_bonus);

        helpLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        scratchView.setCardFinishListener(new ScratchersView.OnCardFinishListener() {
            @Override
            public void onCardFinish(boolean isFinish) {
                if (isFinish) {
                    float add = 0f;
                    // Tier rules: at 5 or below the prize comes from bonusValues and above 5 from
                    // smallBonusValues. A first play then overrides it to 2, and a balance above
                    // 10 overrides it to 0.01 regardless.
                    if (bonus <= 5) {
                        add = bonusValues[(int) (Math.random() * bonusValues.length)];
                    } else {
                        add = smallBonusValues[(int) (Math.random() * smallBonusValues.length)];
                    }
                    if (isOne) {
                        add = 2f;
                    }
                    if (bonus > 10) {
                        add = 0.01f;
                    }
                    // The sum is computed in thousandths and saved as BONUS at once, so the prize
                    // persists even if the dialog is never confirmed; for example, 5.5 + 0.8 gives
                    // 6300/1000 = 6.3.
                    bonus = (bonus * 1000 + add * 1000) / 1000;
                    moneyText.setText(bonus + "元");
                    PrefUtils.put(ScratchersActivity.this, "BONUS", bonus);

                    DialogFragmentBonus dialog = DialogFragmentBonus.newInstance(add + "");
                    dialog.setOnActionListener(new DialogFragmentBonus.BonusActionListener() {
                        @Override
                        public void onAction() {
                            // From the third confirmed round (drawCount 2 or more), a reward video
                            // plays first. returnResult runs whether the video closes or fails, so
                            // both outcomes leave the screen.
                            if (drawCount >= 2) {
                                Ad.showRewardVideo(ScratchersActivity.this, new Ad.AdCallback() {
                                    @Override
                                    public void onShown() {
                                    }

                                    @Override
                                    public void onFailed() {
                                        returnResult();
                                    }

                                    @Override
                                    public void onClosed() {
                                        returnResult();
                                    }
                                });
                            } else {
                                returnResult();
                            }
                            // Incremented and saved right after the video starts, not after it
                            // ends.
                            drawCount++;
                            PrefUtils.put(ScratchersActivity.this, "TYPEPOS", drawCount);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "bonus");
                }
            }
        });
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("POSITION", position);
        // Code 1001 and POSITION let the caller identify the finished card; finish() is the only
        // call in this class that closes the activity.
        setResult(1001, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back) {
            ToastUtils.showToast(this, "还有卡片没有挂完");
        } else if (i == R.id.rl_help) {
            DialogFragmentHelp fragmentHelp = DialogFragmentHelp.newInstance(moneyString);
            fragmentHelp.show(getSupportFragmentManager(), "help");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK keeps the activity open with a toast; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtils.showToast(this, "还有卡片没有挂完");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
