/*
 * An ImageView whose measured size follows the drawable's intrinsic aspect ratio along the axes
 * chosen by the fixedBounds flags. The constructor reads the flags, an optional ancestor id and
 * two scale factors from XML attributes. onMeasure first shrinks the space offered by the measure
 * specs to a fraction of that ancestor. It then derives the free dimension (or both, scaled to
 * fit) from the drawable and hands exact specs to ImageView's own measuring. With no drawable, no
 * flag set, or a non-positive intrinsic size, the incoming specs pass through unchanged.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean fixedWidth;
	private final boolean fixedHeight;
	private final int parentId;
	private final double widthRatio;
	private final double heightRatio;
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// fixedBounds is read as a bit set: 0x1 keeps the offered width and derives the height,
		// 0x2 does the reverse, and a value of 3 sets both, which selects fit-inside scaling in
		// onMeasure.
		fixedWidth = (a.getInt(R.styleable.AspectRatioImageView_fixedBounds, 0) & 0x1) == 0x1;
		fixedHeight = (a.getInt(R.styleable.AspectRatioImageView_fixedBounds, 0) & 0x2) == 0x2;
		// NO_ID means no ancestor cap. The ratios default to 1.0, and when both stay at 1.0 the cap
		// is also skipped.
		parentId = a.getResourceId(R.styleable.AspectRatioImageView_relativeParent, View.NO_ID);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_relativeWidth, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_relativeHeight, 1.0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    
	    int paddingX = getPaddingLeft() + getPaddingRight();
		int paddingY = getPaddingTop() + getPaddingBottom();
	    
	    // These bounds are the content box, the spec size minus padding. The spec mode is not
	    // consulted, so an AT_MOST or UNSPECIFIED size is treated as the bound just like an
	    // EXACTLY one.
	    double ratioMaxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingX;
	    double ratioMaxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingY;
	    
	    // Limit the available size to a fraction of the ancestor with the given id
	    if (parentId != View.NO_ID && (widthRatio != 1f || heightRatio != 1f)) {
	    		View parentView = null;
	    		// The walk stops at the first ancestor whose id matches, or at the top of the
	    		// hierarchy, where getParent no longer returns a View.
	    		for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
	    			View view = (View) parent;
	    			if (view.getId() == parentId) {
	    				parentView = view;
	    				break;
	    			}
	    		}
	    		if (parentView != null) {
	    			ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
	    			if (layoutParams != null) {
		    			double parentWidth;
		    			// A positive layout width is a fixed pixel size. MATCH_PARENT and
		    			// WRAP_CONTENT are negative, so the ancestor's measured width is used
		    			// instead. While the ancestor is still measuring, that value comes from an
		    			// earlier pass, or is 0 before the first one. Example: 600 px wide,
		    			// widthRatio 0.5, paddingX 20 gives a 280 px cap.
		    			if (layoutParams.width > 0) {
		    				parentWidth = layoutParams.width * widthRatio - paddingX;
		    			} else {
		    				parentWidth = parentView.getMeasuredWidth() * widthRatio - paddingX;
		    			}
		    			double parentHeight;
		    			if (layoutParams.height > 0) {
		    				parentHeight = layoutParams.height * heightRatio - paddingY;
		    			} else {
		    				parentHeight = parentView.getMeasuredHeight() * heightRatio - paddingY;
		    			}
		    			// The cap can only lower a bound, and it is ignored when it is not
		    			// positive, e.g. when the ancestor has not been measured yet.
		    			if (parentWidth > 0 && ratioMaxWidth > parentWidth) {
		    				ratioMaxWidth = parentWidth;
		    			}
		    			if (parentHeight > 0 && ratioMaxHeight > parentHeight) {
		    				ratioMaxHeight = parentHeight;
		    			}
	    			}
	    		}
	    }
		
		Drawable drawable = getDrawable();
		
		if (drawable != null) {
			// Both fixed: scale uniformly so the image fits inside both bounds. These locals
			// shadow the ratio fields. Example: bounds 300x300 and a 200x100 drawable give ratios
			// 1.5 and 3.0, so 1.5 is used and the result is 300x150 plus padding.
			if (fixedWidth && fixedHeight) {
			 	double originalWidth = drawable.getIntrinsicWidth();
			 	double originalHeight = drawable.getIntrinsicHeight();
			 	if (originalWidth > 0 && originalHeight > 0) {
				 	    double widthRatio = Math.abs(ratioMaxWidth / originalWidth);
				 	    double heightRatio = Math.abs(ratioMaxHeight / originalHeight);
				 	   double ratio = Math.min(widthRatio, heightRatio);
			 	    // Adding 0.5 before the int cast rounds non-negative values to the nearest
			 	    // pixel.
			 	    int desiredWidth = (int)((originalWidth * ratio) + 0.5) + paddingX;
			 	    int desiredHeight = (int)((originalHeight * ratio) + 0.5) + paddingY;
			        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), 
					 	        MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
			 	} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			 	}
			} else {
				// Width fixed: the incoming width spec is kept and the height is forced to EXACTLY
				// from the bound width, without consulting the incoming height spec. Example:
				// bound 400 and a 200x150 drawable give a height of 300 plus paddingY.
				if (fixedWidth) {
					double originalWidth = drawable.getIntrinsicWidth();
				 	double originalHeight = drawable.getIntrinsicHeight();
				 	if (originalWidth > 0) {
					 	double newWidth = ratioMaxWidth;
					 	double newHeight = newWidth * originalHeight / originalWidth;
					 	int desiredHeight = (int)((newHeight) + 0.5) + paddingY;
						int desiredHeightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
						super.onMeasure(widthMeasureSpec, desiredHeightSpec);
				 	} else {
				 		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				 	}
				} else {
					// Mirror of the width case: the height spec is kept and the width is forced
					// from ratioMaxHeight times the drawable's width/height ratio.
					if (fixedHeight) {
						double originalHeight = drawable.getIntrinsicHeight();
					 	double originalWidth = drawable.getIntrinsicWidth();
					 	if (originalHeight > 0) {
						 	double newHeight = ratioMaxHeight;
						 	double newWidth = newHeight * originalWidth / originalHeight;
						 	int desiredWidth = (int)((newWidth) + 0.5) + paddingX;
							int desiredWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
							super.onMeasure(desiredWidthSpec, heightMeasureSpec);
					 	} else {
					 		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					 	}
				 	
					} else {
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					}
				}
		 	}
		} else {
		 	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
