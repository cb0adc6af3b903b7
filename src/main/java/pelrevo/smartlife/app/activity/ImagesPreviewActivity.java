/*
 * Builds a full-screen pager over the image URIs passed in the intent and opens it at the chosen
 * index.
 */
package pelrevo.smartlife.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.adapters.FullScreenImageAdapter;

/**
 * Full-screen pager of the images in the "uris" extra, opened at the "selected" one.
 */
public class ImagesPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_images_preview);

        String[] uris = getIntent().getStringArrayExtra("uris");
        ViewPager pager = (ViewPager) findViewById(R.id.images_preview_pager);
        // The "uris" extra must be present; without it Arrays.asList gets a null array and
        // onCreate throws.
        pager.setAdapter(new FullScreenImageAdapter(this, new ArrayList<>(Arrays.asList(uris))));
        // Without "selected", the pager starts at the first image.
        pager.setCurrentItem(getIntent().getIntExtra("selected", 0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
