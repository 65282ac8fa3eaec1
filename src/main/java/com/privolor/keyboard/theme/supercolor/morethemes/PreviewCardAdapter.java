/*
 * Binds a list of items of any type to cards, using two caller-supplied functions to get each
 * item's label and image URL, and a consumer that receives the tapped item. RecyclerView creates
 * holders through onCreateViewHolder, fills them through onBindViewHolder and sizes the list from
 * getItemCount. Picasso loads each image asynchronously into the holder's view.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * A list of cards, each an item's preview image (from its URL) and its name; a tap hands the item
 * to the click consumer.
 */
public class PreviewCardAdapter<T> extends RecyclerView.Adapter<PreviewCardAdapter.CardHolder> {
    private final List<T> items;
    private final Function<T, String> name;
    private final Function<T, String> previewUrl;
    private final Consumer<T> onClick;

    /** A null list shows no cards. */
    public PreviewCardAdapter(List<T> items, Function<T, String> name, Function<T, String> previewUrl, Consumer<T> onClick) {
        // Substituting an empty list lets getItemCount and binding run without null checks. A
        // given list is stored as is, not copied.
        this.items = items == null ? Collections.emptyList() : items;
        this.name = name;
        this.previewUrl = previewUrl;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card view itself.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        T item = items.get(position);
        holder.name.setText(name.apply(item));
        // The placeholder shows until the image arrives. Picasso cancels any earlier request aimed
        // at the same recycled ImageView.
        Picasso.get().load(previewUrl.apply(item)).placeholder(R.drawable.preview_card_placeholder).into(holder.preview);
        // The listener is replaced on every bind, so a recycled card hands over the item now at
        // its position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> onClick.accept(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;

        CardHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.preview_card_image);
            name = view.findViewById(R.id.preview_card_name);
        }
    }
}
