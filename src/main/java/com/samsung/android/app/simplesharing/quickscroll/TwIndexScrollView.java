/*
 * Draws an index handle and a preview bubble over a list, and turns touches on the handle into
 * positions reported to an IndexSelectedListener. Handle characters and item offsets come from an
 * Indexer, which this view observes from setIndexer until it is detached. In normal mode the
 * touched text is resolved to a list offset through findSectionForText, and dragging sideways past
 * the handle opens deeper levels of sub-items. As the list's scroll listener it matches the first
 * visible item against cached per-section ranges and switches the indexer's current section,
 * animating the handle. The indexer is stateful: code sets its current section and calls
 * getIndexItems before reading offsets, then restores the old section.
 */
package com.samsung.android.app.simplesharing.quickscroll;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.andraskindler.quickscroll.TwLangIndexScrollView.IndexSelectedListener;
import com.samsung.android.app.simplesharing.R;

import java.util.ArrayList;

/**
 * Section switching only happens when this view receives the list's onScroll callbacks, so it has
 * to be registered as that list's scroll listener.
 */
@Deprecated
public class TwIndexScrollView extends FrameLayout implements android.widget.AbsListView.OnScrollListener {
	
	/**
	 * Kept so resource dimensions can be read later, in setSimpleIndexHandleChar and its contact
	 * variants.
	 */
	Context context;

	private final boolean suppressed=false;

	/**
	 * Text under the finger on the latest move; a shorter value than touchText means the finger
	 * has moved back toward the handle.
	 */
	private String selectedText;
	private boolean favoriteContactMode;
	private int startOffset=0;
	/**
	 * The attribute-set constructor logs 1 as the right handle; it is the default for all
	 * constructors.
	 */
	int handlePosition=1,baseOffset=0;
	int defaultHandle=1;
	int hiddenVisibility=View.GONE;
	/**
	 * Created in setupViews; draws the strip and maps touch coordinates to handle text, columns
	 * and sub-item levels.
	 */
	HandleView handleView;
    /**
     * Registered with the indexer in setIndexer and removed again in setIndexer or
     * onDetachedFromWindow.
     */
    private final IndexObserver indexObserver = new IndexObserver(this);

	/**
	 * Set by setSimpleIndexHandleChar and cleared by setIndexer; in simple mode touches report
	 * HandleView's selected index, no sub-items open, and scroll syncing is skipped.
	 */
	private boolean usesSimpleHandles=false;
	
	private IndexSelectedListener indexSelectedListener = null;
	
    private Indexer indexer;
    /**
     * Tracks whether indexObserver is registered, so it is unregistered at most once per
     * registration.
     */
    private boolean observing = false;
    
    private PreviewView previewView;

    /**
     * Text held by the current touch, or null when no touch is active; a non-empty value makes
     * dispatchDraw show the preview.
     */
    private String touchText;
    int lastSelectedIndex=-1,lastDrawnIndex=-1;
    private static int defaultIndex = -1;
    static final boolean isLatte="latte".equals(SystemProperties.get("ro.build.scafe"));
    static final boolean isMocha="mocha".equals(SystemProperties.get("ro.build.scafe"));
    static final boolean isAmericano="americano".equals(SystemProperties.get("ro.build.scafe"));

    /**
     * Becomes true once setCustomThemeSet has copied a set into the theme fields below.
     */
    boolean hasCustomTheme=false;
    Drawable themeBackground=null;
    Drawable themeHandle=null;
    Drawable themeHandlePressed=null;
    Drawable themeFocused=null;
    int themeTextColor=-1, themeShadowColor=-1, themeWidth=-1;
    
