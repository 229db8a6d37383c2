/*
 * Stand-in for Google's Maps add-on library (a map renderer that can't be had here). It draws no
 * map; it keeps what the app reads and sets, no more.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre and a zoom level (1 to 21). At zoom z the world is 256 * 2^z pixels wide, which
 * gives the spans in view; a drag moves the centre by as much as the finger moved.
 */
public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float lastX;
	private float lastY;

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return microdegrees(getHeight());
	}

	public int getLongitudeSpan() {
		return microdegrees(getWidth());
	}

	private int microdegrees(float pixels) {
		return (int) (pixels * 360000000.0 / (256L << zoom));
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return zoom;
	}

	/**
	 * Adds a + and a - button at the bottom that zoom in and out by one level.
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (!on)
			return;
		LinearLayout controls = new LinearLayout(getContext());
		controls.addView(zoomButton("+", true));
		controls.addView(zoomButton("-", false));
		addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	private Button zoomButton(String text, final boolean in) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (in)
					controller.zoomIn();
				else
					controller.zoomOut();
			}
		});
		return button;
	}

	/**
	 * Dragging right shows what lies west, dragging down what lies north.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setCenter(new GeoPoint(center.getLatitudeE6() + microdegrees(ev.getY() - lastY),
					center.getLongitudeE6() - microdegrees(ev.getX() - lastX)));
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}
}
