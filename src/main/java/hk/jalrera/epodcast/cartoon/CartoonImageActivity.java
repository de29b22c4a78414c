/*
 * Full-screen pager over a cartoon's pages, started with the item list and a start position.
 * onCreate adds one ImageView per item to a ViewFlipper, steps to the chosen page and wires a
 * touch listener that turns horizontal swipes into nextImage or previousImage. Those methods move
 * selectedIndex, which every handler reads as the current page, then call showPhoto to decode the
 * new page and free distant ones before flipping. A tap shows the page's note image in a separate
 * ViewSwitcher, decoded once per file through cache; changing page switches the note view back.
 */
package hk.jalrera.epodcast.cartoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import hk.jalrera.epodcast.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartoonImageActivity extends Activity implements ViewSwitcher.ViewFactory {
    private static final String TAG = "CartoonImageActivity";
    private List<CartoonDetailItem> items;
    /**
     * Index of the page on screen; it stays equal to the flipper's displayed child because each
     * move changes both together.
     */
    private int selectedIndex;
    private ImageView image;
    private ViewSwitcher noteView;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private ViewFlipper viewFlipper;
    /**
     * Note bitmaps keyed by file path, filled by getCachedBitmap and emptied in onDestroy.
     */
    private Map<String, Bitmap> cache;
    /**
     * Minimum horizontal travel, in the touch event's x units, between finger down and finger up
     * for a gesture to count as a swipe.
     */
    private static final float THRESHOLD_SLIDE = 50;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.cartoon_image);
        cache = new HashMap<String, Bitmap>();
        // Items arrive in the order the grid showed them, so "cartoon_pos" indexes this list
        // directly.
        items = (List<CartoonDetailItem>) getIntent().getExtras().getSerializable("cartoon_list");
        
        selectedIndex = getIntent().getExtras().getInt("cartoon_pos");
        

        // Set up the note view
        noteView = (ViewSwitcher) findViewById(R.id.note);
        noteView.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
        noteView.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
        
        // Set up the image view
        image = (ImageView) findViewById(R.id.image);
        
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        
        // One child is added per item, so each child's index equals its item's index. Only the
        // selected page's photo is decoded here; the others are decoded as they are shown (see
        // showPhoto). A file that cannot be decoded leaves that page empty.
        for (int i = 0; i < items.size(); i++) {
            CartoonDetailItem item = items.get(i);
            
            Bitmap bitmap = i == selectedIndex ? BitmapFactory.decodeFile(item.getPhoto()) : null;
            
            ImageView iv = new ImageView(this);
            iv.setImageBitmap(bitmap);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewFlipper.addView(iv, i);
        }
        
        // The flipper starts on child 0; stepping forward selectedIndex times brings up the tapped
        // page, for example three steps for position 3.
        for (int i = 0; i < selectedIndex; i++) {
            viewFlipper.showNext();
        }

        viewFlipper.setClickable(true);
        viewFlipper.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // The note view is made visible on any tap, even for a page without a note.
                noteView.setVisibility(View.VISIBLE);
                CartoonDetailItem item = items.get(selectedIndex);
                if (item.isNoteAvailable()) {
                    Log.d(TAG, "has note ");
                    // Loads the note into image and flips the switcher to it; resetNoteView flips
                    // back when the page changes.
                    image.setImageBitmap(getCachedBitmap(item.getNote())); 
                    noteView.showNext();
                }
            }
        });

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            private float x1, x2;
            
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    x1 = event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    // Example: finger down at x 300 and up at x 380 gives 80, above 50, so this is
                    // a rightward swipe to the previous page. A move of 50 or less in either
                    // direction falls through as no swipe.
                    if (x2 - x1 > THRESHOLD_SLIDE) {
                        Log.d(TAG, "slide right");
                        // At either end a shake animation plays instead of a flip, so a swipe
                        // never moves selectedIndex below 0 or past the last item.
                        if (selectedIndex > 0) {
                            previousImage();
                        } else {
                            Log.d(TAG, "already left most");
                            viewFlipper.startAnimation(AnimationUtils.loadAnimation(CartoonImageActivity.this, R.anim.slide_left_shake));
                        }
                        x1 = -1;
                        x2 = -1;
                        // Returning true consumes a swipe; other events return false so the
                        // flipper still handles them, which lets a short tap reach the click
                        // listener.
                        return true;
                    } else  if (x1 - x2 > THRESHOLD_SLIDE) {
                        Log.d(TAG, "slide left");
                        if (selectedIndex + 1 < items.size()) {
                            nextImage();
                        } else {
                            Log.d(TAG, "already right most");
                            viewFlipper.startAnimation(AnimationUtils.loadAnimation(CartoonImageActivity.this, R.anim.slide_right_shake));
                        }
                        x1 = -1;
                        x2 = -1;
                        return true;
                    }
                }
                
                return false;
            }
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops the map's references to the note bitmaps.
    	cache.clear();
    }
    
    private void nextImage() {
        resetNoteView();
        
        Log.d(TAG, "next image");
        selectedIndex++;
        Log.d(TAG, "current page = " + selectedIndex);
        // The photo is decoded before the flip so the incoming page already shows it, and the
        // slide direction is set just before showNext so this flip uses it.
        showPhoto();
        viewFlipper.setInAnimation(slideLeftIn);
        viewFlipper.setOutAnimation(slideLeftOut);
        viewFlipper.showNext();
    }

    private void previousImage() {
        resetNoteView();
        
        Log.d(TAG, "prev image");
        selectedIndex--;
        Log.d(TAG, "current page = " + selectedIndex);
        showPhoto();
        viewFlipper.setInAnimation(slideRightIn);
        viewFlipper.setOutAnimation(slideRightOut);
        viewFlipper.showPrevious();
    }

    /**
     * Decodes the photo of the page now selected and releases those of pages more than one step
     * away, so the page just left keeps its photo while it slides out and memory does not grow
     * with the number of pages.
     */
    private void showPhoto() {
        for (int i = 0; i < items.size(); i++) {
            // Example with 6 pages and selectedIndex 4: page 4 is decoded, pages 3 and 5 keep
            // whatever they hold, and pages 0 to 2 are cleared. Neighbours are never decoded
            // ahead, so each page decodes when it arrives.
            if (i == selectedIndex) {
                ((ImageView) viewFlipper.getChildAt(i)).setImageBitmap(BitmapFactory.decodeFile(items.get(i).getPhoto()));
            } else if (Math.abs(i - selectedIndex) > 1) {
                ((ImageView) viewFlipper.getChildAt(i)).setImageBitmap(null);
            }
        }
    }

    private void resetNoteView() {
        // reset clears the switcher's animation state. If the view waiting to come next is not
        // image, then image is the one on screen, so stepping back hides the note again.
        noteView.reset();
        if (noteView.getNextView() != image) {
            noteView.showPrevious();
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }
    
    private Bitmap getCachedBitmap(String filename) {
        Bitmap bitmap = cache.get(filename);
        // A file that fails to decode stores null, which reads as a miss, so the next request
        // decodes it again.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filename);
            cache.put(filename, bitmap);
        }
        return bitmap;
    }
}
