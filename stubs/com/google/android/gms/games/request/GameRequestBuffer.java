// Stand-in for the Play Games services SDK GameRequestBuffer; only members the project calls.
package com.google.android.gms.games.request;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class GameRequestBuffer extends AbstractDataBuffer<GameRequest> {
    GameRequestBuffer(List<GameRequest> requests) {
        super(requests);
    }
}