    // per-section ranges of list positions, built from the indexer
    private int[] sectionStart;
    /**
     * Last first-visible position counted in a section, including the scroll offset; -1 for an
     * ignored section.
     */
    private int[] sectionEnd;
    /**
     * The indexer's unshifted start offset for each section, or -1 when the section is ignored
     * because the next one starts at the same place.
     */
    private int[] sectionRaw;
    /**
     * Last list offset before the next section's raw start, or the list end for the section that
     * starts last.
     */
    private int[] sectionLimit;
    /**
     * Rows the list has beyond the indexer's items, worked out on the first scroll; -1 means not
     * derived yet, and only values 0 to 5 shift the ranges.
     */
    private int scrollOffset=-1;
    private int sectionCount;
    /**
     * Section the indexer was last switched to by scrolling, which also decides the handle
     * characters shown.
     */
    private int currentSection=0;
    
    int initialSection = baseOffset;
    static Typeface typeface;
    /**
     * Set when dragging out of the handle finds no deeper items; outward moves are then ignored
     * until the finger returns or lifts.
     */
    private boolean exhausted;
	/**
	 * While false, every move event is consumed without changing the selection.
	 */
	boolean touchEnabled = true;

    /**
     * Uses the default right-hand handle position.
     */
    public TwIndexScrollView(Context context) {
        super(context);
        this.context = context;
		touchText = null;
        setupViews(context, handlePosition, startOffset);
    }

    public TwIndexScrollView(Context context, int handledirection) {
        super(context);
		this.handlePosition = handledirection;
		this.context = context;
		exhausted = false;
        setupViews(context, handlePosition, startOffset);
    }

    public TwIndexScrollView(Context context, AttributeSet set) {
        super(context,set);
		this.context = context;
        String ha=null;
        // With ha null the handle position is set to 1, the right handle.
        if (ha==null)
        	handlePosition = 1;
        else
        {
        	try{
        		handlePosition=Integer.parseInt(ha);
        	}catch (NumberFormatException e) {
				Log.e("TwIndexScrollView", "Occured NumberFormatException. Set handle position as default.(RIGHT_HANDLE)");
				handlePosition = 1;
			}
        }
		exhausted = false;
        
		setupViews(context, handlePosition, startOffset);
    }

    /**
     * Keeps the field's initial handle position, 1.
     */
    public TwIndexScrollView(Context context, AttributeSet set, int defStyle) {
        super(context,set,defStyle);
		this.context = context;
		exhausted = false;
		setupViews(context, handlePosition, startOffset);
    }
        
    public void setmIsFavoriteContactMode(boolean bfavorite)
    {
        this.favoriteContactMode = bfavorite;
    }

