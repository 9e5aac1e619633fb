/*
 * A user's hands for the start: the steps of -Dsteps, done on the screens in front, as a person
 * would tap, type, drag and wait. The device runs in between.
 *   tap:TEXT       taps the control showing TEXT (a button, a row, a tab, a toolbar or menu item);
 *                  tap:@ID taps the view with that id name (the last one, on top)
 *   long:TEXT      long-presses it
 *   type:TEXT      types TEXT into the text box in front (a name dialog, a search box)
 *   search:TEXT    opens the toolbar's search and submits TEXT
 *   drag:ID:A:B    drags a slider or timeline (view id name) from fraction A to fraction B
 *   wait:TEXT      waits (ffmpeg works in the background) until TEXT is on the screen
 *   back           presses the device's back button
 */
package com.belrinia.mixer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class Steps {

    private Steps() {
    }

    static void run(String step) {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap" -> tap(arg, false);
            case "long" -> tap(arg, true);
            case "type" -> last(front(), EditText.class, v -> true).setText(arg);
            case "search" -> search(arg);
            case "drag" -> drag(arg.split(":"));
            case "wait" -> Device.waitFor(arg, () -> Start.texts(front(), new ArrayList<>()).contains(arg));
            case "back" -> Device.top().onBackPressed();
            default -> throw new IllegalArgumentException("unknown step: " + step);
        }
        // The user takes a moment before the next step: delayed taps and frames happen.
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Device.idle();
    }

    /** The window in front: a dialog over the screen, or the screen. */
    private static View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : Device.top().getWindow().getDecorView();
    }

    private static void tap(String text, boolean longPress) {
        // The user waits for what to tap to show up (a probe or a list may still be loading).
        Device.waitFor(text + " on the screen", () -> label(text) != null || menuItem(text) != null);
        View label = label(text);
        if (label != null) {
            View target = label;
            while (!target.isClickable() && !target.isLongClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (longPress) {
                target.performLongClick();
            } else {
                target.performClick();
            }
            return;
        }
        Toolbar toolbar = menuItem(text);
        toolbar.getMenu().performIdentifierAction(find(toolbar.getMenu(), text).getItemId(), 0);
    }

    /** The view showing the text, or for @NAME the view with that id (the last one, on top). */
    private static View label(String text) {
        if (text.startsWith("@")) {
            int id = Device.top().getResources().getIdentifier(text.substring(1), "id", Device.top().getPackageName());
            return last(front(), View.class, v -> v.getId() == id);
        }
        return last(front(), TextView.class, v -> text.equalsIgnoreCase(v.getText().toString()));
    }

    /** The toolbar with a menu item of that title, or null. */
    private static Toolbar menuItem(String title) {
        for (Toolbar toolbar : toolbars()) {
            if (find(toolbar.getMenu(), title) != null) {
                return toolbar;
            }
        }
        return null;
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** The toolbars of the screen, the one drawn last (on top) first. */
    private static List<Toolbar> toolbars() {
        List<Toolbar> toolbars = new ArrayList<>();
        collect(Device.top().getWindow().getDecorView(), Toolbar.class, v -> true, toolbars);
        java.util.Collections.reverse(toolbars);
        return toolbars;
    }

    private static void search(String query) {
        for (Toolbar toolbar : toolbars()) {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                MenuItem item = toolbar.getMenu().getItem(i);
                if (item.isVisible() && item.getActionView() instanceof SearchView) {
                    item.expandActionView();
                    ((SearchView) item.getActionView()).setQuery(query, true);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no search on the screen");
    }

    private static void drag(String[] args) {
        View view = label("@" + args[0]);
        long now = SystemClock.uptimeMillis();
        float from = Float.parseFloat(args[1]) * view.getWidth();
        float to = Float.parseFloat(args[2]) * view.getWidth();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The last shown view of the type that matches, in drawing order (the one on top). */
    private static <T extends View> T last(View root, Class<T> type, java.util.function.Predicate<T> match) {
        List<T> found = new ArrayList<>();
        collect(root, type, match, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.function.Predicate<T> match, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view) && match.test(type.cast(view))) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, match, out);
            }
        }
    }
}
