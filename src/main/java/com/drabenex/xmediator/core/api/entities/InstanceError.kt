/*
 * Models instance failures as a closed set of cases, each supplying a readable message that
 * toString returns. Failures without details are singleton objects. LoadFailed,
 * InvalidConfiguration and Skipped carry values that are formatted into their message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InstanceError {
    abstract val message: String
    override fun toString(): String = message

    object UnsupportedType : InstanceError() {
        override val message: String = "Unsupported ad type."
    }

    object ReinitializationUnsupported : InstanceError() {
        override val message: String = "Reinitialization unsupported."
    }

    object InvalidClassname : InstanceError() {
        override val message: String = "Invalid classname."
    }

    data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : InstanceError() {
        /**
         * The message is rebuilt on each access and appends only the parts that are non-null. For
         * example, adapterCode=3 with reason "no fill" gives "Load failed. Adapter code 3. Reason:
         * no fill.", while all null gives "Load failed.".
         */
        override val message: String
            get() = buildString {
                append("Load failed.")
                adapterCode?.let { append(" Adapter code $adapterCode.") }
                errorName?.let { append(" Adapter error name $errorName.") }
                reason?.let { append(" Reason: $reason.") }
            }
    }

    object InitializationFailed : InstanceError() {
        override val message: String = "Initialization failed."
    }

    object Unexpected : InstanceError() {
        override val message: String = "Unexpected error."
    }

    object InitTimeout : InstanceError() {
        override val message: String = "Init timeout."
    }

    object Timeout : InstanceError() {
        override val message: String = "Load timeout."
    }

    /**
     * Unlike the data classes here, this plain class compares by identity, so two instances with
     * the same key are not equal.
     */
    class InvalidConfiguration(val key: String) : InstanceError() {
        override val message: String = "Invalid or missing configuration param: '$key'."
    }

    data class Skipped(val reason: String) : InstanceError() {
        override val message: String = "Skipped $reason."
    }
}
