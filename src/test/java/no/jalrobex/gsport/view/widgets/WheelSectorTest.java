/*
 * Checks how angles map to wheel sectors: a boundary angle belongs to the sector that ends there,
 * and angles beyond one turn wrap around.
 */
package no.jalrobex.gsport.view.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.jalrobex.gsport.view.widgets.WheelView.WheelSector;

@RunWith(RobolectricTestRunner.class)
public class WheelSectorTest {

    @Test
    public void aBoundBelongsToTheSectorEndingThereAndTheCircleWraps() {
        assertEquals(WheelSector.GDEAL, WheelSector.findSector(-90f));
        // -67.5 still belongs to GDEAL, while -67.4 already falls in CATEGORY_0. The same split
        // holds at -157.5 and -157.4.
        assertEquals(WheelSector.GDEAL, WheelSector.findSector(-67.5f));
        assertEquals(WheelSector.CATEGORY_0, WheelSector.findSector(-67.4f));
        assertEquals(WheelSector.CATEGORY_5, WheelSector.findSector(180f));
        assertEquals(WheelSector.CATEGORY_5, WheelSector.findSector(-170f));
        assertEquals(WheelSector.CATEGORY_5, WheelSector.findSector(-157.5f));
        assertEquals(WheelSector.CATEGORY_6, WheelSector.findSector(-157.4f));
        // -270 is 90 after one full turn, and 180 matches -170 in CATEGORY_5.
        assertEquals(WheelSector.CATEGORY_3, WheelSector.findSector(-270f));
    }
}
