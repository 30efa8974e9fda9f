/*
 * serializer() returns the KSerializer for m1 read from k1_2.a on every call.
 */
package com.vungle.ads.internal.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class l1 {
    @NotNull
    public final KSerializer<m1> serializer() {
        return k1_2.a;
    }
}
