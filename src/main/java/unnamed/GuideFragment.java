/*
 * Builds the guide ViewPager, which currently holds only the agreement page, plus a row of page
 * indicator dots. setupDots fills the pages list that GuidePagerAdapter serves directly, so it
 * must run before the adapter is set. The agreement page has two image checkboxes that use the
 * selected state; the confirm button is enabled only while both are selected. Its text links open
 * locale-specific pages in a browser. Confirming records guide completion and tells the hosting
 * AppEnterActivity to enter the main screen.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.magic.splash.AppEnterActivity;
import com.qihoo.magicmutiple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * [启动界面]引导页新手协议
 *
 */
public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private List<View> pages;
    private LinearLayout dotsContainer;
    private ViewPager viewPager;
    private int currentPage = 0;
    private ImageView installCheckbox;
    private ImageView privacyCheckbox;
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_guide, container, false);

        dotsContainer = (LinearLayout) v.findViewById(R.id.guide_bottom_layer);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);

        // This must precede setAdapter, because the adapter reads pages for its count and views.
        setupDots();
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new GuidePagerAdapter());

        // Only the agreement page is added, so the size is 1 and the dots row is hidden.
        if (pages.size() <= 1) {
            dotsContainer.setVisibility(View.GONE);
        }

        return v;
    }

    private void setupDots() {
        pages = new ArrayList<View>();

        addAgreementPage();

        FragmentActivity context = getActivity();

        // The dot size doubles as the left margin between indicators.
        final int dot_size = ViewUtils.dpToPx(context, 6);// 小点的宽高及间距

        final int direction_width = ViewUtils.dpToPx(context, 4);// 小箭头(向右指)的宽度
        final int direction_height = ViewUtils.dpToPx(context, 7);

        for (int i = 0; i < pages.size(); i++) {

            View dot;

            // Every page but the last gets a round dot, and the last gets an arrow image. With 3
            // pages, indices 0 and 1 are dots and index 2 is the arrow.
            if (i + 1 < pages.size()) {
                // path for circle-dot background

                dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot_size, dot_size);
                lp.setMargins(dot_size, 0, 0, 0);
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.main_guide_dot_selector);
            } else {
                dot = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(direction_width, direction_height);
                lp.setMargins(dot_size, 0, 0, 0);
                dot.setLayoutParams(lp);
                ((ImageView) dot).setImageResource(R.drawable.main_guide_dot_direction);
            }

            // The first indicator starts selected to match the pager's initial page 0.
            if (i == 0) {
                dot.setSelected(true);
            }
            dotsContainer.addView(dot);
        }

        // Tapping the second-to-last page jumps straight to the last page.
        if (pages.size() >= 2) {
            pages.get(pages.size() - 2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(pages.size() - 1);
                }
            });
        }
    }

    private void addAgreementPage() {
        View agreement = View.inflate(getActivity(), R.layout.main_guide_agreement, null);

        installCheckbox = (ImageView) agreement.findViewById(R.id.install_agreement_checkbox);
        // Both boxes start selected, so the confirm rule in onClick starts from the all-accepted
        // state.
        installCheckbox.setSelected(true);
        installCheckbox.setOnClickListener(this);

        privacyCheckbox = (ImageView) agreement.findViewById(R.id.protect_privacy_checkbox);
        privacyCheckbox.setSelected(true);
        privacyCheckbox.setOnClickListener(this);

        agreement.findViewById(R.id.install_agreement_text).setOnClickListener(this);
        agreement.findViewById(R.id.protect_privacy_text).setOnClickListener(this);

        confirmButton = (Button) agreement.findViewById(R.id.agreement_confirm_button);
        confirmButton.setOnClickListener(this);

        pages.add(agreement);
    }

    @Override
    public void loadContent() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The dots hide when entering the last page and show again when leaving it.
        if (position == pages.size() - 1) {
            dotsContainer.setVisibility(View.GONE);
        }
        if (currentPage == pages.size() - 1) {
            dotsContainer.setVisibility(View.VISIBLE);
        }

        // This relies on child index in dotsContainer matching page index.
        dotsContainer.getChildAt(currentPage).setSelected(false);
        dotsContainer.getChildAt(position).setSelected(true);

        currentPage = position;
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves are the keys returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views live in pages for the fragment's life; destroyItem only detaches them from the
            // container.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.install_agreement_checkbox:
                // firstShow is just the toggled state; confirm is enabled only when both boxes end
                // up selected.
                boolean firstShow = !installCheckbox.isSelected();
                installCheckbox.setSelected(firstShow);
                confirmButton.setEnabled(firstShow && privacyCheckbox.isSelected());
                break;

            case R.id.protect_privacy_checkbox:
                firstShow = !privacyCheckbox.isSelected();
                privacyCheckbox.setSelected(firstShow);
                confirmButton.setEnabled(firstShow && installCheckbox.isSelected());
                break;

            case R.id.install_agreement_text:
                String url = "http://app.example/spare/agreement_en.html";
                // A Chinese language locale selects the Chinese page, and any other language gets
                // the English one.
                if (getResources().getConfiguration().locale.getLanguage().equals("zh")){
                    url = "http://app.example/spare/agreement.html";
                }
                openUrl(url);
                break;

            case R.id.protect_privacy_text:
                String url1 = "http://app.example/spare/explain_en.html";
                if (getResources().getConfiguration().locale.getLanguage().equals("zh")){
                    url1 = "http://app.example/spare/explain.html";
                }
                openUrl(url1);
                break;

            case R.id.agreement_confirm_button:
                // This requires the host activity to be an AppEnterActivity, because of the cast
                // below.
                GuidePrefs.completeGuide(true);
                ((AppEnterActivity) getActivity()).enterMain();
                break;
        }
    }
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Any failure to start, such as having no browser to handle the intent, shows a toast
        // instead.
        try {
            getActivity().startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(getActivity(), R.string.main_guide_agreement_not_found_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
