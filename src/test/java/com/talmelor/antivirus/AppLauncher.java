/*
 * Boots StartActivity under Robolectric, prints its visible texts and clicks its Start button. It
 * then builds and prints whatever activity that click started, taking the class from the started
 * intent. It only prints; nothing is asserted.
 */
package com.talmelor.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.aisecurity.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the launcher activity, its Start button, then the screen it
 * opens, whose texts are printed. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Walks the view tree depth-first, skipping hidden views together with their children and
     * printing non-empty TextViews.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // A ListView's rows are built from its adapter, since its children are only the rows laid
        // out, and each row is indented two more spaces.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }

    @Test
    public void launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("== " + start.getLocalClassName());
        print(start.getWindow().getDecorView(), "");
        start.findViewById(R.id.button_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        // Passing the intent keeps its extras for the new activity's onCreate.
        Activity home = Robolectric.buildActivity(loadClass(next), next).setup().get();
        System.out.println("== " + home.getLocalClassName());
        print(home.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped so the test fails on the missing class instead of declaring a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
