/*
 * Binds a list of stops to rows. Each stop's thumbnail and the configured format decide between a
 * left-aligned row layout and a full-width one. The options given to initWith apply to all rows at
 * once. Each bind colours the row or its banner and fills the title, subtitle and keycode texts
 * with a shared colour, size and alignment. It then hands the thumbnail to AssetPresenter to load
 * into the row's image, and a tap returns the row's stop to the listener.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RecyclerView adapter of stops: one row per stop with its `poi_thumbnail` image, its title, its
 * `poi_subtitle` and, when asked, its keycode. The {@link ListThumbnailFormat} picks the row: a
 * stop without thumbnail always gets the left-aligned one.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    /**
     * Called with the stop of the row tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Stop stop);
    }

    private final Tour tour;
    private final IDataPersistence persistence;
    private OnItemClickListener onItemClickListener;
    /**
     * The list is empty until initWith, so the adapter starts with no rows.
     */
    private List<Stop> stops = new ArrayList<>();
    private boolean displayCode;
    private boolean centerText;
    private int bgColor;
    private int textColor;
    private ListThumbnailFormat format = ListThumbnailFormat.LeftAlign;

    public ListAdapter(Tour tour, IDataPersistence persistence) {
        this.tour = tour;
        this.persistence = persistence;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Shows these stops, in this order, with these options.
     */
    public void initWith(List<Stop> stops, boolean displayCode, boolean centerText, int bgColor, int textColor, ListThumbnailFormat format) {
        // The list is kept as given, not copied; getStops returns this same list.
        this.stops = stops;
        this.displayCode = displayCode;
        this.centerText = centerText;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.format = format;
        notifyDataSetChanged();
    }

    public List<Stop> getStops() {
        return stops;
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is a format ordinal. A stop without poi_thumbnail always gets LeftAlign,
        // and any other stop gets the configured format; for example, FullWidthFixedHeight gives
        // 1.
        return thumbnail(stops.get(position)) == null ? ListThumbnailFormat.LeftAlign.ordinal() : format.ordinal();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both full-width formats share one layout and differ only in the image settings set
        // below.
        boolean leftAlign = viewType == ListThumbnailFormat.LeftAlign.ordinal();
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                leftAlign ? R.layout.stop_list_item_left_align : R.layout.stop_list_item_full_width, parent, false));
        if (viewType == ListThumbnailFormat.FullWidthAutoHeight.ordinal()) {
            // The image spans the width and its height follows (adjustViewBounds).
            holder.vignette.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.vignette.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Stop stop = stops.get(position);

        // The full-width row colours its banner, with the dark veil only when that colour is clear.
        View banner = holder.itemView.findViewById(R.id.list_item_layout_banner);
        // Example: a bgColor of 0x00000000 has alpha 0, so the veil shows; any colour with
        // non-zero alpha hides it.
        if (banner != null) {
            banner.setBackgroundColor(bgColor);
            holder.itemView.findViewById(R.id.list_item_view_gradient)
                    .setVisibility(Color.alpha(bgColor) == 0 ? View.VISIBLE : View.GONE);
        } else {
            // A row without a banner takes the colour across the whole row.
            holder.itemView.setBackgroundColor(bgColor);
        }

        // A missing title counts as empty.
        String title = stop.getTitle() != null ? stop.getTitle() : "";
        String code = displayCode ? TourMLManager.getInstance().getProperty(stop, Arrays.asList("keycode", "poi_keycode", "poi_code")) : null;
        // "-1" is no keycode; the keycode reads "12 - " before a title.
        if (code == null || code.equals("-1")) {
            code = "";
        } else if (!title.isEmpty()) {
            code += " - ";
        }
        // Example: keycode 12 with title Hall gives a keycode text of "12 - " beside "Hall"; with
        // no title it reads "12". An empty title stays INVISIBLE and keeps its space, while an
        // empty subtitle or keycode is GONE.
        show(holder.title, title, View.INVISIBLE, FontSize.H6);
        show(holder.subtitle, TourMLManager.getInstance().getProperty(stop, "poi_subtitle"), View.GONE, FontSize.subtitle1);
        show(holder.keycode, code, View.GONE, FontSize.H6);

        Asset thumbnail = thumbnail(stop);
        // A recycled row may still hold the previous stop's image, so the image is cleared before
        // the new one is requested.
        holder.progressBar.setVisibility(View.GONE);
        holder.vignette.setImageDrawable(null);
        holder.vignette.setVisibility(thumbnail != null ? View.VISIBLE : View.GONE);
        if (thumbnail != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(holder.itemView.getContext(), persistence, thumbnail, holder.vignette);
        }

        // The listener is read at tap time and must have been set by then.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(stop));
    }

    private void show(OrpheoTextView view, String text, int visibilityWhenEmpty, FontSize size) {
        view.setText(text);
        // Null text counts as empty and takes the given visibility.
        view.setVisibility(text == null || text.isEmpty() ? visibilityWhenEmpty : View.VISIBLE);
        view.setTextColor(textColor);
        view.setTextSize(size);
        view.setGravity(centerText ? Gravity.CENTER_HORIZONTAL : Gravity.START);
    }

    /**
     * This runs both when the view type is chosen and when the row is bound, so each bind looks
     * the asset up again. Null means the stop has no thumbnail.
     */
    private Asset thumbnail(Stop stop) {
        return TourMLManager.getInstance().getAsset(tour, stop, "poi_thumbnail");
    }

    /**
     * The same ids are looked up in both layouts. The banner and veil are found at bind time
     * instead, because the banner may be absent.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView vignette;
        final View progressBar;
        final OrpheoTextView title;
        final OrpheoTextView subtitle;
        final OrpheoTextView keycode;

        ViewHolder(View row) {
            super(row);
            vignette = row.findViewById(R.id.list_item_vignette);
            progressBar = row.findViewById(R.id.list_item_progressbar);
            title = row.findViewById(R.id.list_item_text);
            subtitle = row.findViewById(R.id.list_item_txt_subtitle);
            keycode = row.findViewById(R.id.list_item_txt_keycode);
        }
    }
}
