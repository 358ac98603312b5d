/*
 * Holds default appearance settings for a dialog in package-visible fields and hands out one
 * shared, lazily created instance. Each public setter returns the same object, so calls can be
 * chained.
 */
package app.dialog;

import android.graphics.Color;

public class DialogStyle {
    private static DialogStyle instance;
    String title;
    int primaryColor = Color.BLACK;
    int alpha = 90;
    int secondaryColor = Color.WHITE;
    float titleSize=14.0f;
    float messageSize=15.0f;
    float buttonSize=8.0f;
    int accentColor = Color.BLACK;
    int cornerRadius = 120;
    boolean cancelable = false;

    boolean dismissOnTouch = true;
    long timeout=1000;



    boolean visible;
    int icon;

    int paddingTop = 15;
    int paddingStart = 13;
    int paddingBottom = 48;
    long duration;




    /**
     * The first call creates the instance and later calls return it, so a change made through any
     * caller is seen by all later callers.
     */
    static DialogStyle getInstance() {
        if (instance == null) {
            instance = new DialogStyle();
        }
        return instance;
    }


    public DialogStyle setIcon(int icon)  {
        this.icon=icon;
        return this;
    }


    public DialogStyle setDuration(long duration) {
        this.duration=duration;
        return this;
    }

    public DialogStyle setButtonSize(float spSize) {
        this.buttonSize=spSize;
        return this;
    }


    public DialogStyle setTitle(String title) {
        this.title=title;
        return this;
    }
    public DialogStyle setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Corner radius of the prompt box, in dp.
     */
    public DialogStyle setCornerRadius(float radius) {
        // The cast truncates toward zero: 12.9f stores 12.
        this.cornerRadius = (int) radius;
        return this;
    }


}
