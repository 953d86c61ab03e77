import cylalio.mobile.RandomUtil;

/**
 * Per-entity idle state machine. update advances a tick counter and rerolls state when nextTime is
 * reached. refreshFrame then maps speaker, mode and state onto frameIndex and frameStep.
 */
public final class Behavior implements TableData
{

    int state;
    int mode;
    int tick;
    int speaker ;
    int nextTime ;
    int frameIndex ;
    int frameStep ;
    int offsetX ;
    int velocity ;

    public Behavior () {
        state = 0;
        mode = 0;
        tick = 0;
        nextTime = 0;
        frameIndex = 0;
        frameStep = 0;
        offsetX = 0;
        speaker = 0;
        velocity = 0;
    }

    /**
     * frameIndex and frameStep keep their old values until the next update or setAction.
     */
    public final void init(int speaker )
    {
        this.state = this.mode = this.nextTime = 0;
        this.speaker = speaker;
        this.tick = this.offsetX = this.velocity = 0;
    }

    /**
     * fps must be positive, since it bounds every random draw. The next timer is a random
     * draw plus twice fps.
     */
    public final void update(int fps)
    {
        // velocity halves each tick and feeds offsetX until it reaches zero; 8 adds 4, 2 and 1,
        // for 7 in total.
        if(velocity != 0)
        {
            velocity /= 2;
            offsetX += velocity;
        }
        tick++;
        if(mode == 0)
        {
            boolean next = tick >= nextTime;
            if(next)
            {
                if(state == 0) {
                    // The state-2 roll is tried only when the state-1 roll fails, and only state 2
                    // restarts tick.
                    if(RandomUtil.nextInt(fps << 2) <= fps)
                    {
                        state = 1;
                    } else
                        if(RandomUtil.nextInt(fps << 2) == fps)
                        {
                            state = 2;
                            tick = 0;
                        }
                } else
                    if(state != 0)
                    {
                        state = 0;
                        tick = 0;
                    }
            	// tick is not reset on entering state 1, so the new nextTime is measured from the
            	// last reset.
            	nextTime = RandomUtil.nextInt(3 * fps) + (fps << 1);

            }
        } else
            if(tick >= nextTime && nextTime != -1)
            {
                mode = 0;
                state = 0;
                nextTime = RandomUtil.nextInt(3 * fps) + (fps << 1);
            }
        refreshFrame();
    }

    /**
     * tick is left alone, so time is measured from the last reset. A time of -1 holds the mode
     * until setAction is called again.
     */
    public final void setAction(int mode, int time )
    {
        this.mode = mode;
        this.nextTime = time;
        refreshFrame();
    }


    /**
     * Base frame is 0 when speaker is 0 and 2 otherwise. State 2 and every mode from 1 to 6 use
     * base + 1. Unlisted modes or states leave the frame unchanged.
     */
    private void refreshFrame()
    {
        int i = 0;
        if(speaker == 0)
        {
            i = 0;
        } else
        {
            i = 2;
        }
        if(mode == 0)
        {
            switch(state)
            {
            case 0:
                frameIndex = i;
                frameStep = 0;
                return;

            case 1:
                frameIndex = i;
                frameStep = 1;
                return;

            case 2:
            	frameIndex = i + 1;
                frameStep = 0;
                return;
            }
            return;
        }
        if(mode == 1)
        {
            frameIndex = i + 1;
            frameStep = 0;
            return;
        }
        if(mode == 2)
        {
            frameIndex = i + 1;
            frameStep = 1;
            return;
        }
        if(mode == 3)
        {
            frameIndex = i + 1;
            frameStep = 2;
            return;
        }
        if(mode == 4)
        {
            frameIndex = i + 1;
            frameStep = 3;
            return;
        }
        if(mode == 5)
        {
            frameIndex = i + 1;
            frameStep = 1;
            return;
        }
        if(mode == 6)
        {
            frameIndex = i + 1;
            frameStep = 2;
            return;
        } else
        {
            return;
        }
    }
}
