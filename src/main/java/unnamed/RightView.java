/*
 * A right-hand panel that shows the current weather and, on request, a news view. Construction
 * inflates the layout, caches its widgets and the AQI text's original colours, and passes itself
 * to GlobalManagerLocal.postEvent. When handleMessage first sees what 3, it marks the panel
 * initialized and queues code 21, whose handling registers with WeatherIconHelper and requests
 * weather. Each onWeatherChanged then schedules code 8 to refresh the weather widgets.
 * requestNews, also gated on initialized, builds a view through NewsViewFactory and queues code 9
 * to attach it once.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.chargescreensdk.common.CommonHandler;
import com.qihoo360.chargescreensdk.control.GlobalManagerLocal;
import com.qihoo360.chargescreensdk.weather.WeatherTypeSmall;

/**
 * 右边视图
 */
public class RightView extends LinearLayout implements ScreenStateListener, MessageCallback, LifecycleListener {

    private static final String TAG = RightView.class.getSimpleName();

    /**
     * Handler codes used here: 8 refreshes weather, 9 adds the news view, 21 runs the deferred
     * load. See onMessage.
     */
    private ViewGroup newsRoot;
    private ImageView weatherIcon;
    private TextView temperatureText, cityText, weatherText, aqiText;
    /**
     * Read from the layout at init and restored on every refresh, because AQI level 2 switches the
     * text to black.
     */
    private ColorStateList aqiTextColors;
    private View weatherView, weatherMask;
    private CommonHandler handler;
    /**
     * Guards showNewsView so that a news view is added to newsRoot at most once.
     */
    private boolean newsAdded = false;
    private boolean requesting = false;

    private WeatherInfo weatherInfo = null;
    private View newsView = null;

    /**
     * Set once by the first what-3 message; requestNews and loadNewsView do nothing until then.
     */
    private boolean initialized = false;

    public RightView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Context context = getContext();
        // Created first, so it exists before any callback below sends to it.
        this.handler = new CommonHandler(RightView.this);

