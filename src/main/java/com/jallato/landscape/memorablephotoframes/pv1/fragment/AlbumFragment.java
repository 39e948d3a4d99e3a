/*
 * Lists the saved images for one editing effect as a two-column grid, and lets the user view,
 * delete, share or set any of them as wallpaper. onStart takes the host activity from
 * ViewAlbumActivity.instance and runs LoadAlbumTask. That task's onPreExecute maps effectName to a
 * storage folder, its doInBackground fills items through loadImages, and its onPostExecute either
 * attaches a new AlbumAdapter or shows the empty layout. The adapter, its menu listener and
 * DeleteFileTask all read and change the same items list, and opening the viewer hands that list
 * on through the static sharedItems. Tapping the empty layout goes through the storage permission
 * helper to openEditor, which sets FirstActivity.launchMode from effectName and starts picture
 * selection.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.FirstActivity;
import com.jallato.landscape.memorablephotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.memorablephotoframes.pv1.activity.ImageViewActivity;
import com.jallato.landscape.memorablephotoframes.pv1.activity.PicsSelectActivity;
import com.jallato.landscape.memorablephotoframes.pv1.activity.ViewAlbumActivity;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageInfo;
import com.jallato.landscape.memorablephotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    /**
     * Set to the current items list just before the viewer starts, so ImageViewActivity can read
     * it; this is the same list object, not a copy.
     */
    public static ArrayList<ImageInfo> sharedItems;
    /**
     * Sent with startActivityForResult when the viewer opens; onActivityResult compares the result
     * code, not the request code, with 103.
     */
    private final int requestCode = 103;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private RelativeLayout noImageLayout;
    private RelativeLayout snackBarLayout;
    /**
     * Replaced by loadImages on every onStart. It holds only rows whose file still exists, newest
     * taken date first, and every adapter position is an index into it.
     */
    private ArrayList<ImageInfo> items;
    /**
     * Set only by the two-argument constructor. It is compared with string resources through
     * String.matches, so each resource text is read as a regular expression. It chooses both the
     * album folder and the editor mode.
     */
    private String effectName;
    /**
     * When true, openEditor finishes the running ImageEditingActivity before it starts picture
     * selection.
     */
    private boolean fromEditor;

    private ViewAlbumActivity activity;

    public AlbumFragment() {
    }

    /**
     * The arguments are kept only in fields, so a fragment built with the empty constructor has
     * neither of them set.
     */
    @SuppressLint("ValidFragment")
    public AlbumFragment(String effectName, boolean fromEditor) {
        this.effectName = effectName;
        this.fromEditor = fromEditor;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on each start so the tasks and the adapter use the current ViewAlbumActivity.
        // The album reloads on every start, for example after returning from the viewer.
        this.activity = ViewAlbumActivity.instance;
        new LoadAlbumTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_view_album, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = view.findViewById(R.id.image_recyclerview);
        this.snackBarLayout = view.findViewById(R.id.relSnackBar);
        this.noImageLayout = view.findViewById(R.id.relNoImage);
        this.noImageLayout.setOnClickListener(v -> onNoImageClicked(v));
        this.noImageLayout.setVisibility(View.GONE);
        // Two columns; 1 is RecyclerView's vertical orientation constant, and false keeps the
        // normal, non-reversed order.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2, 1, false));
    }

    private void onNoImageClicked(View view) {
        showPermissionSnackbar();
    }

    /**
     * adapter exists only after LoadAlbumTask found at least one item; this redraws every row from
     * items.
     */
    private void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 103 from any started activity switches to the empty layout; any other
        // result leaves the grid as it is.
        if (resultCode == 103) {
            this.noImageLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
    }

    private void showPermissionSnackbar() {
        // openEditor is handed to PermissionHelper as its callback, and the rationale text is
        // shown inside snackBarLayout.
        PermissionHelper.requestStoragePermission(this.activity, this.snackBarLayout, getString(R.string.permission_read_external_storage_rationale), () -> openEditor());
    }

    /**
     * Chooses the FirstActivity mode from effectName with the same chain of checks LoadAlbumTask
     * uses for the folder; if no name matches, launchMode keeps its earlier value. It then closes
     * the editor when fromEditor is set, asks AppController to load photos, starts
     * PicsSelectActivity and finishes the album activity. Any exception silently skips the steps
     * after it.
     */
    private void openEditor() {
        try {
            if (this.effectName.matches(this.activity.getString(R.string.photo_editor))) {
                FirstActivity.launchMode = FirstActivity.EditMode.PHOTO_EDIT;
            } else if (this.effectName.matches(this.activity.getString(R.string.blur_3d))) {
                FirstActivity.launchMode = FirstActivity.EditMode.BLUR_3D;
            } else if (this.effectName.matches(this.activity.getString(R.string.txt_shape))) {
                FirstActivity.launchMode = FirstActivity.EditMode.BLUR_SHAPE;
            } else if (this.effectName.matches(this.activity.getString(R.string.pencil_sketch))) {
                FirstActivity.launchMode = FirstActivity.EditMode.PENCIL_SKETCH;
            } else if (this.effectName.matches(this.activity.getString(R.string.txt_mirror))) {
                FirstActivity.launchMode = FirstActivity.EditMode.MIRROR_EFFECTS;
            } else if (this.effectName.matches(this.activity.getString(R.string.txt_motion))) {
                FirstActivity.launchMode = FirstActivity.EditMode.MOTION_EFFECTS;
            }
            if (this.fromEditor && ImageEditingActivity.instance != null) {
                ImageEditingActivity.instance.finish();
            }
            AppController.getInstance().loadPhotos();

            this.startActivity(new Intent(this.activity, PicsSelectActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            this.activity.finish();
        } catch (Exception unused) {
        }
    }

    /**
     * Runs on the AsyncTask background thread. It selects every external image whose _data path
     * contains the folder path anywhere, so a folder "/x/Blur" becomes the pattern "%/x/Blur%" and
     * also matches paths such as "/x/Blur2/a.jpg". Rows come back sorted by datetaken, newest
     * first.
     */
    private void loadImages(File file) {
        Cursor query = null;
        try {
            // A new list is assigned before the query, so after this method items is never null; a
            // failed query leaves it empty or partly filled.
            this.items = new ArrayList<ImageInfo>();
            String[] projection = {"_data", "_size", "title", "datetaken"};
            String selection = "_data like ?";
            String[] selectionArgs = {"%" + file + "%"};

            query = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken" + " DESC");
            if (query != null && query.moveToFirst()) {
                int columnIndex = query.getColumnIndex("_size");
                int columnIndex2 = query.getColumnIndex("_data");
                int columnIndex3 = query.getColumnIndex("title");
                int columnIndex4 = query.getColumnIndex("datetaken");
                do {
                    ImageInfo imageInfo = new ImageInfo();
                    // The model's fields carry other data here: the image count holds the byte
                    // size, the folder name holds the title, and the id holds the taken time in
                    // milliseconds. The adapter shows these as size, title and date.
                    imageInfo.setImageCount(Integer.valueOf(query.getInt(columnIndex)));
                    imageInfo.setPath(query.getString(columnIndex2));
                    imageInfo.setFolderName(query.getString(columnIndex3));
                    imageInfo.setId(Long.valueOf(query.getLong(columnIndex4)));
                    // Rows whose file no longer exists on disk are skipped.
                    if (new File(imageInfo.getPath()).exists()) {
                        this.items.add(imageInfo);
                    }
                } while (query.moveToNext());
            }
        } catch (Exception unused) {

        } finally {
            // Closes the cursor after both success and failure.
            if (query != null) query.close();
        }
    }

    /** Asks, then sets the picture as the wallpaper; the album's item menu and the viewer's menu. */
    public static void askSetAsWallpaper(Activity activity, ImageInfo imageInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Do You Want to Set Image As Wallpaper?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> setAsWallpaper(activity, imageInfo));
        builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Decodes the whole file into one full-size bitmap, hands it to WallpaperManager, then
     * suggests the screen size as the wallpaper dimensions. Only an IOException is caught and
     * turned into the error toast.
     */
    private static void setAsWallpaper(Activity activity, ImageInfo imageInfo) {
        try {
            WallpaperManager instance = WallpaperManager.getInstance(activity);
            instance.setBitmap(BitmapFactory.decodeFile(imageInfo.getPath()));
            instance.suggestDesiredDimensions(DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity));
            Toast.makeText(activity, activity.getResources().getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show();
        } catch (IOException unused) {
            Toast.makeText(activity, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one image: first its media store row matched by absolute path, then the file itself,
     * with a progress dialog shown meanwhile. On the main thread afterwards it drops the item from
     * items, clears ViewAlbumActivity.backBlocked and shows the empty layout once no items remain.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteFileTask extends AsyncTask<Void, Void, Void> {
        private final ImageInfo item;
        private ProgressDialog progressDialog;

        DeleteFileTask(ImageInfo imageInfo) {
            this.item = imageInfo;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            File file = new File(this.item.getPath());
            this.progressDialog.dismiss();
            // The index row goes first so the media store stops listing the path, then the file is
            // removed; neither call's result is checked.
            AppController.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
            file.delete();

            return null;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(AlbumFragment.this.activity);
            this.progressDialog.isIndeterminate();
            this.progressDialog.setMessage("Pl's Wait");
            this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            this.progressDialog.dismiss();
            AlbumFragment albumFragment = AlbumFragment.this;
            albumFragment.refreshAdapter();
            // ArrayList.remove(Object) matches with equals; the item is the same object the menu
            // listener took from items.
            albumFragment.items.remove(this.item);
            // This class only ever clears this flag.
            ViewAlbumActivity.backBlocked = false;
            // With zero items left, the grid hides and the empty layout shows, the same state
            // LoadAlbumTask sets up for an empty album.
            if (albumFragment.items.size() == 0) {
                albumFragment.noImageLayout.setVisibility(View.VISIBLE);
                albumFragment.recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Has no list of its own: it reads AlbumFragment.items on every call, so any change to that
     * list has to be followed by a notify call.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        AlbumAdapter() {
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumViewHolder(LayoutInflater.from(AlbumFragment.this.activity).inflate(R.layout.fragment_item_album, viewGroup, false));
        }

        /**
         * The path and texts are read at getAdapterPosition, while the click and the menu use the
         * bound index i. If the lookup fails, an empty path still reaches Glide.
         */
        @Override
        public void onBindViewHolder(final AlbumViewHolder albumViewHolder, final int i) {
            String path = "";
            try {
                path = AlbumFragment.this.items.get(albumViewHolder.getAdapterPosition()).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            albumViewHolder.frame.setBackgroundColor(ContextCompat.getColor(AlbumFragment.this.activity, android.R.color.transparent));
            // Glide loads the file path as a bitmap and crops it to fill the thumbnail.
            com.bumptech.glide.Glide.with(AlbumFragment.this.activity).asBitmap().load(path).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()).into(albumViewHolder.thumbnail);
            albumViewHolder.clickArea.setOnClickListener(view -> openImageViewer(i, view));
            // Any failure here leaves the texts a recycled holder showed before; DateFormat.format
            // accepts the Long id as milliseconds since the epoch and prints a localized date.
            try {
                albumViewHolder.titleView.setText(((ImageInfo) AlbumFragment.this.items.get(albumViewHolder.getAdapterPosition())).getFolderName());
                albumViewHolder.dateView.setText(DateFormat.getDateInstance().format(((ImageInfo) AlbumFragment.this.items.get(albumViewHolder.getAdapterPosition())).getId()));
                albumViewHolder.sizeView.setText(FileHelper.formatSize(((ImageInfo) AlbumFragment.this.items.get(albumViewHolder.getAdapterPosition())).getImageCount().intValue()));
            } catch (Exception unused) {
            }

            // Each bind creates a new listener that holds this row's ImageInfo.
            setupMenu(albumViewHolder.toolbar, new MenuClickListener((ImageInfo) AlbumFragment.this.items.get(i)));
        }

        /**
         * Opens the viewer at position i with orientation 1; its result returns to this fragment's
         * onActivityResult.
         */
        private void openImageViewer(int i, View view) {
            AlbumFragment.sharedItems = AlbumFragment.this.items;
            AlbumFragment.this.startActivityForResult(new Intent(AlbumFragment.this.activity, ImageViewActivity.class).putExtra("orientation", 1).putExtra("mPosition", i), AlbumFragment.this.requestCode);
        }

        private void setupMenu(Toolbar toolbar, MenuClickListener menuClickListener) {
            // Clearing first keeps a recycled holder's toolbar from holding the menu items twice.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.view_album);
            toolbar.setOnMenuItemClickListener(menuClickListener);
        }

        @Override
        public int getItemCount() {
            return AlbumFragment.this.items.size();
        }

        /**
         * Looks up the card's views once per created holder, so each bind reuses them.
         */
        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            private final FrameLayout frame;
            private final ImageView thumbnail;
            private final TextView titleView;
            private final TextView sizeView;
            private final TextView dateView;
            private final Toolbar toolbar;
            private final View clickArea;

            AlbumViewHolder(View view) {
                super(view);

                this.thumbnail = view.findViewById(R.id.squareImageView);
                this.frame = view.findViewById(R.id.frameLayout);
                this.clickArea = view.findViewById(R.id.viewClick);
                this.titleView = view.findViewById(R.id.list_item_image_title);
                this.sizeView = view.findViewById(R.id.list_item_image_size);
                this.dateView = view.findViewById(R.id.list_item_image_date);
                this.toolbar = view.findViewById(R.id.list_item_video_toolbar);
            }
        }

        private class MenuClickListener implements Toolbar.OnMenuItemClickListener {
            private final ImageInfo item;

            MenuClickListener(ImageInfo imageInfo) {
                this.item = imageInfo;
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Delete asks for confirmation first and runs DeleteFileTask only on the positive
                // button; wallpaper and share act at once. Every branch returns false.
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        DialogHelper.showConfirmDialog(AlbumFragment.this.activity, AlbumFragment.this.activity.getString(R.string.delete_file), new AlertDialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                new DeleteFileTask(MenuClickListener.this.item).execute(new Void[0]);
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onNeutral() {
                            }
                        });
                        return false;
                    case R.id.action_set_wallpaper:
                        AlbumFragment.askSetAsWallpaper(AlbumFragment.this.activity, this.item);
                        break;
                    case R.id.action_share:
                        // Shares the file as a file Uri stream, with the app name as the subject
                        // and a message that names the app and its store page built from the
                        // package name.
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/*");
                        String string = AlbumFragment.this.activity.getString(R.string.app_name);
                        intent.putExtra("android.intent.extra.SUBJECT", string);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '");
                        stringBuilder.append(string);
                        stringBuilder.append("' at\nhttps://play.google.com/store/apps/details?id=");
                        stringBuilder.append(AlbumFragment.this.activity.getPackageName());
                        stringBuilder.append("\nThis photo has been shared with you...\n");
                        intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.item.getPath())));
                        AlbumFragment.this.activity.startActivity(Intent.createChooser(intent, "Share Via"));
                        break;
                }
                return false;
            }
        }
    }

    /**
     * Fills items off the main thread behind a progress dialog that cannot be cancelled.
     * onPreExecute runs first on the main thread and sets albumFile, doInBackground passes it to
     * loadImages, and onPostExecute builds a new AlbumAdapter on every run.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private File albumFile;

        LoadAlbumTask() {
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            AlbumFragment.this.loadImages(this.albumFile);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(AlbumFragment.this.activity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading Pl's Wait ...");

            this.progressDialog.show();
            // Each effect name maps to the storage folder named by FileHelper from the app name
            // and that effect's string; if no name matches, albumFile stays null.
            if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.photo_editor))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.photo_editor)));
            } else if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.blur_3d))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.blur_3d)));
            } else if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.txt_shape))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.txt_shape)));
            } else if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.pencil_sketch))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.pencil_sketch)));
            } else if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.txt_mirror))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.txt_mirror)));
            } else if (AlbumFragment.this.effectName.matches(AlbumFragment.this.activity.getString(R.string.txt_motion))) {
                this.albumFile = FileHelper.getStorageFile(AlbumFragment.this.activity, FileHelper.prefixWithAppName(AlbumFragment.this.activity.getString(R.string.txt_motion)));
            }
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            try {
                // items is never null here, because loadImages assigns it before anything else; an
                // empty list shows the empty layout instead of an adapter.
                if (AlbumFragment.this.items.size() != 0) {
                    AlbumFragment.this.noImageLayout.setVisibility(View.GONE);
                    AlbumFragment.this.recyclerView.setVisibility(View.VISIBLE);

                    AlbumFragment.this.adapter = new AlbumAdapter();
                    AlbumFragment.this.recyclerView.setAdapter(AlbumFragment.this.adapter);
                } else {
                    AlbumFragment.this.noImageLayout.setVisibility(View.VISIBLE);
                    AlbumFragment.this.recyclerView.setVisibility(View.GONE);
                }
                this.progressDialog.dismiss();
            } catch (Exception unused) {
            }
        }
    }
}
