// Plain stand-in of the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.heliumsdk.domain;

// Key-values sent with a load request for targeting (none are set; the stand-in's auction would ignore them)
public class Keywords {
}
