/*
 * Binds a list of Category2 items to card_category rows in a RecyclerView. Each row shows the
 * category name over a fixed cover image, plus one of seven gradient and icon pairs chosen by row
 * position. A tap goes from the holder's listener to onCategoryClick. That call schedules
 * CategoriesActivity to open with the row's name and cid, and it also schedules an interstitial
 * when an ad provider was chosen. initAds runs from the constructor, so adStatus is set before any
 * click reads it.
 */
package com.app.ringtone.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Activity.CategoriesActivity;
import com.app.ringtone.Item.Category2;
import com.app.ringtone.R;
import com.app.ringtone.Utils.AdsManager;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * The adapter keeps the caller's list object itself, and both binding and getItemCount read it
     * live.
     */
    private List<Category2> categories;
    /**
     * Used both for the ad calls and to start CategoriesActivity.
     */
    private Context context;

    public CategoryAdapter(List<Category2> categories, Context context) {
        this.categories = categories;
        this.context = context;
        initAds();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public ImageView gradient;
        public ImageView icon;

        public CategoryViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.name);
            thumbnail = view.findViewById(R.id.image);
            gradient = view.findViewById(R.id.thiva);
            icon = view.findViewById(R.id.logo);
            // Each row forwards its click to the holder, which looks up the position at click time
            // rather than at bind time.
            view.setOnClickListener(v -> onItemClick(v));

        }
        private void onItemClick(View view) {
            // Can be RecyclerView.NO_POSITION while a row is being removed or rebound.
            // openCategory ignores that value, but the interstitial is still scheduled.
            int position = getAdapterPosition();
            Timber.tag("CategoryAdater").d("클릭");
            onCategoryClick(position);
        }

    }

    /**
     * The name and cid are read when the delayed call runs, so the list must still hold this index
     * at that moment.
     */
    private void openCategory(int position) {
        if(position != RecyclerView.NO_POSITION){
            Intent intent = new Intent(context, CategoriesActivity.class);
            intent.putExtra("name", categories.get(position).getCategoryName());
            intent.putExtra("cid", categories.get(position).getCid());
            // Needed for startActivity from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category2 c = categories.get(position);
        holder.title.setText(c.getCategoryName());

        // loading category cover
        Picasso.get().load(R.mipmap.icon_cd_row).placeholder(R.color.color_1).into(holder.thumbnail);
        // cycle through 7 color styles by position
        int r=1;
        // Leaves r equal to position % 7 + 1. Position 0 gives 1, position 7 wraps back to 1, and
        // position 9 gives 3.
        for (int i = 1; i < position+1; i++) {
            r++;
            if(r>7) {
                r=1;
            }
        }
        // Style 1 pairs gradient_10 with ic_thiva_1. Each later style lowers the gradient number
        // by one and raises the icon number by one, and each image serves as its own placeholder.
        switch (r) {
            case 1:
                Picasso.get().load(R.drawable.gradient_10).placeholder(R.drawable.gradient_10).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_1).placeholder(R.drawable.ic_thiva_1).into(holder.icon);
                break;
            case 2:
                Picasso.get().load(R.drawable.gradient_9).placeholder(R.drawable.gradient_9).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_2).placeholder(R.drawable.ic_thiva_2).into(holder.icon);
                break;
            case 3:
                Picasso.get().load(R.drawable.gradient_8).placeholder(R.drawable.gradient_8).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_3).placeholder(R.drawable.ic_thiva_3).into(holder.icon);
                break;
            case 4:
                Picasso.get().load(R.drawable.gradient_7).placeholder(R.drawable.gradient_7).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_4).placeholder(R.drawable.ic_thiva_4).into(holder.icon);
                break;
            case 5:
                Picasso.get().load(R.drawable.gradient_6).placeholder(R.drawable.gradient_6).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_5).placeholder(R.drawable.ic_thiva_5).into(holder.icon);
                break;
            case 6:
                Picasso.get().load(R.drawable.gradient_5).placeholder(R.drawable.gradient_5).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_6).placeholder(R.drawable.ic_thiva_6).into(holder.icon);
                break;
            case 7:
                Picasso.get().load(R.drawable.gradient_4).placeholder(R.drawable.gradient_4).into(holder.gradient);
                Picasso.get().load(R.drawable.ic_thiva_7).placeholder(R.drawable.ic_thiva_7).into(holder.icon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_category, parent, false);
        return new CategoryViewHolder(view);
    }


    /**
     * Both calls are posted on the main looper. The category open is issued after 500 ms and the
     * interstitial call after 1000 ms, so the activity start comes first.
     */
    public void onCategoryClick(final int position) {
        if (!adStatus.equals("NOTHING") && !adStatus.equals("")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showInterstitial(), 1000);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> openCategoryAt(position), 500);
        Timber.tag("CategoryAdater").d("categoryClickAd");
    }
    /**
     * Set only in initAds. Both "NOTHING" and the empty string mean no ad is preloaded or shown.
     */
    String adStatus;

    public void initAds() {
        // The same argument, 9, goes to chooseAdProvider, preloadAd and showInterstitialIfDue.
        adStatus = AdsManager.chooseAdProvider(9);
        Timber.tag("InterialAdShow").d(adStatus);
        if (!adStatus.equals("NOTHING") && !adStatus.equals("")) {
            AdsManager.preloadAd(context, 9);
        }
    }
    /**
     * These wrappers let the posted lambdas reach the private helpers.
     */
    private void openCategoryAt(int position) {
        openCategory(position);
    }
    private void showInterstitial() {
        AdsManager.showInterstitialIfDue(context, 9);
    }
}
