/*
 * Shows a guide panel that animates in piece by piece and offers two buttons. Construction
 * inflates the layout, reports event 105, finds each child view and wires the buttons, then posts
 * startAnimations on a main-looper Handler one second later. startAnimations staggers the
 * entrance: the root scales up first, then the phone, the two news items and the seven texts come
 * in, and the sequence ends with a pulse on the button. Either button hides the root. The confirm
 * button also stores news setting 1, reports 207 and posts message 4 through GlobalManagerLocal,
 * while the close button only reports 208.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.qihoo360.chargescreensdk.control.GlobalManagerLocal;

public class NewsGuideView extends FrameLayout {
    View root = null;
    View button = null;
    View closeButton = null;
    View text1 = null;
    View text2 = null;
    View text3 = null;
    View text4 = null;
    View text5 = null;
    View text6 = null;
    View text7 = null;
    View news1 = null;
    View news2 = null;
    View phone = null;
    /**
     * Bound to the main looper, so the delayed entrance always runs on the UI thread.
     */
    Handler handler = null;

    public NewsGuideView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), ResourceIds4.Layouts.chargeactivity_centerview_ms_news_guide_view, this);

        // Sent on every construction, so each new instance reports again.
        StatisticsReporter.reportEvent(105, 1);

        handler = new Handler(Looper.getMainLooper());

        // Every view looked up here must exist in the inflated layout, because the listener setup
        // and the animation methods dereference these fields directly.
        root = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_root);
        button = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_button);
        closeButton = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_closebutton);
        text1 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text1);
        text2 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text2);
        text3 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text3);
        text4 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text4);
        text5 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text5);
        text6 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text6);
        text7 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_text7);
        news1 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_news1);
        news2 = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_news2);
        phone = this.findViewById(ResourceIds4.Views.chargescreen_center_news_guide_phone);

        // The confirm path hides the panel, saves news setting 1, reports event 207 and posts a
        // message whose what is 4. The panel is only hidden, not removed from its parent.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRoot();
                ChargeScreenSettings.setSettingNews(getContext(), 1);
                StatisticsReporter.reportEvent(207, 1);
                Message msg = new Message();
                msg.what = 4;
                GlobalManagerLocal.postMessage(msg);
            }
        });

        // The dismiss path hides the panel and reports event 208 without changing any setting.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRoot();
                StatisticsReporter.reportEvent(208, 1);
            }
        });
        final Runnable r = new Runnable() {
            public void run() {
                startAnimations();
            }
        };
        // The entrance starts one second after construction, and every later offset counts from
        // that moment.
        handler.postDelayed(r, 1000);
    }


    /**
     * Hides the panel with GONE, so it stops taking layout space; no view is removed.
     */
    private void hideRoot() {
        if (root != null) {
            root.setVisibility(GONE);
        }
    }

    /**
     * Offsets are in milliseconds after this call: root 0, phone 200, news 400 and 600, texts 600
     * to 900 in 50 ms steps, and button pulses from 2000 to 2600. Changing offset shifts the whole
     * sequence together.
     */
    private void startAnimations() {
        final int offset = 0;
        this.animateRoot(offset);
        this.animatePhone(offset + 200);
        this.animateNews(offset + 400);
        this.animateTexts(offset + 600);
        this.animateButton(offset + 2000);
    }

    private void animateRoot(int offset) {
        // Visibility is set before the scale starts, because a View animation on a GONE or
        // INVISIBLE view draws nothing.
        root.setVisibility(VISIBLE);
        // Scales from 0 to full size about the view's own centre (0.5 relative to self) over 200
        // ms.
        Animation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        scaleAnimation.setDuration(200);
        scaleAnimation.setStartOffset(offset);
        root.startAnimation(scaleAnimation);

    }

    private void animatePhone(int offset) {
        // The phone fades in while sliding down from 200 px above its place. Both parts and the
        // set carry the same offset, and each part runs for 200 ms.
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setStartOffset(offset);
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -200f, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(200);
        translateAnimation.setStartOffset(offset);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        // AnimationSet(true) makes the set's interpolator apply to both children.
        animationSet.setStartOffset(offset);
        phone.startAnimation(animationSet);
    }

    private void animateNews(int offset) {
        animateNewsItem(news1, offset);
        // news2 follows news1 by 200 ms, so with an offset of 400 they start at 400 and 600.
        animateNewsItem(news2, offset + 200);
    }

    /**
     * Works like animatePhone but runs slower (400 ms), and each item rises from 100 px below its
     * final position.
     */
    private void animateNewsItem(View news, int offset) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setStartOffset(offset);
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 100f, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(400);
        translateAnimation.setStartOffset(offset);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setStartOffset(offset);
        news.startAnimation(animationSet);
    }

    /**
     * The texts enter 50 ms apart. text1 to text4 drop in from 100 px above, and text5 to text7
     * rise from 100 px below. With an offset of 600, text7 starts at 900 and ends at 1100.
     */
    private void animateTexts(int offset) {
        animateTextItem(text1, offset, true);
        animateTextItem(text2, offset + 50, true);
        animateTextItem(text3, offset + 100, true);
        animateTextItem(text4, offset + 150, true);
        animateTextItem(text5, offset + 200, false);
        animateTextItem(text6, offset + 250, false);
        animateTextItem(text7, offset + 300, false);
    }

    private void animateTextItem(View text, int offset, boolean isVertical) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setStartOffset(offset);
        // isVertical only picks the sign of the vertical start offset; the movement is vertical in
        // both cases.
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, isVertical ? -100 : 100, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(200);
        translateAnimation.setStartOffset(offset);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setStartOffset(offset);
        text.startAnimation(animationSet);
    }


    /**
     * Four scale steps about the centre, timed back to back: 1.0→1.25 for 200 ms, then 1.0→0.8 at
     * +200 for 100 ms, then 1.0→1.25 at +300 for 200 ms, then 1.0→0.8 at +500 for 100 ms. With an
     * offset of 2000, the last step ends at 2600.
     */
    private void animateButton(int offset) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation1 = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation1.setStartOffset(offset + 0);
        animation1.setDuration(200);
        Animation animation2 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation2.setStartOffset(offset + 200);
        animation2.setDuration(100);
        Animation animation3 = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation3.setStartOffset(offset + 300);
        animation3.setDuration(200);
        Animation animation4 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation4.setStartOffset(offset + 500);
        animation4.setDuration(100);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation4);
        // The set itself has no start offset, so the timing comes only from each child's own
        // offset.
        button.startAnimation(animationSet);
    }
}
