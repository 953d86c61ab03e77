/*
 * Animates a batch of particles in fixed point, with positions stored at 1000 times pixel units
 * and y counted upward from the bottom edge. start must run first: it allocates the particles and
 * a source frame for each, scales gravity and spread, and places the particles through
 * resetParticles. Each render call draws every particle through drawParticle and then moves it one
 * step; mode 0 respawns expired particles as a stream, mode 1 waits until all have expired and
 * bursts from a new random point, and modes 2 and up draw frames through the Renderer and set
 * finished.
 */
import javax.microedition.lcdui.Graphics;

import cylalio.mobile.RandomUtil;

public final class ParticleEmitter
{

    int alive;
    int width;
    int height;
    int ax;
    int ay;
    int spread;
    int originX;
    int originY;
    int count;
    int colorIndex;
    Particle particles[];
    boolean bounces;
    int scale;
    boolean finished;
    int frames[][];
    Renderer renderer;


    public ParticleEmitter( int width, int height, Renderer renderer ) {
        this.colorIndex = 0;
        this.scale = 1000;
        this.width = width;
        this.height = height;
        this.renderer = renderer;
    }

    /**
     * Places only particles 1 to count; slot 0 exists but is skipped here and in render's main
     * loop. Velocities are -spread plus a draw bounded by twice spread, and the start delay is 30
     * minus a draw bounded by 29.
     */
    private void resetParticles()
    {
        int j;
        for(int i = 1; i <= count; i++)
        {
            particles[i].x = originX;
            particles[i].y = originY;
            j = spread <<1;
            particles[i].dx = -spread + RandomUtil.nextInt(j) ;
            particles[i].dy = -spread + RandomUtil.nextInt(j) ;
            particles[i].ax = 0;
            particles[i].ay = 0;
            particles[i].delay = 30 - RandomUtil.nextInt(29);
            particles[i].bounced = false;
            j = RandomUtil.nextInt(7);
            
        }

    }

    /**
     * Gravity and spread are scaled by scale / screenDims[n], divided first, so 240 gives 1000 /
     * 240 = 4, anything above 1000 gives 0, and 0 throws ArithmeticException.
     */
    public final void start( int originX, int originY, int g_dx, int g_dy, int spread,
            int count, int screenDims[], int drawWidth, int drawHeight ) {
        finished = false;
        particles = new Particle[ count + 1];

        for(int i = 0; i < particles.length; i++)
        {
            particles[i] = new Particle();
        }
        
        ax =  g_dx * (scale / screenDims[0]);
        ay = g_dy * (scale / screenDims[1]);
        this.spread = spread * (scale / screenDims[2]);
        this.count = count;
        // Row i is a 4 by 4 source rectangle at a random point bounded by drawWidth and
        // drawHeight, copied into renderer.rect before particle i is drawn.
        frames = new int[ this.count + 1][4];

        for(int i = 0; i <= this.count; i++)
        {
            int x = RandomUtil.nextInt(drawWidth);
            int y = RandomUtil.nextInt(drawHeight);

            frames[i][0] = x;
            frames[i][1] = y;
            frames[i][2] = 4;
            frames[i][3] = 4;

        }

        this.originX = originX * scale;
        this.originY = originY * scale;
        resetParticles();
    }

