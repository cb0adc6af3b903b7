// Left out of the build (pom.xml excludes it): no served version of barcodescanner core has the
// CameraPreview constructors it calls, and nothing uses it.
package me.dm7.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import me.dm7.barcodescanner.core.CameraPreview;

/**
 * Full-screen variant of CameraPreview. Everything is inherited except setPreviewSize, so the base
 * class never resizes the preview for this view.
 */
public class CameraPreviewFullScreen extends CameraPreview implements SurfaceHolder.Callback{
    public CameraPreviewFullScreen(Context context) {
        super(context);
    }

    public CameraPreviewFullScreen(Context context, View previewContainer) {
        super(context,previewContainer);
    }

    public CameraPreviewFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Intentionally leaves the preview size untouched.
    @Override
    protected void setPreviewSize(){
    }

}
