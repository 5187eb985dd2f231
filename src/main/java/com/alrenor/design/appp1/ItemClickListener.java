package com.alrenor.design.appp1;

/**
 * Receives the adapter position of a tapped index entry.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
