/*
 * Draws a line near the top of the view in the owning RootView's drawColor, ending three pixels
 * short of the right edge, and holds a one-pixel-high red child. onMeasure adds ten pixels to the
 * offered width and height before RelativeLayout measures the child.
 */
package mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class RootOverlineView extends RelativeLayout{

	final RootView owner;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected RootOverlineView(RootView owner, Context context) {
		super(context);
		this.owner = owner;
		// Needed because a RelativeLayout otherwise never calls onDraw.
		setWillNotDraw(false);
		
		View view = new View(context); 
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1));
		view.setBackgroundColor(Color.RED);
		addView(view);
	}

    @Override
    protected void onDraw (Canvas canvas) {
    	paint.setColor(owner.drawColor);
		canvas.drawLine(0,2,getWidth()-3,1,paint);
		
    	super.onDraw(canvas);
      	
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec)+10, MeasureSpec.getSize(heightMeasureSpec)+10);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
}
