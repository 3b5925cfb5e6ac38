package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of the app comment list: the average score, the number of ratings and one bar per star
 * level (5 stars first).
 */
public class AppInfoScoreView extends LinearLayout {

    public static class ScoreData {
        public int score;
        public int score1;
        public int score2;
        public int score3;
        public int score4;
        public int score5;
        public int total;
    }

    private final TextView mScoreText;
    private final TextView mTotalText;
    private final ProgressBar[] mBars = new ProgressBar[5];

    public AppInfoScoreView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mScoreText = new TextView(context);
        addView(mScoreText);
        mTotalText = new TextView(context);
        addView(mTotalText);
        for (int i = 0; i < mBars.length; i++) {
            mBars[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            addView(mBars[i]);
        }
    }

    public void updateData(ScoreData data) {
        setVisibility(VISIBLE);
        mScoreText.setText(String.valueOf(data.score));
        mTotalText.setText(String.valueOf(data.total));
        int[] counts = {data.score1, data.score2, data.score3, data.score4, data.score5};
        for (int i = 0; i < mBars.length; i++) {
            mBars[i].setMax(Math.max(data.total, 1));
            mBars[i].setProgress(counts[i]);
        }
    }

    public void hideScoreView() {
        setVisibility(GONE);
    }
}
