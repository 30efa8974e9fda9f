/* Stand-in for the Vungle SDK internals: the kotlinx serializer of m1, written as its text value. */
package com.vungle.ads.internal.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class k1_2 implements KSerializer<m1>
{
	public static final KSerializer<m1> a = new k1_2();

	private static final SerialDescriptor DESCRIPTOR = SerialDescriptorsKt.PrimitiveSerialDescriptor(
			"com.vungle.ads.internal.model.m1", PrimitiveKind.STRING.INSTANCE);

	@Override
	public SerialDescriptor getDescriptor()
	{
		return DESCRIPTOR;
	}

	@Override
	public void serialize(final Encoder pEncoder, final m1 pValue)
	{
		pEncoder.encodeString(pValue.value);
	}

	@Override
	public m1 deserialize(final Decoder pDecoder)
	{
		return new m1(pDecoder.decodeString());
	}
}
