/*
 * Builds a tabbed text-styling panel that restyles a shared EditText, which it looks up in the
 * host activity rather than in its own view. The tab position from the fragment arguments picks
 * one of four layouts and decides which controls get wired in onViewCreated: fonts (1), text
 * color, background and opacity (2), or shadow (3). The chosen style is kept in public static
 * fields so other code can read it, and the static helpers act on any EditText passed in.
 * onCreateView must run first because it sets hostActivity and tabType. On the font tab, a server
 * fetch caches a JSON response, then FontFetchTask syncs the typefaces folder and rebuilds the
 * list.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.FontListAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.TextColorAdapter;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.AssetLists;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.FontDownloader;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.DimensionTriple;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FontResponse;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.google.gson.Gson;
import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("StaticFieldLeak")
public class FontPickerFragment extends Fragment {

    /**
     * Slider presets as (radius, dx, dy), indexed by slider position; only the shadow tab fills
     * it, so it stays empty on the other tabs.
     */
    private final ArrayList<DimensionTriple> shadowOffsets = new ArrayList<>();
    /**
     * Last typeface picked on the font tab; reset to Typeface.DEFAULT each time that tab's view is
     * created.
     */
    public static Typeface currentTypeface;
    private static RecyclerView fontRecyclerView;
    private static FontListAdapter fontAdapter;
    /**
     * Static so the static helpers and FontFetchTask, which have no fragment instance, can reach
     * the activity; each onCreateView overwrites it.
     */
    private static FragmentActivity hostActivity;
    /**
     * Stays null until the text tab's view exists, which is why applyTextStyle checks it before
     * unchecking.
     */
    private static ToggleButton backgroundToggle;
    private DiscreteSlider shadowSlider;
    private static RelativeLayout noDataLayout;
    private EditText previewText;
    private int tabType;
    private RelativeLayout tickLabelsLayout;
    private File fontDir;
    /**
     * Slider index whose preset styles the tick labels when they are first built; 4 maps to (8, 6,
     * 0), and applyShadow updates it.
     */
    private int selectedShadowIndex = 4;
    /**
     * Chooses how backgroundColor is read: 0 means a color int, 1 means a drawable resource id
     * that is decoded and tiled.
     */
    public static int backgroundType = 1;
    public static int textColor;
    /**
     * Holds either a palette color or a pattern resource id, depending on backgroundType.
     */
    public static int backgroundColor;
    /**
     * Percent from 0 to 100, turned into an alpha by round(p / 100 * 255); for example, 50 gives
     * 127.5, which rounds to 128.
     */
    public static int backgroundOpacity = 100;
    public static int textOpacity = 100;
    /**
     * Starts as the resource id R.color.colorAccent; a pick in the shadow gallery replaces it with
     * a palette color int.
     */
    public static int shadowColor = R.color.colorAccent;
    /**
     * Radius and offsets start at 2, 2, 2; applyShadow and layoutShadowTicks overwrite them from
     * shadowOffsets.
     */
    public static int shadowRadius = 2;
    public static int shadowDx = 2;
    public static int shadowDy = 2;
    /**
     * Index 0 is an empty placeholder for the default typeface, followed by the asset font file
     * names; adapter positions past its end index into fontDir's listing.
     */
    private static ArrayList<String> fontNames;
    /**
     * Tab positions outside 0 to 3 keep this value, so an unknown tab inflates the empty layout.
     */
    private int layoutId = R.layout.fragment_empty;
    /**
     * Set to 0 once a palette color is picked on the text tab.
     */
    public static int textColorType = 1;
    /**
     * Mirrors the background toggle; while false, background picks are stored but not drawn.
     */
    public static boolean backgroundEnabled;

    /**
     * Turns off focus, editing and clicks, hides the soft keyboard for the field's window, and
     * then drops focus; enableEditing reverses each step.
     */
    public static void disableEditing(InputMethodManager manager, EditText text) {
        // Remove focus from text field
        text.setFocusable(false);
        text.setEnabled(false);
        text.setFocusableInTouchMode(false);
        text.setClickable(false);
        manager.hideSoftInputFromWindow(text.getWindowToken(), 0);
        text.clearFocus();
    }

    public static void enableEditing(InputMethodManager manager, EditText text) {
        // Set focus to text field
        text.setFocusable(true);
        text.setEnabled(true);
        text.setFocusableInTouchMode(true);
        text.setClickable(true);
        // Flag value 2 is InputMethodManager.SHOW_FORCED, so the keyboard is shown even without an
        // explicit user request.
        manager.toggleSoftInputFromWindow(text.getApplicationWindowToken(), 2, 0);
        text.requestFocus();
    }

    /**
     * Resets a field to the defaults: background off, white text, the default typeface, a black
     * shadow of radius 8 at offset (6, 6), the hint color and empty text.
     */
    public static void applyTextStyle(EditText text, Activity activity) {
        backgroundEnabled = false;
        if (backgroundToggle != null) {
            backgroundToggle.setToggleOff();
        }
        // getColor(int, Theme) exists only from API 23, so older devices use the deprecated
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text.setHintTextColor(activity.getResources().getColor(R.color.hint_color, null));
        } else {
            text.setHintTextColor(activity.getResources().getColor(R.color.hint_color));
        }
        text.setShadowLayer(8, 6, 6, Color.BLACK);
        text.setSelection(text.length());
        text.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            text.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        } else {
            text.setTextColor(activity.getResources().getColor(android.R.color.white));
        }
        text.setTypeface(Typeface.DEFAULT);
        // backgroundEnabled was cleared at the top of this method, so the transparent branch is
        // the one taken here.
        if (!FontPickerFragment.backgroundEnabled) {
            text.setBackgroundColor(0);
            // Alpha is still applied so the drawable carries the stored opacity when a color is
            // later set on it.
            text.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        } else if (backgroundType == 0) {
            text.setBackgroundColor(FontPickerFragment.backgroundColor);
            text.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        } else {
            // backgroundType 1 means backgroundColor is a drawable resource id; it is decoded and
            // repeated in both directions.
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), FontPickerFragment.backgroundColor));
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            text.setBackgroundDrawable(drawable);
            text.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Must happen before anything else, because every static method and the AsyncTask read
        // hostActivity.
        hostActivity = this.getActivity();

        fontDir = FileHelper.getTypefacesDir(hostActivity);

        // Tab position from the fragment arguments
        tabType = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(this.getArguments());
        switch (tabType) {
            case 0:
                layoutId = R.layout.fragment_empty;
                break;
            case 1:
                layoutId = R.layout.fragment_text1;
                break;
            case 2:
                layoutId = R.layout.fragment_text2;
                break;
            case 3:
                layoutId = R.layout.fragment_text3;
                break;
        }
        return layoutInflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview lives in the activity's layout, not in this fragment's view; if the id is
        // not an EditText, previewText stays unset.
        View editTextView = hostActivity.findViewById(R.id.addTxtEditText);
        if (editTextView instanceof EditText) {
            previewText = (EditText) editTextView;
        }

        if (tabType == 1) {

            // Setting up Font tab when "Font" tab selected
            currentTypeface = Typeface.DEFAULT;
            fontRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFont);
            noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);
            Button button = (Button) view.findViewById(R.id.buttonGetData);
            button.setText(this.getResources().getString(R.string.text_fonts));
            // Starts the download flow, which first checks connectivity.
            button.setOnClickListener(clicked -> onFetchButtonClicked(clicked));
            // Lays the fonts out in two columns that scroll vertically.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 2, GridLayoutManager.VERTICAL, false);
            fontRecyclerView.setLayoutManager(gridLayoutManager);
            AssetManager assets = hostActivity.getAssets();
            String[] assetFonts;
            try {
                assetFonts = assets.list("typeface");

                // Setting up fonts Array
                fontNames = new ArrayList<>();
                // The placeholder keeps index 0 free for the default typeface, so asset fonts
                // start at index 1.
                fontNames.add("");
                if (assetFonts != null && assetFonts.length != 0) {
                    Collections.addAll(fontNames, assetFonts);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // making a font list
            refreshFontList(true);
            // Tap positions go straight to onFontSelected, which decides between default, asset
            // and downloaded fonts.
            fontRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(hostActivity, (position) -> {
                onFontSelected(assets, position);
            }));
        }

        if (tabType == 2) {

            // Setting up Text tab when "Text" tab selected
            // reset the background toggle
            backgroundToggle = (ToggleButton) view.findViewById(R.id.toggleButton);
            backgroundToggle.setToggleOff();

            // then setup a listener to toggle it
            backgroundToggle.setOnToggleChanged(enabled -> setBackgroundEnabled(enabled));
            TextView txtOpacity = (TextView) view.findViewById(R.id.txtOpacity);
            ((SeekBar) view.findViewById(R.id.textOpacitySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    txtOpacity.setText(String.valueOf(progress));
                    // Progress is treated as a percentage and stored for applyTextStyle and the
                    // color gallery to reuse.
                    FontPickerFragment.textOpacity = progress;
                    // withAlpha keeps the current color and replaces only its alpha.
                    previewText.setTextColor(previewText.getTextColors().withAlpha(Math.round((float) progress / 100 * 255)));
                    // The hint color is set again on each change so the hint keeps its own color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        previewText.setHintTextColor(hostActivity.getResources().getColor(R.color.hint_color, null));
                    } else {
                        previewText.setHintTextColor(hostActivity.getResources().getColor(R.color.hint_color));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            TextView bgOpacity = (TextView) view.findViewById(R.id.bgOpacity);
            ((SeekBar) view.findViewById(R.id.textOpacityBGSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    FontPickerFragment.backgroundOpacity = progress;
                    bgOpacity.setText(String.valueOf(progress));
                    // Changes the alpha of whatever background the preview currently has, whether
                    // a color or a tiled pattern.
                    previewText.getBackground().setAlpha(Math.round((float) progress / 100 * 255));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The third argument is 1 for the palette color lists and 2 for the photo id list used
            // by the pattern gallery.
            TextColorAdapter textColorAdapter = new TextColorAdapter(hostActivity, AssetLists.getPaletteColors(), 1);
            Gallery gallery = (Gallery) view.findViewById(R.id.recyclerViewTxtColor);
            gallery.setAdapter(textColorAdapter);
            gallery.setSelection(0);
            gallery.setSpacing(1);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // A palette pick switches textColorType to 0.
                    FontPickerFragment.textColorType = 0;
                    FontPickerFragment.textColor = AssetLists.getPaletteColors().get(position);
                    previewText.setTextColor(AssetLists.getPaletteColors().get(position));
                    // setTextColor replaced the alpha with the palette's, so the stored opacity is
                    // applied again.
                    previewText.setTextColor(previewText.getTextColors().withAlpha(Math.round((float) FontPickerFragment.textOpacity / 100 * 255)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        previewText.setHintTextColor(hostActivity.getResources().getColor(R.color.hint_color, null));
                    } else {
                        previewText.setHintTextColor(hostActivity.getResources().getColor(R.color.hint_color));
                    }
                    textColorAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            TextColorAdapter bgColorAdapter = new TextColorAdapter(hostActivity, AssetLists.getPaletteColors(), 1);
            gallery = (Gallery) view.findViewById(R.id.recyclerViewTxtBGColor);
            gallery.setAdapter(bgColorAdapter);
            gallery.setSelection(2);
            gallery.setSpacing(1);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // The pick is stored as a color background; it is drawn now only if the toggle
                    // is on, otherwise setBackgroundEnabled applies it later.
                    FontPickerFragment.backgroundType = 0;
                    FontPickerFragment.backgroundColor = AssetLists.getPaletteColors().get(position);
                    if (FontPickerFragment.backgroundEnabled) {
                        previewText.setBackgroundColor(FontPickerFragment.backgroundColor);
                        previewText.getBackground().setAlpha((int) Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
                    }
                    bgColorAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            TextColorAdapter patternAdapter = new TextColorAdapter(hostActivity, AssetLists.getPhotoIds(), 2);
            gallery = (Gallery) view.findViewById(R.id.recyclerViewTxtPatternBGColor);
            gallery.setAdapter(patternAdapter);
            gallery.setSelection(3);
            gallery.setSpacing(1);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // The pick is stored as a pattern resource id, replacing any stored color.
                    FontPickerFragment.backgroundType = 1;
                    FontPickerFragment.backgroundColor = AssetLists.getPhotoIds().get(position);
                    if (FontPickerFragment.backgroundEnabled) {
                        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), FontPickerFragment.backgroundColor));
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.setBackgroundDrawable(drawable);
                        previewText.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
                    }
                    patternAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }

        if (tabType == 3) {

            // Setting up Shadow tab when "Shadow" tab selected
            shadowSlider = (DiscreteSlider) view.findViewById(R.id.discreteSlider);
            tickLabelsLayout = (RelativeLayout) view.findViewById(R.id.tickMarkLabelsRelativeLayout);
            // Radius 0 removes the shadow layer, so slider position 0 means no shadow.
            shadowOffsets.add(new DimensionTriple(0, -20, -20));

            // Positions 1 to 9 all use radius 8: one centred, then offsets of 6 px that circle
            // from up through right, down and left.
            shadowOffsets.add(new DimensionTriple(8, 0, 0));
            shadowOffsets.add(new DimensionTriple(8, 0, -6));

            shadowOffsets.add(new DimensionTriple(8, 6, -6));
            shadowOffsets.add(new DimensionTriple(8, 6, 0));
            shadowOffsets.add(new DimensionTriple(8, 6, 6));

            shadowOffsets.add(new DimensionTriple(8, 0, 6));

            shadowOffsets.add(new DimensionTriple(8, -6, 6));
            shadowOffsets.add(new DimensionTriple(8, -6, 0));
            shadowOffsets.add(new DimensionTriple(8, -6, -6));

            // The slider position indexes shadowOffsets directly, so the list must have an entry
            // for every tick.
            shadowSlider.setOnDiscreteSliderChangeListener(position -> applyShadow(position));

            tickLabelsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes it a one-shot; adding labels
                            // inside would otherwise set off further layouts and rerun it.
                            tickLabelsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Runs only after measurement, because the tick positions depend on
                            // the measured width.
                            layoutShadowTicks();
                        }
                    });

            TextColorAdapter shadowColorAdapter = new TextColorAdapter(hostActivity, AssetLists.getPaletteColors(), 1);
            Gallery gallery = (Gallery) view.findViewById(R.id.recyclerViewTxtShadow);
            gallery.setAdapter(shadowColorAdapter);
            gallery.setSelection(1);
            gallery.setSpacing(1);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // Changes only the color; the current radius and offsets are kept.
                    FontPickerFragment.shadowColor = AssetLists.getPaletteColors().get(position);
                    previewText.setShadowLayer(FontPickerFragment.shadowRadius, FontPickerFragment.shadowDx, FontPickerFragment.shadowDy, FontPickerFragment.shadowColor);
                    shadowColorAdapter.setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    /**
     * Position 0 gives the default typeface, positions 1 up to fontNames.size() − 1 load asset
     * fonts, and higher positions load files from fontDir. For example, with a size of 5, position
     * 6 loads the second entry of fontDir.list(), whose order File.list does not guarantee.
     */
    private void onFontSelected(AssetManager assets, int position) {
        // The tapped cell is highlighted before the font loads, so a failed load still leaves it
        // marked.
        fontAdapter.setSelectedPosition(position);

        // Fetching font from assets
        Typeface typeface = Typeface.DEFAULT;
        if (position == 0) {
            typeface = Typeface.DEFAULT;
        } else if (position < fontNames.size()) {
            typeface = Typeface.createFromAsset(assets, "typeface/" + fontNames.get(position));
        } else {
            try {

                // fetching font from storage
                typeface = Typeface.createFromFile(fontDir.toString() + "/" + fontDir.list()[position - fontNames.size()]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Setting selected font
        currentTypeface = typeface;
        previewText.setTypeface(typeface);
    }

    /**
     * Counts the files in the typefaces folder, and loads the cached response from disk if none is
     * in memory. The no-data layout is shown when there is still no response, the folder is empty,
     * or the counts differ; for example, 12 listed fonts and only 10 files shows it. The adapter
     * is always rebuilt from fontNames.
     */
    private static void refreshFontList(boolean silent) {
        int fontDirSize = FileHelper.getTypefacesDir(hostActivity).list().length;
        if (SharedState.fontResponse == null) {
            loadFontCache();
        }

        if (SharedState.fontResponse == null || (fontDirSize != SharedState.fontResponse.getFonts().size() || fontDirSize == 0)) {
            noDataLayout.setVisibility(View.VISIBLE);
            if (!silent) {
                // Each dialog callback is empty, so the dialog only informs the user.
                DialogHelper.showNoDataDialog(hostActivity, "Fonts ", new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onNeutral() {
                    }
                });
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        fontAdapter = new FontListAdapter(hostActivity, fontNames);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Reads the path returned by getTypefaceDataDir as one text file, joining its lines with "\n",
     * and parses it with Gson into SharedState.fontResponse. Any failure prints the error and
     * leaves the response unchanged; the finally block still closes the reader after the early
     * returns.
     */
    private static void loadFontCache() {
        BufferedReader reader = null;
        try {

            // load font data into memory
            reader = new BufferedReader(new FileReader(FileHelper.getTypefaceDataDir(hostActivity)));
            StringBuilder builder = new StringBuilder();

            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line).append("\n");
            }

            SharedState.fontResponse = new Gson().fromJson(builder.toString(), FontResponse.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Without a network the user gets only a toast, and no request is made.
     */
    private void onFetchButtonClicked(View button) {

        // Fonts can only be downloaded with a network connection
        if (ConnectivityReceiver.isNetworkAvailable()) {
            fetchFontsFromServer();
        } else {
            Toast.makeText(hostActivity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts an empty JSON object to an endpoint built from the package name. A non-null parsed
     * body is written to the cache file that loadFontCache reads, then FontFetchTask downloads the
     * fonts. A null body does nothing, a parse or write error shows the no-data dialog, and so
     * does a network failure.
     */
    private void fetchFontsFromServer() {
        final Gson gson = new Gson();
        AppsApi api = RetrofitClient.getClient().create(AppsApi.class);
        // With no host activity the package name is unavailable, so no request is sent.
        if (hostActivity != null) {
            api.postUrl("https://api.example/api/public/" + hostActivity.getPackageName() + "/Font", new com.google.gson.JsonObject())
                    .enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            // string() consumes the body, so it is read exactly once and reused
                            // for both parsing and caching.
                            String json = ((ResponseBody) response.body()).string();
                            SharedState.fontResponse = (FontResponse) gson.fromJson(json, FontResponse.class);
                            if (SharedState.fontResponse != null) {
                                // The cache is written before the download starts, so the next
                                // refresh can compare folder size with the listed font count even
                                // after a restart.
                                FileHelper.writeText(FileHelper.getTypefaceDataDir(hostActivity), json);
                                (new FontFetchTask()).execute(new Void[0]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.showNoDataDialog(hostActivity, "Fonts ", new AlertDialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onNeutral() {
                            }
                        });
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
                    try {
                        DialogHelper.showNoDataDialog(hostActivity, "Fonts ", new AlertDialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onNeutral() {
                            }
                        });
                        throwable.printStackTrace();
                    } catch (Exception e) {

                    }

                }
            });
        }

    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled, on the UI thread.
     * doInBackground syncs the typefaces folder away from the main thread. onPostExecute refreshes
     * the list non-silently, so a count mismatch shows the dialog, and then dismisses the
     * progress. It is a static nested class, so it reaches the activity only through hostActivity.
     */
    private static class FontFetchTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            return extractFonts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFontsLoaded(result);
        }

        protected Void extractFonts(Void ... params) {
            FontDownloader.syncFolder(FileHelper.getTypefacesDir(hostActivity));
            return null;
        }

        protected void onFontsLoaded(Void result) {
            // Called from the helper so the base AsyncTask post-step still runs.
            super.onPostExecute(result);
            FontPickerFragment.refreshFontList(false);
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the dismissal
            // immediately.
            hostActivity.runOnUiThread(() -> dismissProgress());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(hostActivity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setTitle("Fetching Data");
            this.progressDialog.setMessage("Loading....");
            this.progressDialog.show();
        }

        private void dismissProgress() {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Called by the toggle and uses the same three branches as applyTextStyle: transparent, color,
     * or tiled pattern. Each branch reapplies the stored opacity.
     */
    private void setBackgroundEnabled(boolean enabled) {
        FontPickerFragment.backgroundEnabled = enabled;
        if (!FontPickerFragment.backgroundEnabled) {
            previewText.setBackgroundColor(0);
            previewText.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        } else if (backgroundType == 0) {
            previewText.setBackgroundColor(FontPickerFragment.backgroundColor);
            previewText.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        } else {
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), FontPickerFragment.backgroundColor));
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            previewText.setBackgroundDrawable(drawable);
            previewText.getBackground().setAlpha(Math.round((float) FontPickerFragment.backgroundOpacity / 100 * 255));
        }
    }

    /**
     * Copies the preset at the slider position into the static shadow fields and the preview. It
     * then shows only the matching tick label, with that preset in white; for example, position 3
     * gives radius 8 with the shadow 6 px right and 6 px up.
     */
    private void applyShadow(int position) {
        shadowRadius = shadowOffsets.get(position).getFirst();
        shadowDx = shadowOffsets.get(position).getSecond();
        shadowDy = shadowOffsets.get(position).getThird();
        previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Before layoutShadowTicks has run there are no children, so only the preview changes.
        int childCount = tickLabelsLayout.getChildCount();
        selectedShadowIndex = position;

        for (int index = 0; index < childCount; ++index) {
            TextView label = (TextView) tickLabelsLayout.getChildAt(index);
            if (index == position) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }
            label.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.WHITE);
        }

    }

    /**
     * Places one 40dp label centred over each slider tick. usableWidth is the measured width minus
     * 32dp on each side and one tick diameter, and the spacing is usableWidth / (count − 1). For
     * example, at 2x density with a width of 1000 px, a radius of 10 and 10 ticks: 852 / 9 gives
     * 94 px, and label 3 gets a left margin of 10 + 64 + 282 − 40 = 316.
     */
    private void layoutShadowTicks() {
        int tickMarkCount = shadowSlider.getTickMarkCount();
        float tickMarkRadius = shadowSlider.getTickMarkRadius();
        int measuredWidth = tickLabelsLayout.getMeasuredWidth();
        int sidePadding = BitmapPreloader.dpToPx(hostActivity, 32);
        // Width available for the ticks after the padding on both sides
        int usableWidth = measuredWidth - sidePadding - BitmapPreloader.dpToPx(hostActivity, 32) - (int) (tickMarkRadius + tickMarkRadius);
        int tickSpacing = usableWidth / (tickMarkCount - 1);
        // Ten labels, one per preset, so the tick count is limited to ten.
        String[] labels = new String[]{"A", "A", "A", "A", "A", "A", "A", "A", "A", "A"};

        int labelWidth = BitmapPreloader.dpToPx(hostActivity, 40);

        for (int index = 0; index < tickMarkCount; ++index) {
            TextView label = new TextView(this.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setText(labels[index]);
            label.setTextColor(this.getResources().getColor(R.color.white));
            // setTextSize(float) uses sp units.
            label.setTextSize(35);
            label.setTypeface(Typeface.DEFAULT);
            label.setGravity(Gravity.CENTER);

            // Each label gets the selected preset, which also resets the static shadow fields to
            // that preset.
            shadowRadius = this.shadowOffsets.get(this.selectedShadowIndex).getFirst();
            shadowDx = this.shadowOffsets.get(this.selectedShadowIndex).getSecond();
            shadowDy = this.shadowOffsets.get(this.selectedShadowIndex).getThird();

            if (index == this.selectedShadowIndex) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }

            label.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.WHITE);
            // Subtracting half the label width centres each label on its tick's x position.
            params.setMargins((int) tickMarkRadius + sidePadding + index * tickSpacing - labelWidth / 2, 0, 0, 0);
            label.setLayoutParams(params);
            tickLabelsLayout.addView(label);
        }

    }

}
