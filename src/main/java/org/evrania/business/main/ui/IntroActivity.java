/*
 * Shows a swipeable intro pager whose selected page drives a caption and a page indicator, plus
 * two tappable areas that lead to sign-up and sign-in. onCreate binds the views and attaches the
 * adapter to the pager. It then wires the two click handlers and registers a page-change listener.
 * For positions 0 to 3, that listener sets the matching caption and highlights the indicator item
 * with the same index.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.matthewtamlin.sliding_intro_screen_library.SelectionIndicator;

import org.evrania.business.main.adapters.IntroPagerAdapter;

public class IntroActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView titleTextView;
    private SelectionIndicator selectionIndicator;
    private LinearLayout tryFreeLayout;
    private LinearLayout enterLayout;
    /**
     * Built from the support fragment manager and the application context; it supplies the pages
     * whose positions the listener below switches on.
     */
    private IntroPagerAdapter fragmentPagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.intro_view_pager);
        titleTextView = findViewById(R.id.intro_title);
        selectionIndicator = findViewById(R.id.intro_bar);
        tryFreeLayout = findViewById(R.id.try_free);
        enterLayout = findViewById(R.id.intro_title_enter);

        fragmentPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(fragmentPagerAdapter);
        listenerLinears();

        // Only onPageSelected acts. A position outside 0 to 3 matches no case, so the caption and
        // indicator keep their previous state. For example, landing on page 2 sets the third
        // caption and calls setActiveItem(2, true).
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
               switch (position){
                   case 0:
                       titleTextView.setText("Выставляйте счета\n и контролируйте оплаты");
                       selectionIndicator.setActiveItem(0, true);
                       break;

                   case 1:
                       titleTextView.setText("Контролируйте\n доходы и расходы");
                       selectionIndicator.setActiveItem(1, true);
                       break;

                   case 2:
                       titleTextView.setText("Запрос выписки из банка\n и загрузка в систему учета\n «Моё дело»");
                       selectionIndicator.setActiveItem(2, true);
                       break;

                   case 3:
                       titleTextView.setText("Моё дело — бухгалтерия\n без бухгалтера!");
                       selectionIndicator.setActiveItem(3, true);
                       break;

               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Each handler starts its activity on top of this one without finishing it, so Back returns to
     * the intro.
     */
    private void listenerLinears() {
        tryFreeLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this,RegistrationStep1Activity.class);
            startActivity(intent);
        });

        enterLayout.setOnClickListener(v -> {
            startActivity(new Intent(this,LoginActivity.class));

        });}
    }