    /**
     * Called during construction, when getHeight and getWidth are still 0; dispatchDraw gives
     * HandleView the real size on every draw.
     */
    private void setupViews(Context context, int handlePosition,int startOffset) {
        handleView= new HandleView(this,this.context, getHeight(), getWidth(), handlePosition,startOffset);
        // The sub-scroll limit starts at 1; setSubscrollLimit only accepts larger values.
        handleView.setSubscrollLimit(1);
    	
        //preview view
        if(previewView==null)
        	previewView = new PreviewView(this,context,startOffset);
        else
        	removeView(previewView);
        // Stays hidden until a touch produces text; dispatchDraw then shows it and the up or
        // cancel event hides it.
        previewView.setVisibility(View.INVISIBLE);
        addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
    /**
     * Nulling the arrays makes the next onScroll rebuild them, since updateSectionOnScroll checks
     * sectionStart and sectionEnd for null.
     */
    final void clearSectionCache()
    {
        sectionStart=null;
        sectionEnd=null;
        sectionRaw=null;
        sectionLimit = null;
    }
    /**
     * Build section cache for incremental list scrolling.
     */
    private boolean buildSectionCache() {
        boolean cachingDone = false;
        if (indexer != null && !usesSimpleHandles && indexer.getSections() != null) {
            sectionCount = indexer.getSections().length;
            sectionStart = new int[sectionCount];
            sectionEnd = new int[sectionCount];
            sectionRaw = new int[sectionCount];
            sectionLimit = new int[sectionCount];

            int sl=0;
            int sectionSum = -1;
            for (int i = 0; i < sectionCount; i++) {
                // getStartOffset reflects the indexer's current section only after
                // setCurrentSection and getIndexItems have both been called.
                indexer.setCurrentSection(i);
                indexer.getIndexItems();
                int start=indexer.getStartOffset();
                int end=start;
                // later sections start after the list's leading offset
                if (i > 0 && scrollOffset >= 0 && scrollOffset <= 5 && end + scrollOffset <= indexer.getItemCount() - 1) {
                    if (i == 1) {
                        // Records that section 1 was shifted, so its unshifted start can still be
                        // compared with section 0 below.
                        sl = 1;
                    }
                    start+=scrollOffset;
                }
                sectionRaw[i]=end;
                // sectionSum ends as the largest raw start; findSectionLimit gives that section
                // the list end as its limit.
                if(end>sectionSum)
                	sectionSum=end;
                sectionStart[i]=start;
                
                // Two equal starts mean the earlier section has no rows of its own, so it is
                // marked -1 and matches no scroll position.
                if(i>0&&start==sectionStart[i-1])
                {
                	sectionRaw[i-1]=-1;
                    sectionStart[i-1]=-1;//ignore this section.
                }
                else if(i==1&&sl!=0&&(start-scrollOffset)==sectionStart[i-1]) 
                {
                	sectionRaw[i-1]=-1;
                    sectionStart[i-1]=-1;//ignore this section.
                }
            }

            // The first pass left the indexer on the last section, so the current section is
            // restored before anything else reads it.
            indexer.setCurrentSection(currentSection);
            indexer.getIndexItems();
            
            for (int i = 0; i < sectionCount; i++) 
            {
                if(sectionStart[i] == -1) {
                    sectionEnd[i]=-1;
                    sectionLimit[i] = -1;
                }
                else
                {
                	// This is the restored current section's start offset, used for every
                	// section's bounds check below.
                	int end = indexer.getStartOffset();
                	sectionLimit[i] = findSectionLimit(sectionRaw[i], sectionSum);            	
                	sectionEnd[i] = sectionLimit[i];                	
                	if(scrollOffset >= 0 && scrollOffset <= 5)
                	{
                		if(end + scrollOffset <= indexer.getItemCount() - 1)
                		{
                			sectionEnd[i] = sectionEnd[i] + scrollOffset;                		
                		}
                	}
                }
            }
            cachingDone = true;
        }
        return cachingDone;
    }
    
	/**
	 * Finds the smallest value of another section's raw start minus 1 that is not below
	 * startSection, defaulting to itemCount - 1. A section's own raw start minus 1 is always below
	 * it, so it never bounds itself.
	 */
	private int findSectionLimit(int startSection, int sum) {
		int limit = -1;
		limit = indexer.getItemCount() - 1;

		if (startSection != sum) {
			for (int i = 0; i < sectionCount; i++) {
				int temp = (sectionRaw[i] - 1);
				if (temp < limit && temp >= startSection) {
					limit = temp;
				}
			}
		}
		return limit;
	}

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children draw first, so the handle is painted over the preview.
        super.dispatchDraw(canvas);
        if(handleView!=null)
        {
            handleView.setSize(getWidth(), getHeight());
            if(touchText!=null && touchText.length() != 0)
            {
				previewView.setPreviewText(touchText);
            	// setVisibility redraws the preview when it first appears; after that an explicit
            	// invalidate picks up the new text.
            	if(previewView.getVisibility() != View.VISIBLE) {
					previewView.setVisibility(View.VISIBLE);
            	} else {
            		previewView.invalidate();
            	}
            }
            if(handleView!=null&&handleView.isReady())
            {
                handleView.drawHandle(canvas);
            }
        }
    }

