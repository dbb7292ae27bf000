package android.support.v7.d.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Drawable that forwards drawing, state, bounds and level to one wrapped drawable. It registers
 * itself as that drawable's callback, so the wrapped drawable's invalidate and schedule requests
 * are re-issued by this wrapper.
 */
public class a extends Drawable implements Drawable.Callback {
    private Drawable a_3;

    public a(Drawable drawable) {
        a(drawable);
    }

    public Drawable a() {
        return this.a_3;
    }

    /**
     * Clears the callback on the previous drawable before swapping, so it stops reaching this
     * wrapper. Null is accepted; every forwarding method then throws NullPointerException until a
     * drawable is set.
     */
    public void a(Drawable drawable) {
        if (this.a_3 != null) {
            this.a_3.setCallback(null);
        }
        this.a_3 = drawable;
        if (this.a_3 != null) {
            this.a_3.setCallback(this);
        }
    }

    public void draw(Canvas canvas) {
        this.a_3.draw(canvas);
    }

    public int getChangingConfigurations() {
        return this.a_3.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return this.a_3.getCurrent();
    }

    public int getIntrinsicHeight() {
        return this.a_3.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.a_3.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return this.a_3.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return this.a_3.getMinimumWidth();
    }

    public int getOpacity() {
        return this.a_3.getOpacity();
    }

    public boolean getPadding(Rect rect) {
        return this.a_3.getPadding(rect);
    }

    public int[] getState() {
        return this.a_3.getState();
    }

    public Region getTransparentRegion() {
        return this.a_3.getTransparentRegion();
    }

    /**
     * Ignores who and invalidates the wrapper, so the host of the wrapper redraws.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.a_3);
    }

    public boolean isStateful() {
        return this.a_3.isStateful();
    }

    public void jumpToCurrentState() {
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.a_3);
    }

    /**
     * The wrapped drawable always takes exactly the wrapper's bounds.
     */
    protected void onBoundsChange(Rect bounds) {
        this.a_3.setBounds(bounds);
    }

    protected boolean onLevelChange(int level) {
        return this.a_3.setLevel(level);
    }

    /**
     * Scheduling and unscheduling are relayed through the wrapper's own callback, matching
     * invalidateDrawable.
     */
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        this.a_3.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.a_3, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        this.a_3.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter cf) {
        this.a_3.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        this.a_3.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        this.a_3.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.a_3, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.a_3, left, top, right, bottom);
    }

    public boolean setState(int[] state) {
        return this.a_3.setState(state);
    }

    public void setTint(int tintColor) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.a_3, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.a_3, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.a_3, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) | this.a_3.setVisible(visible, restart);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
