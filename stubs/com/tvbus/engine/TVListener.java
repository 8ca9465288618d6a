// Stand-in for the tvbus P2P engine's TVListener (com.tvbus.engine): the engine's callbacks, each
// with a JSON string.
package com.tvbus.engine;

public interface TVListener {
    void onInited(String result);

    void onStart(String result);

    void onPrepared(String result);

    void onInfo(String result);

    void onStop(String result);

    void onQuit(String result);
}
