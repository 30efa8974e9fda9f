/* Stand-in for the Unity Ads SDK internals: reads an opportunity id (UUID text) as a UUID. */
package com.unity3d.ads.core.extensions

import java.util.UUID

fun String.toUUID(): UUID = UUID.fromString(this)
