/*
 * A horizontal list row that inflates its layout into itself and binds a NetworkUI to it, showing
 * the network name, a logo looked up by that name and an active marker when the network is
 * selected. Child views are looked up once into a holder kept in the view's tag. Callers bind with
 * show and call onViewRecycled when the list recycles the row.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

internal class NetworkItemView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
        init {
            gravity = Gravity.CENTER_VERTICAL
            orientation = HORIZONTAL
            inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
            // The viewHolder getter casts this tag back, so the tag must not be replaced with
            // anything else.
            tag = NetworkViewHolder(this)
        }

        // It's just a shortcut for better readability
        private val viewHolder get() = tag as NetworkViewHolder

        fun show(network: NetworkUI) {
            with(viewHolder) {
                name.text = network.name
                // GONE rather than INVISIBLE, so in unselected rows the marker takes no room in
                // the horizontal layout.
                isActive.visibility =
                    if (network.isSelected) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // The logo is chosen from the same name shown as text, so a network's name drives
                // both.
                image.setNetworkImageUrlByName(network.name)
            }
        }

        // Forwards recycling to the image view, the only child with its own recycling hook.
        fun onViewRecycled() {
            viewHolder.image.onViewRecycled()
        }

        class NetworkViewHolder(
            val root: NetworkItemView,
        ) {
            /**
             * These ids must exist in the layout inflated in init, since the lookups run when the
             * holder is built there.
             */
            val image: RemoteImageView = root.findViewById(R.id.image)
            val name: TextView = root.findViewById(R.id.name)
            val isActive: View = root.findViewById(R.id.labelActive)
        }
    }
