/*
 * Shows the debugging suite's main menu. Two buttons open the integration report and the in-app
 * network testing screens, and a third asks the view model to stop the test. A row shows the
 * network that the view model reports as selected. onCreate builds the view model and a
 * main-thread coroutine scope, then collects selectedNetwork into showSelectedNetwork for as long
 * as that scope lives. onResume asks the view model to refresh, and onDestroy cancels the scope
 * before clearing the view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The debugging suite's main menu: the integration report, the in-app network testing and the network under test.
 */
class DebuggingSuiteActivity : Activity() {

    private lateinit var viewModel: MainMenuContract
    private lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        // The scope is made per activity instance on the main dispatcher, so the collection below
        // touches views on the UI thread and ends when onDestroy cancels it.
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        viewModel = DIComponent.createMainMenuViewModel()

        findViewById<X3MToolbar>(R.id.toolbar).setNavigationAction { finish() }
        findViewById<View>(R.id.integration_report_button).setOnClickListener { IntegrationReportActivity.launch(this) }
        findViewById<View>(R.id.in_app_testing_button).setOnClickListener { InAppNetworkTestingActivity.launch(this) }
        findViewById<View>(R.id.stop_test_button).setOnClickListener { viewModel.stopTest() }

        mainScope.launch {
            // collect suspends for as long as the flow emits, and each emitted name, or null,
            // redraws the selected-network row.
            viewModel.selectedNetwork.collect(::showSelectedNetwork)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the report or testing screens
        // launched above.
        viewModel.refresh()
    }

    override fun onDestroy() {
        // The collection is cancelled first so that showSelectedNetwork is not called while or
        // after the view model is cleared.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun showSelectedNetwork(networkName: String?) {
        // A null name hides the row and sets the label text to null, while a name such as "Foo"
        // shows the row with the string resource formatted around it.
        findViewById<View>(R.id.selected_network_view).visibility = if (networkName == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.selected_network_label).text =
            networkName?.let { getString(R.string.com_weldedor_string_selected_network, it) }
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Launching debugging suite" }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // Started from the application (the shake gesture), the activity needs a task of its own
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
