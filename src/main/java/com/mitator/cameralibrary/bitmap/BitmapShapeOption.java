/*
 * Carries three drawing settings for a bitmap shape: an inverse even-odd flag, a stroke color and
 * a stroke width, which are false, 0 and 0 when unset. The nested Builder creates one instance up
 * front, and each setter writes into it and returns the builder for chaining. build returns that
 * same instance, not a copy, so setting values on the builder after build still changes the object
 * already handed out.
 */
package com.mitator.cameralibrary.bitmap;

import java.io.Serializable;

public class BitmapShapeOption implements Serializable {

    public static class Builder {
        private BitmapShapeOption shapeOption;

        public Builder() {
            shapeOption = new BitmapShapeOption();
        }

        public BitmapShapeOption build() {
            return shapeOption;
        }

        /**
         * Builder getters read the current values of the instance being built.
         */
        public int getStrokeColor() {
            return shapeOption.strokeColor;
        }

        public int getStrokeWidth() {
            return shapeOption.strokeWidth;
        }

        public boolean isHasInverseEvenOdd() {
            return shapeOption.hasInverseEvenOdd;
        }

        public Builder setHasInverseEvenOdd(boolean hasInverseEvenOdd) {
            shapeOption.hasInverseEvenOdd = hasInverseEvenOdd;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            shapeOption.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            shapeOption.strokeWidth = strokeWidth;
            return this;
        }
    }

    private boolean hasInverseEvenOdd;
    private int strokeColor;
    private int strokeWidth;

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isHasInverseEvenOdd() {
        return hasInverseEvenOdd;
    }

    public void setHasInverseEvenOdd(boolean hasInverseEvenOdd) {
        this.hasInverseEvenOdd = hasInverseEvenOdd;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
