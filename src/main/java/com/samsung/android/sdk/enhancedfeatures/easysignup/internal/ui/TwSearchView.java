/*
 * A SearchView set up at construction to show its query field expanded and unfocused, with a hint
 * from resources. On Samsung devices running API 23 or above, the root of the inner field's view
 * tree gets a custom background and elevation. When such a device's keyguard is locked,
 * SearchViewHelper restricts the field and long clicks on it are consumed. The inner field comes
 * from SearchViewHelper after attach and is handed out by getAutoCompleteView.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.samsung.android.sdk.enhancedfeatures.AppResources;
import com.samsung.android.sdk.enhancedfeatures.internal.common.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ui.SearchViewHelper;

public class TwSearchView extends SearchView {
	
	private final static String TAG = TwSearchView.class.getSimpleName();
	
	private View innerView;
		
	public TwSearchView(Context context) {
		super(context);
		setupView(context);
	}

	public TwSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}
	
	private void setupView(Context context) {
		
        // attach has to run before getQueryTextView can return this view's query field.
        SearchViewHelper.attach(this);
        innerView = SearchViewHelper.getQueryTextView();
		if (DeviceUtils.isSamsungDevice()) {

			if( Build.VERSION.SDK_INT >= 23){
				try {
					innerView.getRootView().setBackground(getResources().getDrawable(AppResources.DrawableRes.country_search_textfield));
					innerView.getRootView().setElevation(getResources().getDimensionPixelOffset(AppResources.DimenRes.tw_search_view_elevation));

				} catch (NoSuchFieldError e){
					e.printStackTrace();
				}
			}
        }
		
		setIconifiedByDefault(false);
		setIconified(false);
		
		setQueryHint(context.getResources().getString(AppResources.StringRes.search));
		setFocusable(false);

		// Expands the view, then clearFocus keeps it from starting with focus.
		onActionViewExpanded();

		clearFocus();
		
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if(DeviceUtils.isSamsungDevice() && km != null && km.isKeyguardLocked()) {
            SearchViewHelper.restrictOnKeyguard();
			innerView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long click, so nothing else reacts to it.
					return true;
				}
			});
			
		}
	}
	
	/**
	 * The cast expects the query field from SearchViewHelper to be an AutoCompleteTextView.
	 */
	public AutoCompleteTextView getAutoCompleteView() {
		return (AutoCompleteTextView)innerView;
	}

}
