/*
 * Builds and caches one image slider per promo item, keyed by item id, with one center-cropped
 * slide per image URL of the PromoData. A caller gets a holder from getInstance, calls prepareView
 * for rows it expects to show, and later takes the ready layout from getView. prepareView builds
 * the layout only when getView returns null for that id. Because the Runnable is called through
 * run rather than start, the build happens on the calling thread. A click on any slide posts the
 * promo as a sticky EventBus event and then passes its id to the ProductClickListener set at that
 * moment.
 */
package pelrevo.smartlife.app.fragments.top_fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.utils.ProductClickListener;

public class ViewsCacheHolder{
    private static final String TAG = "VIEW_CACHE_HOLDER";
    private Context context;
    /**
     * How many rows ahead a list prepares sliders for. Here it is only the initial HashMap sizing;
     * the map grows past 15 entries and nothing is evicted.
     */
    public static final int ITEM_PREPARE_LIMIT = 15;
    private int STACK_CAPACITY = ITEM_PREPARE_LIMIT;
    /**
     * Maps item id to its built SliderLayout; an id is stored once and its layout is reused for
     * every later getView.
     */
    private HashMap<Integer, SliderLayout> sliderViewStack = new HashMap<>(STACK_CAPACITY);
    /**
     * Read when a slide is clicked, not when it is built, so a listener set after prepareView
     * still receives clicks on earlier sliders.
     */
    private ProductClickListener productClickListener;

    public ViewsCacheHolder(){
        // Attaches a Looper to the constructing thread unless it already has one, as the main
        // thread does.
        if (Looper.myLooper() == null) Looper.prepare();
    }
    /**
     * Returns a new holder on every call, so each caller keeps its own separate cache bound to the
     * given context.
     */
    public static ViewsCacheHolder getInstance(Context context){
        ViewsCacheHolder cacheHolder = new ViewsCacheHolder();
        cacheHolder.context = context;
        return cacheHolder;
    }

    /**
     * Skips the build when the id is already cached. Otherwise it builds synchronously before
     * returning, so getView(itemId) is non-null right after this call.
     */
    public void prepareView(final Integer collectionSize, final Integer itemId, final PromoData topData, boolean isMovingDown){
        if(getView(itemId)==null) new Thread(new Runnable() {
            @Override
            public void run() {
                createAndStoreView(itemId, topData);
            }
        }).run();
    }

    /**
     * The map is checked again here so a second call for the same id keeps the first layout.
     * Slides are added in URL order; for example, three URLs give a three-slide layout.
     */
    private void createAndStoreView(final Integer itemId, final PromoData topData){
        if (sliderViewStack.get(itemId)==null) {
            SliderLayout sliderLayout = new SliderLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            sliderLayout.setLayoutParams(layoutParams);
            for (String url : topData.getImg_top_url()) {
                DefaultSliderView textSliderView = new DefaultSliderView(context);
                textSliderView
                        .image(url)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // With no listener set, a click only logs. The sticky post comes
                                // before productClick so the receiver can read the promo from the
                                // bus when it handles the id.
                                if(productClickListener!=null){
                                    EventBus.getDefault().postSticky(topData);
                                    productClickListener.productClick(topData.getId());
                                }
                                Log.e("CLICK_TEST", "onClick " + (productClickListener==null));
                            }
                        });
                // The slide's bundle may be null, in which case the URL is not stored under
                // "extra".
                if (textSliderView.getBundle() != null) {
                    textSliderView.getBundle().putString("extra", url);
                }
                sliderLayout.addSlider(textSliderView);
            }
            sliderViewStack.put(itemId, sliderLayout);
        }

    }

    /**
     * Returns null for an id that was never prepared; callers must check for it.
     */
    synchronized public SliderLayout getView(Integer itemId){
        return sliderViewStack.get(itemId);
    }

    /**
     * Inner class that uses the outer holder's map, context and listener. Its constructor queues
     * the same build as createAndStoreView onto the main thread.
     */
    public class ViewCreatorThread extends Thread{
        Handler mHandler;
        public ViewCreatorThread(final int itemId, final PromoData topData) {
            // The view is built on the main thread, which runs its own loop; the constructor
            // returns at once.
            mHandler = new Handler(Looper.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs on the main thread, so an id cached in the
                    // meantime is not rebuilt.
                    if (sliderViewStack.get(itemId)==null) {
                        SliderLayout sliderLayout = new SliderLayout(context);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        sliderLayout.setLayoutParams(layoutParams);
                        for (String url : topData.getImg_top_url()) {
                            DefaultSliderView textSliderView = new DefaultSliderView(context);
                            textSliderView
                                    .image(url)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            if (productClickListener != null) {
                                                EventBus.getDefault().postSticky(topData);
                                                productClickListener.productClick(topData.getId());
                                            }
                                            Log.e("CLICK_TEST", "onClick " + (productClickListener == null));
                                        }
                                    });
                            if (textSliderView.getBundle() != null) {
                                textSliderView.getBundle().putString("extra", url);
                            }
                            sliderLayout.addSlider(textSliderView);
                        }
                        sliderViewStack.put(itemId, sliderLayout);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null makes later clicks only log.
     */
    public void setProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }
}
