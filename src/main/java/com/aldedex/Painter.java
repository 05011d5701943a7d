/*
 * Draws a three-layer compass. A needle bitmap eases toward a target angle each frame, a red-lines
 * bitmap stays fixed, and a bezel bitmap is drawn at its own angle. setDegrees and setDegrees2
 * store the targets and request a redraw. onDraw moves the needle 8.5% of the remaining gap per
 * frame, so it relies on the owner invalidating repeatedly.
 */
package com.aldedex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.cydevex.deathcrown.R;

public class Painter extends View {
	
	private Bitmap needle;
	private Bitmap bezel;
	private Bitmap redLines;
	private Rect bgSrc;
	private Rect bgDest;
	private Rect bgDest2;
	private float needleOffsetX;
	private float needleOffsetY;
	private float needleCenterX;
	private float needleCenterY;
	private float needleOffsetX2;
	private float needleOffsetY2;
	private float needleCenterX2;
	private float needleCenterY2;
	private Paint needlePaint;

	public float degrees = 0f;
	private float degrees2 = 0f;
	private float currentDegrees = 0f;
	private float currentDegrees2 = 0f;
	private Matrix matrix;
	private Matrix matrix2;
	private Matrix matrix0;

	/**
	 * Decodes a drawable and scales it to exactly newWidth by newHeight. A bounds-only pass
	 * measures the image and fixes the scale factors, then the full decode is stretched by that
	 * matrix.
	 */
	public Bitmap decodeBitmap(int resId, float newWidth,
			float newHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();

		// set inJustDecodeBounds to true to get the height and width of the
		// loaded image from options.
		options.inJustDecodeBounds = true;

		Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), resId,
				options);

		int width = options.outWidth;
		int height = options.outHeight;

		// calculate scale factor
		float widthScale = newWidth / width;
		float heightScale = newHeight / height;

		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, heightScale);

		// reset inJustDecodeBounds to false to get the decoded bitmap
		options.inJustDecodeBounds = false;

		// Decoding reads no target size from these fields, so the bitmap comes back at its
		// resource-scaled size; the computed matrix then scales it to the size asked for.
		options.outWidth = (int) widthScale;
		options.outHeight = (int) heightScale;
		options.inDither = true;
		options.inScaled = true;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		rawBitmap = BitmapFactory.decodeResource(getResources(), resId, options);

		return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
	}
	
	private boolean runDrawingThread;
	
    public Painter(Context context,
			ViewGroup.LayoutParams layoutParams, Drawable drawable, float density) {
		super(context);
		
		// All three layers are decoded to 80% of the static screen width, so that field must
		// already be set.
		bezel = decodeBitmap(R.drawable.bezel, CompassActivity.width*8/10,
				CompassActivity.width*8/10);
		needle = decodeBitmap(R.drawable.compass, CompassActivity.width*8/10,
				CompassActivity.width*8/10);
		redLines = decodeBitmap(R.drawable.redlines, CompassActivity.width*8/10,
				CompassActivity.width*8/10);
		
		int bmpHeight = needle.getHeight();
		int bmpWidth = needle.getWidth();
		float centerX = bmpWidth / 2.0f;
		float centerY = bmpHeight / 2.0f;
		
		needleCenterX = centerX;
		needleCenterY = centerY;
		
		int bezelWidth = bezel.getWidth();
		int bezelHeight = bezel.getHeight();
		
		int bezelCenterX = bezelWidth/2;
		int bezelCenterY = bezelHeight/2;
		
		// The offsets centre the needle on the bezel. They come out 0 when both decode to the same
		// size, as the same targets here suggest.
		needleOffsetX = bezelCenterX-needleCenterX;
		needleOffsetY = bezelCenterY-needleCenterY;
		
		matrix0 = new Matrix();
		matrix = new Matrix();
		matrix2 = new Matrix();
		needlePaint = new Paint();
		// Changes the passed params object itself and makes the view exactly the bezel's size.
		layoutParams.width = bezelWidth;
		layoutParams.height = bezelHeight;

		this.setLayoutParams(layoutParams);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(canvas==null) return;
		
		
		float difference = this.degrees - this.currentDegrees;
		float difference2 = this.degrees2 - this.currentDegrees2;
		
		
		
		// This takes the shorter way round. A target of 10 with a current of 350 gives -340, which
		// becomes +20, so the needle moves 1.7 degrees to 351.7 this frame.
		if (Math.abs(difference) >= 180) {
			if (difference > 0) {
				difference -= 360f;
			} else {
				difference += 360f;
			}
		}
        if (Math.abs(difference2) >= 180) {
        	
			if (difference2 > 0) {
				difference2 -= 360f;
			} else {
				difference2 += 360f;
			}
		}
		this.currentDegrees += 0.085 * difference;
		this.currentDegrees2 += 0.085 * difference2;
		// One 360 correction per frame keeps the angles near 0 to 360, since each step moves at
		// most 8.5% of a gap under 180.
		if(currentDegrees>=0){
			if(currentDegrees>360){
				currentDegrees-=360;
			}
		}else{
			currentDegrees+=360;
		}
               if(currentDegrees2>=0){
                      if(currentDegrees2>360){
                             currentDegrees2-=360;
                      }
               }else{
                      currentDegrees2+=360;
               }
		
		
		matrix.setRotate(currentDegrees, needleCenterX, needleCenterY);
		matrix.postTranslate(needleOffsetX, needleOffsetY);
		
		// The bezel rotates straight to degrees2 with no easing.
		matrix2.setRotate(degrees2, needleCenterX, needleCenterY);
		matrix2.postTranslate(needleOffsetX, needleOffsetY);
		
		canvas.drawBitmap(needle, matrix, needlePaint);
		// matrix0 stays identity, so the red lines are drawn unrotated at the top-left between the
		// needle and the bezel.
		canvas.drawBitmap(redLines, matrix0, needlePaint);
		canvas.drawBitmap(bezel, matrix2, needlePaint);
		
	}
	public void setDegrees(float degrees) {
		
           // The value is inverted so the needle turns against the device. A heading of 90 gives a
           // target of 270.
           this.degrees = 360-degrees;
           
           invalidate();
	}
	public void setDegrees2(float degrees2) {
		
           
           this.degrees2 = 360-degrees2;
           
           invalidate();
	}
	
	/*
	 * Recycle all bitmaps.
	 *
	 */
	public void recycleBitmaps() {
		
		// The bitmaps cannot be drawn after this, so it belongs only at the end of the view's use,
		// as in the activity's onDestroy.
		bezel.recycle();
		needle.recycle();
		redLines.recycle();
		
		
	}
	
	

}
