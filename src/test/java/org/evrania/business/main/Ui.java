package org.evrania.business.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.evrania.business.main.ui.R;
import org.evrania.host.AndroidHost;

/** Drives the screen in front the way a user does, and the sign-in path that most jobs start from. */
public final class Ui {

    public static final String LOGIN = "ivanov@example.ru";
    public static final String PASSWORD = "parol123";
    public static final String PIN = "1234";

    private Ui() {
    }

    public static <T extends View> T view(AndroidHost host, int id) {
        T view = host.front().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + host.front().getResources().getResourceEntryName(id)
                    + " on " + host.front().getClass().getSimpleName());
        }
        return view;
    }

    public static Activity click(AndroidHost host, int id) {
        view(host, id).performClick();
        return host.settle();
    }

    public static Activity type(AndroidHost host, int id, String text) {
        ((TextView) view(host, id)).setText(text);
        return host.settle();
    }

    /** Fresh start, intro, log-in with the stored account, PIN created: ends on MainActivity. */
    public static AndroidHost signIn() {
        AndroidHost host = AndroidHost.launch();
        click(host, R.id.intro_title_enter);
        type(host, R.id.login_actyvity_login_field, LOGIN);
        type(host, R.id.login_actyvity_password_field, PASSWORD);
        click(host, R.id.login_button);
        type(host, R.id.check_install_pin_editText, PIN);
        type(host, R.id.check_repeat_pin_editText, PIN);
        return host;
    }

    /** Chooses the options-menu item (toolbar action) of the screen in front. */
    public static Activity menu(AndroidHost host, int id) {
        shadowOf(host.front()).clickMenuItem(id);
        return host.settle();
    }

    /** The rows a list of the screen in front holds. */
    public static int rows(AndroidHost host, int recyclerId) {
        RecyclerView list = view(host, recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps a row of a list of the screen in front with a finger (down and up on its middle). */
    public static Activity tapRow(AndroidHost host, int recyclerId, int position) {
        RecyclerView list = view(host, recyclerId);
        list.scrollToPosition(position);
        host.settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        return host.settle();
    }

    /** Lets the app run for the given time (timers, delayed requests), then until it settles. */
    public static Activity await(AndroidHost host, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.settle();
        }
        return host.settle();
    }

    /** Chooses the item at the position of MainActivity's drawer (0 main, 1 bank, 2 bills, ...). */
    public static Activity drawer(AndroidHost host, int position) {
        ListView items = view(host, R.id.navigation_list);
        host.settle();
        View row = items.getChildAt(position - items.getFirstVisiblePosition());
        row.findViewById(R.id.view).performClick();
        return host.settle();
    }

    /** The text of a text view of the screen in front. */
    public static String text(AndroidHost host, int id) {
        return ((TextView) view(host, id)).getText().toString();
    }

    /** Clicks the view with the id inside a row of a list of the screen in front. */
    public static Activity clickInRow(AndroidHost host, int recyclerId, int position, int viewId) {
        RecyclerView list = view(host, recyclerId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        return host.settle();
    }

    /** Empties a field of the screen in front and types the text key by key, as a keyboard does. */
    public static Activity typeKeys(AndroidHost host, int id, String text) {
        TextView field = view(host, id);
        field.getEditableText().clear();
        for (char key : text.toCharArray()) {
            field.getEditableText().append(String.valueOf(key));
        }
        return host.settle();
    }
}
