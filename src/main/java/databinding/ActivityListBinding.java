/*
 * Inflates activity_list with no parent and looks up every view once, in the constructor. Callers
 * then reach the views straight through the public final fields. The views fall into groups: a
 * title bar with back, search, sort and delete-all, a search bar, a selection bar with count,
 * delete and cancel, a swipe-to-refresh list, and an ad area with a shimmer placeholder.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altarel.drumkit.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * View binding of activity_list.xml: one field a view that ListActivity uses.
 */
public final class ActivityListBinding {
    /**
     * The inflated layout root, returned by getRoot.
     */
    private final View rootView;
    public final View titleBar;
    public final Button backButton;
    public final Button searchButton;
    public final Button sortButton;
    public final ImageButton deleteAllButton;
    public final View searchBar;
    public final EditText searchInput;
    public final Button clearSearchButton;
    public final View selectionBar;
    public final TextView selectionCountText;
    public final Button deleteSelectedButton;
    public final Button cancelSelectionButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final ShimmerFrameLayout adShimmer;
    public final FrameLayout adContainer;

    /**
     * Private, so inflate is the only way to build one. Any id missing from the layout leaves its
     * field null.
     */
    private ActivityListBinding(View root) {
        rootView = root;
        titleBar = root.findViewById(R.id.title_bar);
        backButton = root.findViewById(R.id.back_button);
        searchButton = root.findViewById(R.id.search_button);
        sortButton = root.findViewById(R.id.sort_button);
        deleteAllButton = root.findViewById(R.id.delete_all_button);
        searchBar = root.findViewById(R.id.search_bar);
        searchInput = root.findViewById(R.id.search_input);
        clearSearchButton = root.findViewById(R.id.clear_search_button);
        selectionBar = root.findViewById(R.id.selection_bar);
        selectionCountText = root.findViewById(R.id.selection_count_text);
        deleteSelectedButton = root.findViewById(R.id.delete_selected_button);
        cancelSelectionButton = root.findViewById(R.id.cancel_selection_button);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        recyclerView = root.findViewById(R.id.recycler_view);
        adShimmer = root.findViewById(R.id.ad_shimmer);
        adContainer = root.findViewById(R.id.ad_container);
    }

    public static ActivityListBinding inflate(LayoutInflater inflater) {
        // No parent is given and nothing is attached here, so the caller receives a detached root
        // to place.
        return new ActivityListBinding(inflater.inflate(R.layout.activity_list, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
