/*
 * RecyclerView adapter for the onboarding pager. Each position shows one drawable from a fixed
 * array, and the array's length sets the page count. Holders keep the page's ImageView, so binding
 * only swaps the image.
 */
package onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The onboarding pages, one picture each; the home screen shows each page's title and button.
 */
public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.PageHolder> {
    /**
     * The order here is the page order. Adding an entry adds a page, because getItemCount reads
     * the array's length.
     */
    private static final int[] PAGE_IMAGES = {
            R.drawable.onboarding_page_1,
            R.drawable.onboarding_page_2,
            R.drawable.onboarding_page_3
    };

    private final LayoutInflater inflater;

    public ViewPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(inflater.inflate(R.layout.item_onboarding_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // position stays below the array length because getItemCount returns that length.
        holder.image.setImageResource(PAGE_IMAGES[position]);
    }

    @Override
    public int getItemCount() {
        return PAGE_IMAGES.length;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.onboarding_page_image);
        }
    }
}
