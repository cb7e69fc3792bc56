/*
 * Two message builders for invalid Pangle params. Each names the key it needs and lists the keys
 * that were present, and the text is built only when invoked.
 */
package com.drabenex.xmediator.mediation.pangle.entities

internal class PangleInitParamsCompanionCreateFromClosure(private val params: Map<String, Any?>) : () -> String {
    override fun invoke(): String = "Pangle init params need a non-blank app_id; got keys ${params.keys}"
}

internal class PangleLoadParamsCompanionCreateFromClosure(private val params: Map<String, Any?>) : () -> String {
    override fun invoke(): String = "Pangle load params need a non-blank placement_id; got keys ${params.keys}"
}
