/*
 * Binds a list of call screens to carousel items inflated from a given layout. setItems replaces
 * the whole list and redraws every item. On each bind, the item's applied badge shows only when
 * call screens are enabled and the item's short name matches the selected one. Picasso then loads
 * the preview and reports success or error to the listener under the position the item was bound
 * at.
 */
package callscreens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.data.CallScreen;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenSettings;
import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import carousel.ResourceLoadListener;
import kohii.v1.exoplayer.Kohii;

/**
 * The carousel's call screens: each item shows its preview image and reports, by its position,
 * how the preview loaded; the applied call screen (on and selected) is marked. The items show no
 * video, so the carousel's Kohii plays nothing here.
 */
public class CallScreensCarouselAdapter extends RecyclerView.Adapter<CallScreensCarouselAdapter.ItemHolder> {
    private final Context context;
    private final int itemLayout;
    private final ResourceLoadListener loadListener;
    /**
     * Starts empty, so getItemCount is 0 before setItems; setItems must not get null, since
     * getItemCount reads the list's size.
     */
    private List<CallScreen> items = new ArrayList<>();

    public CallScreensCarouselAdapter(Context context, int itemLayout, Kohii kohii, ResourceLoadListener loadListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.loadListener = loadListener;
    }

    public void setItems(List<CallScreen> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself, while the parent
        // still supplies the layout params.
        return new ItemHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        CallScreen callScreen = items.get(position);
        // isEnabled is checked first, so with call screens off no badge shows, whatever is
        // selected.
        boolean applied = CallScreenSettings.isEnabled(context)
                && callScreen.getShortname().equals(CallScreenSettings.getSelectedCallscreen(context));
        holder.applied.setVisibility(applied ? View.VISIBLE : View.GONE);
        Picasso.get().load(callScreen.getPreview()).into(holder.preview, new Callback() {
            @Override
            public void onSuccess() {
                // The position is the one captured at bind, so the listener hears which item the
                // load was started for.
                loadListener.onResourceLoaded(position, ResourceLoadedState.Loaded);
            }

            @Override
            public void onError(Exception e) {
                loadListener.onResourceLoaded(position, ResourceLoadedState.Error);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final View applied;

        ItemHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.callscreen_preview);
            applied = itemView.findViewById(R.id.callscreen_applied);
        }
    }
}
