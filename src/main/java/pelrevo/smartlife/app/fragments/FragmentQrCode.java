/*
 * Shows the user's QR image from the value stored in preferences, and nothing if that value is
 * empty. If QrUtils reports a cached file, that file is loaded first, then the stored value is
 * loaded into the same view. A background thread downloads the same image as a bitmap and saves it
 * through QrUtils, so later visits can use the cached path.
 */
package pelrevo.smartlife.app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.utils.QrUtils;

@EFragment(R.layout.fragment_qr_code)
public class FragmentQrCode extends Fragment implements Titleable {

    @ViewById(R.id.imageview_qrcode)
    protected ImageView imageViewQrCode;

    @Pref
    public SharedPrefs_ sharedPrefs;

    public static FragmentQrCode newInstance() {
        // No arguments are set; everything comes from the preferences.
        return  new FragmentQrCode_();
    }

    @AfterViews
    protected void init() {
        final String qrCode = sharedPrefs.getQr().get();
        if(!qrCode.isEmpty()){
            // A null path means no cached QR file, so only the network load below runs.
            String chachedQrPath = QrUtils.getQrFilePath(getActivity());
            if(chachedQrPath != null) {
            Glide.with(this)
                    .load(chachedQrPath)
                    .into(imageViewQrCode);
            }
            // Glide keeps one request per view, so this load replaces the cached-file request on
            // imageViewQrCode.
            Glide.with(this)
                    .load(qrCode)
                    .into(imageViewQrCode);

            // A one-element array lets the anonymous Runnable assign the result, since captured
            // locals must be final.
            final Bitmap[] qrBitmap = new Bitmap[1];
            // The application context outlives the screen, which the user may leave before the
            // download ends.
            final Context context = getActivity().getApplicationContext();
            // Glide's get() blocks, so the download for saving runs off the main thread. The
            // image is kept at its original size: the view is not laid out yet and has no size.
            Thread qrSavingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        qrBitmap[0] = Glide.with(context).load(qrCode).asBitmap()
                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // The bitmap stays null after either exception, and nothing is saved then.
                    if (qrBitmap[0] != null) {
                        QrUtils.saveQr(context, qrBitmap[0]);
                    }
                }
            });
            qrSavingThread.start();

        }

    }

    /**
     * Sets the action bar title when the holder activity calls it through Titleable.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.your_qr_label));
    }
}
