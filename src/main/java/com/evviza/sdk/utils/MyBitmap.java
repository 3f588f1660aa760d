/*
 * Loads images from the app's assets/images folder as drawables or bitmaps and applies them to
 * views as an image or a background. The setters delegate to the getters, which open the asset,
 * decode it and close the stream. When opening or decoding fails, the getters request garbage
 * collection and return null, and the setters catch exceptions from applying the result. The
 * nine-patch path keeps the stretch chunk so the image resizes by its patches. The scaled path
 * decodes at reduced quality on older platforms. The DisplayMetrics given at construction serves
 * only getScreenSize.
 */
package com.evviza.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class MyBitmap{

	private Context mContext;
	private DisplayMetrics display;
	
	public MyBitmap(Context c, DisplayMetrics display){
		mContext = c;
		this.display = display;
	}
	
	public Point getScreenSize(){
		return new Point(display.widthPixels, display.heightPixels);
	}
	@SuppressLint("NewApi")
	public void setBackgroundImageAsset(View view, String imgName){
		try{
            // setBackground exists from Jelly Bean on, and older platforms use the earlier
            // setBackgroundDrawable. A null drawable from a failed load clears the background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	view.setBackground(getAssetsDrawable(imgName));	
            }
            else{
            	view.setBackgroundDrawable(getAssetsDrawable(imgName));	
            }
		}
		catch(Exception e){
		}
	}
	

	public void setImageAsset(ImageView view, String imgName){
		try{
			view.setImageDrawable(getAssetsDrawable(imgName));	
		}
		catch(Exception e){
		}
	}
	
	public void setImageAsset(ImageView view, String imgName, int wd, int ht){
		try{
			view.setImageBitmap(this.getAssetsDrawableScale(imgName, wd, ht));	
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public boolean setBackgroundNineImageAsset(View view, String imgName){
		NinePatchDrawable d 
			= this.getAssetsNinePatchDrawable(imgName);
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				view.setBackground(d);
			}
			else{
				view.setBackgroundDrawable(d);
			}
			return true;
		}
		catch(Exception e){
		}
		return false;
	}
	
	public NinePatchDrawable getAssetsNinePatchDrawable(String contents){
		final AssetManager assetManager = mContext.getAssets();
		InputStream istr = null;
		try{
			istr = assetManager.open("images/"+contents);

			Bitmap bitmap = BitmapFactory.decodeStream(istr);

			// A bitmap with no nine-patch chunk returns null rather than a plain drawable. A
			// failed decode leaves bitmap null, and the resulting exception is caught below, which
			// also returns null.
			if (bitmap.getNinePatchChunk() == null)
				return null;

			final byte[] chunk = bitmap.getNinePatchChunk();

			final NinePatch patch = new NinePatch(bitmap, chunk, null);

			final NinePatchDrawable drawable = new NinePatchDrawable(patch);
			// disable antialiasing, dithering and filtering
			drawable.getPaint().setAntiAlias(false);
			drawable.getPaint().setDither(false);
			drawable.getPaint().setFilterBitmap(false);

			return drawable;
		}
		catch(Throwable t){
			System.gc();
			
			return null;
		}
		finally{
			if(istr != null){
				try{
					istr.close();
				}
				catch(Exception r){
					
				}
			}
		}
	}
	
	/**
	 * Returns the asset scaled with filtering to exactly width by height, ignoring aspect ratio. A
	 * 400x200 image asked for 100x100 is squashed horizontally.
	 */
	public Bitmap getAssetsDrawableScale(String contents, int width, int height){
		final AssetManager assetManager = mContext.getAssets();
		
		InputStream istr = null;
		try{
			istr = assetManager.open("images/"+contents);

			
			Bitmap bitmap=null;
			// Before Lollipop, the decode uses 16-bit RGB_565 and purgeable options to reduce
			// memory, with a fallback if memory runs out.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true; // 이미지를 불러오지 않고 Bound 정보만 가져옴
				BitmapFactory.decodeStream(istr,null,bmOptions);
				// The bounds pass read the stream, so the image is decoded from a fresh one.
				istr.close();
				istr = assetManager.open("images/"+contents);
				bmOptions.inJustDecodeBounds = false; // Bound 정보만 가져오는 것을 해제함.
				//메모리를 추가로 생성하지 않고 외부에서 사용
				bmOptions.inTempStorage = new byte[16 * 1024];
				bmOptions.inPurgeable = true;
				bmOptions.inInputShareable = true;
				bmOptions.inDither = false;
				bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				
				try{
					bmOptions.inSampleSize = 1; 
					bitmap = BitmapFactory.decodeStream(istr, null, bmOptions);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				catch(OutOfMemoryError oe){
					// retry with a smaller sample
					oe.printStackTrace();
					// A sample size of 4 decodes a quarter of the width and height. An 800x600
					// asset becomes 200x150 before it is scaled to the requested size.
					bmOptions.inSampleSize = 4;
					oe.printStackTrace();
					istr.close();
					istr = assetManager.open("images/"+contents);
					bitmap = BitmapFactory.decodeStream(istr, null, bmOptions);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				finally{
					if(istr != null){
						try{
							istr.close();
						}
						catch(Exception e){}
					}
				}
				
			}
			else{
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			// A decode that returns null makes createScaledBitmap throw, which the catch below
			// turns into a null result.
			return bitmap;
		}
		catch(Throwable t){
			t.printStackTrace();
			System.gc();
			
			return null;
		}
	}
	
	
	
	public Drawable getAssetsDrawable(String contents){
		final AssetManager assetManager = mContext.getAssets();
		InputStream istr = null;
		
		try{
			istr = assetManager.open("images/"+contents);

			// contents also serves as the drawable's source name.
			return Drawable.createFromStream(istr, contents);
		}
		catch(Throwable t){
			System.gc();
			
			return null;
		}
		finally{
			if(istr != null){
				try{
					istr.close();
				}
				catch(Exception r){
					
				}
			}
		}
	}
	
	/**
	 * Produces an sz x sz square, and non-square sources are distorted. Returns null if the asset
	 * cannot be decoded.
	 */
	public Drawable getAssetsDrawable(String contents, int sz){
		Bitmap bitmap = getAssetsBitmap(contents);
		if(bitmap == null) return null;
		return new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, sz
				, sz, true));
	}	
	
	/**
	 * Shared decode for the square variant. Returns null when the asset is missing or cannot be
	 * decoded.
	 */
	private Bitmap getAssetsBitmap(String contents){
		final AssetManager assetManager = mContext.getAssets();
		InputStream istr = null;
		try{
			istr = assetManager.open("images/"+contents);

			return BitmapFactory.decodeStream(istr);
		}
		catch(Throwable t){
			System.gc();
			
			return null;
		}
		finally{
			if(istr != null){
				try{
					istr.close();
				}
				catch(Exception r){
					
				}
			}
		}
	}
	
}
