package widget;

import java.util.ArrayList;

public class WidgetSnapshot {
    private int x, y, width, height;
    private ArrayList<AnchorSnapshot> anchors = new ArrayList<>();

    /**
     * Holds one anchor's connection so it can be reconnected later; the anchor is matched by its
     * type.
     */
    static class AnchorSnapshot {
        private Anchor target;
        private int margin;
        private Anchor.Strength strength;
        private int weight;
        private Anchor anchor;

        public AnchorSnapshot(Anchor anchor) {
            this.anchor = anchor;
            target = anchor.getTarget();
            margin = anchor.getMargin();
            strength = anchor.getStrength();
            weight = anchor.getWeight();
        }

        /**
         * The anchor is looked up by type on the given widget, so a snapshot can be applied to
         * another widget with the same anchor types.
         */
        public void applyTo(Widget widget) {
            Anchor dest = widget.getAnchor(anchor.getType());
            dest.connect(target, margin, strength, weight);
        }

        public void updateFrom(Widget widget) {
            anchor = widget.getAnchor(anchor.getType());
            if (anchor != null) {
                target = anchor.getTarget();
                margin = anchor.getMargin();
                strength = anchor.getStrength();
                weight = anchor.getWeight();
            }
            else {
                target = null;
                margin = 0;
                strength = Anchor.Strength.STRONG;
                weight = 0;
            }
        }
    }

    public WidgetSnapshot(Widget widget) {
        x = widget.getX();
        y = widget.getY();
        width = widget.getWidth();
        height = widget.getHeight();
        ArrayList<Anchor> anchorsList = widget.getAnchors();
        int s = anchorsList.size();
        for (int i = 0; i < s; i++) {
            Anchor anchor = anchorsList.get(i);
            AnchorSnapshot snapshot = new AnchorSnapshot(anchor);
            anchors.add(snapshot);
        }
    }

    /**
     * Position and size go back first, then each recorded anchor is reconnected in recorded order.
     */
    public void applyTo(Widget widget) {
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

    /**
     * Only the anchors recorded at construction are refreshed; anchors the widget gained since
     * then are not added.
     */
    public void updateFrom(Widget widget) {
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
