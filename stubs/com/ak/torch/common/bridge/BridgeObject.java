// Stand-in for the Torch ad SDK (com.ak.torch.common.bridge.BridgeObject): the message
// interface between the ad shell and its core (tcore.jar, loaded by CoreLoader). No core ships here.
package com.ak.torch.common.bridge;

public interface BridgeObject {
    Object invoke(int messageType, Object... args);
}
