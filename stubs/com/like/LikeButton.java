/*
 * Stand-in for the LikeButton library's view, which no registry here serves: called members
 * only. It draws the like or the unlike drawable at the icon size, toggles on a tap and tells
 * its listener; it has no animation.
 */
package com.like;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * This stub is itself an ImageView, so tests read its drawable directly; the library's LikeButton
 * is a FrameLayout holding its icon.
 */
public class LikeButton extends ImageView implements View.OnClickListener {

    private int likeDrawableRes;
    private int unlikeDrawableRes;
    private int iconSize;
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    public void setAnimationScaleFactor(float factor) {
        // no animation in this stand-in
    }

    public void setIconSizeDp(int dp) {
        iconSize = Math.round(dp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setLikeDrawableRes(int res) {
        likeDrawableRes = res;
        refresh();
    }

    public void setUnlikeDrawableRes(int res) {
        unlikeDrawableRes = res;
        refresh();
    }

    /**
     * Sets the state only; the listener is not told.
     */
    public void setLiked(Boolean liked) {
        this.liked = liked;
        refresh();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (iconSize > 0) {
            setMeasuredDimension(iconSize, iconSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void refresh() {
        int res = liked ? likeDrawableRes : unlikeDrawableRes;
        if (res != 0) {
            setImageResource(res);
        }
    }
}
