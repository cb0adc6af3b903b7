/*
 * Pages are built on demand: each position inflates one image view, Glide loads its path or URL,
 * and the pager removes the view again once it leaves.
 */
package pelrevo.smartlife.app.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import pelrevo.smartlife.app.R;

/**
 * One full-screen image per page, loaded by Glide from a path or URL.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough to match
        // a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_fullscreen_image, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.fullscreen_image);
        Glide.with(activity).load(imagePaths.get(position)).into(image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view undoes the addView in instantiateItem; the pager calls this for pages
        // outside its window.
        container.removeView((View) object);
    }
}
