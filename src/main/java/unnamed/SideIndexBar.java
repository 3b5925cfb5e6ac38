/*
 * Draws a fast-scroll letter bar on the right edge of a ListView and turns touches on it into list
 * jumps through a SectionIndexer. It is not a View: the host view must forward onSizeChanged, draw
 * and onTouchEvent to it. A Handler runs a four-state fade: 0 hidden, 1 fading in, 2 shown, and 3
 * waiting three seconds and then fading out. Each step changes overlayAlpha and invalidates the
 * list so draw repaints at the new alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideIndexBar {
	private String[] sections = null;
	private RectF trackRect;
	private float touchX = -1;
	private float touchY = -1;
	private boolean autoHide = false;
	private Paint trackPaint = new Paint();
	private Paint letterPaint = new Paint();
	private boolean showBackground = false;
	private int backgroundColor = Color.BLACK;
	private int textColor = Color.WHITE;
	private int state = 0;
	private float overlayAlpha;
	private int selectedIndex = -1;
	private boolean dragging = false;
	private float padding;
	private float letterWidth;
	private int viewHeight;
	private int viewWidth;
	private ListView listView = null;
	private SectionIndexer indexer = null;
	private float verticalMargin;
	private float smallPadding;
	private float density;
	private float scaledDensity;

	/**
	 * The Handler is created with no Looper argument, so it posts to the looper of the thread that
	 * builds this bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (state) {
			case 1:
				if (true) {
					// Each 10 ms tick closes 20% of the gap to 1: 0, 0.2, 0.36 and so on. Alpha
					// passes 0.9 after 11 ticks.
					overlayAlpha += (1 - overlayAlpha) * 0.2;
					if (overlayAlpha > 0.9) {
						overlayAlpha = 1;
						setState(2);
					}

					listView.invalidate();
					// A tick is posted even after switching to state 2. With autoHide set, that
					// tick moves the bar straight to state 3.
					scheduleMessage(10);
				}
				break;
			case 2:
				if (autoHide)
					setState(3);
				break;
			case 3:
				if (true) {
					// Each tick removes 20% of the alpha. After 11 ticks it drops below 0.1 and
					// the bar returns to state 0, where later ticks do nothing.
					overlayAlpha -= overlayAlpha * 0.2;
					if (overlayAlpha < 0.1) {
						overlayAlpha = 0;
						setState(0);
					}

					listView.invalidate();
					scheduleMessage(10);
				}
				break;
			}

		}
	};

	public SideIndexBar(Context context, ListView listView) {
		this.density = context.getResources().getDisplayMetrics().density;
		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.listView = listView;
		// The adapter must already be set on the list, since the indexer and section labels are
		// read from it only here.
		setAdapter(this.listView.getAdapter());

		letterWidth = 10 * density;
		padding = 5 * density;
		smallPadding = 2 * density;
		verticalMargin = 80 * density;

		trackPaint.setAntiAlias(true);

		letterPaint.setAntiAlias(true);
		letterPaint.setTextSize(12 * scaledDensity);
	}

	public void drawBackground(Canvas canvas) {
		trackPaint.setColor(backgroundColor);
		// The track is drawn at no more than 0x40 of full alpha, so even fully shown it stays
		// faint.
		trackPaint.setAlpha((int) (0x40 * overlayAlpha));
		canvas.drawRoundRect(trackRect, 5 * density, 5 * density, trackPaint);
	}

	public void drawLetters(Canvas canvas) {
		letterPaint.setColor(textColor);
		letterPaint.setAlpha((int) (0xFF * overlayAlpha));

		// The track height, minus top and bottom padding, is split evenly into one row per
		// section. Each letter is centered horizontally within letterWidth and vertically within
		// its row.
		float letterHeight = (trackRect.height() - 2 * padding)
				/ sections.length;
		float textTop = (letterHeight - (letterPaint.descent() - letterPaint
				.ascent())) / 2;

		for (int i = 0; i < sections.length; i++) {
			float textLeft = (letterWidth - letterPaint
					.measureText(sections[i])) / 2;
			// Subtracting ascent, which is negative, turns the row's top into the text baseline.
			canvas.drawText(sections[i], textLeft + trackRect.left, trackRect.top
							+ padding + textTop + i * letterHeight
							- letterPaint.ascent(), letterPaint);
		}
	}

	/**
	 * Shows the selected letter in a large square centered in the view while a drag is active. Its
	 * side is the text height plus smallPadding on each side.
	 */
	public void drawBubble(Canvas canvas) {
		if (selectedIndex < 0)
			return;

		// New Paint objects are allocated on every call.
		Paint bubblePaint = new Paint();
		bubblePaint.setColor(Color.BLACK);
		bubblePaint.setAlpha(0x60);
		bubblePaint.setAntiAlias(true);
		bubblePaint.setShadowLayer(3f, 0f, 0f, Color.argb(64, 0, 0, 0));

		Paint letterPaint = new Paint();
		letterPaint.setColor(Color.WHITE);
		letterPaint.setAntiAlias(true);
		letterPaint.setTextSize(50 * scaledDensity);

		float sectionWidth = letterPaint.measureText(sections[selectedIndex]);
		// the bubble is a square sized by the text height
		float bubbleSize = smallPadding * 2 + letterPaint.descent() - letterPaint.ascent();

		RectF border = new RectF((viewWidth - bubbleSize) / 2, (viewHeight - bubbleSize) / 2, (viewWidth - bubbleSize)
				/ 2 + bubbleSize, (viewHeight - bubbleSize) / 2 + bubbleSize);

		canvas.drawRoundRect(border, 5 * density, 5 * density, bubblePaint);
		canvas.drawText(sections[selectedIndex], (bubbleSize - sectionWidth) / 2
				+ border.left - 1, border.top + smallPadding
				- letterPaint.ascent() + 1, letterPaint);
	}

	public void draw(Canvas canvas) {
		// Nothing is drawn in state 0. In every other state, elements are painted at the current
		// overlayAlpha.
		if (state == 0)
			return;

		if (showBackground) {
			drawBackground(canvas);
		}

		if (sections != null && sections.length > 0) {
			drawBubble(canvas);
			drawLetters(canvas);
		}
	}

	/**
	 * Returns true only for events the bar consumes: a down inside the visible track and any move
	 * during a drag. All other events return false.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = ev.getX();
			touchY = ev.getY();
			if (state != 0 && isInTrack(ev.getX(), ev.getY())) {
				// Switching to state 2 cancels any pending fade tick, so the bar stays fully shown
				// while being dragged.
				setState(2);
				dragging = true;
				selectedIndex = sectionAt(ev.getY());
				listView.setSelection(indexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// While dragging, a move outside the track is still consumed but leaves the
				// selection and list position as they were.
				if (isInTrack(ev.getX(), ev.getY())) {
					selectedIndex = sectionAt(ev.getY());
					listView.setSelection(indexer
							.getPositionForSection(selectedIndex));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				selectedIndex = -1;
			}

			// With autoHide set, releasing starts the three-second wait before the fade-out.
			if (autoHide && state == 2)
				setState(3);
			break;
		}
		return false;
	}

	/**
	 * The track is letterWidth wide, inset by padding from the right edge and by verticalMargin
	 * from the top and bottom. trackRect stays null until this has been called.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewWidth = w;
		this.viewHeight = h;
		trackRect = new RectF(w - padding - letterWidth, verticalMargin, w - padding,
				h - verticalMargin);
	}

	public void show() {
		if (state == 0) {
			setState(1);
		} else if (state == 3) {
			// Re-entering state 3 resets alpha to 1 and restarts the three-second delay. A bar
			// that is fading out jumps back to full and waits again.
			setState(3);
		}
	}

	public void hide() {
		// Only a fully shown bar can be hidden; a bar still fading in is left alone.
		if (state == 2) {
			setState(3);
		}
	}

	public void setAdapter(Adapter adapter) {
		// An adapter that is itself a SectionIndexer comes first. Otherwise the indexer is taken
		// from a PackageListAdapter. Any other adapter leaves indexer and sections as they were.
		if (adapter instanceof SectionIndexer) {
			indexer = (SectionIndexer) adapter;
			sections = (String[]) indexer.getSections();
		} else if (adapter instanceof PackageListAdapter) {
			indexer = ((PackageListAdapter) adapter).getSectionIndexer();
			sections = (String[]) indexer.getSections();
		}
	}

	private void setState(int state) {
		// Values outside 0 to 3 are ignored.
		if (state < 0 || state > 3)
			return;

		this.state = state;
		switch (this.state) {
		case 0:
			handler.removeMessages(0);
			break;
		case 1:
			overlayAlpha = 0;
			scheduleMessage(0);
			break;
		case 2:
			handler.removeMessages(0);
			break;
		case 3:
			overlayAlpha = 1;
			// The first fade-out tick is posted 3000 ms later, and during that time the bar stays
			// at full alpha.
			scheduleMessage(3000);
			break;
		}
	}

	private boolean isInTrack(float x, float y) {
		// There is no right-hand check, so any x from the track's left edge to the right side of
		// the view counts as inside.
		return x >= trackRect.left && y >= trackRect.top
				&& y <= trackRect.top + trackRect.height();
	}

	private int sectionAt(float y) {
		if (sections == null || sections.length == 0)
			return 0;

		// Touches in the top padding map to the first section, and touches in the bottom padding
		// map to the last. Example: top 80, height 300, padding 5 and 4 sections give rows of
		// 72.5, so y = 200 gives (200 - 85) / 72.5 = 1.58, which is section 1.
		if (y < trackRect.top + padding) {
			return 0;
		} else if (y >= trackRect.top + trackRect.height() - padding) {
			return sections.length - 1;
		} else {
			return (int) ((y - trackRect.top - padding) / ((trackRect
					.height() - 2 * padding) / sections.length));
		}
	}

	private void scheduleMessage(long delayMillis) {
		// Only one tick is pending at a time, because a new schedule drops any earlier one.
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis()
				+ delayMillis);
	}

	public void setAutoHide(boolean value) {
		autoHide = value;
	}

	public void setShowBackground(boolean value) {
		showBackground = value;
	}

	public void setBackgroundColor(int value) {
		backgroundColor = value;
	}

	public void setTextColor(int value) {
		textColor = value;
	}
}
