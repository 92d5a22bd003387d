/*
 * Stand-in for the window compositor's part in a plain SurfaceView, which Robolectric leaves out.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the window compositor's part in a plain SurfaceView, which Robolectric leaves out:
 * the surface is created when the view is first drawn after its layout (surfaceCreated, then
 * surfaceChanged), and from then on lockCanvas gives a canvas of the view's size. Registered, with
 * GlView, in src/test/resources/robolectric.properties. GL views get their surface and their
 * renderer's calls from Host's GL part.
 */
@Implements(SurfaceView.class)
public class SurfaceHost extends ShadowSurfaceView {

    private final Holder holder = new Holder();
    private boolean created;

    private final class Holder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            return created ? new Canvas(Bitmap.createBitmap(Math.max(1, realView.getWidth()),
                    Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888)) : null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rect is ignored, unlike Android, where lockCanvas(Rect) may restrict
            // drawing to that region; here every lock covers the whole view.
            return lockCanvas();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        if (realView instanceof GLSurfaceView) {
            return;
        }
        realView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                realView.getViewTreeObserver().removeOnPreDrawListener(this);
                created = true;
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
                }
                return true;
            }
        });
    }

    /**
     * GL views: this holder, their surface left to Host; their GL thread is neither paused nor
     * resumed (the renderer runs on the host's main looper), as in Robolectric's own shadow.
     */
    @Implements(GLSurfaceView.class)
    public static class GlView extends SurfaceHost {
        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }
}
