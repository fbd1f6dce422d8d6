/*
 * Particle state for one model, pooled and reused. create takes a system from Engine2's ring of
 * finished ones, or allocates one, and lists it in Engine2.listCache. The five-argument update
 * matches emitters and effectors to the arrays given, and the two-argument update advances
 * emitters by elapsed time. apply rebuilds the draw scene from the surviving particles. stop lets
 * particles run out until update returns false, while reset drops everything at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The particle system of one model: its emitters and effectors, the ring of live particle slots and the scene of particles to draw. */
public class LightConfig {

	Particle[] slots = new Particle[8192];
	int nextSlot;
	List<ParticleEmitter> emitters = new ArrayList<ParticleEmitter>();
	List<LightingState> lights = new ArrayList<LightingState>();
	GameUtils scene = new GameUtils();
	int basePlane;
	/**
	 * Time of the last step; update uses the difference to now as the step length, and apply hands
	 * it to the emitters.
	 */
	long lastTime;
	boolean enabled;
	boolean stopped;
	boolean released;

	/**
	 * Takes a system from the pool of finished ones, or makes a new one, and adds it to the list
	 * that is stepped every frame. Only enabled systems collide their particles with the scene.
	 */
	static final LightConfig create(long time, boolean enabled) {
		LightConfig system;
		// Pool not empty: takes the system at pieceCount, nulls that slot so the pool no longer
		// holds it, and advances pieceCount, wrapping it with the mask
		// ObjectRenderer.masks[Engine2.stateCode]; when pieceCount equals sceneSize a new system
		// is built instead.
		if (Engine2.pieceCount != Engine2.sceneSize) {
			system = Engine2.entityPool[Engine2.pieceCount];
			Engine2.entityPool[Engine2.pieceCount] = null;
			Engine2.pieceCount = Engine2.pieceCount + 1 & ObjectRenderer.masks[Engine2.stateCode];
		} else {
			system = new LightConfig();
		}
		system.lastTime = time;
		system.enabled = enabled;
		system.stopped = false;
		system.released = false;
		system.nextSlot = 0;
		Engine2.listCache.add(system);
		return system;
	}

	/**
	 * Matches the model's emitters and effectors with this system's: a new emitter starts at time,
	 * and an emitter whose source is gone stops spawning and is dropped once its particles are dead.
	 */
	final void update(RasterContext context, long time, ObjectPlacement[] placements, Billboard[] effectors, boolean unused) {
		if (this.stopped) {
			return;
		}
		// Mark and sweep: every emitter is disabled, then those whose sourceConfig is one of
		// placements (compared by identity) are enabled again. An emitter whose placement is
		// absent stops spawning, and so does every emitter when placements is null.
		for (ParticleEmitter emitter : this.emitters) {
			emitter.disabled = true;
		}
		if (placements != null) {
			for (int index = 0; index < placements.length; index++) {
				ObjectPlacement placement = placements[index];
				ParticleEmitter found = null;
				for (ParticleEmitter emitter : this.emitters) {
					if (emitter.sourceConfig == placement) {
						found = emitter;
						break;
					}
				}
				if (found == null) {
					this.emitters.add(new ParticleEmitter(context, placement, this, time));
				} else {
					found.disabled = false;
					found.snapshotState((byte) 0);
				}
			}
		}
		List<LightingState> kept = new ArrayList<LightingState>();
		if (effectors != null) {
			for (int index = 0; index < effectors.length; index++) {
				LightingState found = null;
				for (LightingState light : this.lights) {
					if (light.manager == effectors[index]) {
						found = light;
						break;
					}
				}
				if (found == null) {
					found = new LightingState(effectors[index], this);
					if (found.model.ambient == 1) {
						Engine2.pool.put(found, found.model.colorA);
					}
				} else {
					found.updateLight(0);
				}
				kept.add(found);
			}
		}
		// Order matters: kept lights are taken out of the old list first, so unlinkLights only
		// unlinks those whose effector is gone; e.g. old [A, B] with effectors matching A and a
		// new C leaves [B] to unlink and [A, C] as lights.
		this.lights.removeAll(kept);
		this.unlinkLights();
		this.lights = kept;
	}

	/** Takes this system's ambient effectors, which act on every system's particles, out of the shared pool. */
	private void unlinkLights() {
		for (LightingState light : this.lights) {
			light.unlink(0);
		}
	}

	/** Only the plane is kept: particles look up their floor on it. */
	final void setBounds(int plane, int minRow, int maxRow, int minCol, int maxCol) {
		this.basePlane = plane;
	}

	/**
	 * Steps every emitter by the time since the last step. Returns false, and marks the system
	 * released, once it was stopped and its last particle is gone.
	 */
	final boolean update(RasterContext context, long now) {
		// The subtraction happens before the cast, so only the step, not the absolute time, must
		// fit in an int.
		int delta = (int) (now - this.lastTime);
		this.lastTime = now;
		for (int index = 0; index < this.emitters.size(); index++) {
			ParticleEmitter emitter = this.emitters.get(index);
			emitter.emitParticles(context, now, delta, !this.stopped, (byte) 0);
			if (emitter.disabled && emitter.particleCount == 0) {
				// Decrementing keeps the loop on the element that slid into this index: removing
				// index 1 of [a, b, c] makes the index 0, then 1 again, which now holds c.
				this.emitters.remove(index--);
			}
		}
		if (this.stopped && this.emitters.isEmpty()) {
			this.released = true;
			return false;
		}
		return true;
	}

	/** Rebuilds the scene: the particles that survive their collision tests are added to it again. */
	final void apply(CollisionGrid grid, RasterContext context) {
		DoublyLinkedNode head = this.scene.worldState.sentinel;
		// The scene ring is empty when the sentinel links to itself; each pass relies on unlink2
		// taking out the first node.
		while (head.next2 != head) {
			head.next2.unlink2(0);
		}
		for (ParticleEmitter emitter : this.emitters) {
			emitter.updateParticles(grid, context, this.lastTime);
		}
	}

	/** Stops all spawning; live particles run out their lives. */
	final void stop() {
		this.stopped = true;
		for (ParticleEmitter emitter : this.emitters) {
			emitter.disabled = true;
		}
		// Unlinked before the list is cleared, since afterwards nothing refers to them.
		this.unlinkLights();
		this.lights.clear();
	}

	/** Releases every live particle and forgets the emitters and effectors; the next update builds them again. */
	final void reset() {
		for (int index = 0; index < this.slots.length; index++) {
			if (this.slots[index] != null) {
				this.slots[index].release();
			}
		}
		this.emitters.clear();
		this.unlinkLights();
		this.lights.clear();
	}

	/** The scene of this system's particles to draw. */
	final GameUtils getHandle() {
		return this.scene;
	}
}