    /**
     * Replacing the indexer switches back to normal mode, moves the observer to the new indexer
     * and drops the section cache.
     */
    public void setIndexer(Indexer indexer) {
        if (indexer == null)
            throw new IllegalArgumentException("TwIndexView.setIndexer(indexer) : indexer=null.");
        if (this.indexer != null) {
            if (observing) {
                this.indexer.unregisterObserver(indexObserver);
                observing = false;
            }
        }
        this.usesSimpleHandles = false;
        previewView.setSimpleMode(usesSimpleHandles);

        this.indexer = indexer;
        this.indexer.registerObserver(indexObserver);
        observing = true;

        // Make sure the current selected index is in range
        if (currentSection != 0) {
        	// 1. set the indexer's state to the current section number.
        	indexer.setCurrentSection(currentSection);
        	// 2. set the handle view's range to get proper text.
        	indexer.setSelectedChar(indexer.getHandleChars()[indexer.getCurrentCharIndex()]);
        	// 3. reset the cursor because it'll be overlapped by the start offset.
        	handleView.clearSubItems();
        	handleView.resetPosition();
        }

		// The first and last alphabet indexes are computed from the new indexer's current section.
		handleView.setHandleChars(
		indexer.getHandleChars(), getFirstAlphabetCharacterIndex(), (getLastAlphabetCharacterIndex()));

        
        // getting ready to get range of handle items(characters) for each section
        sectionStart=null;
        sectionEnd=null;
        sectionRaw = null;
        sectionLimit = null;
    }


    /**
     * Switches to simple mode: HandleView gets the given strings with -1 for both alphabet bounds
     * and a fixed width from a dimension resource.
     */
    public void setSimpleIndexHandleChar(String[] handleChar) {
        if (handleChar == null) {
            throw new IllegalArgumentException("TwIndexView.setIndexHandleChar(handleChar) ");
        }
        if (indexer != null) {
        }
        this.usesSimpleHandles = true;
        previewView.setSimpleMode(usesSimpleHandles);
        
        handleView.setHandleChars(handleChar, -1, -1);
        
	setSimpleIndexWidth((int) context.getResources().getDimension(R.dimen.tw_indexview_first_handle_width_clock));
    }

	public void setSimpleIndexWidth(int width) {
		if(handleView !=null )
		{
		handleView.setSimpleIndexWidth(width);
		}
	}

	public void setSimpleIndexHandleCharForContact(String[] getHandleItem) {
		setSimpleIndexHandleChar(getHandleItem);
	}

	/**
	 * setSimpleIndexHandleChar sets one width first; this method then overrides it with a
	 * different dimension, so the order of the two calls matters.
	 */
	public void setSimpleIndexHandleCharForContact_HK(String[] getHandleItem) {
		setSimpleIndexHandleChar(getHandleItem);

	setSimpleIndexWidth((int) context.getResources().getDimension(R.dimen.tw_indexview_first_handle_width));
	}
	
