/*
 * Supplies intro slides to a FragmentPagerAdapter-driven pager: for each position it pairs the
 * drawable in PAGE_IMAGES with the string at the same index of the intro_pages_text array and
 * wraps both in an IntroPageFragment. The page count comes from PAGE_IMAGES alone, so the string
 * array needs at least as many entries. Each fragment keeps its image and text in its arguments
 * bundle and reads them back when its view is created.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.evrania.business.main.ui.R;

/**
 * Страницы вводного экрана: четыре слайда, на каждом картинка и строка текста.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i is page i, and the length of this array is the page count.
     */
    private static final int[] PAGE_IMAGES = {R.mipmap.intro_page_1, R.mipmap.intro_page_2,
            R.mipmap.intro_page_3, R.mipmap.intro_page_4};

    /**
     * Loaded once in the constructor; getItem throws ArrayIndexOutOfBoundsException for a position
     * past its end.
     */
    private String[] pageTexts;

    public IntroPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        pageTexts = context.getResources().getStringArray(R.array.intro_pages_text);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
        // building a new instance each call is expected.
        return IntroPageFragment.newInstance(PAGE_IMAGES[position], pageTexts[position]);
    }

    @Override
    public int getCount() {
        return PAGE_IMAGES.length;
    }

    /**
     * Один слайд: картинка и подпись, переданные через аргументы.
     */
    public static class IntroPageFragment extends Fragment {

        /**
         * Bundle keys written by newInstance and read in onCreateView.
         */
        private static final String KEY_IMAGE = "image";
        private static final String KEY_TEXT = "text";

        /**
         * Values go into arguments rather than fields because the framework re-creates fragments
         * through the no-argument constructor and restores only their arguments.
         */
        public static IntroPageFragment newInstance(int imageRes, String text) {
            IntroPageFragment fragment = new IntroPageFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_IMAGE, imageRes);
            args.putString(KEY_TEXT, text);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_intro_page, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.intro_page_image);
            TextView text = (TextView) view.findViewById(R.id.intro_page_text);
            Bundle args = getArguments();
            // Arguments are null only for a fragment built without newInstance; the view then
            // keeps the layout's defaults.
            if (args != null) {
                image.setImageResource(args.getInt(KEY_IMAGE));
                text.setText(args.getString(KEY_TEXT));
            }
            return view;
        }
    }
}
