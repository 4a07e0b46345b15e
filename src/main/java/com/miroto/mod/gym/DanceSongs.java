package com.miroto.mod.gym;

import java.util.Random;

/** Song data for the dance pad mini-games: a 32-step melody and a 16-step bass loop of
 *  note values per song; -1 is a rest. */
public final class DanceSongs {
    private DanceSongs() {}

    /**
     * Note arrays are shared, not copied, so callers must not change them.
     */
    public record Song(String name, String difficulty, int bpm, int density,
                       long seed, int[] melody, int[] bass) {}

    /**
     * Marks a rest.
     */
    private static final int R = -1;
    public static final Song[] SONGS = {
            new Song("Snack Attack", "Easy", 100, 1, 11L,
                    new int[]{6, 8, 10, 13, 10, 8, 6, R, 6, 8, 10, 13, 15, 13, 10, R,
                            13, 15, 13, 10, 8, 10, 8, 6, 3, 6, 8, 6, 3, R, 6, R},
                    new int[]{6, R, 6, R, 3, R, 3, R, 1, R, 1, R, 3, R, 3, R}),
            new Song("Belly Boogie", "Normal", 128, 2, 22L,
                    new int[]{13, R, 13, 15, 18, 15, 13, R, 10, R, 10, 13, 15, 13, 10, R,
                            8, 10, 13, 10, 8, 6, 8, R, 10, 13, 15, 18, 20, 18, 15, R},
                    new int[]{1, 1, R, 1, 6, 6, R, 6, 8, 8, R, 8, 3, 3, R, 3}),
            new Song("Calorie Crush", "Hard", 156, 3, 33L,
                    new int[]{18, 20, 22, 18, 15, 18, 20, R, 22, 20, 18, 15, 13, 15, 18, R,
                            13, 15, 18, 13, 10, 13, 15, R, 18, 22, 24, 22, 18, 15, 13, R},
                    new int[]{6, 6, 6, R, 8, 8, 8, R, 10, 10, 10, R, 1, 3, 6, R}),
    };
    /**
     * Sizes the high-score arrays. Scores are saved by index, so reordering SONGS moves saved
     * bests to another song.
     */
    public static final int COUNT = SONGS.length;

    /** Deterministic per-seed random loop — same seed, same song. Density 1–3, bpm 110–149;
     *  melody from the scale with a rest every eighth step. */
    public static Song random(long seed) {
        // A fixed seed yields the same draws, provided the order of nextInt calls below stays
        // unchanged. Reordering them changes every generated song.
        Random r = new Random(seed);
        int[] mel = new int[32], bass = new int[16];
        int[] scale = {6, 8, 10, 13, 15, 18, 20, 22};
        for (int i = 0; i < 32; i++) {
            // Steps 7, 15, 23 and 31 are rests.
            mel[i] = (i % 8 == 7) ? R : scale[r.nextInt(scale.length)];
        }
        // Bass uses the lowest three scale notes minus 5 (1, 3 or 5) and rests every fourth step.
        for (int i = 0; i < 16; i++) bass[i] = (i % 4 == 3) ? R : scale[r.nextInt(3)] - 5;
        // bpm is 110..149 and density is 1..3.
        return new Song("Random", "???", 110 + r.nextInt(40), 1 + r.nextInt(3), seed, mel, bass);
    }
}
