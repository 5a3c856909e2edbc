package com.renrafen.lib.systemcleaner.time;

public abstract class TimeController {

    /**
     * Sleeps the calling thread for computeDelay ms, and not at all when that is zero or negative.
     * An interrupt is printed and the method returns.
     */
    public final void sleepIfNeeded(int count, int avgSize, long clearTimeConsume) {
        long toSleep = computeDelay(count, avgSize, clearTimeConsume);
        if(toSleep > 0) {
            try {
                Thread.sleep(toSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } 
    }
    
    abstract long computeDelay(int count, int avgSize, long clearTimeConsume);
    
    public static class MoreTimeController extends TimeController {

        private int expendonTime;//根据多余时间计算单次扫描时间
        private long min;//最小限制
        private long max;//最大限制

        public MoreTimeController(int expendonTime, long min, long max) {
            super();
            this.expendonTime = expendonTime;
            this.min = min;
            this.max = max;
        }

        /**
         * Example: expendonTime 3, consume 100, count 2 gives 300 × 0.81 = 243, which is clamped
         * to [min, max], and returns 143. sleepIfNeeded then sleeps 143 ms.
         */
        @Override
        long computeDelay(int count, int avgSize, long clearTimeConsume) {
            // A clear that already took longer than max gets no extra delay.
            if(clearTimeConsume > max) {
                return 0;
            } else {
                long expectTime = expendonTime * clearTimeConsume;
                if(count > 0) {
                    // Each count shrinks the expected time by 10%; the compound assignment
                    // truncates to long.
                    expectTime *= Math.pow(0.9, count);
                }
                if(expectTime < min) {
                    expectTime = min;
                } else if(expectTime > max) {
                    expectTime = max;
                }

                return expectTime > clearTimeConsume ? expectTime - clearTimeConsume : 0;
            }
        }
    }
}
