/**
 * State of one particle of a ParticleEmitter, in its fixed-point units.
 */
public final class Particle {
    int x;
    int y;
    int dx;
    int dy;
    int ax;
    int ay;
    int delay;
    boolean bounced;
}
