/*
 * Checks that AspectRatioImageView sizes itself from its drawable's 2:1 ratio when width, height
 * or both are fixed, and that a cap taken from a named ancestor applies only when that ancestor
 * exists. A helper builds each view from attribute name/value pairs and gives it a 200x100
 * drawable. Another helper measures with an exact width and an at-most height, so the height is
 * free to follow the ratio up to its limit. Every expected size is worked out from that ratio and
 * the given bounds.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {
    /**
     * The activity supplies the resources used to resolve attribute names and serves as the
     * context for every view built here.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A view with a 200x100 drawable, built from the given attributes (name, value pairs). */
    private AspectRatioImageView view(String... attrs) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // attrs[i + 1].
        for (int i = 0; i < attrs.length; i += 2) {
            // Resolves the attribute by name in the app package; getIdentifier returns 0 when no
            // such attr exists.
            builder.addAttribute(activity.getResources().getIdentifier(attrs[i], "attr", activity.getPackageName()), attrs[i + 1]);
        }
        AttributeSet set = builder.build();
        AspectRatioImageView view = new AspectRatioImageView(activity, set);
        ShapeDrawable drawable = new ShapeDrawable();
        // A 200x100 drawable gives width:height = 2:1, the ratio every expected size below is
        // derived from.
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        return view;
    }

    private static void measure(AspectRatioImageView view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Test
    public void sizesFromTheDrawableRatioWithAndWithoutAncestorCap() {
        AspectRatioImageView width = view("fixedBounds", "width");
        // Only the width is fixed: 300 exact gives 300 / 2 = 150 high, well under the 1000 limit.
        measure(width, 300, 1000);
        assertEquals(300, width.getMeasuredWidth());
        assertEquals(150, width.getMeasuredHeight());

        AspectRatioImageView height = view("fixedBounds", "height");
        // Only the height is fixed: 300 exact gives 300 * 2 = 600 wide, within the 1000 at-most
        // width.
        height.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(600, height.getMeasuredWidth());
        assertEquals(300, height.getMeasuredHeight());

        AspectRatioImageView both = view("fixedBounds", "width|height");
        // Both are fixed: 400 wide needs 200 high, which fits under 300, so the width governs.
        measure(both, 400, 300);
        assertEquals(400, both.getMeasuredWidth());
        assertEquals(200, both.getMeasuredHeight());

        // capped to half of a 600-wide ancestor: the smaller bound wins
        FrameLayout ancestor = new FrameLayout(activity);
        // This id matches the "@android:id/content" reference given as relativeParent, so the view
        // can find this ancestor.
        ancestor.setId(android.R.id.content);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(600, 1000));
        AspectRatioImageView capped = view("fixedBounds", "width|height",
                "relativeParent", "@android:id/content", "relativeWidth", "0.5");
        ancestor.addView(capped);
        // The cap is 0.5 * 600 = 300, which is below the offered 400, so the width becomes 300 and
        // the height 300 / 2 = 150.
        measure(capped, 400, 300);
        assertEquals(300, capped.getMeasuredWidth());
        assertEquals(150, capped.getMeasuredHeight());

        // a cap with no ancestor of that id does nothing
        AspectRatioImageView orphan = view("fixedBounds", "width",
                "relativeParent", "@android:id/content", "relativeWidth", "0.5");
        // With no parent the cap is ignored: the 300 exact width holds and the height stays 150.
        measure(orphan, 300, 1000);
        assertEquals(150, orphan.getMeasuredHeight());
    }
}
