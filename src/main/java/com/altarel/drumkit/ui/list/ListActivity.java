package com.altarel.drumkit.ui.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.drumkit.ad.App;
import com.altarel.drumkit.ui.PlaybackActivity;
import com.altarel.drumkit.ui.WaveformLoader;
import com.altarel.drumkit.ui.WaveformView;

import res.AppColors;
import res.AppDrawables;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import databinding.ActivityListBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.export.DrumRecorder;
import app.export.ExportFormat;
import app.export.IntPreference;

/**
 * Screen listing recordings. allFiles holds the full directory scan. shownFiles is the filtered
 * view, and it is the same list object the adapter reads, so every change lands in allFiles first
 * and reaches the rows through filterFiles.
 */
public class ListActivity extends AppCompatActivity {

    // View binding handle for the current activity lifecycle
    private ActivityListBinding binding;

    // Adapter for the recordings list
    private ListAdapter adapter;

    // Master list
    private final List<File> allFiles = new ArrayList<>();
    // Visible subset after search filtering
    private final List<File> shownFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize view binding and set content view
        binding = ActivityListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This must run after setContentView because it reads the shimmer and container views from
        // binding.
        loadAd();

        // Configure RecyclerView
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Create adapter with callback implementations
        adapter = new ListAdapter(
                shownFiles,
                this::openPlayback, // row tap and play button
                this::onItemClick, // share button (or toggle select)
                this::confirmDeleteFile, // delete
                this::selectFile, // enter selection on long press
                this::showItemMenu // show item menu
        );
        binding.recyclerView.setAdapter(adapter);

