/*
 * Checks the device identifiers exposed through the component module. After the activity starts
 * and compliance init runs on the main looper, the test gets ComponentReactModule from the current
 * context. It compares the module's ids and its device-info map with AppHelper's utdid. The v2 id,
 * the v3 id and the device sign must each be 32 lowercase hex characters, differ from each other,
 * and stay the same across calls.
 */
package com.belsalix.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.gameclientlib3.KmsHelper;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactModule;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceIdsAndInfoThroughTheComponentModule() {
        Robolectric.buildActivity(AppActivity.class).setup();
        KmsHelper.initCompliance();
        // Idled so the compliance set-up posted to the main looper has finished before the module
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ComponentReactModule module = ComponentService.getInstance().getCurrentReactContext()
                .getNativeModule(ComponentReactModule.class);

        String utdid = AppHelper.getUtdid();
        assertEquals(utdid, module.getOriginalDeviceID());
        String v3 = module.getDeviceIDv3();
        String v2 = module.getDeviceIDv2();
        assertTrue(v3.matches("[0-9a-f]{32}"));
        assertTrue(v2.matches("[0-9a-f]{32}"));
        assertNotEquals(v3, v2);
        // A second call returns the same value as the first, for both ids.
        assertEquals(v3, module.getDeviceIDv3());
        assertEquals(v2, module.getDeviceIDv2());

        HashMap<String, Object> info = module.getDeviceInfo().toHashMap();
        assertEquals(utdid, info.get("utdid"));
        assertEquals("", info.get("uuid")); // no READ_PHONE_STATE grant: no telephony id
        String sign = (String) info.get("device_sign");
        assertTrue(sign.matches("[0-9a-f]{32}"));
        // device_sign has the same format as the v3 id but a different value.
        assertNotEquals(v3, sign);
        assertEquals("Android", info.get("os_name"));
        assertEquals("3", info.get("os_type"));
    }
}
