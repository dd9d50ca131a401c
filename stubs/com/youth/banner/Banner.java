/*
 * Stand-in for com.youth.banner.Banner of the banner library's 1.4 API, which no registry serves.
 * A view that shows the images given to setImages in turn, through the app's ImageLoader, one
 * every setDelayTime milliseconds while auto play is on. The style, the indicator position and
 * manual scrolling are taken and ignored: this stand-in draws no indicator and takes no swipes.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView imageView;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % images.size());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerStyle(int bannerStyle) {
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setIndicatorGravity(int indicatorGravity) {
    }

    public void setViewPagerIsScroll(boolean viewPagerIsScroll) {
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    /** Shows the first image and, with auto play and more than one image, starts the turns. */
    public void start() {
        removeCallbacks(next);
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        show(0);
        if (autoPlay && images.size() > 1 && delayTime > 0) {
            postDelayed(next, delayTime);
        }
    }

    private void show(int index) {
        current = index;
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(index), imageView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
