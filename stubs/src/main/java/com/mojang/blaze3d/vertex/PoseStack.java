// Stand-in for Mojang's PoseStack: only what this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of poses: each a translation and a scale, applied to what is drawn until it is popped. */
public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] { 0, 0, 0, 1, 1, 1 });
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    /** Back to the pose before the last push; popping the last pose is a slip in the caller. */
    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("pose stack empty");
        }
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] += x * pose[3];
        pose[1] += y * pose[4];
        pose[2] += z * pose[5];
    }

    public void scale(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[3] *= x;
        pose[4] *= y;
        pose[5] *= z;
    }
}
