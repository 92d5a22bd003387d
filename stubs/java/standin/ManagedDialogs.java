/*
 * Stand-in for Android's managed dialogs (Activity.showDialog, dismissDialog, removeDialog), which
 * Robolectric builds through onCreateDialog(int) alone.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for Android's managed dialogs (Activity.showDialog, dismissDialog, removeDialog).
 * Robolectric's ShadowActivity builds them through onCreateDialog(int) alone, so an activity that
 * builds its dialogs in onCreateDialog(int, Bundle) gets none; here Android's own Activity code runs.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

    @Implementation
    protected void showDialog(int id) {
        reflector(Real.class, realActivity).showDialog(id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Real.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Real.class, realActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Real.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Real {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
