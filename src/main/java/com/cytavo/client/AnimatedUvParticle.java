package com.cytavo.client;

import com.hbm.particle.QuadParticle;

/** Quad particle with animated UVs. */
public interface AnimatedUvParticle extends QuadParticle {
}
