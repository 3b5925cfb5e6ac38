/*
 * Static helpers for a send-code button. They register and unregister an SmsCodeObserver on the
 * content resolver. They also run one shared CountDownTimer that disables a TextView, shows the
 * remaining seconds each tick, and re-enables the view with a final label. Starting a new
 * countdown cancels the previous one, whichever view that one drove.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCountdown {
	private static CountDownTimer countDownTimer;
	public static SmsCodeObserver registerSmsObserver(Context context, SmsCodeObserver.SmsCodeListener listener) {
		SmsCodeObserver observer = new SmsCodeObserver(context, listener);

		// The observed URI comes from UriTextDecoder; with notifyForDescendants set to true,
		// changes below that URI also reach the observer.
		String url = UriTextDecoder.decodeText("dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==");
		context.getContentResolver().registerContentObserver(Uri.parse(url), true, observer);
		return observer;
	}
	public static void unregisterSmsObserver(Context context, SmsCodeObserver observer) {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}
	public static void startCountdown(final TextView txtView, long timeInFuture, final String tipStringFmt, final String finishStr) {
		txtView.setClickable(false);
		txtView.setEnabled(false);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, rounded down: 119500 ms shows "119".
				String num = String.valueOf(millisUntilFinished / 1000);
				txtView.setText(String.format(tipStringFmt, num));
			}
			@Override
			public void onFinish() {
				txtView.setClickable(true);
				txtView.setEnabled(true);
				txtView.setText(finishStr);
			}
		}.start();
	}
	// 默认倒计时120秒
	public static void startDefaultCountdown(TextView txtView, String tipStringFmt, String finishStr) {
		startCountdown(txtView, 120000L, tipStringFmt, finishStr);
	}
	/**
	 * Resumes the 120-second window from startTime in epoch millis: a start 45000 ms ago leaves
	 * 75000 ms. Past 120000 ms nothing is started and the view is left as it is.
	 */
	public static void startCountdownWhenResume(TextView txtView, final long startTime, final String tipStringFmt, final String finishStr) {
		long current = System.currentTimeMillis();
		long usedTimes = current - startTime;
		long remainTime = 120000L - usedTimes;
		if(usedTimes > 120000L)
			return;

		startCountdown(txtView, remainTime, tipStringFmt, finishStr);
	}
	/**
	 * Nulling the field lets the next startCountdown skip the cancel step.
	 */
	public static void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
