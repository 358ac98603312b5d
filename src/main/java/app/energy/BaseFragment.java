package app.energy;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Common base of the app's tab and page fragments (support library fragments, hosted by
 * FragmentActivity screens and pager adapters). It is the click listener of the views a
 * subclass hands it; clicks a subclass does not handle end here.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
