package org.evrania.business.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.evrania.business.main.ui.R;
import org.evrania.host.AndroidHost;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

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

    /** Taps a text field, which takes the focus (Robolectric reports it only when told), and types into it. */
    public static Activity tapAndType(AndroidHost host, int id, String text) {
        View field = view(host, id);
        field.requestFocus();
        shadowOf(host.front()).setCurrentFocus(field);
        return type(host, id, text);
    }

    /** Clicks the visible text showing exactly this text, through the nearest view that takes clicks (a row, a drawer item). */
    public static Activity clickText(AndroidHost host, String text) {
        View found = findText(host.front().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no text \"" + text + "\" on " + host.front().getClass().getSimpleName()
                    + ": " + host.texts());
        }
        View target = found;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        return host.settle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the drawer of the main screen and picks the item showing this text. */
    public static Activity drawer(AndroidHost host, String item) {
        Ui.<DrawerLayout>view(host, R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        host.settle();
        return clickText(host, item);
    }

    /** Picks an item of the options menu (toolbar) of the screen in front. */
    public static Activity menu(AndroidHost host, int id) {
        shadowOf(host.front()).clickMenuItem(id);
        return host.settle();
    }

    /** The rows a list of the screen in front holds. */
    public static int rows(AndroidHost host, int recyclerId) {
        RecyclerView list = view(host, recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls a list of the screen in front to the row. */
    public static Activity scroll(AndroidHost host, int recyclerId, int position) {
        Ui.<RecyclerView>view(host, recyclerId).scrollToPosition(position);
        return host.settle();
    }

    /** Scrolls a list of the screen in front to the row and returns the row's view. */
    public static View row(AndroidHost host, int recyclerId, int position) {
        scroll(host, recyclerId, position);
        return Ui.<RecyclerView>view(host, recyclerId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on screen. */
    public static Activity dialogButton(AndroidHost host, int which) {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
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

    /**
     * Taps an input field so that it has the focus (Robolectric's getCurrentFocus() only reports
     * what it is told).
     */
    public static View focus(AndroidHost host, int id) {
        View view = view(host, id);
        view.requestFocus();
        Shadows.shadowOf(host.front()).setCurrentFocus(view);
        return view;
    }

    /**
     * Pulls the view down from its top edge (pull-to-refresh). Robolectric draws no frames, and
     * the spinner's animation only moves on as the view is drawn, so the screen is drawn between
     * steps as a device would.
     */
    public static Activity pull(AndroidHost host, int id) {
        View view = view(host, id);
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x, 1 + i * view.getHeight() / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
        for (int i = 0; i < 3; i++) {
            View decor = host.front().getWindow().getDecorView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            // What ViewRootImpl does before each frame it draws.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(canvas);
            host.settle();
        }
        return host.front();
    }
}