    private void drawParticle( Graphics g, int x, int y, int renderMode, int frameIndex, int set, int anim, int frame, int part ) {
        
        int scaledX = 0;
        int scaledY = 0;
        g.setClip(0, 0, width, height);

        if(renderMode < 2)
        {
            switch(colorIndex)
            {
                case 0:
                    g.setColor(255, 255, 255);
                    break;

                case 1:
                    g.setColor(255, 0, 0);
                    break;

                case 2:
                    g.setColor(0, 255, 0);
                    break;

                case 3:
                    g.setColor(0, 0,255);
                    break;

                case 4:
                    g.setColor(255,255,0);
                    break;

                case 5:
                    g.setColor(255, 0, 255);
                    break;

                case 6:
                    g.setColor(0, 255, 255);
                    break;
            }
            // Stored y grows upward, so the screen row is height minus y / scale; a stored y of 0
            // is the bottom edge.
            scaledY = (height * scale - y) / scale;
            scaledX = x / scale;
            g.drawLine(scaledX, scaledY, scaledX, scaledY);
            return;
        }

        if(renderMode == 3)
        {
            scaledY = (height * scale - y) / scale;
            scaledX = x / scale;
            // finished stays true only while the particle sits 20 or more pixels below the bottom
            // edge.
            finished = true;

            for(int i = 0; i < 4; i++)
            {
                renderer.rect[i] = frames[frameIndex][i];
            }

            renderer.draw(g, null, scaledX, scaledY, set, anim, frame, part);
            if(scaledY < (height + 20))
            {
                finished = false;
            }
            else{
                return;
            }

        }
        else {
            scaledY = (height * scale - y) / scale;
            scaledX = x / scale;
            finished = true;

            for(int i = 0; i < 4; i++)
            {
                renderer.rect[i] = frames[frameIndex][i];
            }

            renderer.draw(g, null, scaledX, scaledY, set, anim, frame, part);
            if(scaledY < (height + 20))
            {
                finished = false;
            }
        }

    }

    /**
     * After each draw, the particle's own ax and ay grow by the emitter's, so its motion speeds up
     * every call. Once y falls below 0 with bounces set, dy and ay are subtracted from y instead,
     * and ay becomes twice (ay - emitter ay). In modes 2 and up each drawParticle call overwrites
     * finished, so after the loop it reflects only the last particle.
     */
    public final void render( Graphics g, int renderMode, int set, int anim, int frame, int part )
    {
        alive = 0;
        // Drawn once per call, so all points drawn in modes below 2 during this call share one
        // colour.
        colorIndex = RandomUtil.nextInt(6);
        for(int i = 1; i <= count; i++)
        {
            drawParticle(g, particles[i].x, particles[i].y, renderMode, i, set, anim, frame, part);
            particles[i].x += particles[i].dx;
            particles[i].x += particles[i].ax;
            particles[i].ax += ax;
            if(!particles[i].bounced) {
                particles[i].y += particles[i].dy;
                particles[i].y += particles[i].ay;
                particles[i].ay += ay;
            }
            else {
                particles[i].y -= particles[i].dy;
                particles[i].y -= particles[i].ay;
                particles[i].ay = (particles[i].ay - ay) <<1;
            }
            if(particles[i].y < 0 && bounces)
            {
                particles[i].bounced = true;
            }
            if(particles[i].delay > 0)
            {
                particles[i].delay--;
                alive = 1;
            } else {
                // Mode 0 respawns an expired particle at once with a longer delay, 100 minus a
                // draw bounded by 30, keeping a steady stream; other modes leave expired particles
                // moving.
                if(renderMode == 0)
                {
                    particles[i].x = originX;
                    particles[i].y = originY;
                    int range = spread <<1;
                    particles[i].dx = -spread + RandomUtil.nextInt(range);
                    particles[i].dy = -spread + RandomUtil.nextInt(range);
                    particles[i].ax = 0;
                    particles[i].ay = 0;
                    particles[i].delay = 100 - RandomUtil.nextInt(30);
                    particles[i].bounced = false;
                }
            }
        }

        // once every particle has expired, burst again from a new random point
        if(renderMode > 0 && renderMode < 2 && alive == 0)
        {
            // originY lies between half and all of height in upward units, so the burst starts in
            // the top half of the screen; this loop also resets slot 0.
            originX = RandomUtil.nextInt(width) * scale;
            originY = ((height / 2) + RandomUtil.nextInt( height / 2)) * scale;
            for(int i = 0; i < particles.length; i++)
            {
                particles[i].x = originX;
                particles[i].y = originY;
                int range = spread <<1;
                particles[i].dx = -spread + RandomUtil.nextInt(range);
                particles[i].dy = -spread + RandomUtil.nextInt(range);
                particles[i].ax = 0;
                particles[i].ay = 0;
                particles[i].delay = 30 - RandomUtil.nextInt(29);
                RandomUtil.nextInt(7);
                particles[i].bounced = false;
            }
            colorIndex = RandomUtil.nextInt(6);
        }
    }


}
