/*
 * Scales the sliding menu canvas horizontally by its open fraction from the left edge; at 0.5 open
 * it draws at half width.
 */
package app.core;

import android.graphics.Canvas;

import com.weltavio.androget.activity.Manager;
import com.slidingmenu.lib.SlidingMenu.CanvasTransformer;

public class MenuCanvasTransformer implements CanvasTransformer {

	final Manager activity;

	public MenuCanvasTransformer(final Manager activity) {
		this.activity = activity;
	}

	@Override
	public void transformCanvas(final Canvas canvas, final float percentOpen) {
		canvas.scale(percentOpen, 1, 0, 0);
	}

}
