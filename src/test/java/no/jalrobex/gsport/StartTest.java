/*
 * Checks that starting the app through the host's start path reaches the home screen, and that the
 * wheel's category in the second sector shows the tip title the stub server serves.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.jalrobex.gsport.host.Start;
import no.jalrobex.gsport.view.screens.HomeScreen;
import no.jalrobex.gsport.view.widgets.WheelView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeScreenWithTheServersTips() throws Exception {
        Activity home = Start.startApp().get();

        assertTrue(home instanceof HomeScreen);
        WheelView wheel = home.findViewById(R.id.wheel);
        // values()[1] is the second declared sector, and the title must match exactly.
        assertEquals("Finn riktig løpesko", wheel.getCategoryBySector(WheelView.WheelSector.values()[1]).getCurrentTip().getTitle());
    }
}
