/*
 * Base for the app's screens: each instance is registered with ActivityLifecycleTracker on
 * creation and unregistered on destruction, the back key closes the screen with a reverse
 * transition, and subclasses can call enterWithAnimation for the forward one.
 */
package app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalritor.monitor.R;

public class BaseActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleTracker.register(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() runs before overridePendingTransition so the custom animation applies to this
        // close; other keys return false without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            finishWithAnimation();
            return true;
        }
        return false;
    }

    protected void finishWithAnimation() {
        this.overridePendingTransition(R.anim.activity_back,
                R.anim.activity_finish);
    }

    public void enterWithAnimation() {
        this.overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
    }
}
