/*
 * Lets the user pick a star rating and keeps the send button enabled only while the rating is
 * above zero. A tap on the button passes the rating to SendEmailActivity as a whole number and
 * then closes this screen.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RatingBar;

import org.evrania.business.main.Constants;

/**
 * Оценка приложения: пользователь ставит от 1 до 5 звёзд и переходит к письму с отзывом
 * (SendEmailActivity в режиме "RateActivity" с оценкой под ключом Constants.RATE_ACTIVITY).
 */
public class RateActivity extends AppCompatActivity {

    private static final String CALLER_ACTIVITY = "RateActivity";

    private RatingBar rateBar;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rate_activity_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        rateBar = (RatingBar) findViewById(R.id.rate_bar);
        sendButton = (Button) findViewById(R.id.rate_send_button);

        // The feedback letter is offered only after a rating is chosen.
        rateBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> sendButton.setEnabled(rating > 0));
        sendButton.setOnClickListener(v -> startSendEmail());
    }

    private void startSendEmail() {
        Intent intent = new Intent(this, SendEmailActivity.class);
        intent.putExtra("callerActivity", CALLER_ACTIVITY);
        // getRating returns a float, and the cast drops any fraction, e.g. 3.5 becomes 3.
        intent.putExtra(Constants.RATE_ACTIVITY, (int) rateBar.getRating());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the letter does not
        // return to the rating.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like the Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
