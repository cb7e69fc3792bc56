/*
 * Shows NetworkUI items in a list view: submitList replaces the items and redraws, getView binds
 * each one into a reused or inflated NetworkItemView, and a tap reports its position through
 * onItemClickListener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

internal class NetworksListAdapter : BaseAdapter() {
    private val networks = mutableListOf<NetworkUI>()

    var onItemClickListener: ((Int) -> Unit)? = null

    override fun getCount(): Int = networks.size

    override fun getItem(position: Int): NetworkUI = networks[position]

    /**
     * Ids come from the name's hash, so items with equal names share an id.
     */
    override fun getItemId(position: Int): Long = getItem(position).name.hashCode().toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val view =
            if (convertView == null) {
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.com_weldedor_list_item_in_app_network, parent, false) as NetworkItemView
            } else {
                convertView as NetworkItemView
            }

        view.show(getItem(position))
        // Set on every bind so that a reused view reports its current position, not an earlier
        // one.
        view.setOnClickListener {
            onItemClickListener?.invoke(position)
        }

        return view
    }

    internal fun submitList(list: List<NetworkUI>) {
        // Clearing first makes the new list replace the old one rather than extend it.
        networks.clear()
        networks.addAll(list)
        notifyDataSetChanged()
    }
}