    /**
     * Only setIndexer registers the observer again, so a view that is reattached receives no
     * indexer updates until setIndexer is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (indexer != null) {
            if (observing) {
                indexer.unregisterObserver(indexObserver);
                observing = false;
            }
        }
    }


    public void setIndexScrollViewTheme(int index)
    {
        handleView.setTheme(index);
        previewView.setTheme(index);
    }
    /**
     * Copies each value of the set into this view's theme fields; it does not redraw or pass the
     * values on.
     */
    public void setCustomThemeSet(ThemeSet set)
    {
        themeBackground=set.background;
        themeHandle = set.handle;
        themeHandlePressed=set.handlePressed;
        themeFocused=set.focused;
        themeTextColor = set.textColor;
        themeShadowColor =set.shadowColor;
        themeWidth=set.width;
        hasCustomTheme = true;
    }
    public void setHandlePosition(int dir)
    {
    	this.handlePosition = dir;
    	this.handleView.setHandlePosition(this.handlePosition);
    }
    /**
     * Returns null when the indexer finds no items for chars. Otherwise the array has one slot per
     * match, and slots for items that are not visible stay null.
     */
    private String[] getMatchingItems(String chars) {
        //this is only for long indexer items.
        ArrayList<IndexItem> matchingHandles=this.indexer.findItems(chars, true);
        String[] result = null;
        if (matchingHandles != null && (matchingHandles == null || matchingHandles.size() != 0)) {
            result = new String[matchingHandles.size()];
            for (int i = 0; i < matchingHandles.size(); i++) {
				if (matchingHandles.get(i).visible) {
					 result[i] = new String (matchingHandles.get(i).text);
				}
            }
        }
        return result;
    }
    /**
     * Returns the list offset of the item whose text matches, or -1. For "AB" the prefix "A" is
     * looked up with findItems and "B" is matched among the results. A single character is looked
     * up in the current section and, when needed, again in the section holding its offset. Among
     * several matches the last one wins.
     */
    private int findSectionForText(String text) {
        if (text == null || indexer == null) {
            return -1;
        }
        int sectionIndex;
        // Make the life of Indexer easier by simulating it at the correct section
        int oldSection = indexer.getCurrentSection();
        boolean shouldResetSection;
        ArrayList<IndexItem> matchingHandles;
        if (text.length() > 1) {
            String prefix = text.substring(0, text.length() - 1);
            text = text.substring(text.length() - 1);
            matchingHandles = indexer.findItems(prefix, true);
            sectionIndex = -1;
            shouldResetSection = false;
        } else if (text.length() == 1) {
            // Local value: the indexer's section for the handle's selected index, which shadows
            // the field of the same name.
            int currentSection=indexer.getSectionForPosition(handleView.getSelectedIndex());
            ArrayList<IndexItem> sectionItems = indexer.getIndexItems();
            if (sectionItems == null || sectionItems.size() <= 0) {
                return -1;
            }
            sectionIndex = -1;
            for (int i = 0; i < sectionItems.size(); i++) {
                if (sectionItems.get(i).text.equals(text)) {
                    sectionIndex = sectionItems.get(i).offset;
                }
            }
            int section = findSectionForOffset(sectionIndex);
            // Returns right away when no cached section holds the offset, or when the handle's
            // selected index already lies in the indexer's current section.
            if (section == -1 || currentSection == oldSection) {
                return sectionIndex;
            }
            // look the text up again in the section that holds its offset
            indexer.setCurrentSection(section);
            matchingHandles = indexer.getIndexItems();
            shouldResetSection = true;
        } else {
            matchingHandles = null;
            sectionIndex = -1;
            shouldResetSection = false;
        }
        if (matchingHandles != null && matchingHandles.size() > 0) {
            for (int i = 0; i < matchingHandles.size(); i++) {
				sectionIndex = matchingHandles.get(i).text.equals(text) ? matchingHandles.get(i).offset : sectionIndex;
            }
        }
        if (shouldResetSection) {
            // Put back correct previous section setting
            indexer.setCurrentSection(oldSection);
            indexer.getIndexItems();
        }
        return sectionIndex;
    }
   /**
    * Returns -1 until the section cache has been built. Ignored sections have range -1 to -1, so
    * only offset -1 can match them; offsets outside every range fall back to currentSection.
    */
   private int findSectionForOffset(int offset) {
       if (sectionRaw == null || sectionLimit == null) {
           return -1;
       }
       int i = 0;
       for (; i < sectionCount; i++) {
           if (offset >= sectionRaw[i] && offset <= sectionLimit[i]) {
               break;
           }
       }

       if(i==sectionCount) return this.currentSection;//not found.
       return i;
   }
    
    
    public void setSubscrollLimit(int sl) {
        if (sl > 1) {
            handleView.setSubscrollLimit(sl);
        }
    }

    public int getHandlePosition() {
        return handlePosition;
    }
    
