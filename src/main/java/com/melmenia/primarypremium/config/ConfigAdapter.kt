/*
 * Shows a list of Config rows as either headers or option items, each kind in its own layout. The
 * view type is the layout resource itself, so onCreateViewHolder inflates it directly and picks
 * the holder class from it. Clicks on enabled items go to itemClickListener with the row's current
 * position. Clicks on disabled items show a toast instead.
 */
package com.melmenia.primarypremium.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.widget.CircledImageView
import com.melmenia.primarypremium.R

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    /**
     * This is the adapter's own copy of the rows. setConfigOptions and updatePosition are its only
     * writers, and each notifies the view.
     */
    private val dataset = ArrayList<Config>()
    var itemClickListener: ItemClickListener<Config>? = null

    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    // 根据位置更新 Config
    fun updatePosition(position: Int, config: Config) {
        // position must be an existing index, otherwise the list throws; only that one row is
        // rebound.
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the layout ID lets onCreateViewHolder use it both to inflate and to check for
        // a header.
        return if (dataset[position].type == TYPE_ITEM) R.layout.item_config else R.layout.item_config_header
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        if (viewType == R.layout.item_config_header) {
            return TitleViewHolder(layout)
        }
        val viewHolder = ConfigViewHolder(layout)
        // The listener is set once per holder, and the row is looked up at click time through
        // adapterPosition, so a recycled holder acts on whatever row it shows now.
        viewHolder.itemLayout.setOnClickListener {
            if (dataset[viewHolder.adapterPosition].type == TYPE_ITEM) {
                // readOnly is not checked here, so an item that is enabled and read-only still
                // reaches the listener and only looks grey.
                if (dataset[viewHolder.adapterPosition].enabled) {
                    itemClickListener?.onItemClick(
                        viewHolder.adapterPosition,
                        dataset[viewHolder.adapterPosition]
                    )
                } else {
                    RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                }
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View
        private val iconView: CircledImageView
        private val titleView: AppCompatTextView
        private val subtitleView: AppCompatTextView

        override fun bind(config: Config) {
            // 设置小盾图标
            if (config.bgColor == 0) {
                // Visibility is set in both branches because recycled holders keep the state of
                // their previous row.
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))
                // 设置小盾图标
                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(itemView.context.getColor(config.imageTint))
                } else {
                    // This clears any image left from a previous row when this row has none.
                    iconView.setImageDrawable(null)
                }
            }

            // 设置标题
            titleView.text = config.title

            // 设置描述
            if (config.subtitle != null) {
                subtitleView.text = config.subtitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            // 根据是否启用来设置文本颜色
            titleView.setTextColor(if (config.enabled && !config.readOnly) Color.WHITE else Color.GRAY)
            // For both texts, enabled true with readOnly true gives grey; only enabled true with
            // readOnly false gives white.
            subtitleView.setTextColor(if (config.enabled && !config.readOnly) Color.WHITE else Color.GRAY)
        }

        init {

            // 获取视图
            itemLayout = itemView.findViewById(R.id.itemLayout)
            iconView = itemView.findViewById(R.id.configIcon)
            titleView = itemView.findViewById(R.id.titleView)
            subtitleView = itemView.findViewById(R.id.subtitleView)
        }
    }

    /**
     * Header rows get no click listener and show only the title.
     */
    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView

        init {
            // 获取视图
            titleView = itemView.findViewById(R.id.titleView)
        }

        override fun bind(config: Config) {
            // 设置标题
            titleView.text = config.title
        }
    }
}
