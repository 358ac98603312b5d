/*
 * Provides a ConstraintHelper whose solver widget is a Barrier. init creates the Barrier, fills it
 * from XML attributes through the positions in BarrierAttributes and installs it as mHelperWidget.
 * After that, setType and setAllowsGoneWidget keep writing into that same Barrier. Both
 * constructors force the view to GONE.
 */
package app.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.solver.widgets.Barrier;

/**
 * Barrier view that keeps its barrier type in a solver Barrier and turns start/end types into a
 * fixed side by layout direction.
 */
public class BarrierView extends androidx.constraintlayout.widget.ConstraintHelper {
    private int type;
    /**
     * The side actually given to the Barrier; it differs from type only when type is 5 or 6.
     */
    private int resolvedType;
    private Barrier helper;

    public BarrierView(Context context) {
        super(context);
        super.setVisibility(GONE);
    }

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(GONE);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // Created before the attribute loop because setType and the gone-widgets branch write into
        // it.
        helper = new Barrier();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    BarrierAttributes.barrierStyleableAttrs);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == BarrierAttributes.barrierTypeIndex) {
                    setType(a.getInt(attr, 0));
                } else if (attr == BarrierAttributes.barrierAllowsGoneWidgetsIndex) {
                    helper.setAllowsGoneWidget(a.getBoolean(attr, true));
                }
            }
        }
        mHelperWidget = helper;
        validateParams();
    }

    public void setType(int type) {
        this.type = type;
        resolvedType = type;

        // types 5 and 6 are start/end and resolve to 0 or 1 depending on the layout direction
        boolean isRtl = LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection();
        // Example: type 5 resolves to 1 under RTL and to 0 otherwise, and type 6 the reverse. Any
        // other value passes through unchanged, and getType still returns the unresolved value.
        // The layout direction is checked only when setType runs.
        if (isRtl) {
            if (this.type == 5) {
                resolvedType = 1;
            } else if (this.type == 6) {
                resolvedType = 0;
            }
        } else {
            if (this.type == 5) {
                resolvedType = 0;
            } else if (this.type == 6) {
                resolvedType = 1;
            }
        }
        helper.setBarrierType(resolvedType);
    }

    public int getType() {
        return type;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidgets) {
        helper.setAllowsGoneWidget(allowsGoneWidgets);
    }
}