    public int getFirstHandleWidth()
    {
        return handleView.getFirstHandleWidth();
    }

    /**
     * The super call runs for its side effects; the returned value comes from handleTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean handled = handleTouchEvent(event);
        return handled;
    }


    /**
     * Up and cancel clear all touch state. Down claims the gesture only when it lands on handle
     * text, because returning false from ACTION_DOWN means the rest of the gesture is not
     * delivered here. Every claimed event ends with invalidate so the preview and handle redraw.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        int o;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchText=null;
                exhausted=false;

                handleView.clearSubItems();
                handleView.resetPosition();
                previewView.setVisibility(View.INVISIBLE);
                break;

            case MotionEvent.ACTION_DOWN:
                touchText = handleView.getTextAt((int)x, (int)y);
                if (touchText != null) {
                    int sectionIndex;
                	if (!usesSimpleHandles)
                	{
                		sectionIndex = findSectionForText(this.touchText);
                	}
                	else
                		sectionIndex = handleView.getSelectedIndex();
                	
                    if(sectionIndex!=-1) {
                        notifyIndexSelected(sectionIndex);
                    }
                }
                else
                {
                	return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
    			// Number of columns the finger is past the handle's deepest level; for column 3 at
    			// depth 1 this is 1.
    			o = getHandleOffset((int) x);
                if ((exhausted&&o>=1)|| !touchEnabled) {
                	return true;//once the items are exhausted, further moves out of the handle are ignored.
                }
                selectedText =handleView.getTextAt((int)x, (int)y);
                // The finger has left the handle strip while holding text in normal mode, so
                // deeper sub-items are opened.
                if (touchText != null && selectedText == null&&

                !usesSimpleHandles

                ) {
                    String[] items;
    					// When the finger has skipped o columns, those levels are expanded one by
    					// one before the level under the finger.
    					if (o > 0) {
                        autoAdvanceText((int)x, (int)y, o);
                        selectedText =handleView.getTextAt((int)x, (int)y);
                    }

                    items= getMatchingItems(touchText);

                    if (items!=null && items.length > 0 ) {
                        handleView.addSubItems(items);
						touchText = handleView.getTextAt( (int) x, (int) y );
                        
						int sectionForMotionMove = findSectionForText( touchText );
						
                        if(sectionForMotionMove!=-1)
                        {
							notifyIndexSelected(sectionForMotionMove);
                        }
                    }
                    else {
                        // No deeper items exist, so outward moves are ignored from now on; see the
                        // check at the top of this case.
                        exhausted=true;
                    }
                }
                else if(touchText!=null&&selectedText!=null&&selectedText.length()<touchText.length())
                {
                    exhausted=false;
                    int delta=touchText.length()-selectedText.length();
                    for(int nd=0;nd<delta;nd++){
                        handleView.removeLastSubItem();
                    }
                    touchText = handleView.getTextAt((int)x, (int) y);

                    int sectionForMotionMoveS;
                	if (!usesSimpleHandles)
                	{
                		sectionForMotionMoveS = findSectionForText(this.touchText);
                	}
                	else
                		sectionForMotionMoveS = handleView.getSelectedIndex();

                    if(sectionForMotionMoveS!=-1) {
                        notifyIndexSelected(sectionForMotionMoveS);
                    }
                }else
                {
                    exhausted=false;
                    touchText = handleView.getTextAt((int)x, (int)y);

                    int sectionS;
                	if (!usesSimpleHandles)
                	{
                		sectionS = findSectionForText(this.touchText);
                	}
                	else
                		sectionS = handleView.getSelectedIndex();

                    if(sectionS!=-1) {
                        notifyIndexSelected(sectionS);
                    }

                }
                break;
        }
        invalidate();
        return true;
    }

	private void updateSectionOnScroll(TwIndexScrollView lv, int firstVisibleItem, int totalItemCount) {
		if (indexer == null || usesSimpleHandles) {
			return;
		}

		if (sectionStart == null || sectionEnd == null) {
        	// Derived once: a list total of 43 with 40 indexer items gives 43 - 41 = 2.
        	if (scrollOffset == -1) {
        		scrollOffset = totalItemCount - (indexer.getItemCount() + 1);
        	}
            if (!buildSectionCache()) {
                return ;
            }
        }
		// Finds the first section whose shifted range holds firstVisibleItem; when none matches,
		// the current section is kept.
		int i = 0;
		for (; i < sectionCount; i++) {
	          if (firstVisibleItem >= sectionStart[i] && firstVisibleItem <= sectionEnd[i]) {
	              break;
	          }
		}
        int temp = i;

        if (temp == sectionCount) {
            temp = this.currentSection;
        }

        // Switching sections changes the indexer, clears opened sub-items and loads the new
        // section's handle characters before animating.
        if (temp != currentSection) {
            indexer.setCurrentSection(temp);
            handleView.clearSubItems();
            handleView.resetPosition();
            handleView.setHandleChars(indexer.getHandleChars(), getFirstAlphabetCharacterIndex(), getLastAlphabetCharacterIndex());
            // animateHandle rethrows NoClassDefFoundError; catching it here lets the section
            // change finish without the animation.
            try {
            	animateHandle(TwIndexScrollView.this, currentSection, temp, 0.0F);
            } catch (NoClassDefFoundError e) {
			}
            // Updated after animateHandle, which compares the old and new section to choose the
            // direction.
            currentSection = temp;
            invalidate();
        }
	}	
	
	/**
	 * Returns the first handle position whose section equals the indexer's current section, or -1;
	 * it needs an indexer to be set.
	 */
	private int getFirstAlphabetCharacterIndex() {
		int currentSection = indexer.getCurrentSection();
		int sections = indexer.getHandleChars().length;
		int i;
		for (i=0; i < sections; i++) {
			if (currentSection == indexer.getSectionForPosition(i)) {
				break;
			}
		}
		return i >= sections? -1 : i;
	}
	
