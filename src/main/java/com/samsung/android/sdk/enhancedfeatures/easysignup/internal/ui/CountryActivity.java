/*
 * Lets the user pick a country or region with its calling code from three parallel resource arrays
 * of names, two-letter ISO codes and calling codes, and returns the chosen ISO code under
 * "PARAMS_COUNTRY_NAME". onCreate can drop every entry whose calling code equals the
 * "extra_hide_country_calling_code" extra, then builds lookup maps and a first-letter index for
 * the fast-scroll view. Each search change refills countryToCode and filteredNames, which the
 * adapter reads for its row count and row text. A tap looks up the row's displayed text in
 * displayToIso. Entry i of every array is taken to describe the same country, so the arrays must
 * stay the same length and order.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.andraskindler.quickscroll.TwLangIndexScrollView;
import com.samsung.android.sdk.enhancedfeatures.AppResources;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Permissions;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SearchMatcher;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.enhancedfeatures.internal.common.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ui.ScrollHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryActivity extends Activity implements
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Taken from the "mode" extra when the intent has one, else defaultMode.
     */
    private int mode = 1;
    private final int defaultMode = 1;
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#00CDFF");
    public final int dimColor = Color.parseColor("#80979797");
    private boolean showHomeUp = false;
    private Context context;
    private ListView listView;
    private TwSearchView searchView;
    private CharSequence[] countryNames, isoCodes;
    private CharSequence[] callingCodes;
    private String selectedCountry=null;
    /**
     * Also sets the adapter's row count; cleared and refilled on every search change.
     */
    Map<CharSequence,CharSequence> countryToCode = new HashMap<CharSequence,CharSequence>();
    Map<CharSequence,CharSequence> countryToIso = new HashMap<CharSequence,CharSequence>();
    /**
     * Keyed by the exact row text, e.g. a name with calling code 44 is stored under "Name (+44)",
     * so a tapped row maps straight to its ISO code.
     */
    Map<CharSequence,CharSequence> displayToIso = new HashMap<CharSequence,CharSequence>();
    private CountryAdapter adapter = null;
    /**
     * Null until the first search change; after that it holds the visible names in list order.
     */
    private ArrayList<String> filteredNames = null;
    private ViewGroup listRoot;
    private static final String TAG = "CountryActivity";
    private View noResultView;
    private final String defaultIndexLetter = "Z";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Window features have to be requested before setContentView.
		window.requestFeature(Window.FEATURE_ACTION_BAR);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);     
		
        setContentView(AppResources.LayoutRes.activity_country);
        context = this;
        
        Intent intent = getIntent();
        // Forced true, so the home-up button ends up enabled by the block below.
        showHomeUp = true;
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        
        if (showHomeUp) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setTitle(AppResources.StringRes.regist_select_country_or_region_code);
        listRoot = (ViewGroup)findViewById(AppResources.IdRes.listRoot);
        searchView = (TwSearchView) findViewById(AppResources.IdRes.editCountrySearch);
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE|0x10000000);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Tells the keyboard to turn off emoticon input for the search field.
        searchView.getAutoCompleteView().setPrivateImeOptions("disableEmoticonInput=true");
        countryNames = getResources().getTextArray(AppResources.ArrayRes.ef_country);
        isoCodes = getResources().getTextArray(AppResources.ArrayRes.ef_ISO_country_code_Letter2);
        noResultView = ((View) findViewById(AppResources.IdRes.country_list_no_search_result));
        callingCodes = getResources().getTextArray(AppResources.ArrayRes.ef_country_code);
        String hide_country_code = intent.getStringExtra("extra_hide_country_calling_code");

        // Without the extra, the full arrays are used unchanged.
        if ( hide_country_code != null ) {
        	ArrayList<CharSequence> selectedCountries = new ArrayList<CharSequence>();
            ArrayList<CharSequence> selectedCodes = new ArrayList<CharSequence>();
            ArrayList<CharSequence> selectedIso = new ArrayList<CharSequence>();
        	// Walks callingCodes and indexes the other two arrays by the same i, relying on equal
        	// lengths.
        	for ( int i = 0; i < callingCodes.length; i++ ) {
        		if ( hide_country_code.equals(callingCodes[i]) ) {
        			continue;
        		} else {
        			selectedCountries.add(countryNames[i]);
        			selectedCodes.add(callingCodes[i]);
        			selectedIso.add(isoCodes[i]);
        		}
        	}
        	// Replaces all three arrays, so the maps, index and adapter below see only the kept
        	// entries.
        	countryNames = new CharSequence[selectedCountries.size()];
        	callingCodes = new CharSequence[selectedCodes.size()];
        	isoCodes = new CharSequence[selectedIso.size()];
        	selectedCountries.toArray(countryNames);
        	selectedCodes.toArray(callingCodes);
        	selectedIso.toArray(isoCodes);
        }
        // A duplicated name keeps only its last code and ISO in the name-keyed maps.
        for ( int i = 0; i < countryNames.length; i++ ){
            countryToCode.put(countryNames[i], callingCodes[i]);
            countryToIso.put(countryNames[i], isoCodes[i]);
            displayToIso.put(countryNames[i] +" (" + "+" + callingCodes[i]+ ")", isoCodes[i]);
        }
            
        listView = (ListView) findViewById(AppResources.IdRes.list);
        adapter = new CountryAdapter();
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Refreshes the scroll helper on each scroll state change, on Samsung devices
                // only.
                if (DeviceUtils.isSamsungDevice()) {
                    ScrollHelper.init(context);
                    ScrollHelper.update();
				}
				
			}
            @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
            	
			}
		});
        listView.setOnItemClickListener(this);

        if (getIntent() != null) {
            mode = getIntent().getIntExtra("mode", defaultMode);
        }
        
        final TwLangIndexScrollView twLangIndexScrollView = (TwLangIndexScrollView) findViewById(AppResources.IdRes.country_scrollview);
        // Reads the index theme from the styled attributes, defaulting to 1, and recycles the
        // array once it has been read.
        TypedArray styleArray = context.obtainStyledAttributes(null,AppResources.StyleableRes.ContactListItemView);
        int theme = styleArray.getInt(AppResources.StyleableRes.ContactListItemView_tw_index_scroll_theme, 1);
        twLangIndexScrollView.setIndexScrollViewTheme(theme);
        styleArray.recycle();
		// Starting at "Z", a new entry is opened whenever a name does not begin with the current
		// letter. For example, Afghanistan, Albania, Belgium give entry 0 "A" at position 0 and
		// entry 1 "B" at position 2.
		String preIndex = defaultIndexLetter;
        final Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        int index = 0;
        ArrayList<String> indexList = new ArrayList<String>();
        // One index entry per change of first letter, mapped to the list position where it starts
        for (int i = 0; i < countryNames.length; i++) {
            boolean isTargetType = (!(countryNames[i].toString().startsWith(preIndex)));
            
            if (isTargetType) {
                indexMap.put(index, i);
                // Only the first character is used as the index label.
                indexList.add(index, countryNames[i].toString().substring(0, 1));
                preIndex = countryNames[i].toString().substring(0, 1);
                index++;
            }
        }
        String[] strIndexChar = indexList.toArray(new String[indexList.size()]);
        twLangIndexScrollView.setSimpleIndexHandleChar(strIndexChar);
        twLangIndexScrollView.setSimpleIndexWidth((int)context.getResources().getDimension(AppResources.DimenRes.tw_indexview_first_handle_width));
        twLangIndexScrollView.invalidate();

        twLangIndexScrollView
                .setOnIndexSelectedListener(new TwLangIndexScrollView.IndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int y) {
                        // y is the selected entry number; an entry with no mapping is ignored.
                        Integer start = indexMap.get(y);
                        if (start == null) {
                            return;
                        }
                        // Before any search, positions in the full list match the map, so the view
                        // jumps directly.
                        if (filteredNames == null) {
                            listView.setSelection(start);
                            return;
                        }
                        // After a search the list is shorter, so the entry's letter is taken and
                        // the first filtered name with that letter is selected; with no match
                        // nothing moves.
                        String letter = countryNames[start].toString().substring(0, 1);
                        for (int i = 0; i < filteredNames.size(); i++) {
                            if (filteredNames.get(i).startsWith(letter)) {
                                listView.setSelection(i);
                                return;
                            }
                        }
                    }
                });

        
        // On API 23 and above the screen closes at once if the needed runtime permissions are
        // missing; Samsung and other devices check different permission sets.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!DeviceUtils.isSamsungDevice()) {
                if (!PermissionUtils.hasPermissions(this, Permissions.DEFAULT_PERMISSIONS)) {
                    AppLogger.info("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                }
            }else{
                if (!PermissionUtils.hasPermissions(this, Permissions.SAMSUNG_DEVICE_PERMISSIONS)) {
                    AppLogger.info("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                }
            }
        }


    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Window window = getWindow();
		// Fullscreen only in landscape, matching what onCreate set for the starting orientation.
		if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			getResources().getDimension(AppResources.DimenRes.layout_indexer_textsize_landscape);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			getResources().getDimension(AppResources.DimenRes.layout_indexer_textsize);
		}
	}

	@Override
    protected void onPause() {
        // Hides the keyboard tied to the search field before the screen goes to the background.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        super.onPause();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == android.R.id.home ) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}


    /**
     * Only a RESULT_OK reply to request 1 is handled: its extras are copied into this screen's
     * intent, which is returned with "PARAMS_COUNTRY_CODE" and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                Bundle bundle = data.getExtras();
                getIntent().putExtras(bundle);
                String displayMsgCountryCode = bundle.getString("PARAMS_COUNTRY_CODE");
                Intent resultIntent = getIntent().putExtra(
                        "PARAMS_COUNTRY_CODE", displayMsgCountryCode);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * A leading "+" followed by more text is dropped, so "+44" searches for "44"; a lone "+" is
     * kept and matches every entry through the equals check. An entry is kept only if the query is
     * no longer than its name and either SearchMatcher matches the name or the calling code
     * contains the query. Empty text matches everything, since indexOf("") is 0.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
    	
    	// Clearing first makes the adapter count equal the number of matches.
    	countryToCode.clear();
    	
        filteredNames = new ArrayList<String>();
    	
    	if(newText.startsWith("+") && newText.length() >1) {
    		newText = newText.substring(1);
    	}
    	
        for (int i = 0; i < countryNames.length; i++) {
            if (newText.length() <= countryNames[i].length()) {
                if (SearchMatcher.matches(countryNames[i].toString(), newText)
                        || (String.valueOf(callingCodes[i]).indexOf(newText)) != -1 || newText.equals("+")) {
                    countryToCode.put(countryNames[i], callingCodes[i]);
                    filteredNames.add(countryNames[i].toString());
                }
            }
        }

        // The adapter highlights this text in each row it draws.
        adapter.setSearchText(newText);
        adapter.notifyDataSetChanged();

        // No matches hides the list and shows the no-result view instead.
        if (filteredNames != null && filteredNames.size() == 0) {
            AppLogger.info("YES", TAG);
            listRoot.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        } else {
            listRoot.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        }

        return true;
    }

    public void onClick(View v) {
        int id = v.getId();
    }
	
	/**
	 * The row text, including the "(+code)" part, is the displayToIso key; an unknown key comes
	 * back from String.valueOf as "null".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView textViewItem = (TextView)view.findViewById(AppResources.IdRes.text1);
		 selectedCountry = textViewItem.getText().toString();
		 String selectedISO = String.valueOf(displayToIso.get(selectedCountry));
		 AppLogger.debug("selectedCountry ="+selectedCountry+" selectedISO ="+selectedISO, TAG);
		 finishActivity(RESULT_OK);
		((CountryAdapter) parent.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void finishActivity(int result_code) {
		Intent resultIntent = getIntent().putExtra(
                "PARAMS_COUNTRY_NAME", String.valueOf(displayToIso.get(selectedCountry)));
		setResult(result_code, resultIntent);
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    //----------------------------------------------------------------
    //--- Adapter class
    //----------------------------------------------------------------
    private class CountryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private TextView itemText;
        private String searchText = null;
        String preIndex = null;
        
        public CountryAdapter() {
            inflater = LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			return countryToCode.size();
		}

		@Override
		public Object getItem(int position) {
            if (filteredNames != null) {
                // Returns the calling code for the row, or null before any search.
                return countryToCode.get((String) filteredNames.get(position));
            }else {
                return null;
            }
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSearchText(String text) {
	        this.searchText = text;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(AppResources.LayoutRes.list_item_common_3, parent, false);
            }
            itemText = (TextView) convertView.findViewById(AppResources.IdRes.text1);

            // Rows show "Name (+code)", the same form used as the displayToIso key.
            if (filteredNames != null && filteredNames.size() > 0) {
                itemText.setText((String) filteredNames.get(position));
                itemText.append(" (" + "+"+ String.valueOf(countryToCode.get((String) filteredNames.get(position))) + ")");
            } else {
                // Bounds checks keep an out-of-range position from indexing past the arrays.
                if (position < countryNames.length)
                    itemText.setText(countryNames[position].toString());
                if (position < callingCodes.length)
                    itemText.append(" (" + "+"+ callingCodes[position].toString() + ")");
            }

            if (searchText != null && searchText.length() > 0) {

                // Finds the first case-insensitive match anywhere in the row, e.g. "ger" in
                // "Germany (+49)" gives start 0 and end 3; code digits such as "49" are
                // highlighted the same way.
                int startPosition = itemText.getText().toString().toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));

                if (startPosition >= 0) {

                    int endPosition = startPosition + searchText.length();
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(itemText.getText().toString());

                    spannableString.setSpan(new ForegroundColorSpan(
                            AppContextHolder.getContext().getResources().getColor(AppResources.ColorRes.country_search_highlight)),
                            startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemText.setText(spannableString);
                }
            }

            // When preIndex is set, colors the first character of rows that start with the same
            // letter.
            if (preIndex != null && preIndex.length() > 0) {

                if ((itemText.getText().toString().toLowerCase(Locale.getDefault()).charAt(0)) == (preIndex
                        .toLowerCase(Locale.getDefault()).charAt(0))) {
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(itemText.getText().toString());
                    spannableString.setSpan(new ForegroundColorSpan(AppContextHolder.getContext().getResources().getColor(AppResources.ColorRes.country_search_highlight)),
                    		0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemText.setText(spannableString);
                }
            }

			// Right-to-left locales get an extra start margin and text aligned to the end.
			if (isRtl()) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemText.getLayoutParams();
				layoutParams.setMarginStart(getResources().getDimensionPixelOffset(AppResources.DimenRes.layout_rtl_layout_extra_margin));
				itemText.setLayoutParams(layoutParams);
				itemText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			}
            return convertView;
		}
	}

	public boolean isRtl() {
		// TextUtils returns 1 for a right-to-left layout direction.
		return (1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
	}
}
