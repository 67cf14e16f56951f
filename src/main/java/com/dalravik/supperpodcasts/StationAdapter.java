/*
 * A RecyclerView adapter for a mixed list of Podcast rows and Facebook NativeAd rows, each with
 * four layouts chosen by listMode and whiteTheme. getItemViewType marks each NativeAd as type 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. For podcasts,
 * binding highlights the row that matches the station and podcast saved in preferences through
 * AppUtils, then loads artwork with Picasso. In list mode a colored letter tile replaces missing
 * artwork. getSectionName feeds the fast-scroll bubble, and the list passed in is kept rather than
 * copied, so changes go through to the caller's list.
 */
package com.dalravik.supperpodcasts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aworld.podcast.france.R;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Must be an Activity, because the constructor casts it to read the display size;
     * AdOptionsView also uses it.
     */
    private final Context context;
    /**
     * Holds only Podcast and NativeAd objects; any other type would reach the Podcast cast in
     * onBindViewHolder.
     */
    private ArrayList<Object> items;
    /**
     * 0 selects the plain row and ad layouts, 1 the _list layouts; with any other value, both the
     * layout and the idle background take the white-list branch.
     */
    private int listMode;
    private int whiteTheme;
    /**
     * Pixel width, read once in the constructor and used only to size the ad media view when
     * listMode is 0.
     */
    private int screenWidth;
    /**
     * Palette for letter tiles; each entry must parse with Color.parseColor.
     */
    private String[] colors = new String[] {
            "#d500f9", "#f44336", "#31b048", "#c51162", "#6200ee", "#03dac5", "#ffde03", "#0336ff",
            "#2196f3", "#ff9800", "#546e7a", "#69f0ae"
    };

    public StationAdapter(Context context, ArrayList<Object> items, int listMode, int theme) {
        this.context = context;
        this.items = items;
        this.listMode = listMode;
        this.whiteTheme = theme;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Returns a value from min up to max - 1, for example 0 to 11 for randomInRange(0, 12). A
     * fresh Random is made on each call.
     */
    private int randomInRange(int min, int max) {
        int result;

        // Falls back to 1 when the range is empty
        try{
            result = new Random().nextInt(max - min) + min;
        } catch (Exception ex) {
            return 1;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The section name is the first character of the trimmed name, unchanged in case, so "apple"
     * and "Apple" give the bubbles "a" and "A".
     */
    @Override
    public String getSectionName(int position) {
        Object obj = items.get(position);
        if (obj instanceof Podcast) {
            Podcast podcast = (Podcast) obj;
            String str = podcast.name.trim();
            if (str.equals("")) {
                return "N/A";
            }
            return str.substring(0, 1);
        } else {
            return "Ad";
        }
    }

    /**
     * viewType 1 is an ad, as set by getItemViewType. Each branch pairs a listMode and whiteTheme
     * value with one layout; every combination not matched above falls to the white-list layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            if (this.listMode == 0 && this.whiteTheme == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_native_ad, parent, false);
                return new NativeAdViewHolder(view, 0);
            } else if (this.listMode == 1 && this.whiteTheme == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_native_ad_list, parent, false);
                return new NativeAdViewHolder(view, 1);
            } else if (this.listMode == 0 && this.whiteTheme == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_native_ad_white, parent, false);
                return new NativeAdViewHolder(view, 0);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_native_ad_list_white, parent, false);
                return new NativeAdViewHolder(view, 1);
            }
        } else {
            if (this.listMode == 0 && this.whiteTheme == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_radio_row, parent, false);
                return new StationViewHolder(view);
            } else if (this.listMode == 1 && this.whiteTheme == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_radio_row_list, parent, false);
                return new StationViewHolder(view);
            } else if (this.listMode == 0 && this.whiteTheme == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_radio_row_white, parent, false);
                return new StationViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_radio_row_list_white, parent, false);
                return new StationViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check routes ads through the same rule as getItemViewType, so a position's
        // holder and its bound object always agree.
        if (getItemViewType(position) != 1) {
            final Podcast podcast = (Podcast) items.get(position);
            final StationViewHolder viewHolder = (StationViewHolder) holder;

            // Read on every bind, so rows pick up a station change after the adapter is notified.
            String stationName = AppUtils.getStringPref(MyApplication.getAppContext(), "station_name");
            String stationUrl = AppUtils.getStringPref(MyApplication.getAppContext(), "station_url");
            long currentPodcastId = AppUtils.getLongPref(MyApplication.getAppContext(), "podcast_id");

            boolean isPlayerMode = MainActivity.isPlayerMode();
            // A row is green when its name and description equal the saved station name and URL.
            // Outside player mode, a podcastId equal to the saved podcast_id also turns it green.
            // Since a missing podcast_id reads as 0, a podcast whose id is 0 matches when no id
            // has been saved.
            if ((podcast.name.equals(stationName) && podcast.description.equals(stationUrl)) || (!isPlayerMode && currentPodcastId == podcast.podcastId)) {
                if (listMode == 1)
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_green_list);
                else
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_green);
            } else {
                // Every path sets a background, so a recycled row never keeps a previous row's
                // highlight.
                if (listMode == 0 && whiteTheme == 0)
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_black_big);
                else if (listMode == 1 && whiteTheme == 0)
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_black_list);
                else if (listMode == 0 && whiteTheme == 1)
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_white_big);
                else
                    viewHolder.rowLayout.setBackgroundResource(R.drawable.btn_white_list);
            }

            // In this mode the name stays on screen until artwork arrives; on success the image
            // replaces it, and on error the name stays.
            if (listMode == 0) {
                viewHolder.nameText.setText(podcast.name.trim());
                if (!podcast.artworkUrl.trim().equals("")) {
                    // Hiding the image before the load keeps a recycled row from showing the
                    // previous podcast's artwork while Picasso works.
                    viewHolder.logoImage.setVisibility(View.INVISIBLE);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    RequestCreator creator = Picasso.get().load(podcast.artworkUrl.trim());
                    // fit waits for the view's size and scales the image to it; centerInside keeps
                    // the whole image visible.
                    creator.fit();
                    creator.centerInside();
                    creator.into(viewHolder.logoImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.logoImage.setVisibility(View.VISIBLE);
                            viewHolder.nameText.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception ex) {
                            viewHolder.logoImage.setVisibility(View.INVISIBLE);
                            viewHolder.nameText.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.logoImage.setVisibility(View.INVISIBLE);
                }
            } else {
                // List mode adds the artist name and falls back to a colored letter tile instead
                // of text.
                viewHolder.nameText.setText(podcast.name.trim());
                viewHolder.categoryText.setText(podcast.getArtistName());

                if (!podcast.artworkUrl.trim().equals("")) {
                    RequestCreator creator = Picasso.get().load(podcast.artworkUrl.trim());
                    creator.fit();
                    creator.centerInside();
                    creator.into(viewHolder.logoImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.logoLayout.setVisibility(View.INVISIBLE);
                            viewHolder.logoImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception ex) {
                            viewHolder.logoLayout.setVisibility(View.VISIBLE);
                            viewHolder.logoImage.setVisibility(View.INVISIBLE);
                            // The bound is the length of colors, so the index is always
                            // valid. The tile color is random on each bind, so it can change when
                            // a row is rebound.
                            int index = randomInRange(0, colors.length);
                            viewHolder.logoLayout.setBackgroundColor(Color.parseColor(colors[index]));
                            // The guard avoids substring on an empty name; an empty name clears
                            // the letter that a recycled row may still show.
                            if (podcast.name.trim().length() > 0)
                                viewHolder.logoText.setText(podcast.name.trim().substring(0, 1).toUpperCase());
                            else
                                viewHolder.logoText.setText("");
                        }
                    });
                } else {
                    // Without artwork the tile is shown at once, built the same way as in onError
                    // above.
                    viewHolder.logoLayout.setVisibility(View.VISIBLE);
                    viewHolder.logoImage.setVisibility(View.INVISIBLE);
                    int index = randomInRange(0, colors.length);
                    viewHolder.logoLayout.setBackgroundColor(Color.parseColor(colors[index]));
                    if (podcast.name.trim().length() > 0)
                        viewHolder.logoText.setText(podcast.name.trim().substring(0, 1).toUpperCase());
                    else
                        viewHolder.logoText.setText("");
                }
            }
        } else {
            NativeAd nativeAd = (NativeAd)items.get(position);
            NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;

            // Unregister last ad
            nativeAd.unregisterView();

            // The headline view shows the advertiser name, not a headline field.
            viewHolder.getHeadlineText().setText(nativeAd.getAdvertiserName());
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, viewHolder.getAdLayout());
            // Clearing first keeps repeated binds of a recycled row from stacking several options
            // views.
            viewHolder.getChoicesContainer().removeAllViews();
            viewHolder.getChoicesContainer().addView(adOptionsView, 0);

            viewHolder.getBodyText().setText(nativeAd.getAdBodyText());

            if (listMode == 0) {
                // Only the grid layout is resized, to a 3:2 box. With a width of 1080: size =
                // (1080 - 80) / 3 = 333, newWidth = 283, height 283, width 3 * 283 / 2 = 424.
                int size = (screenWidth - 80) / 3;
                int newWidth = size - 50;
                viewHolder.getMediaView().getLayoutParams().height = newWidth;
                viewHolder.getMediaView().getLayoutParams().width = 3 * newWidth / 2;
            }

            // INVISIBLE keeps the button's space, so the layout does not shift when an ad has no
            // call to action.
            viewHolder.getCtaText().setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.getCtaText().setText(nativeAd.getAdCallToAction());

            // Only the headline, button and media respond to clicks; the body text is not
            // registered.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewHolder.getHeadlineText());
            clickableViews.add(viewHolder.getCtaText());
            clickableViews.add(viewHolder.getMediaView());

            // Must follow unregisterView and the text setup, so the SDK tracks this holder's
            // current views for the ad.
            nativeAd.registerViewForInteraction(
                    viewHolder.getAdLayout(), viewHolder.getMediaView(), clickableViews);
        }
    }

    /**
     * Any object that is not a NativeAd is type 0 and is treated as a Podcast.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeAd)
            return 1;
        return 0;
    }

    /**
     * Returns the live list; after changing it, the caller must notify the adapter.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * A new list holding the same element objects, so later changes to the adapter's list do not
     * show up in it.
     */
    public ArrayList<Object> getItemsCopy() {
        ArrayList<Object> newList = new ArrayList<>();
        newList.addAll(items);
        return newList;
    }

    /**
     * Empties the shared list without notifying the adapter; callers have to do that.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Looks up the row views once. Only list-mode binding touches categoryText, logoLayout and
     * logoText.
     */
    private class StationViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImage;
        private TextView nameText;
        private TextView categoryText;
        private RelativeLayout rowLayout;
        private LinearLayout logoLayout;
        private TextView logoText;

        StationViewHolder(View itemView) {
            super(itemView);

            logoImage = itemView.findViewById(R.id.img_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            categoryText = itemView.findViewById(R.id.txt_category);
            rowLayout = itemView.findViewById(R.id.layout_row);
            logoLayout = itemView.findViewById(R.id.layout_logo);
            logoText = itemView.findViewById(R.id.txt_logo);
        }
    }

    /**
     * The media, body, headline and button are looked up inside the ad_view layout, so they must
     * sit under it; the choices container is looked up from the row root.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private TextView headlineText;
        private TextView bodyText;
        private TextView ctaText;
        private LinearLayout choicesContainer;
        private MediaView mediaView;
        private NativeAdLayout adLayout;

        NativeAdViewHolder(View itemView, int viewType) {
            super(itemView);

            adLayout = itemView.findViewById(R.id.ad_view);
            choicesContainer = itemView.findViewById(R.id.ad_choices_container);
            mediaView = adLayout.findViewById(R.id.ad_media);
            bodyText = adLayout.findViewById(R.id.ad_body);
            headlineText = adLayout.findViewById(R.id.ad_headline);
            ctaText = adLayout.findViewById(R.id.ad_call_to_action);
        }

        public TextView getBodyText() {
            return bodyText;
        }

        public TextView getCtaText() {
            return ctaText;
        }

        public LinearLayout getChoicesContainer() {
            return choicesContainer;
        }

        public MediaView getMediaView() {
            return mediaView;
        }

        public TextView getHeadlineText() {
            return headlineText;
        }

        public NativeAdLayout getAdLayout() {
            return adLayout;
        }
    }
}