	/**
	 * Returns a distance from the end, not a position: with 26 characters and the last match at 20
	 * it gives 26 - 1 - 20 = 5, and -1 when nothing matches.
	 */
	private int getLastAlphabetCharacterIndex() {
		int index = -1;
		if (indexer != null) {
			int currentSection = indexer.getCurrentSection();
			int sections = indexer.getHandleChars().length;
			int i;
			for (i=sections-1; i >= 0; i--) {
				if (indexer != null && currentSection == indexer.getSectionForPosition(i)) {
					break;
				}
			}
			
			if( i >= 0 ) {
				index = sections - 1 - i;
			}
		}
		return index;
	}
	
	/**
	 * Animates the target's y property for 300 ms toward this view's top, starting from
	 * handleHeight - handleBottom when moving to a later section and from the negated value
	 * otherwise.
	 */
	private void animateHandle( Object target, int cursectin, int section, float rowHeight ) {		
		int parentBound= this.getTop();
		try {
			int handleHeight = handleView.getHandleHeight();
			int handleBottom =  handleView.getHandleBottom();
			ObjectAnimator handleAnimatorDown = ObjectAnimator.ofFloat( target, "y", handleHeight-handleBottom, parentBound );
			ObjectAnimator handleAnimatorUp = ObjectAnimator.ofFloat( target, "y", handleBottom - handleHeight, parentBound );
			AnimatorSet animatorSet = new AnimatorSet();
		
			if( cursectin < section ){
				animatorSet.play( handleAnimatorDown );	
			}
			else {
				animatorSet.play( handleAnimatorUp );	
			}

			animatorSet.setDuration( 300 );
			// The listener receives the animator set it is attached to.
			animatorSet.addListener( new HandleAnimatorListener(this, animatorSet) );
			animatorSet.start();
		}
		catch(NoClassDefFoundError e)
		{
			throw e;
		}
	}

