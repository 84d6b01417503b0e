/*
 * Lists 32 scratch-card images in a RecyclerView, shows the stored bonus and rotates three fixed
 * ticker lines in a TextSwitcher. Tapping a card records its index and amount, then opens
 * ScratchersActivity for a result, going through Ad.showRewardVideo first when the stored TYPEPOS
 * or BONUS has reached its threshold. A result code of 1001 removes the returned position from the
 * list. When the view is created, the ISONE and ISSECOND preferences decide whether
 * DialogFragmentFirst or DialogFragmentSecond appears, never both, and each dialog's close action
 * leads to the same ad-then-open flow.
 */
package com.dorvodex.scratch;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvodex.R;
import com.dorvodex.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class ScratchListFragment extends Fragment {
    /**
     * Holds one image URL per remaining card; a list index equals the adapter position, which
     * removeItem relies on.
     */
    private List<String> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextSwitcher textSwitcher;
    private String[] messages;
    private TextView tvMoney;
    /**
     * Counts ticks up to messages.length, where the handler resets it to 0; the ticker thread's
     * loop condition reads it.
     */
    private int messageIndex = 0;
    private boolean showFirst = true;
    private boolean showSecond = true;
    /**
     * Index and amount of the last tapped card, kept in fields because openScratchers may run
     * later from an ad callback.
     */
    private int position;
    private float bonus;
    private int money;
    private ScratchRecyclerAdapter adapter;
    private Thread ticker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acratch_list, container, false);
        // Both flags default to true when the preference is absent; while ISONE is true the second
        // dialog is held back.
        showFirst = (boolean) PrefUtils.get(getActivity(), "ISONE", true);
        showSecond = (boolean) PrefUtils.get(getActivity(), "ISSECOND", true);
        findViews(view);
        setupContent();
        if (showFirst) {
            showFirstDialog();
        }
        if (showSecond && !showFirst) {
            // Cleared in preferences before showing, so later views of this fragment read false and
            // skip it; the flag in memory stays set for this dialog's first action.
            PrefUtils.put(getActivity(), "ISSECOND", false);
            showSecondDialog();
        }
        return view;
    }

    private void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textSwitcher = (TextSwitcher) view.findViewById(R.id.text_switcher);
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
    }

    private void setupContent() {
        bonus = (float) PrefUtils.get(getActivity(), "BONUS", 0f);
        tvMoney.setText(bonus + "元");
        textSwitcher.setInAnimation(getActivity(), R.anim.text_in);
        textSwitcher.setOutAnimation(getActivity(), R.anim.text_out);
        messages = new String[]{"138****3463刮中0.02元", "158****4444刮中0.15元", "177****7777刮中0.05元"};
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(22f);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                return textView;
            }
        });

        // Posts a tick every four seconds to rotate the ticker text, until the view is destroyed
        ticker = new Thread() {
            @Override
            public void run() {
                // Because the handler resets messageIndex to 0 on reaching the length, this
                // condition keeps holding, and the thread ends only when sleep throws
                // InterruptedException.
                while (messageIndex < messages.length) {
                    synchronized (this) {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Ticks go through the handler so the TextSwitcher is changed on the
                        // thread the handler is bound to, not on this one.
                        handler.sendEmptyMessage(1001);
                    }
                }
            }
        };
        ticker.start();

        // Image URLs are numbered 1 to 32, so item index i maps to (i + 1).jpg. A view made again
        // for this fragment shows the cards that are left.
        if (items.isEmpty()) {
            for (int i = 0; i < 32; i++) {
                items.add("https://assets.example/scratch/" + (i + 1) + ".jpg");
            }
        }
        adapter = new ScratchRecyclerAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ScratchRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, int cardMoney) {
                position = index;
                money = cardMoney;
                // Read fresh from preferences on every tap; the local bonus hides the field of the
                // same name.
                int typePos = (int) PrefUtils.get(getActivity(), "TYPEPOS", 0);
                float bonus = (float) PrefUtils.get(getActivity(), "BONUS", 0f);
                // An ad is shown first once the type position or the bonus reaches its threshold
                if (typePos >= 2 || bonus >= 10) {
                    // Failing and closing both lead to openScratchers, so the card opens either
                    // way; onShown does nothing.
                    Ad.showRewardVideo(getActivity(), new Ad.AdCallback() {
                        @Override
                        public void onShown() {
                        }

                        @Override
                        public void onFailed() {
                            openScratchers();
                        }

                        @Override
                        public void onClosed() {
                            openScratchers();
                        }
                    });
                } else {
                    openScratchers();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code rather than the request code, so ScratchersActivity must finish
        // with result 1001 and a POSITION extra; a missing extra removes index 0.
        if (resultCode == 1001) {
            position = data.getIntExtra("POSITION", 0);
            removeItem(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticker so it posts no more ticks once the view holding the TextSwitcher is
        // gone.
        ticker.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the label shows any BONUS stored while another activity
        // was in front.
        bonus = (float) PrefUtils.get(getActivity(), "BONUS", 0f);
        tvMoney.setText(bonus + "元");
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                // Trace: index 0 becomes 1 and shows messages[1], 2 shows messages[2], then 3
                // shows messages[3 % 3] = messages[0] and resets to 0, so each cycle starts at the
                // second line.
                messageIndex++;
                textSwitcher.setText(messages[messageIndex % messages.length]);
                if (messageIndex == messages.length) {
                    messageIndex = 0;
                }
            }
        }
    };

    /**
     * Sends the last clicked card's index and money. If no card has been clicked yet, both are 0.
     */
    private void openScratchers() {
        // Launched for a result so that onActivityResult can remove the scratched card.
        Intent intent = new Intent(getActivity(), ScratchersActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("MONEY", money);
        startActivityForResult(intent, 1001);
    }

    private void showFirstDialog() {
        DialogFragmentFirst first = DialogFragmentFirst.newInstance();
        first.setOnActionListener(new DialogFragmentFirst.FirstActionListener() {
            @Override
            public void onAction() {
                // showFirst is reassigned only in onCreateView, so this check passes whenever the
                // dialog was shown from the current view.
                if (showFirst) {
                    Ad.showRewardVideo(getActivity(), new Ad.AdCallback() {
                        @Override
                        public void onShown() { }

                        @Override
                        public void onFailed() {
                            openScratchers();
                        }

                        @Override
                        public void onClosed() {
                            openScratchers();
                        }
                    });
                }
            }
        });
        first.show(getFragmentManager(), "first");
    }

    private void showSecondDialog() {
        DialogFragmentSecond second = DialogFragmentSecond.newInstance();
        second.setOnSecondActionListener(new DialogFragmentSecond.SecondActionListener() {
            @Override
            public void onAction() {
                openDownload();
            }
        });
        second.setOnFirstActionListener(new DialogFragmentFirst.FirstActionListener() {
            @Override
            public void onAction() {
                if (showSecond) {
                    Ad.showRewardVideo(getActivity(), new Ad.AdCallback() {
                        @Override
                        public void onShown() { }

                        @Override
                        public void onFailed() {
                            openScratchers();
                        }

                        @Override
                        public void onClosed() {
                            openScratchers();
                        }
                    });
                }
            }
        });
        second.show(getFragmentManager(), "second");
    }

    private void openDownload() {
        Intent intent = new Intent();
        // A VIEW intent on the download URI leaves the choice of app to the system; startActivity
        // throws ActivityNotFoundException if no app can handle it.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://download.example/apk/app.apk"));
        startActivity(intent);
    }

    private void removeItem(int index) {
        items.remove(index);
        adapter.notifyItemRemoved(index);
        // After index 5 of 32 is removed, 31 items remain, and notifyItemRangeChanged(5, 31) binds
        // the rows from 5 on again with their new positions.
        adapter.notifyItemRangeChanged(index, items.size());
    }
}
