/*
 * Binds a list of PermissionItem values to item_permission rows, each showing the item's icon,
 * title, subtitle and checked state. setData replaces the list and rebinds every row, so a changed
 * checked flag shows only after that call or another notify.
 */
package com.melmenia.primarypremium.intro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.primarypremium.R

/**
 * Rows of the intro's permission list, each checked as its item says.
 */
class PermissionAdapter(private var items: List<PermissionItem>, private val context: Context) :
    RecyclerView.Adapter<PermissionAdapter.ViewHolder>() {

    fun setData(list: ArrayList<PermissionItem>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Inflates with the adapter's own context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_permission, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // The checkbox only mirrors the item; no listener is set, so a user toggle leaves
        // item.checked unchanged.
        holder.checkbox.isChecked = item.checked
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val checkbox: AppCompatCheckBox = view.findViewById(R.id.checkbox)
    }
}