	/**
	 * Positive results mean the touch is that many columns beyond the deepest shown level; 0 or
	 * less means it is within the shown levels.
	 */
	private int getHandleOffset(int xRaw)
	{
		int axis = handleView.getColumnAt( xRaw );
		int offset = axis - handleView.getDepth() - 1;
		return offset;
	}
	
	// advances through nested handle items while the touch moves out of the handle
	private void autoAdvanceText(int x, int y, int advanced) {
		boolean earlyInterrupt = false;
		int maxCharwidth = handleView.getCharWidth();
		// x distance of the next column from the handle's side, one character width per open
		// level.
		int lastPos = maxCharwidth * handleView.getDepth();
		int handlePos = handleView.getHandlePosition();	// 0 : left, 1 : right
		int screenWidth = this.getWidth();
		
		String[] items;
		
		// Expands at most advanced levels and stops at the first level where touchText has no
		// matches.
		for (int i = 0; i < advanced && !earlyInterrupt; i++) {			
			items = getMatchingItems(touchText);
				
			if( items != null && items.length != 0 ){
				handleView.addSubItems(items);
				// The column is measured from the left edge for a left handle and mirrored from
				// the view's width for a right handle; y is taken from the touch.
				selectedText = handleView.getTextAt(handlePos==0?lastPos:screenWidth-lastPos, y);
				lastPos += maxCharwidth;
					
				int sectionForMotionMove = findSectionForText(selectedText);
                if(sectionForMotionMove!=-1)
                {
                	notifyIndexSelected(sectionForMotionMove);
                }
				// Each level's text becomes the prefix for looking up the next level.
				touchText = selectedText;
			}
			else {
				earlyInterrupt = true;
			}
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Exceptions thrown by the listener are printed and swallowed, so touch handling goes on.
     */
    private void notifyIndexSelected(int section) {
        try {
            if(indexSelectedListener != null ) {
            	indexSelectedListener.onIndexSelected(section);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public void setOnIndexSelectedListener(IndexSelectedListener listener) {
    	indexSelectedListener = listener; 
    }
    
	
	// Returns whether the text's leading strong direction is right-to-left.
	private boolean isRtlText( CharSequence text ) {
	    // Null or empty text gives false.
	    boolean result = false;
	    if( !TextUtils.isEmpty( text )) {
	        int length = text.length();
	        byte bc;
	        int cp = Character.codePointAt( text, 0 );
	        byte prev = Character.getDirectionality( cp );
	        // Advances while the remembered class is other-neutral or the current code point has
	        // the same class; neutral and whitespace code points never replace the remembered
	        // class.
	        for( int i = 0; ( ( ( prev == Character.DIRECTIONALITY_OTHER_NEUTRALS ) || ( prev == Character.getDirectionality( cp ))) && ( i+1 ) < length ); ) {
	            cp = Character.codePointAt( text, ++i );
	            bc = Character.getDirectionality( cp );
	            if( ( Character.DIRECTIONALITY_OTHER_NEUTRALS != bc ) && ( Character.DIRECTIONALITY_WHITESPACE != bc )) {
	                prev = bc;
	            }
	        }
	        if( ( prev == Character.DIRECTIONALITY_RIGHT_TO_LEFT 
	        		|| prev == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC 
	        		|| prev == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING 
	        		|| prev == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE )) {
	            result = true;
	        }
	    }
	    return result;
	}

	@Override
	public void onScrollStateChanged(android.widget.AbsListView view,
			int scrollState) {
	}

	@Override
	public void onScroll(android.widget.AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll callbacks while the view is hidden or detached are ignored, so the section cache
		// is not built then.
		if(getVisibility() == VISIBLE && getParent() != null)
			updateSectionOnScroll(this, firstVisibleItem, totalItemCount);
		
	}

}
