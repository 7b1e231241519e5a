/*
 * Starts the activity, the plugin and compliance, runs pending main-looper work, then checks that
 * the compliance and component services each hold a React context. Pausing and resuming the
 * activity must move both contexts to BEFORE_RESUME and back to RESUMED, so the activity's
 * lifecycle reaches each module.
 */
package com.rentatro.kms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.gameclientlib3.KmsHelper;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.rentatro.kms.compliance.ComplianceService;
import com.rentatro.kms.component.ComponentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoreWrapperTest {

    @Test
    public void listedModulesStartAndTheActivityLifecycleReachesTheirViews() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppHelper.initPlugin();
        KmsHelper.initCompliance();
        // Runs the work posted during start-up, so the contexts exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ReactContext compliance = ComplianceService.getInstance().getCurrentReactContext();
        ReactContext component = ComponentService.getInstance().getCurrentReactContext();
        assertNotNull(compliance);
        assertNotNull(component);

        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, compliance.getLifecycleState());
        assertEquals(LifecycleState.BEFORE_RESUME, component.getLifecycleState());
        controller.resume();
        assertEquals(LifecycleState.RESUMED, compliance.getLifecycleState());
        assertEquals(LifecycleState.RESUMED, component.getLifecycleState());
    }
}
