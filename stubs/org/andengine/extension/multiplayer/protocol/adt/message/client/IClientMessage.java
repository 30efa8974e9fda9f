/* Stand-in for the AndEngine multiplayer extension: a message a client sends to the server. */
package org.andengine.extension.multiplayer.protocol.adt.message.client;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public interface IClientMessage extends IMessage {
}
