/*
 * The start, for Robolectric: opens the manifest's launcher activity under the app's application
 * (with the host's part: permissions, the stub server, a location in Oslo), follows the splash
 * screen to the home screen and prints what the home screen shows. Run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.view.widgets.WheelView;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Opens the launcher activity and returns the home screen's controller once its tips are shown. */
    public static ActivityController<? extends Activity> startApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Host.setLocation(app, 59.9139, 10.7522);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        Host.waitUntil("the splash screen to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup();
        Activity home = controller.get();
        WheelView wheel = home.findViewById(R.id.wheel);
        Host.waitUntil("the home screen's tips", () -> wheel.getVisibility() == View.VISIBLE
                && wheel.getCategoryBySector(WheelView.WheelSector.values()[1]) != null);
        return controller;
    }

    @Test
    public void start() throws Exception {
        Activity home = startApp().get();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        View bubble = home.findViewById(R.id.tip_bubble);
        if (bubble.getVisibility() == View.VISIBLE) {
            System.out.println("Bubble: " + ((TextView) home.findViewById(R.id.tip_title)).getText()
                    + " - " + ((TextView) home.findViewById(R.id.tip_description)).getText());
        }
        WheelView wheel = home.findViewById(R.id.wheel);
        for (WheelView.WheelSector sector : WheelView.WheelSector.values()) {
            Category category = wheel.getCategoryBySector(sector);
            if (category != null) {
                System.out.println("Wheel " + sector + ": " + category.getTitle() + " - tip: "
                        + (category.getCurrentTip() == null ? "none" : category.getCurrentTip().getTitle()));
            }
        }
        GridView menu = home.findViewById(R.id.top_menu);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            entries.append(i == 0 ? "" : ", ").append(((TextView) item.findViewById(R.id.title)).getText());
        }
        System.out.println("Menu: " + entries);
    }
}
