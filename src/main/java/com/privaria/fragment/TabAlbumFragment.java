/*
 * Shows the photos and videos found under the camera directory as a grid with photo and video
 * tabs, and lets the user open, select, save or delete them. A FileScanner scans a path, and its
 * ready callback posts the result to uiHandler. The handler splits the result by file type into
 * the photo and video lists and copies one of them into displayedItems, the list the grid adapter
 * was built with. Selection mode is shared state that the select button, the options menu, long
 * presses, back presses and the select bar all keep in step. Deletion runs on a DeleteTask thread
 * that reports back through uiHandler messages and a posted runnable, which rescans the current
 * path on success.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.gallery.FileGridAdapter;
import com.privaria.gallery.FileInfo;
import com.privaria.gallery.FileScanner;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.media.LogInitializer;
import com.privaria.utils.FileOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host context is cast to MainActivity and to Activity in several handlers, so this fragment
 * has to be hosted by MainActivity.
 */
public class TabAlbumFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final static String TAG = TabAlbumFragment.class.getSimpleName();

    private final static String DEFAULT_PATH = AppSettings.cameraDir;

    private FileGridAdapter adapter;

    private Context hostContext;

    /**
     * Starts at the camera directory and is overwritten with each path the scanner reports, so
     * ".." navigation and refresh work from the last scanned folder rather than the last requested
     * one.
     */
    private String currentPath = DEFAULT_PATH;

    /**
     * Items currently shown; the adapter is constructed over this list, and every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<FileInfo> displayedItems = new ArrayList<FileInfo>();
    /**
     * Filled from each scan result: type 1 goes to photoItems, every other type to videoItems.
     */
    private List<FileInfo> photoItems = new ArrayList<FileInfo>();
    private List<FileInfo> videoItems = new ArrayList<FileInfo>();
    
    /**
     * Items the user has marked; each one also has its selected flag set, and the handlers clear
     * the list and the flags together.
     */
    private List<FileInfo> selectedItems = new ArrayList<FileInfo>();

    private boolean selectionMode = false;

    private boolean busy = false;

    private StickyGridHeadersGridView gridView;

    /**
     * Decides which of the two lists a new scan result copies into displayedItems, and which empty
     * message is shown.
     */
    private boolean showingPhotos = true;

    private View selectBar;

    private DeleteTask deleteTask;

    private ImageView selectAllIcon;

    /**
     * Provided from outside through setContentView and swapped with selectBar; it must be set
     * before the select bar is shown.
     */
    private View contentView;
    private Button photoTabButton;
    private Button videoTabButton;

    private AlertDialog confirmDialog;

    private Button selectModeButton;

    private TextView emptyText;

    /**
     * Created on the first load and reused for every later scan.
     */
    private FileScanner fileListListener;

    private ProgressDialog progressDialog;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_tab_photo:
            showPhotos();
            break;
        case R.id.btn_tab_video:
            showVideos();
            break;
        case R.id.btn_select_mode:
            toggleSelectionMode();
            break;

        // Deletion only asks for confirmation here; the positive button of confirmDialog is what
        // starts the DeleteTask.
        case R.id.btn_delete://delete selected items
            if (busy) {
                return;
            }

            if (selectedItems.size() == 0) {
                VLockApplication.showToast(R.string.no_items_selected);
                return;
            }
            // The check keeps repeated taps from showing the dialog again while it is already
            // open.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
            break;
        // Toggles between all and none of the displayed items: if even one is unselected, the list
        // is rebuilt to hold every displayed item, otherwise every flag is cleared.
        case R.id.iv_select_all:
            if (!isAllSelected()) {
                selectedItems.clear();
                for (FileInfo item : displayedItems) {
                    item.selected = true;
                    selectedItems.add(item);
                }
                selectAllIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_select_suc));
            } else {
                selectedItems.clear();
                for (FileInfo item : displayedItems) {
                    item.selected = false;
                }
                selectAllIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_select));
            }
            adapter.notifyDataSetChanged();
            break;
        // Save accepts either exactly one video or one to six photos. For example 7 photos give
        // the max-photos toast, 2 photos plus 1 video or 2 videos give the only-one toast, and 3
        // photos go through. Items of any other type are not counted, so a selection holding only
        // such items counts as empty, but they are still passed on with the rest.
        case R.id.btn_save:
            int selectedPhotos = 0;
            int selectedVideos = 0;
            for (FileInfo item : selectedItems) {
                // file type 1 is a picture, 2 a movie
                if (item.fileType == 1) {
                    selectedPhotos++;
                } else if (item.fileType == 2) {
                    selectedVideos++;
                }
            }
            if (selectedPhotos == 0 && selectedVideos == 0) {
                VLockApplication.showToast(R.string.no_items_selected);
                return;
            } else if (selectedPhotos == 0) {
                if (selectedVideos > 1) {
                    VLockApplication.showToast(R.string.only_one);
                    return;
                }
            } else if (selectedVideos != 0) {
                VLockApplication.showToast(R.string.only_one);
                    return;
            } else if (selectedPhotos > 6) {
                VLockApplication.showToast(R.string.gallery_photos_max);
                return;
            }
            processSelected(selectedItems);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Copies the inherited context field, which views, dialogs and intents are later built
        // from; it has to be set here, before onCreateView runs initViews.
        hostContext = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filemanager, menu);
        MenuItem item = menu.findItem(R.id.menu_toggle_select_mode);
        // The title mirrors selectionMode; the handlers call invalidateOptionsMenu on API 14 and
        // above so this runs again after the mode changes.
        item.setTitle(selectionMode ? R.string.menu_fman_select_done
                : R.string.menu_fman_select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_os_album, null);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        FileInfo item = (FileInfo) adapter.getItem(position);

        if (!selectionMode) {
            // The parent entry moves up from currentPath; at the root getParent returns null,
            // which loadFileList rejects as empty, so nothing happens.
            if (item.name.equals("..")) {
                String leaf = new File(currentPath).getParent();
                loadPath(leaf);
                return;
            }

            String path = item.getFullPath();

            // Folders are scanned in place; anything else is opened in the matching viewer and
            // marked as the adapter's selected position.
            if ((new File(path)).isDirectory()) {

                loadPath(path);
            } else {
                openMedia(item);
                adapter.setSelectedPosition(position);
            }
        } else {
            // Taken before the change so the menu is rebuilt only when the all-selected state
            // flips, e.g. selecting the last of 5 items moves from 4 of 5 to 5 of 5.
            boolean selectedAll = isAllSelected();
            if (selectedItems.contains(item)) {
                // Clear selection state
                item.selected = false;
                selectedItems.remove(item);
                adapter.setSelectedPosition(position);
            } else {
                // Set selection state.
                item.selected = true;
                selectedItems.add(item);
                adapter.setSelectedPosition(position);
            }
            if (selectedAll != isAllSelected() && Build.VERSION.SDK_INT >= 14) {
                Activity activity = getActivity();
                MainActivity mActivity = ((MainActivity) activity);
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A long press flips selection mode; entering it starts a fresh selection holding only the
        // pressed item. Every path returns true, so the press is consumed.
        if (adapter.getItem(position) != null) {
            FileInfo item = (FileInfo) adapter.getItem(position);
            if (selectionMode) {
                selectionMode = false;
                selectedItems.clear();
                clearSelection();
                setSelectable(selectionMode);
                selectModeButton
                        .setText(selectionMode ? R.string.menu_fman_select_done
                                : R.string.menu_fman_select);
                if (Build.VERSION.SDK_INT >= 14) {
                    ((MainActivity) hostContext).invalidateOptionsMenu();
                }
            } else {
                selectionMode = true;
                selectedItems.clear();
                clearSelection();
                item.selected = true;
                selectedItems.add(item);
                setSelectable(selectionMode);
                selectModeButton
                        .setText(selectionMode ? R.string.menu_fman_select_done
                                : R.string.menu_fman_select);
                if (Build.VERSION.SDK_INT >= 14) {
                    ((MainActivity) hostContext).invalidateOptionsMenu();
                }
            }
            setSelectBarVisible(selectionMode);
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_toggle_select_mode:
            // Toggle selection mode.
            selectionMode = !selectionMode;
            item.setTitle(selectionMode ? R.string.menu_fman_select_done
                    : R.string.menu_fman_select);
            selectedItems.clear();
            clearSelection();
            setSelectable(selectionMode);
            setSelectBarVisible(selectionMode);
            if (Build.VERSION.SDK_INT >= 14) {
                ((MainActivity) hostContext).invalidateOptionsMenu();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume drops back to the camera directory and turns off selection in the adapter;
        // the scan result that follows also clears selectionMode.
        setSelectBarVisible(false);
        setSelectable(false);
        loadFileList(DEFAULT_PATH, 1);
    }

    private void clearSelection() {
        for (FileInfo item : displayedItems) {
            item.selected = false;
        }
    }

    private boolean isAllSelected() {
        // Compares counts only, so an empty list is never all selected: 3 displayed with 3
        // selected gives true, 0 with 0 gives false.
        return (displayedItems.size() != 0 && displayedItems.size() == selectedItems
                .size());
    }

    private void showPhotos() {
        // Switching tabs swaps the displayed list but leaves selectedItems as it was.
        showingPhotos = true;
        displayedItems.clear();
        displayedItems.addAll(photoItems);
        adapter.notifyDataSetChanged();
        photoTabButton.setTextColor(getResources().getColor(R.color.color_white));
        videoTabButton.setTextColor(getResources().getColor(R.color.color_text_album));
        if (photoItems.size()==0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_photo));
        }else {
            emptyText.setVisibility(View.GONE);
        }
    }
    
    private void toggleSelectionMode() {
        selectionMode = !selectionMode;
        selectModeButton
                .setText(selectionMode ? R.string.menu_fman_select_done
                        : R.string.menu_fman_select);

        selectedItems.clear();
        clearSelection();
        setSelectable(selectionMode);
        setSelectBarVisible(selectionMode);
    }

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment;
     * all messages and runnables from the scanner and DeleteTask are handled there.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1003: // scan finished
                @SuppressWarnings("unchecked")
                List<FileInfo> items = (List<FileInfo>) msg.obj;

                // All three lists are rebuilt from the new scan, so item objects from an earlier
                // scan no longer appear in them.
                photoItems.clear();
                videoItems.clear();
                displayedItems.clear();
                for (FileInfo item : items) {
                    if (item.fileType == 1) {
                        photoItems.add(item);
                    } else {
                        videoItems.add(item);
                    }
                }
                if (showingPhotos) {
                    displayedItems.addAll(photoItems);
                    emptyText.setText(getString(R.string.no_photo));
                } else {
                    displayedItems.addAll(videoItems);
                    emptyText.setText(getString(R.string.no_video));
                }
                if (displayedItems.size()>0) {
                    emptyText.setVisibility(View.GONE);
                }else {
                    emptyText.setVisibility(View.VISIBLE);
                }

                Log.d(TAG, "SCAN_FINISHED_END size=" + displayedItems.size());

                adapter.notifyDataSetChanged();

                // Selection is reset after each scan because any selected objects belong to the
                // previous list.
                selectionMode = false;
                selectedItems.clear();
                clearSelection();
                selectModeButton
                        .setText(selectionMode ? R.string.menu_fman_select_done
                                : R.string.menu_fman_select);
                setSelectable(selectionMode);
                if (Build.VERSION.SDK_INT >= 14) {
                    ((MainActivity) hostContext).invalidateOptionsMenu();
                }
                break;
            // Reloads the path the scanner last reported.
            case 1004: // reload the current folder
                refresh();
                break;
            case 1000: // deletion finished
                // The progress dialog is not cancelable, so it stays up from 1001 until DeleteTask
                // sends 1000.
                progressDialog.dismiss();
                break;
            case 1001: // deletion started
                progressDialog.show();
                break;
            }
        }
    };

    private void showVideos() {
        showingPhotos = false;
        displayedItems.clear();
        displayedItems.addAll(videoItems);
        adapter.notifyDataSetChanged();
        photoTabButton.setTextColor(getResources().getColor(R.color.color_text_album));
        videoTabButton.setTextColor(getResources().getColor(R.color.color_white));
        if (videoItems.size()==0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_video));
        }else {
            emptyText.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        loadPath(currentPath);
    }

    private void initViews(View rootView) {
        photoTabButton = (Button) rootView.findViewById(R.id.btn_tab_photo);
        videoTabButton = (Button) rootView.findViewById(R.id.btn_tab_video);
        selectModeButton = (Button) rootView.findViewById(R.id.btn_select_mode);
        photoTabButton.setOnClickListener(this);
        videoTabButton.setOnClickListener(this);
        selectModeButton.setOnClickListener(this);

        emptyText = (TextView) rootView.findViewById(R.id.empty);
        gridView = (StickyGridHeadersGridView) rootView
                .findViewById(R.id.gv_gallery);
        adapter = new FileGridAdapter(hostContext, displayedItems, false);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // The log initializer is only given the adapter once the "agree_policy" preference is
        // true; while it is false or missing, that step is skipped.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostContext);
        boolean privacyAgreed = sharedPreferences.getBoolean("agree_policy", false);
        // only once the privacy policy has been accepted
        if(privacyAgreed) {
            LogInitializer.getInstance().init(adapter);
        }

        progressDialog = new ProgressDialog(hostContext);
        progressDialog.setMessage(hostContext.getString(R.string.deleting));
        progressDialog.setCancelable(false);

        selectBar = rootView.findViewById(R.id.ll_select_bar_gallery);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);

        selectAllIcon = (ImageView) selectBar.findViewById(R.id.iv_select_all);
        selectAllIcon.setOnClickListener(this);

        rootView.findViewById(R.id.btn_delete).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext,
                AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(hostContext.getString(R.string.delete_warning_title));
        builder.setMessage(hostContext.getString(R.string.delete_warning_message));
        builder.setPositiveButton(hostContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The selection is copied before the thread starts because the lines that
                        // follow clear selectedItems on this thread; the worker keeps its own
                        // list.
                        List<FileInfo> itemsToDelete = new ArrayList<FileInfo>();
                        itemsToDelete.addAll(selectedItems);
                        deleteTask = new DeleteTask(itemsToDelete);
                        deleteTask.start();
                        // Selection mode is left at once, but the select bar stays visible until
                        // the task's final runnable hides it.
                        selectionMode = false;
                        selectedItems.clear();
                        clearSelection();
                        selectModeButton
                                .setText(selectionMode ? R.string.menu_fman_select_done
                                        : R.string.menu_fman_select);
                        setSelectable(selectionMode);
                    }
                });
        builder.setNegativeButton(hostContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        confirmDialog = builder.create();
    }

    private void processSelected(List<FileInfo> list) {
        // Hands the selection to FileOperations, then flips selectionMode and brings the button
        // text, the adapter, the select bar and the menu in line with the new value.
        FileOperations.getInstance().handleFiles((Activity) hostContext, list, false);
        // Toggle selection mode.
        selectionMode = !selectionMode;
        selectedItems.clear();

        clearSelection();
        selectModeButton
                .setText(selectionMode ? R.string.menu_fman_select_done
                        : R.string.menu_fman_select);
        setSelectable(selectionMode);
        setSelectBarVisible(selectionMode);
        ((Activity) hostContext).invalidateOptionsMenu();
    }

    private boolean loadPath(String path) {
        // Every navigation scans with type 1.
        return loadFileList(path, 1);
    }

    private boolean loadFileList(String path, int type) {

        // Null or empty paths return false without scanning; otherwise true is returned as soon as
        // the scan is requested, before any result arrives.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Log.d(TAG, "runFileList, path=" + path);

        if (fileListListener == null) {
            fileListListener = new FileScanner() {

                @Override
                public void onScanResult(int resultCode, String path,
                        ArrayList<FileInfo> list) {
                    // currentPath changes only here, when the scanner reports a path, and the
                    // sorted and grouped list comes back through onFilesReady.
                    currentPath = path;
                    fileListListener.sortAndGroupByDate(list);
                }

                @Override
                public void onFilesReady(List<FileInfo> files) {
                    // Dropping any undelivered result first means only the newest list is applied
                    // when scans overlap.
                    uiHandler.removeMessages(1003);
                    Message msg = new Message();
                    msg.what = 1003;
                    msg.obj = files;
                    uiHandler.sendMessage(msg);
                }
            };
        }

        // Only type 1 starts a scan; any other type returns true without doing anything.
        if (type == 1) {
            fileListListener.scanDirectory(path, false);
        } 

        return true;
    }

    private void openMedia(FileInfo item) {
        Intent intent = null;
        String file = item.getFullPath();
        int fileType = item.fileType;
        // Photos and videos get the same three extras, and media_is_pano is true when the path
        // contains "Pano", case sensitive. Types other than 1 and 2 leave the intent null, and the
        // launch sits in a try that prints any exception.
        if (fileType == 1) {
            intent = new Intent(hostContext, PhotoActivity.class);
            intent.putExtra("media_url", file);
            intent.putExtra("media_is_pir", false);
            intent.putExtra("media_is_pano", file.contains("Pano"));
        } else if (fileType == 2) {
            intent = new Intent(hostContext, VideoActivity.class);
            intent.putExtra("media_url", file);
            intent.putExtra("media_is_pir", false);
            intent.putExtra("media_is_pano", file.contains("Pano"));
        }

        try {
            hostContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContentView(View view) {
        contentView = view;
    }

    /**
     * Showing needs both views set; hiding is skipped if either is still null, so it does nothing
     * before setContentView.
     */
    public void setSelectBarVisible(boolean visible) {
        if (visible) {
            selectBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            if (selectBar != null && contentView != null) {
                selectBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSelectable(boolean selectionMode) {
        adapter.setSelectMode(selectionMode);

    }

    @Override
    public boolean isDismissable() {
        Log.i(TAG, "onBackPressed()");
        if (busy) {
            busy = false;
        }

        if (selectionMode) {
            exitSelectionMode();
            return true;
        }
        return false;
    }
    
    public void exitSelectionMode () {
        selectionMode = false;
        selectModeButton
                .setText(false ? R.string.menu_fman_select_done
                        : R.string.menu_fman_select);

        selectedItems.clear();
        clearSelection();
        setSelectable(selectionMode);
        setSelectBarVisible(false);
        if (Build.VERSION.SDK_INT >= 14) {
            ((MainActivity) hostContext).invalidateOptionsMenu();
        }
    }

    /**
     * Deletes a fixed list of items on its own thread and stops at the first failure. It reports
     * through uiHandler: 1001 before the work, 1000 after it, then a posted runnable with the
     * outcome.
     */
    private class DeleteTask extends Thread {
        private List<FileInfo> items;
        private boolean cancelled = false;

        public DeleteTask(List<FileInfo> items) {
            this.items = items;
        }

        /**
         * Depth first: each child directory is emptied and removed before the next child, and the
         * directory itself goes last. A missing directory counts as done. Any exception, such as
         * one caused by listFiles returning null, is caught and reported as false.
         */
        private boolean deleteRecursively(File f) {
            try {
                if (!f.exists()) {
                    // already deleted
                    return true;
                }
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (cancelled) {
                        return false;
                    }
                    if (files[i].exists() && files[i].isDirectory()) {
                        if (!deleteRecursively(files[i])) {
                            // failed to delete subdirectory, abort
                            return false;
                        }
                    } else {
                        if (files[i].exists() && !files[i].delete()) {
                            // failed to delete file, abort
                            return false;
                        }
                    }
                }

                if (cancelled) {
                    return false;
                }
                if (f.exists()) {
                    // delete directory itself
                    return f.delete();
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * First deletes a companion with the same name in a sibling folder called Original, e.g.
         * /a/b/c.jpg also removes /a/Original/c.jpg, then the file itself. The companion's result
         * is ignored; only the main file's delete result is returned, and a missing file counts as
         * deleted.
         */
        private boolean deleteFile(File file) {
            if (cancelled) {
                return false;
            }

            try {
                if (file.exists()) {
                    String fileName = file.getAbsolutePath();
                    String[] strings = fileName.split("/");
                    // same file name in the sibling "Original" folder
                    strings[strings.length - 2] = "Original";
                    String originalPath = "";
                    for (int i = 1; i < strings.length; i++) {
                        originalPath += "/" + strings[i];
                    }
                    File originalFile = new File(originalPath);
                    if (originalFile.exists()) {
                        originalFile.delete();
                    }

                    return file.delete();
                }
                // already deleted
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void run() {
            uiHandler.removeMessages(1001);
            uiHandler.sendEmptyMessage(1001);

            boolean success = true;
            // cancelled is checked before each entry; the ".." entry is skipped, and paths that no
            // longer exist are passed over without counting as failures.
            for (FileInfo item : items) {
                if (cancelled) {
                    success = false;
                    break;
                }

                if (item.name.equals("..")) {
                    continue;
                }

                String path = item.getFullPath();

                File fileOrDir = new File(path);
                Log.d(TAG, "Delete path=" + path);
                if (fileOrDir.exists() && fileOrDir.isDirectory()) {
                    if (!deleteRecursively(fileOrDir)) {
                        success = false;
                        break;
                    }
                } else if (fileOrDir.exists() && fileOrDir.isFile()) {
                    if (!deleteFile(fileOrDir)) {
                        success = false;
                        break;
                    }
                }
            }

            // The progress dialog is dismissed before the outcome runnable is posted, so on the
            // handler's thread the dismissal runs first.
            uiHandler.removeMessages(1000);
            uiHandler.sendEmptyMessage(1000);

            final boolean finalSuccess = success;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a full success rescans currentPath; after a failure the list is left as
                    // it was. The select bar is hidden in both cases.
                    if (finalSuccess) {
                        VLockApplication.showToast(R.string.deleted);
                        Log.d(TAG, "Delete successed");
                        loadPath(currentPath);
                    } else {
                        VLockApplication.showToast(R.string.error_deleting);
                        Log.d(TAG, "Delete unsuccessed");
                    }
                    setSelectBarVisible(false);
                }
            });
        };
    }
    
}
