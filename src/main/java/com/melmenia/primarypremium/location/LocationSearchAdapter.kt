/*
 * Shows place search results in a RecyclerView and reports a tapped row to a listener.
 * setSearchResult swaps in a new list and redraws. onBindViewHolder fills each row's two text
 * views from the matching PlacePrediction. The click handler set in onCreateViewHolder looks up
 * the tapped row in that same list, and with no listener set, taps do nothing.
 */
package com.melmenia.primarypremium.location

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.primarypremium.R

class LocationSearchAdapter :
    RecyclerView.Adapter<LocationSearchAdapter.SearchViewHolder>() {
    /**
     * The adapter keeps its own list, which setSearchResult refills instead of holding the
     * caller's list.
     */
    private val dataset = ArrayList<PlacePrediction>()
    var locationSelectionListener: LocationSelectionListener? = null

    interface LocationSelectionListener {
        fun onLocationSelected(placePrediction: PlacePrediction)
    }

    /**
     * Copies the given items into dataset, so later changes to the caller's list are not shown
     * until this is called again; notifyDataSetChanged redraws every row because no per-item
     * change is tracked.
     */
    fun setSearchResult(options: ArrayList<PlacePrediction>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchViewHolder {
        val adapterLayout =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_location_search, parent, false)
        val viewHolder = SearchViewHolder(adapterLayout)
        // The position is read at click time, not when the holder is created, because one holder
        // is reused for many rows. It is unknown between new results and their layout.
        viewHolder.itemView.setOnClickListener {
            // Both checks are needed: without a listener the tap is ignored, and NO_POSITION would
            // otherwise index the list with -1.
            if (locationSelectionListener != null && viewHolder.adapterPosition != RecyclerView.NO_POSITION) locationSelectionListener!!.onLocationSelected(dataset[viewHolder.adapterPosition])
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onBindViewHolder(
        holder: SearchViewHolder,
        position: Int
    ) {
        val item = dataset[position]
        holder.bind(item)
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemRoot: RelativeLayout = view.findViewById(R.id.itemRoot)
        private val tvPrimaryAddress: AppCompatTextView = view.findViewById(R.id.tvPrimaryAddress)
        private val tvSecondaryAddress: AppCompatTextView = view.findViewById(R.id.tvSecondaryAddress)

        @SuppressLint("SetTextI18n")
        fun bind(prediction: PlacePrediction) {
            tvPrimaryAddress.text = prediction.primaryAddress
            // Drops the last comma-separated part, so "Springfield, IL, USA" shows as
            // "Springfield, IL"; text without a comma is shown whole.
            tvSecondaryAddress.text = prediction.secondaryAddress.substringBeforeLast(",")
        }
    }
}