        inflate(getContext(), ResourceIds4.Layouts.chargeactivity_rightview, this);
        this.newsRoot = (ViewGroup) findViewById(ResourceIds4.Views.chargescreen_right_news_root);
        this.weatherIcon = (ImageView) findViewById(ResourceIds4.Views.chargescreen_right_weather_icon);
        this.temperatureText = (TextView) findViewById(ResourceIds4.Views.chargescreen_right_weather_temperature);
        this.cityText = (TextView) findViewById(ResourceIds4.Views.chargescreen_right_weather_city);
        this.weatherText = (TextView) findViewById(ResourceIds4.Views.chargescreen_right_weather_text);
        this.aqiText = (TextView) findViewById(ResourceIds4.Views.chargescreen_right_weather_aqi);
        if (this.aqiText != null) {
            // Left null when aqiText is absent; updateWeatherViews uses it only inside the same
            // null check.
            this.aqiTextColors = this.aqiText.getTextColors();
        }
        this.weatherView = findViewById(ResourceIds4.Views.chargescreen_right_weather);
        this.weatherMask = findViewById(ResourceIds4.Views.chargescreen_right_weather_mask);
        // Nothing loads until handleMessage sees what 3 and sets initialized.
        GlobalManagerLocal.postEvent(this);
    }

    /**
     * Handles code 21 by registering this panel with WeatherIconHelper and asking it for weather.
     * The news view itself comes from requestNews.
     */
    private void loadNewsView() {
        if (initialized) {
            Logger4.logDebug(TAG, "newinit --> loadLater rightscreen start 4");
            WeatherIconHelper.addListener(this);
            WeatherIconHelper.requestWeather(getContext());
            Logger4.logDebug(TAG, "newinit --> loadLater rightscreen end 4");
        }
    }

    /**
     * Handles code 9 by adding the latest newsView to newsRoot once. Views delivered later replace
     * the field but are not added, because newsAdded stays true.
     */
    protected void showNewsView() {
        Logger4.logDebug(TAG, "showNewsView");
        if (newsView != null && newsRoot != null) {
            if (!newsAdded) {
                newsRoot.addView(newsView);
                newsAdded = true;
            }
        }
    }

    /**
     * Handles code 8 using the last stored weatherInfo. Each widget is updated only if it was
     * found in the layout, and the mask is swapped out for the weather block.
     */
    private void updateWeatherViews() {
        if (weatherInfo != null) {
            WeatherInfo data = weatherInfo;
            if (weatherView != null && weatherMask != null) {
                weatherView.setVisibility(VISIBLE);
                weatherMask.setVisibility(GONE);
            }
            if (weatherText != null) {
                weatherText.setText("空气质量");
            }
            if (temperatureText != null) {
                // Example: a temperature of 25 is shown as "25°/".
                temperatureText.setText(data.weather.getTemperature() + "°/");
            }
            if (cityText != null) {
                cityText.setText(data.weather.getArea().getName() + " " + data.weather.getInfo());
            }
            if (aqiText != null) {
                aqiText.setText(data.weather.getAqi().getAqi() + "");
                // Reset first, so that any level other than 2 undoes the black text left by an
                // earlier level-2 refresh.
                aqiText.setTextColor(aqiTextColors);
                // Levels 1 to 4 each map to their own background; 0, negative levels and levels of
                // 5 or above all use shape 5.
                switch (data.weather.getAqi().getLevel()) {
                    case 1:
                        aqiText.setBackgroundResource(ResourceIds4.Drawables.chargescreen_right_aqi_roundrect_shape_1);
                        break;
                    case 2:
                        aqiText.setBackgroundResource(ResourceIds4.Drawables.chargescreen_right_aqi_roundrect_shape_2);
                        aqiText.setTextColor(Color.BLACK);
                        break;
                    case 3:
                        aqiText.setBackgroundResource(ResourceIds4.Drawables.chargescreen_right_aqi_roundrect_shape_3);
                        break;
                    case 4:
                        aqiText.setBackgroundResource(ResourceIds4.Drawables.chargescreen_right_aqi_roundrect_shape_4);
                        break;
                    default:
                        aqiText.setBackgroundResource(ResourceIds4.Drawables.chargescreen_right_aqi_roundrect_shape_5);
                        break;
                }
            }
            if (weatherIcon != null) {
                int imgId = WeatherIconHelper.getImgId(data);
                // An image id equal to the NA_SCENE one counts as having no icon, so the view is
                // hidden.
                if (imgId != WeatherTypeSmall.NA_SCENE.getImgId()) {
                    weatherIcon.setImageResource(imgId);
                    weatherIcon.setVisibility(VISIBLE);
                } else {
                    weatherIcon.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onWeatherChanged(WeatherInfo weatherInfo) {
        // Null updates are ignored. Removing any pending code 8 before sending again coalesces
        // bursts: three changes within 200 ms cause one refresh, which uses the last info stored.
        if (weatherInfo != null) {
            this.weatherInfo = weatherInfo;
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 200);
        }
    }

    public boolean isRequesting() {
        // Returns the flag that requestNews sets once it passes the initialized check.
        return requesting;
    }

    public void requestNews() {
        if (initialized) {
            Logger4.logDebug(TAG, "requestNews");
            requesting = true;
            // The callback can run later. It keeps only non-null views and hands the attach step
            // to the handler, replacing any pending code 9, so a single attach runs for the newest
            // view.
            NewsViewFactory.load(getContext(), 4, new ViewCallback.Listener() {
                @Override
                public void onNewsViewCreated(View view) {
                    if (view != null) {
                        newsView = view;
                        handler.removeMessages(9);
                        handler.sendEmptyMessage(9);
                    }
                }
            });
        }
    }


    @Override
    public void onMessage(Message msg) {
        // Any other code falls through and is ignored.
        switch (msg.what) {
            case 8:
                updateWeatherViews();
                break;
            case 9:
                showNewsView();
                break;
            case 21:
                loadNewsView();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        int param1 = msg.arg1;
        int param2 = msg.arg2;
        // 3: activity ready
        if (what == 3) {
            Logger4.logDebug(TAG, "newinit --> rightscreen MSG_ACTIVITY_READY");
            // Repeated what-3 messages are ignored, so code 21 is queued only once, 100 ms after
            // the first.
            if (!initialized) {
                initialized = true;
                handler.sendEmptyMessageDelayed(21, 100);
            }
        }
    }

}
