/*
 * Stand-in for the SlidingMenu library (not the real library): a transparent layer over the
 * activity's window that holds a menu layout and shows or hides it on toggle(). It does not slide
 * or draw shadows: of the look settings only the behind offset is used, the others change nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout menuContainer;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    private int behindOffsetRes;

    public SlidingMenu(Context context) {
        super(context);
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(View.GONE);
        menuContainer.setClickable(true);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        setClickable(false);
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffsetRes = resId;
    }

    public void setBehindWidthRes(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Inflates the layout into the (hidden) menu container, replacing any earlier menu. */
    public void setMenu(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    /** Adds this view on top of the activity's window so its menu views can be found. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the menu, leaving the behind offset of the content uncovered on the right (a tap
     * there closes it again), or hides it.
     */
    public void toggle() {
        if (isMenuShowing()) {
            menuContainer.setVisibility(View.GONE);
            setClickable(false);
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else {
            LayoutParams params = (LayoutParams) menuContainer.getLayoutParams();
            params.rightMargin = behindOffsetRes == 0 ? 0 : getResources().getDimensionPixelSize(behindOffsetRes);
            menuContainer.setLayoutParams(params);
            menuContainer.setVisibility(View.VISIBLE);
            setClickable(true);
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    public boolean isMenuShowing() {
        return menuContainer.getVisibility() == View.VISIBLE;
    }
}
