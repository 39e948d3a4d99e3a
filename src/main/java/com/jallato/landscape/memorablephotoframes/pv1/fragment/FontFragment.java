/*
 * Lists typefaces for the text sticker in a two-column grid and applies the tapped one to the
 * shared text field of TextStickerFragment. Bundled fonts come from the assets folder "typeface".
 * More fonts are fetched on demand: a network call returns a JSON list, which is stored in
 * SharedState and written to a data file. FontFetchTask then syncs the typeface folder in the
 * background, and updateList rebuilds the grid. The activity, views and name list are static so
 * that updateList and the static task can reach them, so onCreateView must have run before either
 * is used.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.AssetFontAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FontResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.FontDownloader;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("StaticFieldLeak")
public class FontFragment extends Fragment {

  /**
   * Set in onCreateView and read by the static updateList, loadFontsFromFile and FontFetchTask,
   * which have no instance to go through.
   */
  private static Activity activity;
  private static RecyclerView fontRecycler;
  private static AssetFontAdapter fontAdapter;
  /**
   * Grid names in order: index 0 is an empty placeholder for the default typeface, followed by the
   * asset file names.
   */
  private static ArrayList<String> fontNames;
  private static RelativeLayout noDataLayout;
  private AssetManager assets;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_text_font, container, false);
    activity = getActivity();

    fontRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewFont);
    noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);
    ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.GONE);
    Button btnGetData = (Button) view.findViewById(R.id.buttonGetData);
    btnGetData.setText(getResources().getString(R.string.text_fonts));
    btnGetData.setOnClickListener(v -> onGetDataClick(v));
    GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
    fontRecycler.setLayoutManager(layoutManager);
    assets = activity.getAssets();
    try {
      String[] names = assets.list("typeface");
      fontNames = new ArrayList<>();
      // Added before the asset names so that position 0 in applyFont selects Typeface.DEFAULT and
      // bundled fonts start at position 1.
      fontNames.add("");
      if (!(names == null || names.length == 0)) {
        Collections.addAll(fontNames, names);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // With startInit true, a missing or incomplete download only shows the no-data layout, without
    // the dialog.
    updateList(true);
    fontRecycler.addOnItemTouchListener(
        new RecyclerItemClickListener(
            activity,
            position -> applyFont(position)));
    return view;
  }

  private void onGetDataClick(View view) {
    if (ConnectivityReceiver.isNetworkAvailable())
      fetchFonts();
    else
      Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG)
          .show();
  }

  /**
   * Maps a grid position to a typeface. Position 0 gives the default, 1 to fontNames.size()-1 load
   * the bundled asset, and larger positions index the downloaded list after subtracting
   * fontNames.size(). Example: with assets a.ttf and b.ttf the list is ["", a.ttf, b.ttf] of size
   * 3, so position 2 loads typeface/b.ttf and position 4 loads downloaded entry 1.
   */
  private void applyFont(int position) {
    fontAdapter.refresh();

    if (position != 0) {
      if (position < fontNames.size()) {
        TextStickerFragment.editText.setTypeface(Typeface.createFromAsset(assets,
            "typeface/" + fontNames.get(position)));
      } else {
        try {
          File fontDir = FileHelper.getTypefacesDir(activity);
          File fontFile = new File(fontDir,
              SharedState.fontResponse.getFonts().get(position - fontNames.size()));
          // The canonical path resolves any .. segments in the name taken from the JSON. Requiring
          // the folder path plus a separator as prefix rejects files outside the folder, and also
          // sibling folders whose names merely start with the same text.
          if (!fontFile.getCanonicalPath()
              .startsWith(fontDir.getCanonicalPath() + File.separator)) {
            throw new IOException("Font file is outside the font directory");
          }
          Typeface typeface = Typeface.createFromFile(fontFile);
          TextStickerFragment.editText.setTypeface(typeface);
        } catch (Exception e) {
          TextStickerFragment.editText.setTypeface(Typeface.DEFAULT);
          e.printStackTrace();
        }
      }
    } else {
      TextStickerFragment.editText.setTypeface(Typeface.DEFAULT);
    }
  }

  /**
   * Posts an empty JSON object to an endpoint built from the package name and handles the reply
   * asynchronously; nothing is sent if the fragment has no activity.
   */
  private void fetchFonts() {
    final Gson gson = new Gson();
    AppsApi service = RetrofitClient.getClient().create(AppsApi.class);
    if (activity != null) {
      Call<ResponseBody> call =
          service.postUrl(
              "http://fonts.example/api/public/" + activity.getPackageName() + "/Font",
              new JsonObject());
      call.enqueue(
          new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              try {
                if (response.body() != null) {
                  // The body can be read only once, so the same string is both parsed and saved.
                  String jsonBody = response.body().string();
                  SharedState.fontResponse = gson.fromJson(jsonBody, FontResponse.class);
                  if (SharedState.fontResponse != null) {
                    // Saving the raw JSON lets loadFontsFromFile restore the list later without a
                    // network call; the download task starts only after a non-null parse.
                    FileHelper.writeText(FileHelper.getTypefaceDataDir(activity), jsonBody);
                    new FontFetchTask().execute();
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
                DialogHelper.showNoDataDialog(activity, "Fonts ",
                        new AlertDialogHelper.DialogListener() {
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
            public void onFailure(Call<ResponseBody> call, Throwable t) {
              // Failure also shows the no-data dialog; any error from showing it is swallowed.
              try {
                DialogHelper.showNoDataDialog(activity, "Fonts ",
                        new AlertDialogHelper.DialogListener() {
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
                t.printStackTrace();
              } catch (Exception ignored) {
              }
            }
          });
    }
  }

  /**
   * Decides whether the downloaded set is complete and then rebuilds the adapter. The set counts
   * as complete only if three things hold: a font list is known, from memory or the saved file;
   * the typeface folder holds exactly as many files as the list names; and that count is above
   * zero. Otherwise the no-data layout shows. Example: a list of 5 names with 3 files on disk
   * shows the no-data layout.
   */
  private static void updateList(boolean startInit) {
    int fetchedFonts = FileHelper.getTypefacesDir(activity).list().length;
    if (SharedState.fontResponse == null) loadFontsFromFile();

    if (SharedState.fontResponse == null
        || fetchedFonts != SharedState.fontResponse.getFonts().size()
        || fetchedFonts == 0) {
      noDataLayout.setVisibility(View.VISIBLE);
      // After a fetch (startInit false), the dialog also appears when the set is still incomplete.
      if (!startInit) {
          DialogHelper.showNoDataDialog(activity, "Fonts ",
                  new AlertDialogHelper.DialogListener() {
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
    } else noDataLayout.setVisibility(View.GONE);
    fontAdapter = new AssetFontAdapter(activity, fontNames);
    fontRecycler.setAdapter(fontAdapter);
  }

  // Reads the font list JSON saved by the last successful fetch.
  private static void loadFontsFromFile() {
    // Called from updateList only while SharedState.fontResponse is null; if the file is missing
    // or unreadable it stays null, and the no-data layout follows.
    BufferedReader br = null;
    try {
      String sCurrentLine;
      br = new BufferedReader(new FileReader(FileHelper.getTypefaceDataDir(activity)));
      StringBuilder stringBuilder = new StringBuilder();
      while ((sCurrentLine = br.readLine()) != null) {
        stringBuilder.append(sCurrentLine).append("\n");
      }
      SharedState.fontResponse =
          new Gson().fromJson(stringBuilder.toString(), FontResponse.class);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (br != null) br.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Syncs the typeface folder while a non-cancelable progress dialog blocks the screen, then
   * refreshes the grid.
   */
  private static class FontFetchTask
      extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(activity);
      progressDialog.setCancelable(false);
      progressDialog.setTitle("Fetching Data");
      progressDialog.setMessage("Loading....");
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Runs on a background thread, so the folder sync does not block the UI.
      FontDownloader.syncFolder(FileHelper.getTypefacesDir(activity));
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Runs on the main thread after the sync; passing false makes updateList show the no-data
      // dialog if the file count still does not match the list.
      updateList(false);
      activity.runOnUiThread(this::dismissDialog);
    }

    private void dismissDialog() {
      progressDialog.dismiss();
    }
  }
}
