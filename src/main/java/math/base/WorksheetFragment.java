/*
 * Hosts the worksheet screen: a RecyclerView of nested step groups backed by a ResultsAdapter, a
 * highlight overlay drawn over it, a floating button and animation controls. Callers build the
 * worksheet through incrementLevel/decrementLevel, addGroup and addLabeledItem, which append
 * ViewTreeNode entries to the groups list and rebuild the adapter. They mark expressions through
 * addPrimaryItem, addSecondaryItem and addOverlayItem, whose highlight objects are positioned
 * using getItemBounds. startWorksheet must follow the groups; if no view exists yet it is deferred
 * and replayed from onCreateView. resetWorksheet drops groups, highlights, rating and adapter
 * before a new problem, and static helpers capture, watermark, save and share the worksheet as an
 * image.
 */
package math.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.GraphFragment;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.NavigationDrawerFragment;
import com.quick_action.ActionItem;
import com.quick_action.BetterPopupWindow;
import com.a.ResultsAdapter;
import com.a.WorksheetViewHolder;
import com.shamanland.fab.FloatingActionButton;
import com.e.a.node.ActionTreeNode;
import com.e.a.node.TextTreeNode;
import com.e.a.node.ViewTreeNode;
import com.e.a.tree.AdapterUtils;
import com.e.a.tree.TreeNode;
import algebra.solver.ExpressionCompare;
import mm.animation.AnimationManager;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.trig.TrigFunction;
import app.solve.StepSequence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * WorksheetFragment is the main fragment for displaying a worksheet of
 * solutions. It contains the RecyclerView with the results, the overlay view
 * for highlighting expressions, and the animation control buttons.
 */
