/*
 * Draws the radical sign for its RootView and holds the root's index. The first constructor
 * creates an editable ExpressionView, stores it in owner.exponentView and caps it at three
 * children. The second constructor shows a fixed power as text instead. onDraw strokes three
 * joined segments across the view's bounds in the owner's drawColor, then lets RelativeLayout draw
 * the index on top.
 */
package mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.nortario.apps.mm.MainActivity;

class RadicalSignView extends RelativeLayout{

	final RootView owner;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ExpressionTextView powerText;

	protected RadicalSignView(RootView owner, Context context){
		super(context);
		this.owner = owner;
		// ViewGroups skip onDraw by default; without this call the sign would never be drawn.
		setWillNotDraw(false);
		owner.exponentView = new ExpressionView(context);
		owner.exponentView.setFontSize(owner.getExponentFontSize());
		addView(owner.exponentView);
		owner.exponentView.setPadding(0, 0, 5, 15);
		owner.exponentView.requestFocus();
		owner.exponentView.setBackgroundColor(Color.TRANSPARENT);
		owner.exponentView.setTag(0);
		owner.exponentView.setMaxChildCount(3);
	}
	
	protected RadicalSignView(RootView owner, Context context, String power){
		super(context);
		this.owner = owner;
		setWillNotDraw(false);
		powerText = new ExpressionTextView(context, power, Color.WHITE);
		addView(powerText);
		powerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, owner.getExponentFontSize());
		powerText.setPadding(0, 0, 5, 15);
		powerText.setTag(0);
	}
	
    @Override
    protected void onDraw (Canvas canvas) {
    	paint.setColor(owner.drawColor);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(1);
    	final int pointCount = 4;
    	final int[] pointsX = new int[pointCount];
    	final int[] pointsY = new int[pointCount];
    	
    	// For example, with width 100 and chv 18, the points are (1, 2h/3), (86, 2h/3), (94, h)
    	// and (99, 1): a flat stroke, a drop to the bottom, then a rise to the top-right corner.
    	int chv = MainActivity.toPixels(10f, owner.context);
    	
    	pointsX[0] = 1;
    	pointsY[0] = getHeight()*2/3;
    	
    	pointsX[1] = getWidth() - chv*7/9;
    	pointsY[1] = pointsY[0];
    	
    	pointsX[2] = getWidth() - chv/3;
    	pointsY[2] = getHeight();
    	
    	pointsX[3] = getWidth()-1;
    	pointsY[3] = 1;
    	
    	for(int i = 0; i < pointCount - 1; i++){
    		canvas.drawLine(pointsX[i], pointsY[i], pointsX[i+1], pointsY[i+1], paint);
    	}
    	
      	super.onDraw(canvas);
      	
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    	// RelativeLayout's own onMeasure measures the index child and sets the view's final size.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
}
