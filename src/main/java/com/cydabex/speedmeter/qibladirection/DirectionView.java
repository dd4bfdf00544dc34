/*
 * A compass-style dial view that draws a centred background bitmap and an arrow bitmap rotated
 * about the view's centre by the angle in oldDirection. Callers pass a target angle to
 * updateDirection, which starts a background thread that steps oldDirection towards that target
 * and asks for a redraw after each step. The target is held in direction, which the animation
 * thread reads on every loop check.
 */
package com.cydabex.speedmeter.qibladirection;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cydabex.speedmeter.R;

import java.io.IOException;
import java.io.InputStream;

public class DirectionView extends View
{

	private float direction = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Angle in degrees that onDraw actually renders. It starts at 250, the same base angle the
	 * fragment maps zero speed to, and only the animation thread moves it.
	 */
	protected float oldDirection = 250;
	private Thread thisInValidateThread;
	private boolean firstDraw;
	private Bitmap compassBackgroundBitmap;
	private Bitmap compassArrowBitmap;

	public DirectionView(Context context)
	{
		super(context);
		try
		{
			// Images come from drawable resources first; if decoding runs out of memory, copies
			// with the same images are loaded from assets instead.
			compassBackgroundBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.compas_bg );
			compassArrowBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.compass_arrow );
		}
		catch (OutOfMemoryError e)
		{
			compassBackgroundBitmap = getBitmapFromAsset( context, "compass_bg.png" );
			compassArrowBitmap = getBitmapFromAsset( context, "compass_arrow.png" );
		}

		init();
	}

	/**
	 * Returns null if the asset cannot be opened or decoded, or if memory runs out while decoding.
	 */
	public static Bitmap getBitmapFromAsset( Context context, String strName )
	{
		AssetManager assetManager = context.getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try
		{
			istr = assetManager.open( strName );
			bitmap = BitmapFactory.decodeStream( istr );
		}
		catch (OutOfMemoryError e)
		{
		}
		catch (IOException e)
		{
		}

		return bitmap;
	}

	private void init()
	{
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 3 );
		paint.setColor( Color.BLUE );
		paint.setTextSize( 30 );
		firstDraw = true;
	}

	/**
	 * Determine the size of the compass based on the size of it's container.
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// Takes whatever size the parent offers in each measure spec, ignoring the spec mode, so
		// the view fills its container.
		setMeasuredDimension( MeasureSpec.getSize( widthMeasureSpec ), MeasureSpec.getSize( heightMeasureSpec ) );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{

		int cxCompass = getMeasuredWidth() / 2;
		int cyCompass = getMeasuredHeight() / 2;
		// The background is centred without rotation, so only the arrow turns.
		canvas.drawBitmap( compassBackgroundBitmap, cxCompass - compassBackgroundBitmap.getWidth() / 2, cyCompass - compassBackgroundBitmap.getHeight() / 2, paint );

		// Rotation is applied after the background is drawn, so only the arrow drawn next is
		// turned about the centre.
		canvas.rotate( oldDirection, cxCompass, cyCompass );
		canvas.drawBitmap( compassArrowBitmap, cxCompass - compassArrowBitmap.getWidth() / 2, cyCompass - compassArrowBitmap.getHeight() / 2, paint );
	}

	/**
	 * Update the direction in which the compass is pointing
	 * 
	 * @param dir
	 */
	public void updateDirection( float dir )
	{
		firstDraw = false;
		// Negative inputs are mirrored to positive angles.
		direction = Math.abs( dir );
		// At most one animation thread runs at a time; a call during a run only replaces the
		// target that the running loop checks on its next pass.
		if ((thisInValidateThread == null) || (!thisInValidateThread.isAlive()))
		{
			thisInValidateThread = new Thread()
			{
				public void run()
				{
					if (direction > oldDirection)
					{
						while (oldDirection < direction)
						{
							try
							{
								// Steps of 2 degrees every 100 ms, so moving from 250 to 360 takes
								// 55 steps, about 5.5 seconds. An odd gap ends 1 degree past the
								// target, for example 250 to 261 stops at 262.
								oldDirection += 2;
								Thread.sleep( 100 );
								// postInvalidate is used because this runs off the UI thread.
								postInvalidate();
							}
							catch (InterruptedException e)
							{
							}
						}
					}
					else if (direction < oldDirection)
					{
						while (oldDirection > direction)
						{
							try
							{
								oldDirection -= 2;
								Thread.sleep( 100 );
								postInvalidate();
							}
							catch (InterruptedException e)
							{
							}
						}
					}

				}
			};
			thisInValidateThread.start();
		}
	}

}
