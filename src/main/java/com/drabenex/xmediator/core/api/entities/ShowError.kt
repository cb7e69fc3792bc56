/*
 * Models the ways a show attempt can fail as a closed set of values, each with a readable message:
 * fixed reasons are singletons with constant text, and an adapter failure adds optional details to
 * its text.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class ShowError {
    public abstract val message: String

    /**
     * Returning message means string templates and logs print the reason text instead of the
     * default object form.
     */
    override fun toString(): String {
        return message
    }

    public object NotRequested : ShowError() {
        override val message: String = "Not requested."
    }

    public object NoLongerAvailable : ShowError() {
        override val message: String = "No longer available."
    }

    public object Loading : ShowError() {
        override val message: String = "Is loading."
    }

    public data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
    ) : ShowError() {

        /**
         * Rebuilt on every access, and a null field adds nothing. For example, ShowFailed(3) gives
         * "Show failed. Adapter code 3." and ShowFailed() gives only "Show failed."
         */
        override val message: String
            get() = buildString {
                append("Show failed.")

                adapterCode?.let {
                    append(" Adapter code ${it}.")
                }

                errorName?.let {
                    append(" Adapter error name $it.")
                }
            }
    }

    public object AlreadyUsed : ShowError() {
        override val message: String = "Already used."
    }
}