public class WorksheetFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shared instance returned by getInstance, created on the first call.
	 */
	private static WorksheetFragment instance = null;
	/**
	 * Set to blue each time the view is created.
	 */
	int highlightColor;
	/**
	 * True once startWorksheet has appended the feedback card to the current adapter; addGroup
	 * uses it to re-append that card after rebuilding, and resetWorksheet clears it.
	 */
	private boolean loaded;
	private AnimationManager animationManager;
	/**
	 * Reset to zero by runSteps(null).
	 */
	private int depth = 0;
	com.shamanland.fab.i fabHelper;
	/**
	 * Toggled by the Edit menu entry and passed to the adapter as its editable flag.
	 */
	private boolean gridMode = false;
	private FloatingActionButton fab;
	private LinearLayoutManager layoutManager;
	private ImageButton nextStepButton;
	private ImageButton pauseButton;
	private ImageButton backStepButton;
	private ImageButton speedButton;
	private final Integer maxLevel = new Integer(10);
	private final Integer minLevel = new Integer(0);
	/**
	 * Level the next group is created at; raised and lowered by incrementLevel/decrementLevel,
	 * clamped to zero in addGroup and reset to zero by resetWorksheet.
	 */
	private int nestLevel = 0;
	private boolean flagged = false;
	Expression currentItem;
	/**
	 * Set when startWorksheet runs before onCreateView has made an adapter, so that onCreateView
	 * runs it again.
	 */
	private boolean deferred = false;
	private StepSequence stepper;
	/**
	 * Static, so the rating outlives a recreated view; onCreateView restores it into the adapter,
	 * and it is reset to zero for each new item.
	 */
	static float rating;
	/**
	 * Last expression whose rating onPause reported, so an equivalent expression is not reported
	 * twice.
	 */
	private static Expression lastRatedItem;
	RecyclerView recyclerView;
	ViewGroup rootView;
	ResultsAdapter adapter;

	/**
	 * Every ViewTreeNode created by addGroup, in creation order and nested ones included; the
	 * adapter is refilled from this whole list on each addGroup.
	 */
	private List groups = new ArrayList();
	/**
	 * Primary items to be highlighted
	 */
	final List primaryItems = new ArrayList();
	/**
	 * Overlay items to be highlighted
	 */
	final List overlayItems = new ArrayList();
	/**
	 * View to draw the highlights onto
	 */
	HighlightOverlayView overlayView;
	private final int mode = 1;

	/**
	 * Public no-argument constructor, as the platform needs to recreate fragments.
	 */
	public WorksheetFragment() {
	}

	/**
	 * Returns a new file for a bitmap image in the directory
	 * Pictures/APPNAME on the external storage, or null if the directory
	 * cannot be created.
	 * 
	 * @return File
	 */
	public static File createImageFile(Context context) {
		String appName = context.getResources().getString(R.string.app_name);
		// The directory is named after the app-name string and sits inside the shared Pictures
		// directory.
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				appName);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
				.format(new Date());
		int rand = (int) (Math.random() * 100);
		String mediaFile = "MM_" + rand + timeStamp + ".jpg";
		return new File(mediaStorageDir.getPath() + File.separator + mediaFile);
	}

	/**
	 * Draws a semi-transparent watermark over the given Canvas
	 */
	public static void drawWatermark(Canvas canvas, Context context) {
		// The launcher icon spans from (16,16) to half the canvas's shorter side at alpha 20 of
		// 255; on a 1080x2000 canvas it covers (16,16) to (540,540).
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setAlpha(20);
		int correct = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
		Drawable iconDrawable = context.getResources().getDrawable(
				R.drawable.ic_launcher);
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		iconDrawable.setBounds(16, 16, correct, correct);
		iconDrawable.setAlpha(20);
		iconDrawable.draw(canvas);

		p.setTextSize(40.0f);
		// Rotating 90 degrees clockwise about the origin turns the drawing y axis leftward, so a
		// baseline at y = 50 - width lies 50 pixels in from the right edge and the app name runs
		// down that edge; save/restore keeps the rotation from affecting later drawing.
		canvas.save();
		canvas.rotate(90);
		p.setAlpha(40);
		canvas.drawText(context.getResources().getString(R.string.app_name), 0,
				-(canvas.getWidth()) + 50f, p);
		canvas.restore();
	}

	/**
	 * Hides the soft keyboard first, then shows a GraphFragment loaded with the expression through
	 * MainActivity.
	 */
	public static void openEditor(Expression expr, Activity parent) {
		GraphFragment f = GraphFragment.newInstance();
		KeyboardFragment.hideKeyboard(parent);
		f.setExpression(expr);
		MainActivity.showFragment(f, parent, 13);
	}

	/**
	 * Saves a bitmap to the default Pictures/APPNAME directory on the external
	 * storage.
	 */
	public static boolean saveBitmapToGallery(Bitmap b, Context c) {
		// Returns false when no file can be created or writing fails; once the bytes are written
		// it returns true even if registering with the media store throws, since that failure is
		// only logged.
		File img = createImageFile(c);

		if (img == null) {
			Logger.logError( "e.getString()",
					"Error creating media file, check storage permissions: ");
			return false;
		}

		try {
			FileOutputStream fos;
			fos = new FileOutputStream(img);
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			try {
				// Registers the written file with MediaStore so it shows in the gallery, with its
				// DATA column pointing at the file path.
				ContentValues content = new ContentValues();
				content.put(MediaStore.Images.Media.TITLE, img.getName());
				content.put(MediaStore.Images.Media.DESCRIPTION, "mathapp");
				content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				content.put(MediaStore.MediaColumns.DATA, img.getPath());
				c.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
			} catch (Exception e) {
				Logger.logError( "Saving file", e.getMessage());
			}
			return true;
		} catch (FileNotFoundException e) {
			Logger.logError( "TAG", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Logger.logError( "TAG", "Error accessing file: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Gets the absolute bounds of the view in terms of our coordinate system.
	 */
	private Rect getViewBounds(int id) {
		// Looks the view up by id inside the RecyclerView and shifts its screen y up by the gap
		// between display height and the list's measured height; a 1920-pixel display with a
		// 1600-pixel list gives an offset of 320, so a view at screen y 500 gets top 180.
		Rect bounds;
		View v = this.recyclerView.findViewById(id);
		if (v != null) {
			DisplayMetrics dm = new DisplayMetrics(); // create variable for Display Metrics
			// Display metrics are read only while the fragment is attached to an activity.
			if(getActivity() != null) {
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			}
			int padding = 0;
			int viewHeight = dm.heightPixels - this.recyclerView.getMeasuredHeight() - padding;
			int[] location = new int[2];
			v.getLocationOnScreen( location);
			location[1] -= viewHeight;
			int l = location[0];
			int t = location[1];
			int r = l + v.getWidth();
			int b = t + v.getHeight();
			bounds = new Rect(l, t, r, b);
		} else {
			// When no view has the id, a zero-width rectangle is returned instead of null, so
			// callers can shift its edges without a null check.
			bounds = new Rect(0, 100, 0, 0);
		}
		return bounds;
	}

	/**
	 * Returns the same object on every call once it has been created.
	 */
	public static WorksheetFragment getInstance() {
		if (instance == null) {
			instance = new WorksheetFragment();
		}
		return instance;
	}

	public static void shareText(Context context) {
		// Sends a fixed promotional text through the system chooser.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		String st = "http://www.mathapp.example";
		st += "\nSolve math problems step by step";

		shareIntent.putExtra(Intent.EXTRA_TEXT, st);
		context.startActivity(Intent.createChooser(shareIntent, "Share via "));
	}

	/**
	 * Shares an image of the worksheet through a chooser.
	 */
	public static void shareBitmap(final Bitmap currentImage, Context context) {
		// The image is JPEG-encoded at quality 100 in memory and written to one file named after
		// the app at the root of external storage, so each share overwrites the last.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		currentImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = Environment.getExternalStorageDirectory() + File.separator
				+ context.getResources().getString(R.string.app_name) + ".jpg";
		File f = new File(path);

		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		share.putExtra(
				Intent.EXTRA_TEXT,
				"Generated from "
						+ context.getResources()
								.getString(R.string.app_name));
		context.startActivity(Intent.createChooser(share, "Share Image"));
	}

	private TextTreeNode createPlaceholderItem() {
		// Shows the floating button, so an empty worksheet displays it even though onCreateView
		// hides it just before.
		fab.setVisibility(View.VISIBLE);
		TextTreeNode node = new TextTreeNode(Messages.get( "Please_enter"));
		return node;
	}

	private void setAdapterCallbacks() {
		// Appends one card node whose six listeners each hold this fragment; the card has to stay
		// last, so startWorksheet adds it after the groups and addGroup re-adds it after
		// rebuilding a loaded worksheet.
		ActionTreeNode node = new ActionTreeNode(new RateClickListener(this),
				new ShareClickListener(this), new SendFeedbackListener(this),
				new NoFeedbackListener(this),
				new FeedbackYesListener(this), new RatingChangeListener(this));
		adapter.addNode( node);

	}

	/**
	 * Computes the on-screen bounds of an expression, widened where the
	 * expression or its children are drawn with parentheses.
	 */
	public Rect getItemBounds(Expression item) {
		// Returns null when the expression has no style. Composite expressions take their edges
		// recursively from their children instead of their own view, and 7 pixels are added on a
		// side where a parenthesis is drawn.
		Rect bounds = null;
		TextRange element;

		if ((element = item.getStyle()) != null) {

			// Sums, products and equations span from the first child's left and top to the last
			// child's right, with the lower of the two bottoms; children at (10,5,40,30) and
			// (50,2,90,28) in a product whose first child is parenthesized give (3,5,90,30).
			if (item.hasChildren()
					&& (item.getType() == ExpressionType.PRODUCT
							|| item.getType() == ExpressionType.SUM || item.getType() == ExpressionType.EQUATION)) {
				int l = 0;
				int t = 0;
				int b = 0;
				int r = 0;
				Rect newBounds = this.getItemBounds(item.getChild(0));
				if (newBounds != null) {
					l = newBounds.left;
					t = newBounds.top;
					b = newBounds.bottom;
				}
				newBounds = this.getItemBounds(item.getChild(item.getChildCount() - 1));
				if (newBounds != null) {
					r = newBounds.right;
					b = Math.max(b, newBounds.bottom);
				}

				if (item.getType() == ExpressionType.PRODUCT && item.getChild(0).isParenthesized()) {
					l -= 7;
				}
				if (item.getType() == ExpressionType.PRODUCT
						&& item.getChild(item.getChildCount() - 1).isParenthesized()) {
					r += 7;
				}
				bounds = new Rect(l, t, r, b);
			}

			else if (item.hasChildren()
					&& (item.getType() == ExpressionType.PARENTHESES )) {
				int l = 0;
				int t = 0;
				int b = 0;
				int r = 0;
				Rect newBounds = this.getItemBounds(item.getChild(0));

				if (newBounds != null) {
					l = newBounds.left - 7;
					t = newBounds.top;
				}
				newBounds = this.getItemBounds(item.getChild(item.getChildCount() - 1));
				if (newBounds != null) {
					r = newBounds.right + 7;
					b = newBounds.bottom;
				}
				bounds = new Rect(l, t, r, b);
			}

			else if (item.hasChildren() && item instanceof TrigFunction) {
				int l = 0;
				int r = 0;
				int t = 0;
				int b = 0;

				Rect newBounds = this.getViewBounds(item.getStyle().getId());
				if (newBounds != null) {
					l = newBounds.left;

					if (item.isParenthesized()) {
						l -= 7;
					}
				}
				newBounds = this.getItemBounds(item.getChild(0));
				if (newBounds != null) {
					t = newBounds.top;
					r = newBounds.right;
					b = newBounds.bottom;
				}
				bounds = new Rect(l, t, r, b);
			}

			else if (item.hasChildren()
					&& item.getType() == ExpressionType.RAISEDEXPRESSION) {
				int l = 0;
				int t = 0;
				int b = 0;
				int r = 0;
				Rect newBounds = this.getItemBounds(item.getChild(0));
				if (newBounds != null) {
					l = newBounds.left;
					b = newBounds.bottom;
					// The base side is widened 7 pixels when the Power reports that the base needs
					// parentheses or the base is parenthesized itself.
					if (((Power) item).needsParentheses(
							item.getChild(0))|| item.getChild(0).isParenthesized()) {
						l -= 7;
					}
					if (item.getChild(0) instanceof TrigFunction
							&& !item.getChild(0).isParenthesized())
						r = newBounds.right;
				}
				newBounds = this.getItemBounds(item.getChild(1));
				if (newBounds != null) {
					t = newBounds.top;
					if (!(item.getChild(0) instanceof TrigFunction)
							|| item.getChild(0).isParenthesized())
						r = newBounds.right;
				}

				bounds = new Rect(l, t, r, b);
			} else if (item.isParenthesized()) {
				bounds = this.getViewBounds(element.getId());
				bounds.left -= 7;
			} else {
				bounds = this.getViewBounds(element.getId());
			}
		}

		return bounds;
	}

	public String getLastText() {

		// Requires at least one group; returns the text of the one added last.
		return ((ViewTreeNode) groups.get(groups.size() - 1)).text;
	}

	public void setRating(int rating) {
		// Writes the static field, so the value is shared by every instance.
		WorksheetFragment.rating = rating;
	}

	/**
	 * The argument must be a LinearLayout or null, as addLabeledItem passes null. At level zero
	 * the new node becomes a root; otherwise it becomes a child of an existing group, and in both
	 * cases it is appended to groups.
	 */
	public void addGroup(Object title) {
		LinearLayout viewWrapper = (LinearLayout) title;
		if (nestLevel < 0) {
			nestLevel = 0;
		}
		if (nestLevel == 0) {
			groups.add(groups.size(), new ViewTreeNode( "", viewWrapper));
		} else {
			ViewTreeNode parentGroup = (ViewTreeNode) groups.get(groups.size() - 1);
			// Climbs from the last group to the nearest ancestor whose level is below nestLevel;
			// such an ancestor must exist.
			while (parentGroup.getLevel() >= nestLevel) {
				parentGroup = parentGroup.getParent();
			}
			groups.add(groups.size(), new ViewTreeNode(
					"", viewWrapper));
			parentGroup.addChild((ViewTreeNode) groups
					.get(groups.size() - 1));
		}
		if (adapter != null) {
			// The adapter is rebuilt from the whole groups list; the expanded entries that
			// collapseAll returns are restored by expandAll afterwards, so the user's expansion
			// state survives the rebuild.
			ArrayList expanded = adapter.collapseAll();
			adapter.clear();
			adapter.addAll(groups);
			// A nested sequence (an equation check) may have started the worksheet already: its
			// feedback card stays last.
			if (loaded) {
				setAdapterCallbacks();
			}
			adapter.expandAll(expanded);

			adapter.notifyDataSetChanged();
			// Scrolls to the newest entry, which is the feedback card when one was appended.
			recyclerView.scrollToPosition(adapter.getItemCount() - 1);
		}
	}

	/**
	 * Requires at least one group; text must be a View.OnClickListener, as it is cast and passed
	 * to appendText with the message.
	 */
	public void addLabeledItem(String message, Object text) {
		ViewTreeNode tnode = (ViewTreeNode) groups.get(groups
				.size() - 1);
		// If the last group is not at the current level, a new group is opened and the call
		// repeats against it.
		if (tnode.getLevel() == nestLevel) {
			tnode.appendText(message, (View.OnClickListener) text);
		} else {
			addGroup( null);
			addLabeledItem(message, text);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setStepper(StepSequence stepper) {
		this.stepper = stepper;
	}

	public void setFlagged(boolean status) {
		this.flagged = status;
	}

	public void addPrimaryItem(Expression item) {
		// Crossed-rectangle highlights share primaryItems with the plain rectangles from
		// addSecondaryItem; each add invalidates the overlay, when it exists, so it redraws.
		this.primaryItems.add( new CrossedRectHighlight(this, item));
		if (this.overlayView != null) {
			this.overlayView.invalidate();
		}
	}

	public void addSecondaryItem(Expression item) {
		this.primaryItems.add(new RectHighlight(this, item));
		if (this.overlayView != null) {
			this.overlayView.invalidate();
		}
	}

	public void addOverlayItem(Expression item) {
		// Overlay rectangles are kept apart from the primary list in overlayItems.
		this.overlayItems.add(new RectHighlight(this, item));
		if (this.overlayView != null) {
			this.overlayView.invalidate();
		}
	}

	public void incrementLevel() {
		this.nestLevel++;
	}

	public void decrementLevel() {
		// Leaving a level drops the entries the adapter reports as empty.
		this.nestLevel--;
		if (this.adapter != null) {
			this.adapter.removeEmptyEntries();
		}

	}

	/**
	 * Returns the attached activity, or the application context when the
	 * fragment is detached.
	 */
	public Context getSafeContext() {
		Context c = getActivity();
		if (c == null) {
			c = MainActivity.getAppContext();
		}
		return c;
	}

	public void setCurrentItem(Expression currentItem) {

		this.currentItem = currentItem;
		// A new item starts unrated, so onPause reports nothing for it until a rating is given.
		WorksheetFragment.rating = 0.0f;
	}

	public void startWorksheet() {
		// Runs once per worksheet: loaded blocks repeats until resetWorksheet or onCreateView
		// clears it, and without an adapter the request is only recorded in deferred.
		if (!loaded) {
			if (adapter == null) {
				deferred = true;

			} else {
				loaded = true;
				deferred = false;
				// Collapses empty groups, shows the floating button, appends the feedback card as
				// the last node and clears old highlights, then queues a scroll reset on the
				// RecyclerView.
				adapter.collapseEmptyGroups();
				fab.setVisibility(View.VISIBLE);
				this.setAdapterCallbacks();
				adapter.notifyItemInserted(adapter.getItemCount() - 1);
				clearItems();

				recyclerView.post(new ScrollResetRunnable(this));

			}
		}
	}

	public void runSteps(Expression parent) {
		// A null expression resets depth to zero; otherwise ElementBounds updates bounds for the
		// given expression.
		if (parent == null) {
			this.depth = 0;
		}
		else {
			new ElementBounds(this, parent).updateBounds();
		}
	}

	public void resetWorksheet() {
		loaded = false;
		clearItems();
		groups.clear();
		// The new worksheet's groups start at the top level, whatever level the last one ended on.
		nestLevel = 0;
		// With no adapter, addGroup skips adapter updates and startWorksheet defers until
		// onCreateView creates a new one.
		adapter = null;
		WorksheetFragment.rating = 0.0f;
		WorksheetFragment.lastRatedItem = null;
	}

	public void clearItems() {
		// Empties both highlight lists and redraws the overlay so no old rectangle stays visible.
		this.primaryItems.clear();
		this.overlayItems.clear();
		if (this.overlayView != null) {
			this.overlayView.invalidate();
		}
	}

	/**
	 * Renders each ViewTreeNode row off-screen at the RecyclerView's width, stacks the row bitmaps
	 * top to bottom in one ARGB_8888 bitmap and watermarks it; other node types are skipped, and
	 * null is returned if building any row's drawing cache throws.
	 */
	public Bitmap captureWorksheet() {
		int totalHeight = 0;
		final int size = this.adapter.getItemCount();
		ArrayList bitmaps = new ArrayList();
		TreeNode node;
		// The first attached child serves only as layout parent when inflating text rows, so their
		// layout params resolve.
		LinearLayout group = (LinearLayout)this.recyclerView.getChildAt(0);
		ViewTreeNode gnode;
		LinearLayout viewWrapper;
		for (int i = 0; i < size; i++) {
			node = (TreeNode)this.adapter.getNode(  i);
			viewWrapper = new LinearLayout(getActivity());
			viewWrapper.setOrientation(LinearLayout.VERTICAL);
			if (node instanceof ViewTreeNode) {
				gnode = (ViewTreeNode) node;
				//  If there is a view, draw the view, otherwise draw a text item
				if (gnode.container != null) {
					// A node with a container is drawn through the row that holds it: the climb
					// stops when the next ancestor is the RecyclerView, and a detached container
					// is drawn on its own.
					ViewGroup parent = (ViewGroup) gnode.container.getParent();
					ViewGroup wrapper = null;
					if (parent != null) {
						wrapper = (ViewGroup) parent.getParent();
					}
					else {
						parent = gnode.container;
					}
					while (wrapper != null && !(wrapper instanceof RecyclerView)) {
						parent = wrapper;
						wrapper = (ViewGroup) wrapper.getParent();
					}
					viewWrapper = (LinearLayout) parent;
				} else {
					// Text-only nodes are inflated from the row layout and filled in: level 0
					// hides the level indicator, deeper levels indent 5 dp per level past the
					// first, so level 3 indents 10 dp.
					ViewTreeNode tnode = (ViewTreeNode) this.adapter.getNode(i);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					viewWrapper = (LinearLayout) inflater.inflate(R.layout.recyclerview_item, group, false);
					WorksheetViewHolder holder = new WorksheetViewHolder(viewWrapper);
					holder.textView.setText(tnode.text);
					if (tnode.getLevel() == 0) {
						holder.levelIndicator.setVisibility(View.GONE);
						holder.setIndentation(0);
					} else {
						holder.levelIndicator.setVisibility(View.VISIBLE);
						holder.setLevel(tnode.getLevel());
						holder.setIndentation(AdapterUtils.dpToPx(getActivity(), 5) * (tnode.getLevel() -1));
					}

					 if (tnode.isExpanded()) {
						 holder.countView.setVisibility(View.VISIBLE);
						 holder.countView.setText(Integer.toString(tnode.getHiddenCount()));
					 } else {
						 holder.countView.setVisibility(View.GONE);
					 }
				}
				viewWrapper.setBackgroundColor(Color.WHITE);
				// Width is fixed to the RecyclerView's and height left free, so each row takes its
				// natural height before layout and caching.
				viewWrapper.measure(View.MeasureSpec.makeMeasureSpec(this.recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				viewWrapper.layout(0, 0, viewWrapper.getMeasuredWidth(), viewWrapper.getMeasuredHeight());
				viewWrapper.setDrawingCacheEnabled(true);
				Bitmap b = null;
				try {
					viewWrapper.buildDrawingCache();
				}
				catch (RuntimeException e) {
					return b;
				}
				b = Bitmap.createBitmap(viewWrapper.getDrawingCache());
				bitmaps.add(b);
				totalHeight += viewWrapper.getMeasuredHeight();
			}
		}
		// Row bitmaps are drawn one below another and recycled after use; rows of 120 and 80
		// pixels give a 200-pixel-high image with the second row at y 120.
		Bitmap mColorBitmap = Bitmap.createBitmap(this.recyclerView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
		Bitmap b;
		Canvas canvas = new Canvas(mColorBitmap);
		Paint paint = new Paint();
		int top = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			b = (Bitmap) bitmaps.get(i);
			if (!b.isRecycled()) {
				canvas.drawBitmap(b, 0, top, paint);
				top += b.getHeight();
				b.recycle();
			}
		}
		this.drawWatermark(canvas, getActivity());
		return mColorBitmap;
	}

	public void updateNavigationBar() {
		// Navigation bar color can only be set on Lollipop and later; the worksheet uses the light
		// color and onPause switches back to the dark one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().getWindow().setNavigationBarColor(getResources().getColor( R.color.myNavigationColorLight));
		}
	}

	 @Override
	 public void onClick(View v) {
		 // Each tap on the animation controls is tracked before dispatching on the view id.
		 MainActivity.trackEvent(getActivity(),
		 getResources().getString(R.string.clicks), "WorkView_anim_manager",
		 "test");

		 if (v.getId() == R.id.workview_pause) {
			 // Resuming needs a ready animation manager and a set, unfinished step sequence, while
			 // pausing always works; the icon shows what the next tap does.
			 if (animationManager.isPaused()) {
				 if (animationManager.isReady() && stepper != null
						 && !stepper.isFinished()) {
					 animationManager.resume();
					 pauseButton.setImageResource(R.drawable.ic_av_pause);
				 }
			 } else {
				 animationManager.pause();
				 pauseButton.setImageResource(R.drawable.ic_av_play_arrow);
			 }

		 }

		 else if (v.getId() == R.id.workview_next_step) {
			 // Single-stepping follows the same readiness rule as resuming.
			 if (animationManager.isReady() && stepper != null
					 && !stepper.isFinished()) {
				 animationManager.performAction(4);
			 }
		 }
		 else if (v.getId() == R.id.workview_back_step) {
		 }
		 else if (v.getId() == R.id.workview_speed) {
			 // The speed popup lists four choices whose action ids are their indexes 0 to 3,
			 // handled by QuickActionListener.
			 final BetterPopupWindow popup = new BetterPopupWindow(getActivity(), 1); // 1 = VERTICAL
			 String items[] = { "Slow", "Normal", "Fast", "Finish" };
			 for (int i = 0; i < items.length; i++) {
				 ActionItem action = new ActionItem(i, items[i]);
				 popup.addActionItem(action);
			 }
			 int animationId = 5;
				popup.setAnimStyle(animationId);

			 /* Set listener click */
			 popup.show(speedButton);
				popup.setOnActionItemClickListener(new QuickActionListener(this));
		 }
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, the options menu callbacks below are not called for this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item-dependent actions show only when a current expression is set; the Edit entry gets
		// id 1, which onOptionsItemSelected handles.
		boolean active = currentItem != null;
		menu.clear();

		inflater.inflate(R.menu.main, menu);
		MenuItem item;
		if (active) {
			item = menu.add(0, 1, 1, Messages.get(
					"Edit"));
			item.setIcon(R.drawable.ic_action_editor_border_color);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		menu.findItem(R.id.menu_ic_chart).setVisible(active);
		menu.findItem(R.id.menu_ic_save).setVisible(active);
		menu.findItem(R.id.menu_share).setVisible(active);
		menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(active);
		// Camera, add-function and grid entries of the shared menu never show on this screen.
		menu.findItem(R.id.menu_camera).setVisible(false);
		menu.findItem(R.id.menu_ic_add_function).setVisible(false);
		menu.findItem(R.id.menu_ic_grid).setVisible(false);

		MainActivity.styleMenu( menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean status = false;
		switch (menuItem.getItemId()) {
		case 1:
			// Id 1 is the Edit entry: it toggles grid mode and passes it to the adapter as its
			// editable flag.
			this.gridMode = !this.gridMode;
			adapter.notifyDataSetChanged();
			adapter.setEditable(this.gridMode);
			break;

		case R.id.menu_ic_chart:
			MainActivity.trackEvent( getActivity(), getResources()
					.getString(R.string.clicks), getResources().getString(
					R.string.action_bar), "WorkView_" + "chart");
			WorksheetFragment.openEditor(this.currentItem, getActivity());
			break;
		case R.id.menu_ic_save:
			MainActivity.trackEvent( getActivity(), getResources()
					.getString(R.string.clicks), getResources().getString(
					R.string.action_bar), "WorkView_" + "save");
			Bitmap bitmap = this.captureWorksheet();
			new SaveFileTask(bitmap, getActivity()).execute();
			break;
		case R.id.menu_share:
			MainActivity.trackEvent( getActivity(), getResources()
					.getString(R.string.clicks), getResources().getString(
					R.string.action_bar), "WorkView_" + "share");
			Bitmap image = this.captureWorksheet();
			// Sharing is skipped when capture returns null.
			if (image != null) {
				WorksheetFragment.shareBitmap(image, getActivity());
			}
			break;
		case R.id.menu_ic_add_to_favorites:
			MainActivity.trackEvent( getActivity(), getResources()
					.getString(R.string.clicks), getResources().getString(
					R.string.action_bar), "WorkView_" + "add_to_favorites");
				KeyboardFragment.saveToFavorites(getActivity(), currentItem);
			break;
		default:
			status = super.onOptionsItemSelected(menuItem);
			break;
		}

		return status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.content_recyclerview);

		// Selects position 1 in the navigation drawer if it is not already selected.
		NavigationDrawerFragment ndf = ((NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer));
		if (ndf.getSelectedPosition() != 1) {
			ndf.setCurrentPosition(1);
		}
		(((ActionBarActivity) getActivity()).getSupportActionBar()).setTitle( Messages.get( "Worksheet"));

		recyclerView.setHasFixedSize(true);
		recyclerView.setOnScrollListener(new WorksheetScrollListener(this));
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// Each view gets a new adapter, and groups built while no view existed are added into it.
		adapter = new ResultsAdapter(getActivity(), new RowActionClickListener(this));
		adapter.setEditable(this.gridMode);
		// set up the Adapters
		recyclerView.setAdapter(adapter);
		fab = (FloatingActionButton) rootView.findViewById(R.id.wv_fab);
		// The floating button starts hidden until the worksheet starts or the placeholder is
		// shown.
		fab.setVisibility(View.INVISIBLE);
		fab.setOnClickListener(new FabClickListener(this));

		fabHelper = new com.shamanland.fab.i(fab);
		// An empty worksheet shows a prompt node first.
		if (groups == null || groups.isEmpty()) {
			final TextTreeNode headerItem = createPlaceholderItem();
			adapter.addNode( headerItem);
		}
		
		adapter.addAll(this.groups); 

		if (savedInstanceState != null) {
			// Re-expands the groups whose positions were stored under groups_key.
			ArrayList<Integer> f = savedInstanceState
					.getIntegerArrayList("groups_key");
			adapter.expandAll(f);
		}
		// loaded is cleared because startWorksheet does nothing once loaded; this way the feedback
		// card is appended to the new adapter.
		if (this.deferred || this.loaded) {
			this.loaded = false;

			this.startWorksheet();
		}

		if (WorksheetFragment.rating != 0) {
			adapter.setDefaultRating(WorksheetFragment.rating);
		}

		// The overlay is added to the container passed in, beside the fragment's root, which is
		// why onDestroyView removes it from that parent.
		this.overlayView = new HighlightOverlayView(this, this.getActivity());
		container.addView(this.overlayView);

		this.highlightColor = Color.BLUE;

		this.animationManager = AnimationManager.getInstance();
		this.pauseButton = (ImageButton) this.rootView
				.findViewById(R.id.workview_pause);
		this.pauseButton.setOnClickListener(this);

		this.nextStepButton = (ImageButton) this.rootView
				.findViewById(R.id.workview_next_step);
		this.nextStepButton.setOnClickListener(this);

		this.backStepButton = (ImageButton) this.rootView
				.findViewById(R.id.workview_back_step);
		this.backStepButton.setOnClickListener(this);

		this.speedButton = (ImageButton) this.rootView
				.findViewById(R.id.workview_speed);
		this.speedButton.setOnClickListener(this);

		((ViewGroup) this.pauseButton.getParent()).setBackgroundColor(getResources().getColor( R.color.myPrimaryColor));
		((ViewGroup) this.pauseButton.getParent()).setVisibility(View.GONE);

		MainActivity.trackScreen( getActivity(), "WorkView");
		
		this.updateNavigationBar();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Removing the overlay keeps a recreated view from stacking a second one in the same
		// container.
		if (this.overlayView != null && this.overlayView.getParent() != null) {
			((ViewGroup) this.overlayView.getParent()).removeView(this.overlayView);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		this.clearItems();
		// Reports a rating only when it is non-zero, an item is set and the item is not equivalent
		// to the last reported one; the label sums graph and solve counters, and the value is the
		// rating cast to int.
		if (WorksheetFragment.rating != 0 && this.currentItem != null && (lastRatedItem == null || !ExpressionCompare.isEquivalent( lastRatedItem, this.currentItem))) {
			WorksheetFragment.lastRatedItem = this.currentItem;
			MainActivity.trackValueEvent( this.getActivity(), "Rating", "" + this.currentItem, ""
					+ (KeyboardFragment.getGraphCounter(this.getActivity()) + KeyboardFragment.getSolveCounter(this.getActivity())), (int) WorksheetFragment.rating);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().getWindow().setNavigationBarColor(getResources().getColor( R.color.myPrimaryDarkColor));
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Restores the light navigation bar color that onPause replaced.
		updateNavigationBar();
		super.onResume();
	}
}
