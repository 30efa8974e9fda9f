/* Stand-in for the AndEngine multiplayer extension: a message the server sends to its clients. */
package org.andengine.extension.multiplayer.protocol.adt.message.server;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public interface IServerMessage extends IMessage {
}
