package app.dialog;

/**
 * Told when a PromptDialog's view has been taken off the screen.
 */
public interface DismissListener {
    void onDismiss();
}