        // Search text watcher to filter list as user types
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The list is filtered again on every text change.
                filterFiles(s.toString());
            }
        });

        // Wire button click listeners
        binding.clearSearchButton.setOnClickListener(this::onClearSearchClick);
        binding.searchButton.setOnClickListener(this::onSearchClick);
        binding.sortButton.setOnClickListener(this::onSortClick);
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.deleteAllButton.setOnClickListener(this::onDeleteAllClick);
        binding.deleteSelectedButton.setOnClickListener(this::onDeleteSelectedClick);
        binding.cancelSelectionButton.setOnClickListener(this::onClearSelectionClick);

        // Setup SwipeRefresh
        binding.swipeRefresh.setColorSchemeResources(AppColors.colorAccent);
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh);

        // Initial load of files from disk
        loadFiles();
    }

    // Reloads audio files from the recordings directory and updates UI/adapter
    private void loadFiles() {
        allFiles.clear();

        // Pull current recordings directory from the recorder
        final DrumRecorder recorder = App.recorder;
        // With no recorder or no directory, allFiles stays empty and the list shows nothing.
        File dir = recorder != null ? recorder.getRecordingsDir() : null;

        if (dir != null && dir.exists()) {
            // Accept only supported audio formats
            File[] files = dir.listFiles(ListActivity::isAudioFile);
            if (files != null && files.length > 0) {
                allFiles.addAll(Arrays.asList(files));
            }
        }

        // Apply the saved sort mode (newest first until one is saved), which also reapplies the
        // current search filter
        sortFiles(new IntPreference(this).getSortMode());
        // Update delete-all icon state
        updateRecordIcon();
    }

    // Filter logic: includes display name or file name match
    private void filterFiles(String query) {
        // shownFiles is cleared and refilled in place because the adapter holds this exact list.
        // Assigning a new list would leave the adapter showing stale rows.
        shownFiles.clear();

        // Query and names are both lower-cased with the default locale, so matching ignores case.
        // A blank or whitespace-only query shows everything.
        String filter = query.trim().toLowerCase(Locale.getDefault());
        if (filter.isEmpty()) {
            // No filter -> show all
            shownFiles.addAll(allFiles);
        } else {
            for (File f : allFiles) {
                // Match against display name and raw filename
                if (ListActivity.getDisplayName(f).toLowerCase(Locale.getDefault()).contains(filter)
                        || f.getName().toLowerCase(Locale.getDefault()).contains(filter)) {
                    shownFiles.add(f);
                }
            }
        }

        // Notify adapter to refresh visible items
        if (adapter != null) adapter.notifyDataSetChanged();
    }
  
    // Selection count update in selection bar
    private void showSelectionCount(int count) {
        // The selection bar replaces both the title bar and the search bar.
        binding.selectionBar.setVisibility(View.VISIBLE);
        binding.titleBar.setVisibility(View.GONE);
        binding.searchBar.setVisibility(View.GONE);
        binding.selectionCountText.setText(count + " selected");
    }

    // Clears selection state and hides selection bar
    private void clearSelection() {
        adapter.clearSelection();
        binding.selectionBar.setVisibility(View.GONE);
        // A search whose text still filters the list gets its bar back instead of the title bar.
        boolean searching = binding.searchInput.getText().length() > 0;
        binding.titleBar.setVisibility(searching ? View.GONE : View.VISIBLE);
        binding.searchBar.setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    // Opens playback screen for a file, or toggles it while selecting
    private void openPlayback(File file) {
        // In selection mode, taps toggle selection instead of acting. The same rule applies to
        // share and delete.
        if (adapter.isSelectionMode()) { toggleFileSelection(file); return; }
        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("file_path", file.getAbsolutePath());
        ArrayList<String> paths =
                new ArrayList<>();
        for (File f : shownFiles) paths.add(f.getAbsolutePath());
        intent.putStringArrayListExtra("file_paths", paths);
        // The index is the position in shownFiles, matching the order of file_paths. It is -1 if
        // the file is not currently shown.
        intent.putExtra("current_index", shownFiles.indexOf(file));
        startActivity(intent);
    }

    // Share button: toggles selection if in selection mode, otherwise shares
    private void onItemClick(File file) {
        if (adapter.isSelectionMode()) { toggleFileSelection(file); return; }
        shareFile(file);
    }

    // Starts selection mode or toggles item when long-pressed
    private void selectFile(File file) { adapter.toggleSelection(file); int c = adapter.getSelectedCount(); if (c == 0) { clearSelection(); } else { showSelectionCount(c); } }

    // Toggles selection state for a file and updates selection bar
    private void toggleFileSelection(File file) { adapter.toggleSelection(file); int c = adapter.getSelectedCount(); if (c == 0) { clearSelection(); } else { showSelectionCount(c); } }

    // Confirms and deletes a single file
    private void confirmDeleteFile(File file) {
        if (adapter.isSelectionMode()) { toggleFileSelection(file); return; }
        new AlertDialog.Builder(this)
                .setTitle(AppStrings.delete_recording_title)
                .setMessage("\"" + getDisplayName(file) + "\"?")
                .setPositiveButton(AppStrings.delete, (d, w) -> deleteFile(file, d, w))
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    // Performs file deletion and refreshes list on success
    private void deleteFile(File file, DialogInterface dialog, int which) {
        // The list reloads only after a successful delete. On failure the row stays and a toast is
        // shown.
        if (file.delete()) { loadFiles(); } else { Toast.makeText(this, "Could not delete file", Toast.LENGTH_SHORT).show(); }
    }

    // Shows a popup menu per item with rename option
    private void showItemMenu(View anchor, File file) {
        if (adapter.isSelectionMode()) return;
        PopupMenu popup = new PopupMenu(this, anchor);
        // Item id 1 must match the check in onFileMenuItemClick.
        popup.getMenu().add(0, 1, 0, AppStrings.rename);
        popup.setOnMenuItemClickListener(item -> onFileMenuItemClick(file, item));
        popup.show();
    }

    // Handles popup menu actions
    private boolean onFileMenuItemClick(File file, android.view.MenuItem item) {
        if (item.getItemId() == 1) { showRenameDialog(file); return true; }
        return false;
    }

    // Opens share chooser for the given file using FileProvider URI
    private void shareFile(File file) {
        try {
            // The authority must match a declared FileProvider. getUriForFile throws for files
            // outside its configured paths, and the catch turns that into a toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            ExportFormat fmt = ExportFormat.fromFileName(file.getName());
            shareIntent.setType(fmt.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app can read the content URI only through this grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Recording"));
        } catch (Exception e) { Toast.makeText(this, "Could not share file", Toast.LENGTH_SHORT).show(); }
    }

    // Prompts user to rename a file and handles the rename flow
    private void showRenameDialog(File file) {
        String ext = getExtension(file.getName());
        String baseName = file.getName().replace(ext, "");
        String displayName = ListActivity.getDisplayName(file);
        EditText input = new EditText(this);
        // A base name that has "rec_" only at its start prefills the formatted display name. Any
        // other name prefills the raw base name, e.g. "take1.wav" gives "take1".
        input.setText(baseName.equals("rec_" + baseName.replace("rec_", "")) ? displayName : baseName);
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(AppStrings.rename_title)
                .setView(input)
                .setPositiveButton(AppStrings.rename_confirm, (d, w) -> renameFile(input, ext, file, d, w))
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    // Renames a file to the provided display name preserving extension
    private void renameFile(EditText input, String ext, File file, DialogInterface dialog, int which) {
        String newName = input.getText().toString().trim();
        if (newName.isEmpty()) { Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show(); return; }
        // A typed extension matching the current one is dropped, ignoring case, so "Take.WAV" with
        // ext ".wav" becomes "Take" + ".wav" and not "Take.WAV.wav". With an empty ext the name is
        // kept as typed.
        String finalBase = newName.toLowerCase(Locale.getDefault()).endsWith(ext.toLowerCase(Locale.getDefault())) ? newName.substring(0, newName.length() - ext.length()) : newName;
        File newFile = new File(file.getParent(), finalBase + ext);
        // Existing targets are refused here because the copy fallback in moveFile would otherwise
        // overwrite them.
        if (newFile.exists()) { Toast.makeText(this, "A file with that name already exists", Toast.LENGTH_SHORT).show(); return; }
        if (moveFile(file, newFile)) { loadFiles(); } else { Toast.makeText(this, "Could not rename file", Toast.LENGTH_SHORT).show(); }
    }

    // Moves a file by renaming, with fallback to copy+delete
    private boolean moveFile(File src, File dest) {
        // When renameTo returns false, the content is copied in 8 KB chunks and the source is then
        // removed.
        if (src.renameTo(dest)) return true;
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192]; int len;
            while ((len = in.read(buf)) != -1) { out.write(buf, 0, len); }
            out.flush();
        } catch (Exception e) { dest.delete(); return false; }
        // The streams are already closed by try-with-resources. If the source cannot be deleted,
        // false is returned even though both files now exist.
        return src.delete();
    }

    // Shows the sort dialog (newest/oldest/name)
    private void showSortDialog() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(AppLayouts.sheet_sort);

        RadioButton newest = sheet.findViewById(AppIds.sort_newest);
        RadioButton oldest = sheet.findViewById(AppIds.sort_oldest);
        RadioButton name   = sheet.findViewById(AppIds.sort_name);
        Button applyBtn    = sheet.findViewById(AppIds.btn_apply);

        // Pre-select saved sort mode
        IntPreference pref = new IntPreference(this);
        int mode = pref.getSortMode();
        // Saved modes: 0 newest, 1 oldest, 3 name. Any other value leaves no button checked.
        if (mode == 0) { Objects.requireNonNull(newest).setChecked(true); }
        else if (mode == 1) { Objects.requireNonNull(oldest).setChecked(true); }
        else if (mode == 3) { Objects.requireNonNull(name).setChecked(true); }

        sheet.show();

        // Apply the chosen sort and close the sheet shortly after
        Objects.requireNonNull(newest).setOnCheckedChangeListener((v, sel) -> onSortNewestClick(sheet, v, sel));
        Objects.requireNonNull(oldest).setOnCheckedChangeListener((v, sel) -> onSortOldestClick(sheet, v, sel));
        Objects.requireNonNull(name).setOnCheckedChangeListener((v, sel) -> onSortNameClick(sheet, v, sel));
        Objects.requireNonNull(applyBtn).setOnClickListener(v -> dismissSheet(sheet, v));
    }

    // Sort by newest first
    private void onSortNewestClick(BottomSheetDialog sheet, android.widget.CompoundButton v, boolean sel) {
        // The button being unchecked also fires with sel false. Only the newly checked one sorts.
        if (sel) {
            sortFiles(0);
            // The sheet closes 300 ms after a pick so the checked state is visible first.
            new Handler().postDelayed(sheet::cancel, 300);
        }
    }

    // Sort by oldest first
    private void onSortOldestClick(BottomSheetDialog sheet, android.widget.CompoundButton v, boolean sel) {
        if (sel) {
            sortFiles(1);
            new Handler().postDelayed(sheet::cancel, 300);
        }
    }

    // Sort by name ascending
    private void onSortNameClick(BottomSheetDialog sheet, android.widget.CompoundButton v, boolean sel) {
        if (sel) {
            sortFiles(3);
            new Handler().postDelayed(sheet::cancel, 300);
        }
    }

    // Dismisses the sort bottom sheet
    private static void dismissSheet(BottomSheetDialog sheet, View v) { sheet.cancel(); }

    // Sorts the master list by type and reapplies current filter
    private void sortFiles(int type) {
        // The mode is saved before sorting. Mode 0 and any unknown value sort newest first.
        new IntPreference(this).setSortMode(type);
        switch (type) {
            case 1: Collections.sort(allFiles, ListActivity::compareByModifiedAsc); break;
            case 3: Collections.sort(allFiles, ListActivity::compareByName); break;
            default: Collections.sort(allFiles, ListActivity::compareByModifiedDesc); break;
        }
        // The filter is re-run so shownFiles picks up the new order of allFiles.
        filterFiles(binding.searchInput.getText().toString());
    }

    // Confirms and deletes all files
    private void onDeleteAllClick(View v) {
        // Nothing to delete, so no dialog is shown.
        if (allFiles.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle(AppStrings.delete_all_title)
                .setMessage(AppStrings.delete_warning)
                .setPositiveButton(AppStrings.delete, (d, w) -> deleteAllFiles(d, w))
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    // Starts delete-selected flow
    private void onDeleteSelectedClick(View v) {
        int c = adapter.getSelectedCount();
        if (c == 0) return;
        new AlertDialog.Builder(this)
                .setTitle("Delete " + c + " recording" + (c > 1 ? "s" : ""))
                .setMessage(getString(AppStrings.delete_warning))
                .setPositiveButton(AppStrings.delete, (d, w) -> deleteSelectedFiles(d, w))
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    // Performs deletion for all selected files
    private void deleteSelectedFiles(DialogInterface d, int w) {
        // Only selected files present in the shown list are deleted. Individual failures are
        // ignored.
        for (File file : adapter.getSelectedFiles()) file.delete();
        clearSelection();
        loadFiles();
    }

    // Clears selection via UI button
    private void onClearSelectionClick(View v) { clearSelection(); }

    // Shows search UI and focuses text field
    private void showSearch() {
        binding.titleBar.setVisibility(View.GONE);
        binding.searchBar.setVisibility(View.VISIBLE);
        binding.searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(binding.searchInput, 0);
    }

    // Hides search UI and clears results
    private void hideSearch() {
        binding.searchInput.setText("");
        binding.searchBar.setVisibility(View.GONE);
        binding.titleBar.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(binding.searchInput.getWindowToken(), 0);
    }

    // Deletes all recordings in the master list and reloads
    private void deleteAllFiles(DialogInterface d, int w) {
        // This deletes every scanned file, including those hidden by the search. Failed deletes
        // are ignored, and the reload shows what remains.
        for (File file : allFiles) { file.delete(); }
        loadFiles();
    }

    // Pull-to-refresh: re-scan files from disk
    private void onRefresh() {
        loadFiles();
        // loadFiles runs synchronously, so the spinner can be stopped right away.
        binding.swipeRefresh.setRefreshing(false);
    }

    // Search clear button: clear text if present otherwise collapse search
    private void onClearSearchClick(View v) {
        // The first press clears the text and a second press closes search.
        if (binding.searchInput.getText().length() > 0) { binding.searchInput.setText(""); } else { hideSearch(); }
    }

    // Search button: show search UI
    private void onSearchClick(View v) { showSearch(); }

    // Sort button: show sort dialog
    private void onSortClick(View v) { showSortDialog(); }

    // Back button: close search first, otherwise finish activity
    private void onBackClick(View v) { if (binding.searchBar.getVisibility() == View.VISIBLE) { hideSearch(); } else { finish(); } }

    // Returns a human-friendly display name for an audio file
    static String getDisplayName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) name = name.substring(0, dot);
        String stamp = name.replace("rec_", "");
        try {
            // Extension and every "rec_" are stripped, and the rest is parsed with the stamp
            // pattern. If parsing fails, the bare base name is returned, e.g. "take1.wav" gives
            // "take1".
            Date d = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).parse(stamp);
            name = new SimpleDateFormat("MMM dd, yyyy  HH:mm:ss", Locale.getDefault()).format(d);
        } catch (Exception ignored) { }
        return name;
    }

    // Returns extension including the dot, or empty string
    private static String getExtension(String name) { int dot = name.lastIndexOf('.'); return dot >= 0 ? name.substring(dot) : ""; }

    // Accept only supported audio formats
    private static boolean isAudioFile(File f) {
        // Lower-casing makes the check case-insensitive, so ".WAV" is accepted.
        String name = f.getName().toLowerCase(Locale.getDefault());
        return name.endsWith(".m4a") || name.endsWith(".wav") || name.endsWith(".ogg");
    }

    // Compare by oldest first
    private static int compareByModifiedAsc(File a, File b) { return Long.compare(a.lastModified(), b.lastModified()); }
    // Compare by newest modified first
    private static int compareByModifiedDesc(File a, File b) { return Long.compare(b.lastModified(), a.lastModified()); }
    // Compare by file name case-insensitive
    private static int compareByName(File a, File b) { return a.getName().compareToIgnoreCase(b.getName()); }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh file list on resume
        loadFiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped so later calls can detect a destroyed view. updateRecordIcon checks for null.
        binding = null;
    }

    @Override
    public void onBackPressed() {
        // Priority: clear selection -> close search -> default back
        if (adapter != null && adapter.getSelectedCount() > 0) { clearSelection(); }
        else if (binding.searchBar.getVisibility() == View.VISIBLE) { hideSearch(); }
        else { super.onBackPressed(); }
    }

    // Updates the delete-all button icon depending on whether any recordings exist
    private void updateRecordIcon() {
        if (binding != null) {
            binding.deleteAllButton.setImageResource(allFiles.isEmpty()
                    ? AppDrawables.ic_delete_all_disabled
                    : AppDrawables.ic_delete_all);
        }
    }

    // Loads the adaptive banner ad, hiding the shimmer placeholder when done
    public void loadAd() {
        final ShimmerFrameLayout shim = binding.adShimmer;
        shim.startShimmer();

        // The width passed is the screen width in dp, e.g. 1080 px at density 3.0 gives 360.
        AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density)
        );

        BaseAdView ad = new AdView(this);
        ad.setAdUnitId(getString(AppStrings.banner_ad_unit_id));
        ad.setAdSize(size);

        final FrameLayout adContainer = binding.adContainer;
        adContainer.addView(ad);

        // Both callbacks stop and hide the shimmer. Only the second one makes the ad container
        // visible.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                shim.stopShimmer();
                shim.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                shim.stopShimmer();
                shim.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        ad.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Rows are drawn from the list passed in by reference. Selection is kept as absolute paths, so
     * it still matches the new File objects created by a reload.
     */
    static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        static class ViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView nameView, durationView, sizeView;
            CheckBox checkBox;
            ImageButton playButton, shareButton, deleteButton, moreButton;
            WaveformView waveformView;

            ViewHolder(@NonNull View v) {
                super(v);
                card = (CardView) v;
                checkBox = v.findViewById(AppIds.file_checkbox);
                nameView = v.findViewById(AppIds.file_name);
                durationView = v.findViewById(AppIds.file_duration);
                sizeView = v.findViewById(AppIds.file_size);
                playButton = v.findViewById(AppIds.btn_play);
                shareButton = v.findViewById(AppIds.btn_share);
                deleteButton = v.findViewById(AppIds.btn_delete);
                moreButton = v.findViewById(AppIds.btn_more);
                waveformView = v.findViewById(AppIds.file_waveform);
            }
        }

        private final List<File> files;
        private final FileAction onPlay;
        private final FileAction onShare;
        private final FileAction onDelete;
        private final FileAction onLongPress;
        private final FileViewAction onMore;
        private final Set<String> selectedPaths = new HashSet<>();
        // Main-thread handler on which waveform results are delivered
        private static final Handler waveformHandler = new Handler(Looper.getMainLooper());

        // Cache of normalized waveforms keyed by file path
        private static final ConcurrentHashMap<String, float[]> waveformCache = new ConcurrentHashMap<>();

        ListAdapter(List<File> files, FileAction onPlay, FileAction onShare, FileAction onDelete, FileAction onLongPress, FileViewAction onMore) {
            this.files = files; this.onPlay = onPlay; this.onShare = onShare; this.onDelete = onDelete; this.onLongPress = onLongPress; this.onMore = onMore;
        }

        @NonNull
        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppLayouts.item_recording, parent, false);
            return new ListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListAdapter.ViewHolder holder, int position) {
            File file = files.get(position);

            boolean isSelected = selectedPaths.contains(file.getAbsolutePath());
            boolean isSelectionMode = isSelectionMode();

            // Append format label: omit for M4A (default), show for others
            ExportFormat fmt = ExportFormat.fromFileName(file.getName());
            // M4A gets no label. Other formats show their extension upper-cased in brackets.
            String fmtLabel = fmt == ExportFormat.M4A ? "" : ("  [" + fmt.extension.toUpperCase(Locale.getDefault()) + "]");
            holder.nameView.setText(ListActivity.getDisplayName(file) + fmtLabel);
            holder.durationView.setText(getDurationText(file));
            // Integer division rounds down, so 1500 bytes shows "1 KB" and anything under 1024
            // bytes shows "0 KB".
            holder.sizeView.setText((file.length() / 1024) + " KB");

            // Update row UI state based on selection
            holder.checkBox.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(isSelected);
            holder.card.setCardBackgroundColor(isSelected ? 0xFF3A4A2A : 0xFF2A2B38);

            // Wire row and button callbacks
            holder.card.setOnClickListener(v -> onRowClick(file, v));
            holder.playButton.setOnClickListener(v -> onPlayClick(file, v));
            holder.shareButton.setOnClickListener(v -> onShareClick(file, v));
            holder.deleteButton.setOnClickListener(v -> onDeleteClick(file, v));
            holder.moreButton.setOnClickListener(v -> onMoreClick(file, v));

            // Toggle buttons visibility based on selection mode
            holder.playButton.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            holder.shareButton.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            holder.deleteButton.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
            holder.moreButton.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);

            holder.card.setOnLongClickListener(v -> onRowLongClick(file, v));

            // Load waveform bins for this file and bind to view
            holder.waveformView.setBarWidthRatio(0.6f);
            // The tag records which file this recycled holder is bound to. applyWaveform compares
            // against it so a late async result never paints another file's row.
            holder.waveformView.setTag(file.getAbsolutePath());
            float[] cached = waveformCache.get(file.getAbsolutePath());
            if (cached != null) {
                holder.waveformView.setWaveformData(cached);
            } else {
                // The old waveform is cleared from the recycled view while this file's bins load.
                holder.waveformView.setWaveformData(null);
                // Results are posted through the main-looper handler, so applyWaveform touches
                // views on the UI thread.
                WaveformLoader.loadAsync(
                        file.getAbsolutePath(), 100, waveformHandler,
                        bins -> applyWaveform(file, holder, bins));
            }
        }

        /** Execute onPlay callback */
        private void onRowClick(File file, View v) { onPlay.run(file); }
        private void onPlayClick(File file, View v) { onPlay.run(file); }
        private void onShareClick(File file, View v) { onShare.run(file); }
        private void onDeleteClick(File file, View v) { onDelete.run(file); }
        private void onMoreClick(File file, View v) { onMore.run(v, file); }
        /**
         * Returning true consumes the long press so the click listener does not also fire.
         */
        private boolean onRowLongClick(File file, View v) { onLongPress.run(file); return true; }

        /** Applies bins to the view only if the holder is still bound to the same file. */
        private static void applyWaveform(File file, ViewHolder holder, float[] bins) {
            float[] normalized = normalizeWaveform(bins);
            // The result is cached even if the holder was rebound meanwhile, so the next bind of
            // this file hits the cache.
            if (normalized != null) waveformCache.put(file.getAbsolutePath(), normalized);
            if (file.getAbsolutePath().equals(holder.waveformView.getTag()))
                holder.waveformView.setWaveformData(normalized);
        }

        /** Takes the square root of each bin and scales so the loudest bar is 1.0. */
        private static float[] normalizeWaveform(float[] bins) {
            // Null input stays null and is not cached.
            if (bins == null) return null;
            float[] out = new float[bins.length];
            float max = 0f;
            for (int i = 0; i < bins.length; i++) {
                // The square root lifts quiet bars before scaling. For example, bins 0.01 and 0.04
                // become 0.1 and 0.2, then 0.5 and 1.0.
                float v = (float) Math.sqrt(bins[i]);
                out[i] = v;
                if (v > max) max = v;
            }
            // With an all-zero or empty input the scale step is skipped, which avoids dividing by
            // zero.
            if (max > 0f) {
                for (int i = 0; i < out.length; i++) out[i] /= max;
            }
            return out;
        }

        void toggleSelection(File file) {
            if (selectedPaths.contains(file.getAbsolutePath())) { selectedPaths.remove(file.getAbsolutePath()); }
            else { selectedPaths.add(file.getAbsolutePath()); }
            // Every row is rebound because the checkboxes and button visibility on all rows depend
            // on whether any file is selected.
            notifyDataSetChanged();
        }

        void clearSelection() { selectedPaths.clear(); notifyDataSetChanged(); }
        boolean isSelectionMode() { return !selectedPaths.isEmpty(); }
        int getSelectedCount() { return selectedPaths.size(); }

        // Gets selected files from the current list
        List<File> getSelectedFiles() {
            List<File> result = new ArrayList<>();
            // This walks the adapter's list, so the result keeps the shown order and skips
            // selected paths not currently shown.
            for (File f : files) if (selectedPaths.contains(f.getAbsolutePath())) result.add(f);
            return result;
        }

        @Override
        public int getItemCount() { return files.size(); }

        private static String getDurationText(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (dur != null) {
                    // Minutes are not capped, so 125000 ms shows "2:05" and 3725000 ms shows
                    // "62:05".
                    long ms = Long.parseLong(dur);
                    long sec = ms / 1000 % 60;
                    long min = ms / 1000 / 60;
                    return String.format(Locale.getDefault(), "%d:%02d", min, sec);
                }
            } catch (Exception ignored) {
            } finally {
                // Released on every path, a file that cannot be read included.
                try { retriever.release(); } catch (Exception ignored) { }
            }
            // Any failure, or a file without duration metadata, shows this placeholder.
            return "--:--";
        }
    }

    // Callback types
    interface FileAction { void run(File file); }
    interface FileViewAction { void run(View anchor, File file); }
}
