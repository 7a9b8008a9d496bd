package de.dalnotra.smartcapture.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalnotra.smartcapture.AppDriver;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstStartShowsTermsOfUse() {
        AppDriver app = new AppDriver().start();
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof TermsOfUseFragment);
    }
}
