/*
 * Lists six fixed themes as icon tiles in a RecyclerView and marks the current one through the
 * icon's selected state. A selection change, from selectTheme or a tile tap, notifies the old and
 * new positions with a Bundle payload. The partial bind then re-applies only the selected flag and
 * does not reload the image. Taps also report the tapped theme to the listener. The selection
 * starts as "light".
 */
package app.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import co.video.videoplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemeAdapter extends RecyclerView.Adapter {

    public List<String> themeNames;
    /**
     * The LinkedHashMap keeps insertion order, which fixes each theme's list position.
     */
    public Map<String, Integer> themeIcons;
    public ThemeListener listener;

    public String selectedTheme;

    /**
     * Shared by every holder, so the debounce applies across the whole list, not per tile.
     */
    public long lastClickTime = 0;

    public ThemeAdapter() {
        themeIcons = new LinkedHashMap<>(6);
        themeIcons.put("light", R.drawable.drawable_light_theme);
        themeIcons.put("dark", R.drawable.drawable_dark_theme);
        themeIcons.put("cyan", R.drawable.drawable_cyan_theme);
        themeIcons.put("violet", R.drawable.drawable_violet_theme);
        themeIcons.put("azure", R.drawable.drawable_azure_theme);
        themeIcons.put("magenta", R.drawable.drawable_magenta_theme);

        // Copied from the key set so list indexes match the map's order.
        themeNames = new ArrayList<>(themeIcons.keySet());
        selectedTheme = "light";
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);

        return new ThemeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;

        String themeName = themeNames.get(position);

        // The map lookup is unboxed. It cannot be null here because every name comes from the
        // map's keys.
        themeViewHolder.icon.setImageResource(themeIcons.get(themeName));
        // Selection is derived from selectedTheme on each bind, so recycled holders show the right
        // state.
        themeViewHolder.icon.setSelected(TextUtils.equals(selectedTheme, themeName));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;

        if (payloads.isEmpty()) {
            onBindViewHolder(themeViewHolder, position);
        } else {
            // Partial update: only refresh the selection state
            Bundle bundle = (Bundle) payloads.get(0);
            for (String key :bundle.keySet()) {
                switch (key) {
                    case "is_selected":
                        themeViewHolder.icon.setSelected(TextUtils.equals(selectedTheme, themeNames.get(position)));

                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Equals the size of themeNames, since both hold the same six keys.
        return themeIcons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void selectTheme(String themeName) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("is_selected", false);
        // The value put in the Bundle is never read, so reusing one Bundle for both notifications
        // does not change the result.
        notifyItemChanged(themeNames.indexOf(selectedTheme), bundle);

        // Unlike a tap, this does not call the listener.
        selectedTheme = themeName;

        bundle.putBoolean("is_selected", true);
        notifyItemChanged(themeNames.indexOf(selectedTheme), bundle);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView icon;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_theme);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignore clicks that follow the previous one within 500 ms
            long nowTime = System.currentTimeMillis();
            // For example, with a tap at t=1000 and another at t=1300, the second is ignored
            // because 300 < 500. lastClickTime stays 1000, so the next accepted tap is at t=1500
            // or later.
            if (nowTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            // Tapping the already selected theme skips the redraw.
            if (!TextUtils.equals(selectedTheme, themeNames.get(getAdapterPosition()))) {
                Bundle bundle = new Bundle();

                bundle.putBoolean("is_selected", false);
                notifyItemChanged(themeNames.indexOf(selectedTheme), bundle);

                selectedTheme = themeNames.get(getAdapterPosition());

                bundle.putBoolean("is_selected", true);
                notifyItemChanged(getAdapterPosition(), bundle);
            }

            // Fires even when the tapped theme was already selected.
            if (listener != null) {
                listener.onThemeSelected(themeNames.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Has a single method, so a lambda can serve as the listener.
     */
    @FunctionalInterface
    public interface ThemeListener {
        void onThemeSelected(String themeName);
    }
}
