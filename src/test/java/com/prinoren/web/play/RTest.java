/*
 * Checks under Robolectric that the ids in the package's R resolve to the intended resources and
 * that those resources hold the expected values. getResourceName turns each id into its
 * package:type/name string, so an id pointing at the wrong entry fails on its name. The second
 * group of asserts reads the values themselves: the pay presenter class, the tracker name, the
 * ordered list of lifecycle presenters and two channel integers.
 */
package com.prinoren.web.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written R keeps the ids that aapt gives the resources of the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTest {
    @Test
    public void idsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Every expected name carries the ui resource package, not this test's own package, so the
        // ids must match that package's table.
        assertEquals("com.prinoren.ui:string/tips_play_web", res.getResourceName(R.string.tips_play_web));
        assertEquals("com.prinoren.ui:string/tracker_name", res.getResourceName(R.string.tracker_name));
        assertEquals("com.prinoren.ui:string/pay_presenter", res.getResourceName(R.string.pay_presenter));
        assertEquals("com.prinoren.ui:array/sdk_game_lifecycle", res.getResourceName(R.array.sdk_game_lifecycle));
        assertEquals("com.prinoren.ui:integer/mgChannelId", res.getResourceName(R.integer.mgChannelId));
        assertEquals("com.prinoren.ui:integer/mgChannelIdSecond", res.getResourceName(R.integer.mgChannelIdSecond));
        assertEquals("com.prinoren.ui:integer/pay_channel_id", res.getResourceName(R.integer.pay_channel_id));

        assertEquals("com.prinoren.web.play.WebPlayPresenter", res.getString(R.string.pay_presenter));
        assertEquals("tracker_google", res.getString(R.string.tracker_name));
        // assertArrayEquals also compares order, so the lifecycle list must keep these four
        // presenter classes in exactly this sequence.
        assertArrayEquals(new String[] {"com.prinoren.adjust.AdjustPresenter",
                "com.prinoren.firebase.FirebasePresenter", "com.prinoren.web.play.WebPlayPresenter",
                "com.prinoren.facebook.FacebookPresenter"},
                res.getStringArray(R.array.sdk_game_lifecycle));
        // mgChannelIdSecond is checked above only by name, not by value.
        assertEquals(1, res.getInteger(R.integer.mgChannelId));
        assertEquals(1101, res.getInteger(R.integer.pay_channel_id));
    }
}
