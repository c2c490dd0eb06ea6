// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.FrameData;

import java.util.concurrent.ConcurrentLinkedDeque;

/** Queues pushed frames; pop hands the oldest one back unchanged (a null frame when none is queued). */
public final class FrameProcessor {
    private final ConcurrentLinkedDeque<FrameData> mFrames = new ConcurrentLinkedDeque<>();

    public static FrameProcessor createRealtimeProcessor(RealtimeProcessorMode mode, ProcessorConfiguration config) {
        return new FrameProcessor();
    }

    public static FrameProcessor createVideoProcessor(ProcessorConfiguration config) {
        return new FrameProcessor();
    }

    public static FrameProcessor createPhotoProcessor(ProcessorConfiguration config) {
        return new FrameProcessor();
    }

    public void push(FrameData frameData) {
        mFrames.add(frameData);
    }

    public ProcessorResult pop() {
        return new ProcessorResult(mFrames.poll());
    }

    public static final class ProcessorResult {
        private final FrameData mFrameData;

        ProcessorResult(FrameData frameData) {
            mFrameData = frameData;
        }

        public FrameData getFrameData() {
            return mFrameData;
        }
    }
}
