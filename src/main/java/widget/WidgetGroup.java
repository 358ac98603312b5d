package widget;

import java.util.ArrayList;

import layout.LayoutPass;

/**
 * Simple widget grouping
 */
public class WidgetGroup extends Widget {
    protected ArrayList<Widget> children = new ArrayList<Widget>();

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        if (children == null) return;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            Widget child = children.get(i);
            // Every child, Guideline or not, gets this group's layout size, but Guidelines are not
            // laid out further.
            child.setSize(getLayoutWidth(), getLayoutHeight());
            if (!(child instanceof Guideline)) {
                child.layoutChildren();
            }
        }
    }

    public void addChild(Widget widget) {
        children.add(widget);
        // The add comes first, so re-adding a child of this group moves it to the end: [a, w, b]
        // becomes [a, b, w]. The old parent must be a WidgetGroup.
        if (widget.getParent() != null) {
            ((WidgetGroup) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    /**
     * Returns the outermost Guideline among this group and its ancestors, or null when there is
     * none.
     */
    public Guideline findRootGuideline() {
        Widget g = getParent();
        Guideline rootGuideline = null;
        if (this instanceof Guideline) {
            rootGuideline = (Guideline) this;
        }
        while (g != null) {
            Widget p = g.getParent();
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
        layoutChildren();
        if (children == null) return;
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            Widget child = children.get(i);
            if (child instanceof WidgetGroup) {
                ((WidgetGroup) child).layoutAll();
            }
        }
    }

    public void removeChild(Widget widget) {
        children.remove(widget);
        widget.setParent(null);
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    @Override
    public void accept(LayoutPass layout) {
        // This group is visited before its children, depth first.
        super.accept(layout);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            Widget child = children.get(i);
            child.accept(layout);
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            Widget child = children.get(i);
            // Children take the root size here, not the layout size that layoutChildren gives
            // them.
            child.setSize(getRootWidth(), getRootHeight());
        }
    }

    public void clearChildren() {
        // Unlike removeChild, this leaves each child's parent link in place.
        children.clear();
    }
}
