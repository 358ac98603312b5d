/*
 * Records a ConstraintWidget's position, size and anchor connections so they can be written back
 * later with applyTo or refreshed with updateFrom. The anchor list is captured once in the
 * constructor. Both applyTo and updateFrom then work on that fixed set, matching the target
 * widget's anchors by type.
 */
package widget;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public class WidgetSnapshot {
    private int x, y, width, height;
    private ArrayList<AnchorSnapshot> anchors = new ArrayList<>();

    static class AnchorSnapshot {
        private ConstraintAnchor target;
        private int margin;
        private ConstraintAnchor.Strength strength;
        private int creator;
        private ConstraintAnchor anchor;

        public AnchorSnapshot(ConstraintAnchor anchor) {
            this.anchor = anchor;
            // Margin, strength and creator are copied as values, while target stays a reference to
            // the anchor it points at.
            target = anchor.getTarget();
            margin = anchor.getMargin();
            strength = anchor.getStrength();
            creator = anchor.getConnectionCreator();
        }

        public void applyTo(ConstraintWidget widget) {
            // The connection is made on the given widget's anchor of the same type, so a snapshot
            // taken from one widget can be applied to another.
            ConstraintAnchor dest = widget.getAnchor(anchor.getType());
            dest.connect(target, margin, strength, creator);
        }

        public void updateFrom(ConstraintWidget widget) {
            anchor = widget.getAnchor(anchor.getType());
            // When the widget has no anchor of that type, the saved connection becomes no target,
            // margin 0, STRONG and creator 0.
            if (anchor != null) {
                target = anchor.getTarget();
                margin = anchor.getMargin();
                strength = anchor.getStrength();
                creator = anchor.getConnectionCreator();
            }
            else {
                target = null;
                margin = 0;
                strength = ConstraintAnchor.Strength.STRONG;
                creator = 0;
            }
        }
    }

    public WidgetSnapshot(ConstraintWidget widget) {
        x = widget.getX();
        y = widget.getY();
        width = widget.getWidth();
        height = widget.getHeight();
        ArrayList<ConstraintAnchor> anchorsList = widget.getAnchors();
        int s = anchorsList.size();
        for (int i = 0; i < s; i++) {
            ConstraintAnchor anchor = anchorsList.get(i);
            AnchorSnapshot snapshot = new AnchorSnapshot(anchor);
            anchors.add(snapshot);
        }
    }

    public void applyTo(ConstraintWidget widget) {
        // Position and size are set before the anchors are reconnected.
        widget.setX(x);
        widget.setY(y);
        widget.setWidth(width);
        widget.setHeight(height);
        int s = anchors.size();
        for (int i = 0; i < s; i++) {
            AnchorSnapshot anchor = anchors.get(i);
            anchor.applyTo(widget);
        }
    }

    public void updateFrom(ConstraintWidget widget) {
        x = widget.getX();
        y = widget.getY();
        width = widget.getWidth();
        height = widget.getHeight();
        int s = anchors.size();
        for (int i = 0; i < s; i++) {
            AnchorSnapshot anchor = anchors.get(i);
            anchor.updateFrom(widget);
        }
    }
}
