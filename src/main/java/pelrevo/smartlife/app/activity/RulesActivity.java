/*
 * Shows the rules page in a scroll-tracking web view and turns the bottom button into an
 * acceptance control once the reader reaches the end. Until then the button scrolls down by nearly
 * one screen per tap. onScroll compares the scroll offset with the scaled content height and, at
 * the end, swaps the button's label and listener. Accepting posts a RulesAcceptionObject carrying
 * true on the default EventBus and closes the screen.
 */
package pelrevo.smartlife.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.view.MyScrollWebView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_rules)
public class RulesActivity extends BaseActivity implements MyScrollWebView.ScrollWebViewListener {

    @ViewById(R.id.rulesWebView)
    protected MyScrollWebView rulesWebView;

    @ViewById(R.id.buttonScrollRules)
    protected Button buttonScrollRules;

    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //<editor-fold desc="Bind components">
    @Click({R.id.buttonCloseRules})
    protected void closeRules() {
        onBackPressed();
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @AfterViews
    void init() {
        rulesWebView.loadUrl(getString(R.string.rules_url));
        // Starts at 70 percent; onScroll multiplies by getScale(), so the end test follows
        // whatever zoom is actually in use.
        rulesWebView.setInitialScale(70);
        rulesWebView.setScrollListener(this);

        buttonScrollRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls by the visible height minus 10 pixels, so the last 10 pixels of the
                // previous view stay on screen.
                rulesWebView.scrollBy(0, rulesWebView.getHeight() - 10);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the back navigation, so closing, pressing back and accepting all leave
        // with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    //</editor-fold>

    @Override
    public void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        position = t;
        // Example: content height 2000 at scale 1.5 gives 3000, minus a view height of 800 gives
        // 2200, minus 10 gives 2190, so any top offset of 2190 or more counts as the end.
        int contHeight = (int) Math.floor(rulesWebView.getContentHeight() * rulesWebView.getScale());
        contHeight -= rulesWebView.getHeight();
        contHeight -= 10;
        if (t >= contHeight) {
            // Called again on every scroll event past the end; each call just sets the same text
            // and a fresh listener.
            transformButtonInSubmit();
        }
    }

    private void transformButtonInSubmit() {
        buttonScrollRules.setText(getString(R.string.button_submit_rules));
        buttonScrollRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RulesActivity.RulesAcceptionObject(true));
                onBackPressed();
            }
        });
    }

    public class RulesAcceptionObject{
        public boolean isAccepted;

        public RulesAcceptionObject(boolean isAccepted) {
            this.isAccepted = isAccepted;
        }

        public boolean isAccepted() {
            return isAccepted;
        }
    }
}
