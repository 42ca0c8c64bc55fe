package org.evrania.business.main.ui.customviews;

import android.support.v4.view.ViewPager;

/**
 * Слушатель смены страниц ViewPager с пустыми методами: наследник переопределяет только нужные
 * (обычно onPageSelected).
 */

public class CustomViewPager implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
