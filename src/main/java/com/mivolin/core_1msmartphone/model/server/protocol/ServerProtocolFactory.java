/*
 * Maps a version to its implementation: 1 and 2 share ServerProtocol_v2, while 0 and any other
 * value get ServerProtocol_v0.
 */
package com.mivolin.core_1msmartphone.model.server.protocol;

public class ServerProtocolFactory {

    public static ServerProtocol createProtocol(int protocolVersion){
		switch (protocolVersion) {

			case 0:
				return new ServerProtocol_v0();

			case 1:
			case 2:
				return new ServerProtocol_v2();

			default:
				return new ServerProtocol_v0();
		}
	}
}
