/*
 * Groups ConstraintWidget children under a parent widget, keeping the child list and each child's
 * parent link in step. Offsets, draw positions and solver resets are pushed down the tree.
 * Guideline children take an offset but are not positioned further. layoutAll walks into nested
 * groups after laying out this one.
 */
package widget;

import java.util.ArrayList;

import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

/**
 * Simple widget grouping
 */
public class WidgetGroup extends ConstraintWidget {
    protected ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    @Override
    public void updateDrawPosition() {
        super.updateDrawPosition();
        if (children == null) return;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            ConstraintWidget child = children.get(i);
            // Every child, Guideline or not, gets this group's draw position as offset, but
            // Guidelines are not laid out further.
            child.setOffset(getDrawX(), getDrawY());
            if (!(child instanceof Guideline)) {
                child.updateDrawPosition();
            }
        }
    }

    public void addChild(ConstraintWidget widget) {
        // The widget is appended before it leaves its old parent. Re-adding a child of this group
        // therefore removes the first copy, leaving one entry at the end, and sets the parent back
        // to this group. An old parent that is not a WidgetGroup makes the cast throw.
        children.add(widget);
        if (widget.getParent() != null) {
            ((WidgetGroup) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    public Guideline findRootGuideline() {
        // Walks every ancestor up to the top and overwrites the result each time, so the outermost
        // Guideline wins. This node counts only when no ancestor is a Guideline, and null means
        // none was found.
        ConstraintWidget g = getParent();
        Guideline rootGuideline = null;
        if (this instanceof Guideline) {
            rootGuideline = (Guideline) this;
        }
        while (g != null) {
            ConstraintWidget p = g.getParent();
            if (g instanceof Guideline) {
                rootGuideline = (Guideline) g;
            }
            g = p;
        }
        return rootGuideline;
    }

    /**
     * Lays out this group, then every nested group below it.
     */
    public void layoutAll() {
        updateDrawPosition();
        if (children == null) return;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            ConstraintWidget child = children.get(i);
            if (child instanceof WidgetGroup) {
                ((WidgetGroup) child).layoutAll();
            }
        }
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        widget.setParent(null);
    }

    @Override
    public void reset() {
        // Children are dropped from the list, but their parent links are left as they were set.
        children.clear();
        super.reset();
    }

    @Override
    public void resetSolverVariables(Cache cache) {
        super.resetSolverVariables(cache);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            ConstraintWidget child = children.get(i);
            child.resetSolverVariables(cache);
        }
    }

    @Override
    public void setOffset(int x, int y) {
        super.setOffset(x, y);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            ConstraintWidget child = children.get(i);
            // Children take the root position here, not the draw position that updateDrawPosition
            // gives them.
            child.setOffset(getRootX(), getRootY());
        }
    }

    public void clearChildren() {
        children.clear();
    }
}
