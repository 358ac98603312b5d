package widget;

/**
 * The root group of a widget tree: WidgetGroup.findRootGuideline() looks for it among a group's
 * ancestors, and a group's draw pass does not descend into it.
 */
public class Guideline extends WidgetGroup {
}
