// Robolectric shadow (host fix, Android itself is not rebuilt): Android hands a registered receiver
// the Context it was registered on (ContextImpl.getOuterContext(): the Activity or Application), but
// Robolectric 4.18 hands it the sender's ContextImpl. This passes the registering outer context,
// as on a device; receivers declared in the manifest are left as Robolectric delivers them.
package host.robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() == realReceiver) {
                context = ReflectionHelpers.callInstanceMethod(w.getContext(), "getOuterContext");
                // A receiver registered on several contexts always gets the first one's, unlike
                // Android.
                break;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
