/*
 * Each static method takes a Context, reads an image from the assets/images folder, and either
 * returns it as a drawable or bitmap or sets it on a view. Setters call the getters and catch
 * exceptions, so a bad asset leaves the view without an image instead of crashing. When loading
 * fails, getters close their stream, request garbage collection and return null.
 */
package com.evviza.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class MyBitmapUtil{
	
	@SuppressLint("NewApi")
	public static void setBackgroundImageAsset(Context c, View view, String imgName){
		try{
            // Jelly Bean added setBackground, and earlier versions need setBackgroundDrawable. A
            // null drawable from a failed load clears the background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	view.setBackground(getAssetsDrawable(c, imgName));	
            }
            else{
            	view.setBackgroundDrawable(getAssetsDrawable(c, imgName));	
            }
		}
		catch(Exception e){
		}
	}
	

	public static void setImageAsset(Context c, ImageView view, String imgName){
		try{
			view.setImageDrawable(getAssetsDrawable(c, imgName));	
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Returns null rather than throwing when the asset is missing or unreadable. The name doubles
	 * as the drawable's source name.
	 */
	public static Drawable getAssetsDrawable(Context c, String contents){
		final AssetManager assetManager = c.getAssets();
		InputStream istr = null;
		
		try{
			istr = assetManager.open("images/"+contents);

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
	
	@SuppressLint("NewApi")
	public static void setBackgroundNineImageAsset(Context c, View view, String imgName){
		// Loaded outside the try because the getter catches all its own failures and returns null,
		// which then clears the background.
		NinePatchDrawable d 
			= getAssetsNinePatchDrawable(c, imgName);
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				view.setBackground(d);
			}
			else{
				view.setBackgroundDrawable(d);
			}
		}
		catch(Exception e){
		}
	}
	
	private static NinePatchDrawable getAssetsNinePatchDrawable(Context c, String contents){
		final AssetManager assetManager = c.getAssets();
		InputStream istr = null;
		try{
			istr = assetManager.open("images/"+contents);

			Bitmap bitmap = BitmapFactory.decodeStream(istr);

			// Only an image carrying a nine-patch chunk is returned, and a plain bitmap gives
			// null. A failed decode throws here and is caught below.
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
	
	public static void setImageAsset(Context c, ImageView view, String imgName, int wd, int ht){
		try{
			view.setImageBitmap(getAssetsDrawableScale(c, imgName, wd, ht));	
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Scales to exactly width by height, so aspect ratio is not kept. A 300x300 asset asked for
	 * 150x75 ends up half as tall as it is wide.
	 */
	public static Bitmap getAssetsDrawableScale(Context c, String contents, int width, int height){
		final AssetManager assetManager = c.getAssets();
		
		InputStream istr = null;
		try{
			istr = assetManager.open("images/"+contents);

			
			Bitmap bitmap=null;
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
					// Full resolution is tried first. Only an OutOfMemoryError triggers the
					// quarter-size retry below, which reopens the stream because this one was
					// partly consumed.
					bmOptions.inSampleSize = 1; 
					bitmap = BitmapFactory.decodeStream(istr, null, bmOptions);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				catch(OutOfMemoryError oe){
					// retry with a smaller sample
					oe.printStackTrace();
					// Sample size 4 keeps every fourth pixel in each direction, cutting memory
					// about sixteenfold before the final scale.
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
			// Null comes only through the catch below, since both branches throw when decoding
			// yields null.
			return bitmap;
		}
		catch(Throwable t){
			t.printStackTrace();
			System.gc();
			
			return null;
		}
	}
	
}
