package app.adapter;

import android.view.View;

/**
 * Base of the list-row holders: the subclass builds its row in createView(), which runs once
 * when the holder is made, and fills it in bind(T). The row view carries the holder as its tag,
 * so an adapter can get the holder back from a recycled view.
 */
public abstract class BaseViewHolder<T> {

    private View rootView;

    public BaseViewHolder() {
        rootView = createView();
        rootView.setTag(this);
    }

    public abstract View createView();

    public abstract void bind(T data);

    public View getRootView() {
        return rootView;
    }
}
