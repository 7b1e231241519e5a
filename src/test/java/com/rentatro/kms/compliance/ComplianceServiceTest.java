/*
 * Exercises the compliance module under Robolectric. start() builds the game activity and calls
 * initCompliance as Lua would, after clearing the Lua log and the emitted React events so waits
 * see only this start. js() reaches the native module held by the current compliance React
 * context, letting the test play the JavaScript side: report view init, accept launch, click
 * buttons, show a dialog. Results are read from Lua bridge calls, events emitted to JavaScript and
 * the count of ReactRootView children in an activity's content view; consent is stored in
 * KMS_SHARED_PROPERTIES, so a later start skips the view.
 */
package com.rentatro.kms.compliance;

import static com.belsalix.app.shengji.GameRun.awaitEvent;
import static com.belsalix.app.shengji.GameRun.awaitLua;
import static com.facebook.react.modules.core.DeviceEventManagerModule.EVENTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.KmsHelper;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.*;
import com.facebook.react.common.LifecycleState;
import com.rentatro.kms.compliance.module.ComplianceReactJavaModule;
import com.rentatro.kms.core.CoreWrapper;

import java.util.*;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComplianceServiceTest {

    /** Starts the game's activity and the KMS modules as Lua does. */
    private static AppActivity start() {
        // Both logs are static and shared across starts, so clearing them keeps waits from
        // matching earlier output.
        Cocos2dxLuaJavaBridge.LOG.clear();
        EVENTS.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        KmsHelper.initCompliance();
        return activity;
    }

    /** The compliance view's JavaScript side. */
    private static ComplianceReactJavaModule js() {
        // Looked up on every call because the current context changes when the view moves to
        // another activity.
        return ComplianceService.getInstance().getCurrentReactContext().getNativeModule(ComplianceReactJavaModule.class);
    }


    /**
     * Counts direct children of the content view only; a React view nested deeper is not counted.
     */
    private static int reactViews(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += content.getChildAt(i) instanceof ReactRootView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void consentIsAskedOnceStoredAndSkippedOnTheNextStart() throws Exception {
        AppActivity first = start();
        assertEquals(1, reactViews(first));
        // Reporting a successful view init makes the native side emit the open-view event.
        js().onViewInitSuccess(true);
        awaitEvent("COMPLIANCE_NATIVE_OPEN_COMPLIANCE_VIEW");

        js().preLaunchSuccessed();
        awaitLua("nativeComplianceResultCallback(true)");
        // preLaunchSuccessed stores ComplianceSuccessed as true, which is what lets the second
        // start below finish without the view.
        assertTrue(first.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE).getBoolean("ComplianceSuccessed", false));

        AppActivity next = start();
        awaitLua("nativeComplianceResultCallback(true)");
        // The second start reports true with no React view and no open-view event.
        assertEquals(0, reactViews(next));
        assertFalse(EVENTS.toString().contains("COMPLIANCE_NATIVE_OPEN_COMPLIANCE_VIEW"));
    }

    @Test
    public void payAgreementViewMovesToAnotherActivityAndTheOldInstanceEnds() throws Exception {
        AppActivity first = start();
        CoreWrapper.onResume();
        // The context is captured before the move so its lifecycle can be checked after it is
        // replaced.
        ReactContext old = ComplianceService.getInstance().getCurrentReactContext();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ComplianceService.getInstance().showPayAgreementView(other);
        assertEquals(1, reactViews(other));
        assertEquals(0, reactViews(first));
        // The view leaves the game activity for the other one, and the old context is reset to
        // BEFORE_CREATE.
        assertEquals(LifecycleState.BEFORE_CREATE, old.getLifecycleState());
    }

    @Test
    public void complianceActivityHostsTheViewWhenConfigured() throws Exception {
        // The option is removed in finally so later tests do not find it in the module params.
        CoreWrapper.getModuleParams("compliance").put("useCompliaceActivity", true);
        try {
            AppActivity activity = start();
            // With the option on, the view goes into a started ComplianceActivity instead of the
            // game's content.
            assertEquals(0, reactViews(activity));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ComplianceActivity.class.getName(), started.getComponent().getClassName());

            Activity host = Robolectric.buildActivity(ComplianceActivity.class, started).setup().get();
            assertEquals(1, reactViews(host));
            js().onViewInitSuccess(true);
            awaitEvent("COMPLIANCE_NATIVE_OPEN_COMPLIANCE_VIEW");
            js().tryCloseView();
            // The close finishes the host asynchronously, so the loop runs the main looper and
            // sleeps up to 100 times, about five seconds.
            for (int i = 0; i < 100 && !host.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(host.isFinishing());
            assertEquals(0, reactViews(host));
        } finally {
            CoreWrapper.getModuleParams("compliance").remove("useCompliaceActivity");
        }
    }

    @Test
    public void agreementAndPrivacyButtonsReachTheGame() throws Exception {
        start();
        js().onViewInitSuccess(true);
        KmsHelper.tryOpenAgreement();
        Map<String, Object> agreement = awaitEvent("COMPLIANCE_NATIVE_OPEN_USERAGREEMENT_VIEW");
        Map<?, ?> buttons = (Map<?, ?>) agreement.get("Buttons");
        // The button labels come with the agreement event, and the privacy event reuses the same
        // map.
        assertEquals("同意", ((Map<?, ?>) buttons.get("btn_agree")).get("text"));
        js().onViewButtonClicked("btn_agree", "");
        // Agree on the agreement sends true to the game; reject on the privacy policy sends false.
        awaitLua("nativeComplianceAgreementCallback(true)");

        KmsHelper.tryOpenPrivacyPolicy();
        Map<String, Object> privacy = awaitEvent("COMPLIANCE_NATIVE_OPEN_PRIVACYPOLICY_VIEW");
        assertEquals(buttons, privacy.get("Buttons"));
        js().onViewButtonClicked("btn_reject", "");
        awaitLua("nativeCompliancePrivacyCallback(false)");
    }

    @Test
    public void dialogSharedPropertiesAndPermissions() throws Exception {
        AppActivity activity = start();
        WritableMap spec = Arguments.createMap();
        spec.putString("title", "提示");
        spec.putString("msg", "退出游戏？");
        spec.putString("buttonPositive", "确定");
        spec.putString("buttonNegative", "取消");
        // An empty neutral label leaves that button hidden, as asserted below.
        spec.putString("buttonNeutral", "");
        List<List<Object>> clicks = new ArrayList<>();
        js().showAlertDialog(spec, args -> clicks.add(Arrays.asList(args)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets "buttonClicked" and the which value of the clicked button.
        assertEquals(Arrays.asList(Arrays.asList("buttonClicked", DialogInterface.BUTTON_NEGATIVE)), clicks);

        assertFalse(js().getSharedProperties("Privacy_Checked"));
        // Setting privacy agreed makes both Privacy_Checked and Agreement_Checked read true.
        KmsHelper.setKmsPrivacyAgreed(true);
        assertTrue(js().getSharedProperties("Privacy_Checked"));
        assertTrue(js().getSharedProperties("Agreement_Checked"));

        // An empty array requests nothing; one name is requested as given.
        js().tryRequestPermissions(Arguments.createArray());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        WritableArray permissions = Arguments.createArray();
        permissions.pushString("android.permission.READ_PHONE_STATE");
        js().tryRequestPermissions(permissions);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
