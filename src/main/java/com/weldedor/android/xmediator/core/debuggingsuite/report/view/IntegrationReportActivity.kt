/*
 * Activity that shows the integration report: app and consent details plus lists of working and
 * missing network adapters. onCreate sets the layout, gets a presenter from DIComponent, and
 * starts two coroutines on a main-dispatcher scope. These collect the presenter's appInfoUI and
 * networkInfo flows into collector objects that are given this activity. The public methods fill
 * the adapter lists and the error text using views from the layout set in onCreate, so they work
 * only after it. onDestroy cancels the scope and then clears the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addLaunchInspectorAction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class IntegrationReportActivity : Activity() {
  
  private lateinit var presenter: IntegrationReportContract
  private lateinit var mainScope: CoroutineScope

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The main dispatcher lets collectors touch views directly; the scope lives until onDestroy
    // cancels it.
    mainScope = CoroutineScope(CoroutineDispatchers().main)

    window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

    setContentView(R.layout.com_weldedor_layout_activity_integration_report)
    actionBar?.hide()

    // The presenter must exist before the two methods below collect its flows, and setContentView
    // must come first because the collectors look up views.
    presenter = DIComponent.createDebuggerSuitePresenter()
    addAppInfo()
    addIntegrationsSection()
  }

  private fun addIntegrationsSection() {
    mainScope.launch {
      // This coroutine runs alongside the app info one, so neither section waits for the other.
      presenter.networkInfo.collect(IntegrationsSectionCollector(this@IntegrationReportActivity))
    }
  }

  // Hides the missing integrations section and shows the given message instead
  fun setErrorMessage(resource: Int) {
    findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
    findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
      visibility = View.VISIBLE
      text = this@IntegrationReportActivity.getString(resource)
    }
  }

  override fun onDestroy() {
    // Cancelling the scope first stops both collections before the presenter is cleared.
    mainScope.cancel()
    presenter.onCleared()
    super.onDestroy()
  }

  private fun addAppInfo() {
    findViewById<X3MToolbar>(R.id.toolbar).apply {
      // Back navigation just finishes the activity, which leads to onDestroy.
      setNavigationAction { finish() }
      addLaunchInspectorAction()
    }

    mainScope.launch {
      presenter.appInfoUI.collect(AppInfoCollector(this@IntegrationReportActivity))
    }
  }

  /**
   * Rows are appended and nothing clears the layout first, so a second call with the same list
   * adds the rows again. An empty list shows the empty-state string in the shared error TextView
   * instead.
   */
  fun addSdkIntegrations(successAdapters: List<NetworkStatus.Successful>) {

    val partnerListLayout = findViewById<LinearLayout>(R.id.sdk_integrations)

    if (successAdapters.isEmpty()) {
      findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
        visibility = View.VISIBLE
        text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
      }
    } else {
      findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
        visibility = View.GONE
      }
      successAdapters.forEach {
        XMediatorLogger.debug(Category.debuggingSuite) { "Sdk integration: $it" }
        addPartnerStatusSuccess(it, partnerListLayout)
      }
    }
  }

  /**
   * Unlike the success list, an empty missing list hides the whole section rather than showing a
   * message.
   */
  fun addMissingIntegrations(missingAdapters: List<NetworkStatus.MissingAdapter>) {
    val partnerListLayout = findViewById<LinearLayout>(R.id.adapter_missing_integrations)
    if (missingAdapters.isEmpty()) {
      findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
    } else {
      findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
      missingAdapters.forEach {
        XMediatorLogger.debug(Category.debuggingSuite) { "Missing integration: $it" }
        addPartnerStatusMissing(it, partnerListLayout)
      }
    }
  }

  private fun addPartnerStatusSuccess(
    item: NetworkStatus.Successful,
    partnerListLayout: LinearLayout
  ) {

    // attachToRoot is false, so the row gets the parent's layout params without being added yet;
    // addView attaches it after its fields are filled.
    val partnerInfo = LayoutInflater
      .from(this)
      .inflate(
        R.layout.com_weldedor_layout_list_item_success_partner,
        partnerListLayout,
        false
      )

    partnerInfo.findViewById<TextView>(R.id.tv_network_name).text = item.name
    partnerInfo.findViewById<TextView>(R.id.tv_sdk_version).text = item.sdkVersion
    partnerInfo.findViewById<TextView>(R.id.tv_adapter_version).text = item.adapterVersion

    val networkImage = partnerInfo.findViewById<RemoteImageView>(R.id.iv_network_image)
    // The network name drives both the label and the remote icon lookup.
    networkImage.setNetworkImageUrlByName(item.name)

    partnerListLayout.addView(partnerInfo)
  }

  private fun addPartnerStatusMissing(
    item: NetworkStatus.MissingAdapter,
    partnerListLayout: LinearLayout
  ) {

    val partnerInfo = LayoutInflater
      .from(this)
      .inflate(
        R.layout.com_weldedor_layout_list_item_missing_partner,
        partnerListLayout,
        false
      )

    partnerInfo.findViewById<TextView>(R.id.tv_network_name).text = item.name
    partnerInfo.findViewById<TextView>(R.id.tv_adapter_error).text = item.error

    val networkImage = partnerInfo.findViewById<RemoteImageView>(R.id.iv_network_image)
    networkImage.setNetworkImageUrlByName(item.name)

    partnerListLayout.addView(partnerInfo)
  }

  companion object {
    /**
     * Starts the report from any Context; the intent carries no extras, so the activity builds
     * everything from the presenter.
     */
    fun launch(context: Context) {

      XMediatorLogger.info(Category.debuggingSuite) { "Launching integration report" }
      val intent = Intent(context, IntegrationReportActivity::class.java)
      context.startActivity(intent)
    }
  }

}
