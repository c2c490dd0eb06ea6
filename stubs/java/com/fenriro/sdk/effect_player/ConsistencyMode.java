// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

public enum ConsistencyMode {
    SYNCHRONOUS, ASYNCHRONOUS_INCONSISTENT
}
