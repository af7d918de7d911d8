/*
 * Shows categories in a single-column RecyclerView, fetching them through LoadCategoriesTask when
 * the view is created and appending any non-empty result to the fragment's list.
 * GridSpacingItemDecoration spaces the cells, and each successful result rebuilds the adapter from
 * the whole accumulated list.
 */
package com.app.ringtone.Fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.CategoryAdapter;
import com.app.ringtone.AsyncTask.LoadCategoriesTask;
import com.app.ringtone.Interfaces.ResultListCallback;
import com.app.ringtone.Item.Category2;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    private SongActions apiClient;
    private RecyclerView categoryRecycler;
    private CategoryAdapter adapter;
    private ArrayList<Category2> categories;
    private int pageNumber=1;

    public View rootView;

    /**
     * Splits a fixed spacing across the columns of a grid so that every column gets the same total
     * horizontal inset.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            // With edges, spanCount 3 and spacing 30 give left/right insets of 30/10, 20/20 and
            // 10/30 for columns 0 to 2, so each gap between columns and each outer edge is 30
            // wide; the first row also gets top spacing, and every item gets bottom spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                // Without edges, the same values give 0/20, 10/10 and 20/0, leaving the outer
                // edges bare, and only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }



    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
    /**
     * Nothing is requested when SongActions reports no network; the request carries "cat_list" and
     * the current pageNumber.
     */
    private void loadCategories() {
        if (apiClient.isNetworkAvailable()) {
            ResultListCallback resultCallback = new ResultListCallback() {
                @Override
                public void onResultList(String status, String success, String message, ArrayList<Category2> categoryList) {

                    // The result can arrive after the fragment is detached, when getActivity
                    // returns null and getString would throw, so the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (status.equals("1")) {

                        // Within status "1", a success value of "-1" shows an unauthorized-access
                        // alert with the server's message instead of loading items.
                        if (success.equals("-1")) {
                            apiClient.showAlert(getString(R.string.error_unauth_access), message);

                        } else {
                            if (categoryList.size() != 0) {
                                // Only a non-empty page advances pageNumber, so an empty reply
                                // leaves the next request on the same page.
                                pageNumber++;
                                categories.addAll(categoryList);
                                updateAdapter();
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    categories.size();
                }

            };
            LoadCategoriesTask loadCategoriesTask = new LoadCategoriesTask(resultCallback, apiClient.buildRequest("cat_list", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, ""));
            loadCategoriesTask.execute();
        }
    }

    private void updateAdapter() {
        adapter = new CategoryAdapter(categories, getContext());
        categoryRecycler.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.categories_fragment, container, false);
        apiClient = new SongActions(getActivity());
        // The list must exist before loadCategories runs, because the callback appends into it.
        categories = new ArrayList<>();
        categoryRecycler = rootView.findViewById(R.id.category);
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(getActivity(), 1);

        categoryRecycler.setLayoutManager(mLayoutManager2);
        // With one span, the decoration puts the 2 dp spacing on both sides of each item, above
        // the first item and below every item.
        categoryRecycler.addItemDecoration(new CategoriesFragment.GridSpacingItemDecoration(1, dpToPx(2), true));
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        loadCategories();

        return rootView;
    }
}
