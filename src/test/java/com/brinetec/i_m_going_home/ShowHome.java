/*
 * Renders the launcher screen in Robolectric's native graphics mode and reports it in two ways. A
 * depth-first walk prints the text of each shown TextView, and the decor view is drawn into a
 * bitmap of its own size and saved as PNG. setup runs first, so the decor view has been laid out
 * and has the width and height that createBitmap needs.
 */
package com.brinetec.i_m_going_home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: ActivityHome in Robolectric. Prints the texts on its screen and
 * writes target/ActivityHome.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowHome {

    @Test
    public void show() throws Exception {
        View screen = Robolectric.buildActivity(ActivityHome.class).setup().get().getWindow().getDecorView();
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create parent folders, so the target folder must already
        // exist. try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/ActivityHome.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/ActivityHome.png");
    }

    private static void print(View view) {
        // Buttons are TextViews, so their labels print too. isShown also checks ancestors, so text
        // inside a hidden group is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                print(((ViewGroup) view).getChildAt(k));
            }
        }
    }
}
