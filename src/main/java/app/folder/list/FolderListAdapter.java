/*
 * Displays a header row at position 0 followed by one row per folder. The folders are kept in an
 * AsyncListDiffer whose update callback shifts every change one position past the header. Diffing
 * matches folders by id and, when their shown fields differ, produces a Bundle naming only those
 * fields, which the payload overload of onBindViewHolder applies without redrawing the whole row.
 * Selection mode stores per-folder flags in selectedStates and pushes its on or off state to every
 * row as a payload. Clicks, more-button taps and long presses reach an optional
 * FolderClickListener with positions that include the header.
 */
package app.folder.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatTextView;

public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the folder list; its callback shifts positions by one, so list index i is shown at
     * adapter position i + 1.
     */
    public AsyncListDiffer<FolderEntity> differ;
    public Context context;
    /**
     * Shared by every view holder, so the 300 ms row-click guard spans all rows, not just one.
     */
    public long lastClickTime = 0;
    public FolderClickListener listener;
    /**
     * Selection flags keyed by folder id; an id with no entry reads as unselected.
     */
    public LongSparseArray<Boolean> selectedStates;
    public boolean selectionMode;
    /**
     * Stays null until selection mode is first enabled; getSelectedFolders hides that null from
     * callers.
     */
    public Set<FolderEntity> selectedFolders;
    public FolderListAdapter(Context context) {
        this.context = context;
        this.selectedStates = new LongSparseArray<>(10);
        // offset 1 skips the "recently added" header row
        this.differ = new AsyncListDiffer<>(new OffsetUpdateCallback(this, 1), new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<FolderEntity>() {
            // Names and paths are compared with TextUtils.equals, which treats two nulls as equal;
            // any difference here leads to getChangePayload.
            @Override
            public boolean areContentsTheSame(FolderEntity oldFolderEntity, FolderEntity newFolderEntity) {
                return TextUtils.equals(oldFolderEntity.folderPath, newFolderEntity.folderPath) &&
                        TextUtils.equals(oldFolderEntity.folderName, newFolderEntity.folderName) &&
                        oldFolderEntity.videoCount == newFolderEntity.videoCount &&
                        oldFolderEntity.folderIsNew == newFolderEntity.folderIsNew;
            }

            // Rows are matched by folder id alone, so a renamed folder with the same id is updated
            // in place rather than removed and inserted.
            @Override
            public boolean areItemsTheSame(FolderEntity oldFolderEntity, FolderEntity newFolderEntity) {
                return oldFolderEntity.folderId == newFolderEntity.folderId;
            }

            // Lists only the fields that differ, and a changed name or a changed path both go
            // under folder_title_changed with the new name. For example, a count going from 3 to 5
            // with nothing else changed yields a Bundle holding only folder_video_count_changed =
            // 5. An empty Bundle becomes null, and RecyclerView then rebinds the whole row.
            @Override
            public Object getChangePayload(FolderEntity oldFolderEntity, FolderEntity newFolderEntity) {
                if (oldFolderEntity.folderId == newFolderEntity.folderId) {
                    Bundle diffBundle = new Bundle();
                    if (!TextUtils.equals(oldFolderEntity.folderName, newFolderEntity.folderName) || 
                        !TextUtils.equals(oldFolderEntity.folderPath, newFolderEntity.folderPath)) {
                        diffBundle.putString("folder_title_changed", newFolderEntity.folderName);
                    }
                    if (oldFolderEntity.videoCount != newFolderEntity.videoCount) {
                        diffBundle.putInt("folder_video_count_changed", newFolderEntity.videoCount);
                    }
                    if (oldFolderEntity.folderIsNew != newFolderEntity.folderIsNew) {
                        diffBundle.putBoolean("folder_is_new", newFolderEntity.folderIsNew);
                    }
                    return diffBundle.size() != 0 ? diffBundle : null;
                }
                return null;
            }
        }).build());
    }

    /**
     * Enabling clears any earlier selection and writes an unselected flag for each current folder;
     * disabling drops every flag, so all rows read as unselected.
     */
    public void setSelectionMode(boolean enable) {
        selectionMode = enable;
        if (enable) {
            if (selectedFolders == null) {
                selectedFolders = new HashSet<>();
            } else {
                selectedFolders.clear();
            }
            for (FolderEntity folderEntity : differ.getCurrentList()) {
                selectedStates.put(folderEntity.folderId, false);
            }
        } else {
            selectedStates.clear();
            if (selectedFolders != null) {
                selectedFolders.clear();
            }
        }
        
        // The range includes the header at position 0, which ignores payloads and fully rebinds;
        // folder rows take the is_selection_mode case.
        Bundle diffBundle = new Bundle();
        diffBundle.putBoolean("is_selection_mode", enable);
        int itemCount = getItemCount();
        notifyItemRangeChanged(0, itemCount, diffBundle);
    }
    
    /**
     * Converts an adapter position to a list index by subtracting the header. With three folders,
     * positions 1 to 3 give indices 0 to 2, while 0 (the header) and 4 or more give null.
     */
    public FolderEntity getFolderAt(int position) {
        if (position > 0 && position < getItemCount()) {
            return differ.getCurrentList().get(position - 1);
        }
        return null;
    }
    
    /**
     * Returns the live set when one exists; otherwise a new empty set that is not kept.
     */
    public Set<FolderEntity> getSelectedFolders() {
        return selectedFolders != null ? selectedFolders : new HashSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_folder, parent, false)
        );
    }

    /**
     * Partial bind that reads only the first payload, as a Bundle. Each key refreshes one part of
     * the row from the current folder rather than from the value stored in the Bundle. The header,
     * or a call with no payloads, takes the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        if (payloads.isEmpty() || position == 0) {
            onBindViewHolder(holder, position);
            return;
        }
        Bundle diffBundle = (Bundle) payloads.get(0);
        FolderEntity folderEntity = getFolderAt(position);
        if (folderEntity != null) {
            for (String key : diffBundle.keySet()) {
                switch (key) {
                    case "folder_title_changed": {
                        FolderViewHolder viewHolder = (FolderViewHolder) holder;
                        viewHolder.titleView.setText(folderEntity.folderName);
                        break;
                    }
                    case "folder_video_count_changed": {
                        FolderViewHolder viewHolder = (FolderViewHolder) holder;
                        // The plural resource picks its wording from the count, and the count is
                        // also passed as the format argument.
                        Resources resources = context.getResources();
                        int videoCount = folderEntity.videoCount;
                        String strNum = resources.getQuantityString(
                                R.plurals.video_num, videoCount, videoCount
                        );
                        viewHolder.countView.setText(strNum);
                        break;
                    }
                    case "folder_is_new": {
                        FolderViewHolder viewHolder = (FolderViewHolder) holder;
                        if (folderEntity.folderIsNew) {
                            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(context, R.drawable.ic_new), null);
                            viewHolder.titleView.setCompoundDrawablePadding(
                                    context.getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)
                            );
                        } else {
                            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                        break;
                    }
                    // Resets the tint and check box before showing or hiding the overlay; the more
                    // button turns INVISIBLE, not GONE, so the row keeps its space.
                    case "is_selection_mode": {
                        FolderViewHolder viewHolder = (FolderViewHolder) holder;
                        viewHolder.shadowView.setBackgroundColor(Color.TRANSPARENT);
                        viewHolder.checkBox.setChecked(false);
                        
                        viewHolder.shadowView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                        viewHolder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
                        break;
                    }
                    // Missing ids default to false, so a folder absent from selectedStates shows
                    // as unselected.
                    case "is_selected": {
                        boolean isSelected = selectedStates.get(folderEntity.folderId, false);
                        FolderViewHolder viewHolder = (FolderViewHolder) holder;
                        viewHolder.shadowView.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
                        viewHolder.checkBox.setChecked(isSelected);
                        break;
                    }
                    // Any other key falls back to a full rebind of the row.
                    default:
                        onBindViewHolder(holder, position);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header row: it reuses the folder layout with fixed text and hides the
        // count, the more button and the overlay.
        if (position == 0) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            viewHolder.titleView.setText(context.getString(R.string.recently_added));
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.shadowView.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(false);
        } else {
            FolderEntity folderEntity = getFolderAt(position);
            if (folderEntity != null) {
                FolderViewHolder viewHolder = (FolderViewHolder) holder;
                viewHolder.titleView.setText(folderEntity.folderName);
                // Same new-folder badge as the folder_is_new payload case; the padding is only set
                // when the drawable is shown.
                if (folderEntity.folderIsNew) {
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, ContextCompat.getDrawable(context, R.drawable.ic_new), null);
                    viewHolder.titleView.setCompoundDrawablePadding(
                            context.getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)
                    );
                } else {
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                Resources resources = context.getResources();
                int videoCount = folderEntity.videoCount;
                String strNum = resources.getQuantityString(
                        R.plurals.video_num, videoCount, videoCount
                );

                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setText(strNum);
                viewHolder.moreButton.setVisibility(View.VISIBLE);
                
                // 选择模式状态处理
                viewHolder.shadowView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                // Runs after the unconditional VISIBLE above, so in selection mode the more button
                // ends up INVISIBLE.
                viewHolder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
                
                // Selected rows get a translucent dark tint on the shadow view and a checked box.
                boolean isSelected = selectedStates.get(folderEntity.folderId, false);
                viewHolder.shadowView.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
                viewHolder.checkBox.setChecked(isSelected);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the folder count for the header, so an empty list still shows one row.
        return differ.getCurrentList().size() + 1;
    }

    /**
     * Receives adapter positions, which count the header as position 0.
     */
    public interface FolderClickListener {
        // Click on recent list
        void onRecentClick(View itemView, int position);

        // Click on the folder list
        void onFolderClick(View itemView, int position);

        // Click on the folder's three-point menu list
        void onMoreClick(View itemView, int position);
        
        // 长按文件夹项
        boolean onFolderLongClick(View itemView, int position);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public SkinCompatTextView titleView;
        public SkinCompatTextView countView;
        public SkinCompatImageView moreButton;
        public RelativeLayout shadowView;
        public AppCompatCheckBox checkBox;

        /**
         * The more button gets the same listener as the row; onClick tells them apart by view id.
         */
        public FolderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_num);
            moreButton = itemView.findViewById(R.id.iv_more);
            shadowView = itemView.findViewById(R.id.rl_shadow);
            checkBox = itemView.findViewById(R.id.cb_select);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        // 处理点击事件
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (v.getId() == R.id.iv_more) {
                    listener.onMoreClick(v, getLayoutPosition());
                } else {
                    // Row clicks within 300 ms of the previous accepted row click are dropped; the
                    // more button skips this check.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < 300) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    
                    // Position 0 is the header, so it goes to onRecentClick; every other row goes
                    // to onFolderClick.
                    if (getLayoutPosition() == 0) {
                        listener.onRecentClick(v, getLayoutPosition());
                    } else {
                        listener.onFolderClick(v, getLayoutPosition());
                    }
                }
            }
        }
        
        // 处理长按事件
        @Override
        public boolean onLongClick(View v) {
            // Long presses on the header, or with no listener set, return false and stay
            // unconsumed; otherwise the listener's result decides.
            if (listener != null && getLayoutPosition() != 0) {
                // 触发震动反馈
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return listener.onFolderLongClick(v, getLayoutPosition());
            }
            return false;
        }
    }
}
