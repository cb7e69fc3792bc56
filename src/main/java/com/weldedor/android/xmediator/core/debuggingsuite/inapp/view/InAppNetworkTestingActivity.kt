/*
 * Screen that lists networks for in-app testing. It gets a view model from DIComponent, collects
 * its network list and navigation flows on a main-thread scope, and turns row taps into
 * confirmation dialogs. Tapping the row that was selected in the latest list offers to stop the
 * test, and tapping any other row offers to start testing that position. What onCreate sets up is
 * torn down in onDestroy: the click listener is cleared, the scope cancelled and the view model
 * cleared.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class InAppNetworkTestingActivity : Activity() {
    private lateinit var viewModel: InAppNetworkTestingContract
    private lateinit var mainScope: CoroutineScope
    private lateinit var adapter: NetworksListAdapter

    /**
     * Index of the selected network in the last emitted list. It is -1 before the first emission
     * or when no network is selected, so every tap then opens the start dialog.
     */
    private var previousSelectedNetwork: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        // setupFields must run first, because setupViews and observeViewModel read the lateinit
        // adapter, scope and view model.
        setupFields()
        setupViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Clearing the listener drops the adapter's reference to this activity's method.
        // Cancelling the scope stops both collectors before the view model is cleared.
        adapter.onItemClickListener = null
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun setupFields() {
        mainScope = CoroutineScope(Dispatchers.Main)
        viewModel = DIComponent.createInAppNetworkTestingViewModel()
        adapter = NetworksListAdapter()
        // A bound reference, so the adapter reports the tapped position straight into this
        // activity.
        adapter.onItemClickListener = ::showConfirmationDialog
    }

    private fun setupViews() {
        findViewById<ListView>(R.id.networksList)
            .apply {
                adapter = this@InAppNetworkTestingActivity.adapter
                // Every row in this list is assumed to be a NetworkItemView; the cast fails for
                // any other view.
                setRecyclerListener {
                    (it as NetworkItemView).onViewRecycled()
                }
            }
        findViewById<X3MToolbar>(R.id.toolbar)
            .setNavigationAction { finish() }
    }

    private fun observeViewModel() {
        mainScope.launch {
            // For example, if the item at index 2 is selected, the index becomes 2 before the
            // adapter shows the new list, so later taps compare against the list on screen.
            viewModel.networks.collect { networks ->
                previousSelectedNetwork = networks.indexOfFirst { it.isSelected }
                adapter.submitList(networks)
            }
        }
        mainScope.launch {
            // Any navigation emission closes the screen; its value is ignored.
            viewModel.navigation.collect {
                finish()
            }
        }
    }

    private fun showConfirmationDialog(networkPosition: Int) {
        // With the selection at 2, tapping row 2 offers to stop and tapping row 0 offers to start
        // network 0.
        if (networkPosition == previousSelectedNetwork) {
            showStopTestDialog()
        } else {
            showSelectNewNetworkDialog(networkPosition)
        }
    }

    private fun showStopTestDialog() {
        // Neither button changes the screen directly; the list only changes when the view model
        // emits new networks.
        AlertDialog
            .Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.stopTest()
            }.setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    /**
     * The position is passed as tapped, indexing the list shown when the dialog opened.
     */
    private fun showSelectNewNetworkDialog(networkPosition: Int) {
        AlertDialog
            .Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                viewModel.onNetworkSelected(networkPosition)
            }.setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    companion object {
        /**
         * Entry point that logs, then starts this activity with an explicit intent carrying no
         * extras.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Launching in-app network testing" }
            context.startActivity(Intent(context, InAppNetworkTestingActivity::class.java))
        }
    }
}
